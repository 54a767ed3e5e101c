/*
 * Plain holder for one shift's date, its scheduled and actual durations, its notes, lock and
 * status values, and its punches. Only the date, the durations and the punches can be read back.
 */
package com.valmeza.android.rws.ess.timecard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A shift's group of punches; unlike TimecardPunch, it is not Serializable. punches is null until
 * setPunches is called, and getPunches returns the stored list itself.
 */
public class TimecardPunchGroup {

    private int shiftDate;
    private int scheduleDuration;
    private int actualDuration;
    private boolean hasNotes;
    private boolean locked;
    private String shiftStatus;
    private ArrayList<TimecardPunch> punches;

    public int getShiftDate() {
        return shiftDate;
    }

    /**
     * Overloads resolve by static type. An ArrayList argument comes here and is stored as is,
     * while any other List goes to the copying overload below.
     */
    public void setPunches(ArrayList<TimecardPunch> punches) {
        this.punches = punches;
    }

    public int getScheduleDuration() {
        return scheduleDuration;
    }

    public int getActualDuration() {
        return actualDuration;
    }

    public ArrayList<TimecardPunch> getPunches() {
        return punches;
    }

    public void setShiftDate(int value) {
        this.shiftDate = value;
    }

    public void setScheduleDuration(int value) {
        this.scheduleDuration = value;
    }

    public void setActualDuration(int value) {
        this.actualDuration = value;
    }

    public void setHasNotes(boolean value) {
        this.hasNotes = value;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public void setShiftStatus(String value) {
        this.shiftStatus = value;
    }

    public void setPunches(List<TimecardPunch> punches) {
        // Copies into a new ArrayList, so later changes to the argument are not seen. A null
        // argument throws NullPointerException.
        this.punches = new ArrayList<>(punches);
    }
}
