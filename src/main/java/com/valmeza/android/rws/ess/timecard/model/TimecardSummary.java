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

    private long payStartTime;
    private int payEndTime;
    private double unitsUsed;
    private int workDuration;
    private double workDurationDec;
    private int payDuration;
    private double cost;
    private int empBaseRate;
    private String payCategory;
    private String earningCode;
    private int payFactorAttr1;
    private int ratePaid;
    private String workedUnitId;
    private String workedDeptId;
    private String homeUnitId;

    // The pay detail's members under their JSON names. The ones the screens read are kept in
    // the slots above: workerId the segment date, notes the pay code, category the unit,
    // subcategory the department, region the job code, payGroup the activity, payRule the unit
    // usage and regularHours the pay duration in decimal hours.

    public void setSegmentDate(int value) {
        this.workerId = value;
    }

    public void setPayCode(String value) {
        this.notes = value;
    }

    public void setUnitId(String value) {
        this.category = value;
    }

    public void setDeptId(String value) {
        this.subcategory = value;
    }

    public void setJobCode(String value) {
        this.region = value;
    }

    public void setActivityCode(String value) {
        this.payGroup = value;
    }

    public void setUnitUsage(String value) {
        this.payRule = value;
    }

    public void setPayDurationDec(double value) {
        this.regularHours = value;
    }

    public void setPayStartTime(long value) {
        this.payStartTime = value;
    }

    public void setPayEndTime(int value) {
        this.payEndTime = value;
    }

    public void setUnitsUsed(double value) {
        this.unitsUsed = value;
    }

    public void setWorkDuration(int value) {
        this.workDuration = value;
    }

    public void setWorkDurationDec(double value) {
        this.workDurationDec = value;
    }

    public void setPayDuration(int value) {
        this.payDuration = value;
    }

    public void setCost(double value) {
        this.cost = value;
    }

    public void setEmpBaseRate(int value) {
        this.empBaseRate = value;
    }

    public void setPayCategory(String value) {
        this.payCategory = value;
    }

    public void setEarningCode(String value) {
        this.earningCode = value;
    }

    public void setPayFactorAttr1(int value) {
        this.payFactorAttr1 = value;
    }

    public void setRatePaid(int value) {
        this.ratePaid = value;
    }

    public void setWorkedUnitId(String value) {
        this.workedUnitId = value;
    }

    public void setWorkedDeptId(String value) {
        this.workedDeptId = value;
    }

    public void setHomeUnitId(String value) {
        this.homeUnitId = value;
    }

    public int getDate() {
        return workerId;
    }

    public String getPayCode() {
        return notes;
    }

    public String getJobCode() {
        return region;
    }

    public String getUnit() {
        return payRule;
    }

    public String getUnitType() {
        return payRule;
    }

    public double getDuration() {
        return regularHours;
    }

    public double getAmount() {
        return regularHours;
    }
}
