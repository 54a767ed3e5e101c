/*
 * Extends ApiResponse with the help details object that Gson reads from the JSON key response.
 */
package com.valmeza.android.storepulse.model.help;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class HelpDetailsResponse extends ApiResponse{
    @SerializedName("response")
    private HelpDetails response;

    public HelpDetails getResponse() {
        return response;
    }
}
