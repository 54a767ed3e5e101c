package com.valmeza.android.storepulse.model.auth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Credentials returned by a successful user validation.
 */
public class UserAuthDTO implements Serializable {
    @SerializedName("authToken")
    private String authToken;
    @SerializedName("domainId")
    private String domainId;

    public String getAuthToken() {
        return authToken;
    }

    public String getDomainId() {
        return domainId;
    }
}
