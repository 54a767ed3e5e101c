/*
 * Extends ApiResponse with the help configuration list that Gson reads from the JSON key response.
 */
package com.valmeza.android.storepulse.model.help;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class HelpConfigResponse extends ApiResponse{
    @SerializedName("response")
    private HelpConfigList response;

    public HelpConfigList getResponse() {
        return response;
    }
}
