/*
 * Maps each string key to a KeyValueMap group on a BaseResponse; getGroups returns the stored map
 * itself, so edits are shared.
 */
package com.valmeza.android.rws.ess.model;

import java.util.HashMap;

public class NestedMapResponse extends BaseResponse {
    private HashMap<String, KeyValueMap> groups;

    public HashMap<String, KeyValueMap> getGroups() {
        return groups;
    }

    public void setGroups(HashMap<String, KeyValueMap> groups) {
        this.groups = groups;
    }
}
