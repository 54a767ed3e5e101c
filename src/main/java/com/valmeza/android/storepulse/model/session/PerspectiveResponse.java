/*
 * Extends ApiResponse with the perspective data object that Gson reads from the JSON key response.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class PerspectiveResponse extends ApiResponse{
    @SerializedName("response")
    private PerspectiveData response;

    public PerspectiveData getResponse() {
        return response;
    }
}
