/*
 * Holds one person's response to a shift as a serializable bean: fields are filled through setters
 * and read back through getters, with no checks and no state shared between fields. Several
 * getters read the same field under different names, so the value a caller gets depends on which
 * field a getter is bound to, not on the getter's name.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class ShiftResponse implements Serializable {
    private int personId;
    private int unitSkey;
    private int requestNo;
    private int iterationType;
    private int shiftSeqNo;
    private int weekInd;
    private long shiftDate;
    private int startTime;
    private int endTime;
    private int duration;
    private String responderName;
    private String status;
    private long responseDateTime;
    private String responderNotes;
    private String responsePreference;

    /**
     * getResponderId and getPersonId both return personId.
     */
    public int getResponderId() {
        return personId;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getUnitSkey() {
        return unitSkey;
    }

    public void setUnitSkey(int unitSkey) {
        this.unitSkey = unitSkey;
    }

    /**
     * The field is written by setRequestNo but read back only through getRequestId.
     */
    public int getRequestId() {
        return requestNo;
    }

    public void setRequestNo(int requestNo) {
        this.requestNo = requestNo;
    }

    /**
     * iterationType, shiftSeqNo, weekInd, endTime and responderNotes have setters only. They are
     * not transient, so Java serialization still carries them with the object.
     */
    public void setIterationType(int iterationType) {
        this.iterationType = iterationType;
    }

    public void setShiftSeqNo(int shiftSeqNo) {
        this.shiftSeqNo = shiftSeqNo;
    }

    public void setWeekInd(int weekInd) {
        this.weekInd = weekInd;
    }

    public long getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(long shiftDate) {
        this.shiftDate = shiftDate;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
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

    public String getResponderName() {
        return responderName;
    }

    public void setResponderName(String responderName) {
        this.responderName = responderName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * getRequestedOn and getRespondedOn both return responseDateTime, so one setResponseDateTime
     * call changes what both report.
     */
    public long getRequestedOn() {
        return responseDateTime;
    }

    public long getRespondedOn() {
        return responseDateTime;
    }

    public void setResponseDateTime(long responseDateTime) {
        this.responseDateTime = responseDateTime;
    }

    public void setResponderNotes(String responderNotes) {
        this.responderNotes = responderNotes;
    }

    /**
     * getPreference returns responsePreference, which is null until setResponsePreference runs.
     */
    public String getPreference() {
        return responsePreference;
    }

    public void setResponsePreference(String responsePreference) {
        this.responsePreference = responsePreference;
    }

    /**
     * Widens personId to long and boxes it, so the result is never null. For example, personId 42
     * gives 42L, and a negative id stays negative.
     */
    public Long getEmployeeId() {
        return (long) personId;
    }
}
