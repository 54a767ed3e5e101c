package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * An availability request of the request list. The list reads the effective date as shiftId, the
 * rotation value as dayIndex, the status as startTime, the request date, which groups the rows of
 * one request, as endTime and permanent or temporary as notes.
 */
public class ShiftEntry implements Serializable {
    private int effDateSkey;
    private int endDateSkey;
    private String permTempInd;
    private int rotationValue;
    private String reqStatusCd;
    private String lastUser;
    private String requestedOn;

    public int getShiftId() {
        return effDateSkey;
    }

    public int getDayIndex() {
        return rotationValue;
    }

    public String getStartTime() {
        return reqStatusCd;
    }

    public String getEndTime() {
        return requestedOn;
    }

    public String getNotes() {
        return permTempInd;
    }

    public void setEffDateSkey(int value) {
        this.effDateSkey = value;
    }

    public void setEndDateSkey(int value) {
        this.endDateSkey = value;
    }

    public void setPermTempInd(String value) {
        this.permTempInd = value;
    }

    public void setRotationValue(int value) {
        this.rotationValue = value;
    }

    public void setReqStatusCd(String value) {
        this.reqStatusCd = value;
    }

    public void setLastUser(String value) {
        this.lastUser = value;
    }

    public void setRequestedOn(String value) {
        this.requestedOn = value;
    }
}
