/*
 * Serializable set of shift preferences that ShiftRequest exposes through getRequestorPreference:
 * preferred start and end times, minimum and maximum lengths, a day string and several ids, with
 * getLength deriving the span from start to end instead of storing it.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class ScheduleInfo implements Serializable {
    private int requestNo;
    private int personId;
    private int shiftStartTime;
    private int shiftEndTime;
    private int minDuration;
    private int maxDuration;
    private String shiftDays;
    private int iterationType;
    private int weekInd;
    private int shiftSeqNo;
    private String home;

    public void setRequestNo(int requestNo) {
        this.requestNo = requestNo;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    /**
     * Getter names here differ from field names: getStartTime reads shiftStartTime, getMinLength
     * and getMaxLength read the duration fields, getDays reads shiftDays and getPreferenceMode
     * reads shiftSeqNo.
     */
    public int getStartTime() {
        return shiftStartTime;
    }

    public void setShiftStartTime(int shiftStartTime) {
        this.shiftStartTime = shiftStartTime;
    }

    public void setShiftEndTime(int shiftEndTime) {
        this.shiftEndTime = shiftEndTime;
    }

    public int getMinLength() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public int getMaxLength() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public String getDays() {
        return shiftDays;
    }

    public void setShiftDays(String shiftDays) {
        this.shiftDays = shiftDays;
    }

    public void setIterationType(int iterationType) {
        this.iterationType = iterationType;
    }

    public void setWeekInd(int weekInd) {
        this.weekInd = weekInd;
    }

    public int getPreferenceMode() {
        return shiftSeqNo;
    }

    public void setShiftSeqNo(int shiftSeqNo) {
        this.shiftSeqNo = shiftSeqNo;
    }

    public void setHome(String home) {
        this.home = home;
    }

    /**
     * Minutes from the preferred start to the preferred end; an end past midnight wraps by a day.
     */
    public int getLength() {
        // Start 1320 and end 120 give 120 - 1320 + 1440 = 240; start 480 and end 1020 give 540.
        // Equal times give 0, not a full day, and the result stays within 0 to 1439 only if both
        // times do.
        return shiftEndTime >= shiftStartTime ? shiftEndTime - shiftStartTime : shiftEndTime - shiftStartTime + 1440;
    }
}
