package com.valmeza.android.storepulse.project.panel;

import com.google.gson.annotations.SerializedName;

/**
 * The payload a panel action returns inside PayloadResponse's raw JSON: what to do next ("RD"
 * opens the URL or form in actionValue) and a message to show.
 */
public class PayloadData {

    @SerializedName("actionType")
    private String actionType;

    @SerializedName("actionValue")
    private String actionValue;

    @SerializedName("message")
    private String message;

    public String getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }

    public String getMessage() {
        return message;
    }
}
