/*
 * ApiResponse whose "response" object Gson reads as a PayloadResponse.
 */
package com.valmeza.android.storepulse.project.panel;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class PayloadEnvelope extends ApiResponse {
    @SerializedName("response")
    private PayloadResponse response;

    public PayloadResponse getResponse() {
        return response;
    }
}
