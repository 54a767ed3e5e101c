package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

/**
 * Serializable totals row. Unset numbers read as 0 and unset Strings read as null.
 */
public class TimecardTotals implements Serializable {
    private int startHour;
    private int endHour;
    /**
     * breakMinutes, startHour and endHour are plain ints with no range checks in this class.
     */
    private int breakMinutes;
    private String description;
    /**
     * This is a double, so totals summed from it can carry binary rounding error.
     */
    private double totalAmount;
    private int rowCount;
    private String payCode;
    private String note;
    private String category;
    private String ref;

    public int getRowCount() {
        return rowCount;
    }

    public void setPayCode(String payCode) {
        this.category = payCode;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getBreakMinutes() {
        return breakMinutes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setBreakMinutes(int breakMinutes) {
        this.breakMinutes = breakMinutes;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    // The special pay's members under their JSON names, kept in the slots above: rowCount the
    // time segment id, breakMinutes the segment date, category the pay code, totalAmount the
    // amount and note the unit usage.

    public void setTimeSegmentId(int value) {
        this.rowCount = value;
    }

    public void setPersonId(int value) {
        this.startHour = value;
    }

    public void setTimecardId(int value) {
        this.endHour = value;
    }

    public void setSegmentDate(int value) {
        this.breakMinutes = value;
    }

    public void setUnitId(String value) {
        this.description = value;
    }

    public void setDeptId(String value) {
        this.ref = value;
    }

    public void setAmount(double value) {
        this.totalAmount = value;
    }

    public void setUnitUsage(String value) {
        this.note = value;
    }

    public void setReasonCode(String value) {
        this.payCode = value;
    }

    public int getId() {
        return rowCount;
    }

    public String getUnit() {
        return note;
    }
}
