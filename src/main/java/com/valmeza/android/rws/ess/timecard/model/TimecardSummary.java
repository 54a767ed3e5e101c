/*
 * Serializable pay detail row, built through setters and read back through a smaller set of
 * getters. Several getters are aliases: two pairs return the same field under different names, and
 * getDate returns the segment date. Values are stored exactly as set, with no conversion between
 * the int, long and double forms of related times and durations.
 */
package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

public class TimecardSummary implements Serializable {
    /**
     * segmentDate is an int, read back only through getDate.
     */
    private int segmentDate;
    private double overtimeHours;
    private String payCode;
    private int ordinal;
    private String unitUsage;
    private double total;
    private String approvalNote;
    private String deptId;
    /**
     * overtimeHours, doubleTimeHours, bonus, penalty, ratio and cost are doubles, so sums built
     * from them can carry binary rounding error.
     */
    private double doubleTimeHours;
    private String rejectReason;
    private long startTime;
    private long endTime;
    private String approverId;
    private String unitId;
    private long lastUpdate;
    /**
     * payDurationDec is returned by both getDuration and getAmount, so the two always agree. For
     * example, setPayDurationDec(7.5) makes both return 7.5.
     */
    private double payDurationDec;
    private double bonus;
    private String activityCode;
    private long createdAt;
    private String sourceCode;
    private String label;
    private int flags;
    private double ratio;
    private String jobCode;
    private double penalty;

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

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setOvertimeHours(double overtimeHours) {
        this.overtimeHours = overtimeHours;
    }

    public void setDoubleTimeHours(double doubleTimeHours) {
        this.doubleTimeHours = doubleTimeHours;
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

    public void setApprovalNote(String approvalNote) {
        this.approvalNote = approvalNote;
    }

    public void setApproverId(String approverId) {
        this.approverId = approverId;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    /**
     * payStartTime is a long while payEndTime is an int. An end time held as a long has to be
     * narrowed by the caller before setPayEndTime, and values above 2147483647 do not fit.
     */
    private long payStartTime;
    private int payEndTime;
    private double unitsUsed;
    /**
     * workDuration and workDurationDec follow the same split as payDuration: an int and a double
     * that are set independently.
     */
    private int workDuration;
    private double workDurationDec;
    /**
     * payDuration is an int kept alongside the double payDurationDec, and setting one does not
     * update the other. For example, setPayDuration(450) leaves getDuration unchanged.
     */
    private int payDuration;
    private double cost;
    /**
     * empBaseRate and ratePaid are ints, so any fractional part must be dropped or scaled by the
     * caller before they are set.
     */
    private int empBaseRate;
    private String payCategory;
    private String earningCode;
    private int payFactorAttr1;
    private int ratePaid;
    private String workedUnitId;
    private String workedDeptId;
    private String homeUnitId;

    public void setSegmentDate(int value) {
        this.segmentDate = value;
    }

    public void setPayCode(String value) {
        this.payCode = value;
    }

    public void setUnitId(String value) {
        this.unitId = value;
    }

    public void setDeptId(String value) {
        this.deptId = value;
    }

    public void setJobCode(String value) {
        this.jobCode = value;
    }

    public void setActivityCode(String value) {
        this.activityCode = value;
    }

    public void setUnitUsage(String value) {
        this.unitUsage = value;
    }

    public void setPayDurationDec(double value) {
        this.payDurationDec = value;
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

    /**
     * Returns the int segment date, not a formatted String.
     */
    public int getDate() {
        return segmentDate;
    }

    public String getPayCode() {
        return payCode;
    }

    public String getJobCode() {
        return jobCode;
    }

    /**
     * getUnit and getUnitType are interchangeable. Both read unitUsage, not unitId.
     */
    public String getUnit() {
        return unitUsage;
    }

    public String getUnitType() {
        return unitUsage;
    }

    public double getDuration() {
        return payDurationDec;
    }

    public double getAmount() {
        return payDurationDec;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getActivityCode() {
        return activityCode;
    }
}
