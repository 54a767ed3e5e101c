/*
 * Holds a generated shift schedule as received: unit key, ids, week and iteration numbers,
 * effective and end dates, description, type, status, audit time, two untyped fields and a list of
 * ChapterSection shifts. Only the shift list has a getter; every other field is written through
 * its setter and then held for the object's lifetime.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class GeneratedShift extends BaseResponse {
    private int unitSkey;
    private int genShiftId;
    private int weekInd;
    private int iterationType;
    /**
     * effDate and endDate are longs, while the ids and indicators above are ints; each is 0 when
     * never set.
     */
    private long effDate;
    private long endDate;
    private String description;
    private String shiftType;
    private String status;
    private long lastUpdateTime;
    /**
     * openShifts and declineShifts are typed Object, so any value lands here unchecked and readers
     * must test its type before casting.
     */
    private Object openShifts;
    private Object declineShifts;
    private String scheduleStatusInfo;
    private ArrayList<ChapterSection> shifts;

    public void setUnitSkey(int unitSkey) {
        this.unitSkey = unitSkey;
    }

    public void setGenShiftId(int genShiftId) {
        this.genShiftId = genShiftId;
    }

    public void setWeekInd(int weekInd) {
        this.weekInd = weekInd;
    }

    public void setIterationType(int iterationType) {
        this.iterationType = iterationType;
    }

    public void setEffDate(long effDate) {
        this.effDate = effDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setOpenShifts(Object openShifts) {
        this.openShifts = openShifts;
    }

    public void setDeclineShifts(Object declineShifts) {
        this.declineShifts = declineShifts;
    }

    public void setScheduleStatusInfo(String scheduleStatusInfo) {
        this.scheduleStatusInfo = scheduleStatusInfo;
    }

    /**
     * Returns the stored list itself, so callers share it; null until setShifts runs.
     */
    public ArrayList<ChapterSection> getShifts() {
        return shifts;
    }

    public void setShifts(ArrayList<ChapterSection> shifts) {
        this.shifts = shifts;
    }
}
