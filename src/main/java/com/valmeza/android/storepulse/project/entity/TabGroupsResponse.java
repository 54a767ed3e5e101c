package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

/**
 * Adds to ApiResponse the TabGroups object sent under the JSON key response.
 */
public class TabGroupsResponse extends ApiResponse {
    @SerializedName("response")
    TabGroups groups;

    public TabGroups getGroups() {
        return groups;
    }
}
