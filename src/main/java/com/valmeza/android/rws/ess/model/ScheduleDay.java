/*
 * Serializable schedule day holding a date string, a shift time and duration kept as text, and the
 * ScheduleShift entries for that day; nothing here parses or checks the strings.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleDay implements Serializable {
    private String date;
    private String shiftTime;
    private String shiftDuration;
    /**
     * Null until setShifts; getShifts returns the stored list itself, so callers adding to it
     * change this day.
     */
    private ArrayList<ScheduleShift> shifts;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setShiftTime(String shiftTime) {
        this.shiftTime = shiftTime;
    }

    public String getShiftDuration() {
        return shiftDuration;
    }

    public void setShiftDuration(String shiftDuration) {
        this.shiftDuration = shiftDuration;
    }

    public ArrayList<ScheduleShift> getShifts() {
        return shifts;
    }

    public void setShifts(ArrayList<ScheduleShift> shifts) {
        this.shifts = shifts;
    }
}
