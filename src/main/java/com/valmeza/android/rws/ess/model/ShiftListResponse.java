/*
 * Response holding a list of ShiftEntry values; getShifts and getEntries return the same field,
 * and setShifts and setEntries both replace it, so whichever setter runs last wins.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class ShiftListResponse extends BaseResponse {
    private ArrayList<ShiftEntry> entries;

    public ArrayList<ShiftEntry> getShifts() {
        return entries;
    }

    public ArrayList<ShiftEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<ShiftEntry> entries) {
        this.entries = entries;
    }

    public void setShifts(ArrayList<ShiftEntry> shifts) {
        this.entries = shifts;
    }
}
