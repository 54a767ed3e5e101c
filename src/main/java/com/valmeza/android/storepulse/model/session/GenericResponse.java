/*
 * Extends ApiResponse with a parsed data object and a plain-text string, and getMessage picks
 * which of them supplies the message text.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;
import com.valmeza.android.storepulse.model.auth.UserAuthDTO;

public class GenericResponse extends ApiResponse {
    @SerializedName("response")
    private GenericData response;
    @SerializedName("responseString")
    private String responseString = "";

    public GenericData getResponse() {
        return response;
    }

    public UserAuthDTO getUserAuth() {
        // Returns null when no response object was parsed, instead of throwing.
        return response != null ? response.getUserAuth() : null;
    }

    /**
     * The plain-text response of a failed call, else the message inside the response object.
     */
    @Override
    public String getMessage() {
        if (responseString != null && !responseString.isEmpty()) {
            return responseString;
        }
        // Falls back to the ApiResponse message only when the response object is null.
        return response != null ? response.getMessage() : super.getMessage();
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }
}
