/*
 * Extends ApiResponse with a wrapper holding a list of key and value format entries, read from the
 * JSON key response.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class PerspectiveOwnerResponse extends ApiResponse{
    @SerializedName("response")
    private DateTimeFormats response;

    public DateTimeFormats getResponse() {
        return response;
    }
}
