/*
 * Status code and message of a response, both null unless Gson sets them; the class is not
 * Serializable, so putSerializable cannot carry it.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

public class ResponseStatus {

    @SerializedName("statusCode")
    private String statusCode = null;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @SerializedName("message")
    private String message = null;

}
