/*
 * Holds one dated entry of a leave request: the request id, the date, its date key and the hours,
 * each kept as a String exactly as set, so callers parse the hours themselves.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class DateRangeInfo implements Serializable {
    private String leaveRequestId;
    private String leaveDate;
    private String leaveDateKey;
    private String hours;

    public void setLeaveRequestId(String leaveRequestId) {
        this.leaveRequestId = leaveRequestId;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    /**
     * Returns leaveDateKey, though the getter is spelled Skey.
     */
    public String getLeaveDateSkey() {
        return leaveDateKey;
    }

    public void setLeaveDateKey(String leaveDateKey) {
        this.leaveDateKey = leaveDateKey;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }
}
