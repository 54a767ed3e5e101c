/*
 * Holds one response to a shift request: the request number, the responder's id, name and notes,
 * the response date, time and status, and the shift's unit, iteration, week, date, sequence
 * number, start, end and duration. Only some fields have getters. Several of those getters carry
 * names other than their field's, so a caller reads by which field each one returns.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class ImageMetadata implements Serializable {
    private int requestNo;
    private int responderId;
    private String responderName;
    /**
     * responseDate is a long and responseDateSkey an int; they are separate fields, set
     * independently.
     */
    private long responseDate;
    private int responseDateSkey;
    private int responseTimeInMins;
    private String responseStatus;
    private String responderNotes;
    private int unitSkey;
    private String unitId;
    private int iterationType;
    private int weekInd;
    /**
     * shiftDate and shiftDateSkey are both ints, each set through its own setter.
     */
    private int shiftDate;
    private int shiftDateSkey;
    private int shiftSeqNo;
    private int startTime;
    private int endTime;
    private int duration;
    private int genShiftId;

    public void setRequestNo(int requestNo) {
        this.requestNo = requestNo;
    }

    /**
     * Returns responderId.
     */
    public int getStaffId() {
        return responderId;
    }

    public void setResponderId(int responderId) {
        this.responderId = responderId;
    }

    public void setResponderName(String responderName) {
        this.responderName = responderName;
    }

    public void setResponseDate(long responseDate) {
        this.responseDate = responseDate;
    }

    /**
     * Returns the int responseDateSkey, not the long passed to setResponseDate.
     */
    public int getResponseDate() {
        return responseDateSkey;
    }

    public void setResponseDateSkey(int responseDateSkey) {
        this.responseDateSkey = responseDateSkey;
    }

    /**
     * Returns responseTimeInMins, a count of minutes.
     */
    public int getResponseTime() {
        return responseTimeInMins;
    }

    public void setResponseTimeInMins(int responseTimeInMins) {
        this.responseTimeInMins = responseTimeInMins;
    }

    /**
     * Returns responseStatus.
     */
    public String getStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    /**
     * Returns responderNotes.
     */
    public String getNotes() {
        return responderNotes;
    }

    public void setResponderNotes(String responderNotes) {
        this.responderNotes = responderNotes;
    }

    public void setUnitSkey(int unitSkey) {
        this.unitSkey = unitSkey;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getIterationType() {
        return iterationType;
    }

    public void setIterationType(int iterationType) {
        this.iterationType = iterationType;
    }

    public int getWeekInd() {
        return weekInd;
    }

    public void setWeekInd(int weekInd) {
        this.weekInd = weekInd;
    }

    public void setShiftDate(int shiftDate) {
        this.shiftDate = shiftDate;
    }

    public void setShiftDateSkey(int shiftDateSkey) {
        this.shiftDateSkey = shiftDateSkey;
    }

    public int getShiftSeqNo() {
        return shiftSeqNo;
    }

    public void setShiftSeqNo(int shiftSeqNo) {
        this.shiftSeqNo = shiftSeqNo;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGenShiftId(int genShiftId) {
        this.genShiftId = genShiftId;
    }
}
