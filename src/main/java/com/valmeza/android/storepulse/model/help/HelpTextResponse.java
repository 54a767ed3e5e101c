/*
 * Extends ApiResponse with a plain string that Gson reads from the JSON key response.
 */
package com.valmeza.android.storepulse.model.help;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class HelpTextResponse extends ApiResponse{
    @SerializedName("response")
    private String response;

    public String getResponse() {
        return response;
    }
}
