package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class GenericResponse extends ApiResponse {
    @SerializedName("response")
    private GenericData response;
    /**
     * Defaults to "" when absent and, unlike the other fields, can be replaced after decoding.
     */
    @SerializedName("responseString")
    private String responseString = "";

    public GenericData getResponse() {
        return response;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }
}
