/*
 * Time span with a start, an end, a stored duration and a reason code. Each bound has two getters
 * that return the same field.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class CodeRecord implements Serializable {
    private int startTime;
    private int endTime;
    /**
     * Stored as set and not derived, so with start 540 and end 600 it still returns whatever
     * setDuration gave, not 60.
     */
    private int duration;
    private String reasonCode;

    /**
     * Same value as getStartTime.
     */
    public int getStartMinutes() {
        return startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * Same value as getEndTime.
     */
    public int getEndMinutes() {
        return endTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }
}
