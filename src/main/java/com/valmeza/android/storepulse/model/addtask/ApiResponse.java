/*
 * Gson-mapped response envelope with a message code, a message, and a data block that holds unit
 * display strings and deleted unit ids.
 */
package com.valmeza.android.storepulse.model.addtask;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiResponse {

    @SerializedName("messageCode")
    private String messageCode;

    @SerializedName("message")
    private String message;

    /**
     * Null when the response has no data key.
     */
    @SerializedName("data")
    private UnitDisplayData data;

    public String getMessageCode() {
        return messageCode;
    }

    public String getMessage() {
        return message;
    }

    public UnitDisplayData getData() {
        return data;
    }

    public class UnitDisplayData {

        @SerializedName("unitDispList")
        private ArrayList<String> unitDisplayList;

        /**
         * Kept as one raw string, not split into a list.
         */
        @SerializedName("delUnitIds")
        private String deletedUnitIds;

        public ArrayList<String> getUnitDisplayList() {
            return unitDisplayList;
        }

        public String getDeletedUnitIds() {
            return deletedUnitIds;
        }
    }

}
