/*
 * Plain holder for one special pay row, filled through setters. Only the time segment id, segment
 * date, pay code, amount and unit usage can be read back.
 */
package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

/**
 * Serializable special pay row. Unset numbers read as 0 and unset Strings read as null.
 */
public class TimecardTotals implements Serializable {
    private int personId;
    private int timecardId;
    /**
     * segmentDate, personId and timecardId are plain ints with no range checks in this class.
     */
    private int segmentDate;
    private String unitId;
    /**
     * amount is a double, so totals summed from it can carry binary rounding error.
     */
    private double amount;
    private int timeSegmentId;
    private String reasonCode;
    private String unitUsage;
    private String payCode;
    private String deptId;

    public int getTimeSegmentId() {
        return timeSegmentId;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public int getSegmentDate() {
        return segmentDate;
    }

    public String getPayCode() {
        return payCode;
    }

    public double getAmount() {
        return amount;
    }

    public void setTimeSegmentId(int value) {
        this.timeSegmentId = value;
    }

    public void setPersonId(int value) {
        this.personId = value;
    }

    public void setTimecardId(int value) {
        this.timecardId = value;
    }

    public void setSegmentDate(int value) {
        this.segmentDate = value;
    }

    public void setUnitId(String value) {
        this.unitId = value;
    }

    public void setDeptId(String value) {
        this.deptId = value;
    }

    public void setAmount(double value) {
        this.amount = value;
    }

    public void setUnitUsage(String value) {
        this.unitUsage = value;
    }

    public void setReasonCode(String value) {
        this.reasonCode = value;
    }

    /**
     * Alias for getTimeSegmentId. Both return timeSegmentId.
     */
    public int getId() {
        return timeSegmentId;
    }

    /**
     * Returns unitUsage, not unitId. unitId has a setter only.
     */
    public String getUnit() {
        return unitUsage;
    }
}
