package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

/**
 * Adds to ApiResponse the WalkSummary sent under the JSON key response; the setter lets callers
 * replace it after parsing.
 */
public class WalkResponse extends ApiResponse {

    @SerializedName("response")
    private WalkSummary walkSummary;

    public void setWalkSummary(WalkSummary walkSummary) {
        this.walkSummary = walkSummary;
    }

    public WalkSummary getWalkSummary() {
        return walkSummary;
    }
}
