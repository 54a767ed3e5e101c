/*
 * Gson wrapper that maps the top-level "response" JSON object onto a CommentResponse.
 */
package com.valmeza.android.storepulse.model.comment;

import com.google.gson.annotations.SerializedName;

public class ResponseEnvelope {

    @SerializedName("response")
    CommentResponse response;

    public CommentResponse getResponse() {
        return response;
    }
}
