package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

/**
 * Serializable summary record holding only primitives and Strings. Unset numbers read as 0 or 0.0,
 * and unset text reads as null.
 */
public class TimecardSummary implements Serializable {
    /**
     * workerId is an int, so ids above 2147483647 cannot be stored.
     */
    private int workerId;
    /**
     * Hour and amount fields are doubles, and sums of them can pick up binary rounding error.
     * Compare them with a tolerance rather than ==.
     */
    private double overtimeHours;
    private String notes;
    private int ordinal;
    private String payRule;
    private double total;
    private String approvalNote;
    private String subcategory;
    private double doubleTimeHours;
    private String rejectReason;
    /**
     * startTime, endTime, lastUpdate and createdAt are longs that default to 0, so 0 also stands
     * for never set.
     */
    private long startTime;
    private long endTime;
    private String approverId;
    private String category;
    private long lastUpdate;
    private double regularHours;
    private double bonus;
    private String payGroup;
    private long createdAt;
    private String sourceCode;
    private String label;
    /**
     * flags is a plain int, and no bit meanings are defined in this class.
     */
    private int flags;
    private double ratio;
    private String region;
    private double penalty;

    public int getWorkerId() {
        return workerId;
    }

    public void setWorkerId(int workerId) {
        this.workerId = workerId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public void setRegularHours(double regularHours) {
        this.regularHours = regularHours;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setOvertimeHours(double overtimeHours) {
        this.overtimeHours = overtimeHours;
    }

    public double getRegularHours() {
        return regularHours;
    }

    public void setDoubleTimeHours(double doubleTimeHours) {
        this.doubleTimeHours = doubleTimeHours;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public void setBonus(double bonus) {
        this.bonus = bonus;
    }

    public void setPenalty(double penalty) {
        this.penalty = penalty;
    }

    public String getPayRule() {
        return payRule;
    }

    public void setPayRule(String payRule) {
        this.payRule = payRule;
    }

    public String getPayGroup() {
        return payGroup;
    }

    public void setPayGroup(String payGroup) {
        this.payGroup = payGroup;
    }

    public void setApprovalNote(String approvalNote) {
        this.approvalNote = approvalNote;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }
}
