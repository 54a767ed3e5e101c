/*
 * ApiResponse whose "response" object Gson reads as a ServiceResponse carrying a nested JSON
 * string.
 */
package com.valmeza.android.storepulse.project.panel;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class ResponseEnvelope extends ApiResponse {
    @SerializedName("response")
    private ServiceResponse response;

    public ServiceResponse getResponse() {
        return response;
    }
}
