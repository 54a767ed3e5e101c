/*
 * Extends ApiResponse with a UserSession object that Gson reads from the JSON key response.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class UserSessionResponse extends ApiResponse {
    @SerializedName("response")
    private UserSession response;

    public UserSession getResponse() {
        return response;
    }
}
