/*
 * Carries a list of StatusFlags on top of BaseResponse; getStatuses returns null until setStatuses
 * runs.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class StatusListResponse extends BaseResponse {
    private ArrayList<StatusFlags> statuses;

    public ArrayList<StatusFlags> getStatuses() {
        return statuses;
    }

    public void setStatuses(ArrayList<StatusFlags> statuses) {
        this.statuses = statuses;
    }
}
