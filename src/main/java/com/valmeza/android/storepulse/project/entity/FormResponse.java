package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

/**
 * Adds to ApiResponse the LinkedFormData sent under the JSON key response.
 */
public class FormResponse extends ApiResponse {

    @SerializedName("response")
    private LinkedFormData response;

    public LinkedFormData getResponse() {
        return response;
    }
}
