/*
 * Wraps the navigation id lists that Gson reads from the reply's response key.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NavigationResponse implements Serializable {
    @SerializedName("response")
    NavigationIds response;

    public NavigationIds getResponse() {
        return response;
    }
}
