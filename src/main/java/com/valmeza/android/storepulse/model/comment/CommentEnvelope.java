/*
 * Gson model whose top-level "response" JSON object deserializes into a CommentResult.
 */
package com.valmeza.android.storepulse.model.comment;

import com.google.gson.annotations.SerializedName;

public class CommentEnvelope {

    @SerializedName("response")
    private CommentResult response;

    public CommentResult getResponse() {
        return response;
    }
}
