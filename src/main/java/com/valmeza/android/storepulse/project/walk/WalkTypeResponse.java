/*
 * Gson model extending ApiResponse that maps the JSON "response" object onto a WalkTypeList of
 * walk types.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class WalkTypeResponse extends ApiResponse {
    @SerializedName("response")
    WalkTypeList response;

    public WalkTypeList getResponse() {
        return response;
    }
}
