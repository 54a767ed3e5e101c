/*
 * Holds a user's id, name and email id through plain getters and setters; all three stay null
 * until set. Being Serializable lets it travel inside a serialized AssociateDetails as the
 * manager.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A user reference of the associate profile (the manager).
 */
public class AuthResponse implements Serializable {
    private String userId;
    private String userName;
    private String emailId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
