/*
 * Wraps a list of ProfileEntry items on a BaseResponse; getEntries returns the stored list, or
 * null until set.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class ProfileListResponse extends BaseResponse {
    private ArrayList<ProfileEntry> entries;

    public ArrayList<ProfileEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<ProfileEntry> entries) {
        this.entries = entries;
    }
}
