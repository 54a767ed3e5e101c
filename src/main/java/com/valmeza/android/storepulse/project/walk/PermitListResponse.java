/*
 * Gson target for an ApiResponse whose "response" object holds the permit list. getResponse is
 * null when that object is missing.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class PermitListResponse extends ApiResponse {

    @SerializedName("response")
    PermitList response;

    public PermitListResponse() {
    }

    public PermitList getResponse() {
        return response;
    }
}
