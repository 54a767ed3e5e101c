/*
 * Carries a list of VacationSlot items on top of BaseResponse.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class SlotResponse extends BaseResponse {
    private ArrayList<VacationSlot> slots;

    /**
     * getDays, getResults, getEntries and getSlots all return the one slots list, which is null
     * until setSlots runs.
     */
    public ArrayList<VacationSlot> getDays() {
        return slots;
    }

    public ArrayList<VacationSlot> getResults() {
        return slots;
    }

    public ArrayList<VacationSlot> getEntries() {
        return slots;
    }

    public ArrayList<VacationSlot> getSlots() {
        return slots;
    }

    public void setSlots(ArrayList<VacationSlot> slots) {
        this.slots = slots;
    }
}
