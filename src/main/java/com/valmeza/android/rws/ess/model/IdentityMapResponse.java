/*
 * Carries a map from String keys to Identity entries. getReasonCodeMap, getItems, getReasonCodes
 * and getIdentities all return that same map object, so a change made through one shows in all of
 * them, and each returns null until setIdentities runs.
 */
package com.valmeza.android.rws.ess.model;

import java.util.HashMap;

public class IdentityMapResponse extends BaseResponse {
    private HashMap<String, Identity> identities;

    public HashMap<String, Identity> getReasonCodeMap() {
        return identities;
    }

    public HashMap<String, Identity> getItems() {
        return identities;
    }

    public HashMap<String, Identity> getReasonCodes() {
        return identities;
    }

    public HashMap<String, Identity> getIdentities() {
        return identities;
    }

    public void setIdentities(HashMap<String, Identity> identities) {
        this.identities = identities;
    }
}
