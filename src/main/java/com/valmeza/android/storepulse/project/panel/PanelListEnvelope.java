/*
 * ApiResponse whose "response" object Gson reads into a PanelList, reached through getResponse.
 */
package com.valmeza.android.storepulse.project.panel;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class PanelListEnvelope extends ApiResponse {
    @SerializedName("response")
    private PanelList response;
    public PanelList getResponse() {
        return response;
    }
}
