/*
 * Carries a list of ShiftResponse items on top of BaseResponse; the list stays null until
 * setResponses runs.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class ShiftResponseList extends BaseResponse {
    private ArrayList<ShiftResponse> responses;

    public ArrayList<ShiftResponse> getResponses() {
        return responses;
    }

    public void setResponses(ArrayList<ShiftResponse> responses) {
        this.responses = responses;
    }
}
