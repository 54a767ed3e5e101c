/*
 * Holds the fields of one audit detail line as a plain bean. Most values come in paired P and N
 * variants for pay code, amount, unit, department, reason, activity, start type, start time and
 * segment date. Each field is written through its own setter, and most have a matching getter that
 * returns it unchanged. Nothing is validated, converted or derived. Among the numeric fields,
 * auditTime is the only one that can read as null, because it is a boxed Long.
 */
package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

/**
 * Serializable value object for one audit detail line. Every field must stay serializable; adding a
 * field of a type that is not would make writing the object fail with NotSerializableException.
 */
public class TimecardEntry implements Serializable {
    /**
     * Each N field has a P counterpart. The two are set and read independently, so setting one
     * never changes the other.
     */
    private String payCodeN;
    private String activityCodeN;
    private String activityCodeP;
    private String deptIdN;
    /**
     * changeType and actionType are free Strings, and this class checks them against no set of
     * allowed values.
     */
    private String changeType;
    /**
     * An int here, while TimecardWarning holds its error code as a String. Comparing the two needs
     * a conversion, for example 7 against "7".
     */
    private int errorCode;
    private String reasonCodeP;
    private String reasonCodeN;
    /**
     * Amounts are doubles, so totals built from them can carry binary rounding error. Compare them
     * with a tolerance rather than ==.
     */
    private double amountP;
    private double amountN;
    /**
     * adjStartTimeP and adjStartTimeN read as 0 when never set, so a stored 0 looks the same as an
     * unset time.
     */
    private long adjStartTimeP;
    private long adjStartTimeN;
    private String deptIdP;
    private String startTypeN;
    private String payCodeP;
    private String unitIdP;
    private String unitIdN;
    private int tcStartDate;
    private int auditId;
    private String auditSource;
    private String auditUserName;
    /**
     * auditTime is a boxed Long while the other times are primitive longs. See getAuditTime for
     * what that means before it is set.
     */
    private Long auditTime;
    /**
     * adjStartPunchId has a getter but adjEndPunchId does not, so only the start id can be read
     * back from this class.
     */
    private int adjStartPunchId;
    private int seqNo;
    private int segmentDateP;
    private int segmentDateN;
    /**
     * approvalStatus and auditUserProfileId are public, so they can be changed without going
     * through their setters.
     */
    public String approvalStatus;
    private String actionType;
    private String startTypeP;
    public String auditUserProfileId;
    private int timeSegmentId;
    private int adjEndPunchId;
    private String eeReviewStatus;
    private int eeReviewTime;

    public void setAuditId(int value) {
        this.auditId = value;
    }

    public void setSeqNo(int value) {
        this.seqNo = value;
    }

    public void setChangeType(String value) {
        this.changeType = value;
    }

    public void setActionType(String value) {
        this.actionType = value;
    }

    public void setTimeSegmentId(int value) {
        this.timeSegmentId = value;
    }

    public void setAdjStartPunchId(int value) {
        this.adjStartPunchId = value;
    }

    public void setAdjEndPunchId(int value) {
        this.adjEndPunchId = value;
    }

    public void setSegmentDateP(int value) {
        this.segmentDateP = value;
    }

    public void setSegmentDateN(int value) {
        this.segmentDateN = value;
    }

    public void setStartTypeP(String value) {
        this.startTypeP = value;
    }

    public void setStartTypeN(String value) {
        this.startTypeN = value;
    }

    public void setErrorCode(int value) {
        this.errorCode = value;
    }

    public void setAdjStartTimeP(long value) {
        this.adjStartTimeP = value;
    }

    public void setAdjStartTimeN(long value) {
        this.adjStartTimeN = value;
    }

    public void setPayCodeP(String value) {
        this.payCodeP = value;
    }

    public void setPayCodeN(String value) {
        this.payCodeN = value;
    }

    public void setAmountP(double value) {
        this.amountP = value;
    }

    public void setAmountN(double value) {
        this.amountN = value;
    }

    public void setUnitIdP(String value) {
        this.unitIdP = value;
    }

    public void setUnitIdN(String value) {
        this.unitIdN = value;
    }

    public void setDeptIdP(String value) {
        this.deptIdP = value;
    }

    public void setDeptIdN(String value) {
        this.deptIdN = value;
    }

    public void setReasonCodeP(String value) {
        this.reasonCodeP = value;
    }

    public void setReasonCodeN(String value) {
        this.reasonCodeN = value;
    }

    public void setTcStartDate(int value) {
        this.tcStartDate = value;
    }

    public void setActivityCodeP(String value) {
        this.activityCodeP = value;
    }

    public void setActivityCodeN(String value) {
        this.activityCodeN = value;
    }

    public void setEeReviewStatus(String value) {
        this.eeReviewStatus = value;
    }

    public void setEeReviewTime(int value) {
        this.eeReviewTime = value;
    }

    public void setAuditSource(String value) {
        this.auditSource = value;
    }

    public void setAuditUserName(String value) {
        this.auditUserName = value;
    }

    /**
     * The value is boxed on assignment, so once this is called getAuditTime no longer returns
     * null.
     */
    public void setAuditTime(long value) {
        this.auditTime = value;
    }

    public void setApprovalStatus(String value) {
        this.approvalStatus = value;
    }

    public void setAuditUserProfileId(String value) {
        this.auditUserProfileId = value;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getActionType() {
        return actionType;
    }

    public long getAdjStartTimeP() {
        return adjStartTimeP;
    }

    public long getAdjStartTimeN() {
        return adjStartTimeN;
    }

    public double getAmountP() {
        return amountP;
    }

    public double getAmountN() {
        return amountN;
    }

    public String getUnitIdP() {
        return unitIdP;
    }

    public String getUnitIdN() {
        return unitIdN;
    }

    public String getDeptIdP() {
        return deptIdP;
    }

    public String getDeptIdN() {
        return deptIdN;
    }

    public String getPayCodeP() {
        return payCodeP;
    }

    public String getPayCodeN() {
        return payCodeN;
    }

    public String getActivityCodeP() {
        return activityCodeP;
    }

    public String getActivityCodeN() {
        return activityCodeN;
    }

    public String getReasonCodeP() {
        return reasonCodeP;
    }

    public String getReasonCodeN() {
        return reasonCodeN;
    }

    public String getStartTypeN() {
        return startTypeN;
    }

    public int getSegmentDateP() {
        return segmentDateP;
    }

    public int getSegmentDateN() {
        return segmentDateN;
    }

    public int getTcStartDate() {
        return tcStartDate;
    }

    public int getTimeSegmentId() {
        return timeSegmentId;
    }

    public int getAdjStartPunchId() {
        return adjStartPunchId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAuditSource() {
        return auditSource;
    }

    public String getAuditUserName() {
        return auditUserName;
    }

    /**
     * Returns null until setAuditTime is called, since nothing else in this class writes
     * auditTime. Unboxing that null into a long throws NullPointerException.
     */
    public Long getAuditTime() {
        return auditTime;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public String getAuditUserProfileId() {
        return auditUserProfileId;
    }
}
