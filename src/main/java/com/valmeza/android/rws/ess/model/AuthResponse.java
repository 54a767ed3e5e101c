package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A user reference of the associate profile (the manager): requestId is the user id, accessToken
 * the user name and refreshToken the email id.
 */
public class AuthResponse implements Serializable {
    private String requestId;
    private String accessToken;
    private String refreshToken;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /** The user name shown for the manager. */
    public String a() {
        return accessToken;
    }
}
