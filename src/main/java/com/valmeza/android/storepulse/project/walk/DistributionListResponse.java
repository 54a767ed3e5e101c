/*
 * Gson target for an ApiResponse whose "response" object carries the distribution list.
 * getResponse returns null if that object is missing from the JSON.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class DistributionListResponse extends ApiResponse {

    @SerializedName("response")
    DistributionList response;

    public DistributionListResponse() {
    }

    public DistributionList getResponse() {
        return response;
    }
}
