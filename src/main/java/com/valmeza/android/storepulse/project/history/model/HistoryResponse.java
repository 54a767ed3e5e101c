/*
 * Gson envelope for a history request, where the top-level "response" object holds an info message
 * and the list of history entries.
 */
package com.valmeza.android.storepulse.project.history.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HistoryResponse {

    @SerializedName("response")
    private Response2 response;

    public Response2 getResponse() {
        return response;
    }

    /**
     * Both getters return null when the matching JSON key is absent.
     */
    public class Response2{
        @SerializedName("infoMsg")
        private String infoMsg;

        @SerializedName("historyDetails")
        private ArrayList<HistoryEntry> historyDetails;

        public ArrayList<HistoryEntry> getHistoryDetails() {
            return historyDetails;
        }

        public String getInfoMsg() {
            return infoMsg;
        }
    }


}
