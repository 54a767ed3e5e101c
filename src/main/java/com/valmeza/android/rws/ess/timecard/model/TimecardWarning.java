/*
 * Serializable record of one timecard warning: its error code and type, the punch and transaction
 * it concerns, and its review state. It is filled through setters. TimecardAdapter2 reads the
 * error code, transaction type id and review status to choose the text and icons of a warning row.
 * Other fields are stored as given, with no checks.
 */
package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

public class TimecardWarning implements Serializable {

    private String reviewerId;
    /**
     * reviewTime and errorTime are longs while errorDate is an int. All three are stored exactly
     * as given.
     */
    private long reviewTime;
    private long errorTime;
    private int weekInd;
    private String errorType;
    /**
     * TimecardAdapter2 uses this as the key into errorCodeDescriptionMap. A value with no entry
     * there stops that row's binding early. When txnTypeId is 0, the adapter also checks this for
     * "1015".
     */
    private String errorCode;
    private String reviewReason;
    /**
     * TimecardAdapter2 compares this with "N" using equals, so case matters and "n" does not
     * count.
     */
    private String reviewStatus;
    private String reviewerName;
    private String unitId;
    private String deptId;

    /**
     * punchId has no setter of its own. setAdjPunchId is the only method that writes it.
     */
    private int punchId;
    private int adjPunchId;
    private int timecardId;
    private String category;
    private String actionSetCode;
    private int errorDate;
    /**
     * TimecardAdapter2 reads txnTypeId as the transaction type key, and 0 skips the lookup. For
     * example, txnTypeId 5 looks up "5" in transactionTypeDescriptionMap.
     */
    private int txnTypeId;
    private int seqNo;
    private int genShiftId;
    private int shiftSeqNo;
    private int iterationType;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getAdjPunchId() {
        return adjPunchId;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public long getReviewTime() {
        return reviewTime;
    }

    public long getErrorTime() {
        return errorTime;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public String getReviewReason() {
        return reviewReason;
    }

    public int getErrorDate() {
        return errorDate;
    }

    public int getTxnTypeId() {
        return txnTypeId;
    }

    private int personId;

    public void setErrorTime(long value) {
        this.errorTime = value;
    }

    public void setErrorType(String value) {
        this.errorType = value;
    }

    public void setReviewReason(String value) {
        this.reviewReason = value;
    }

    public void setReviewStatus(String value) {
        this.reviewStatus = value;
    }

    public void setReviewTime(long value) {
        this.reviewTime = value;
    }

    public void setReviewerId(String value) {
        this.reviewerId = value;
    }

    public void setReviewerName(String value) {
        this.reviewerName = value;
    }

    public void setUnitId(String value) {
        this.unitId = value;
    }

    public void setDeptId(String value) {
        this.deptId = value;
    }

    public void setActionSetCode(String value) {
        this.actionSetCode = value;
    }

    public void setTxnTypeId(int value) {
        this.txnTypeId = value;
    }

    public void setErrorDate(int value) {
        this.errorDate = value;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public void setSeqNo(int value) {
        this.seqNo = value;
    }

    public void setShiftSeqNo(int value) {
        this.shiftSeqNo = value;
    }

    public void setIterationType(int value) {
        this.iterationType = value;
    }

    public void setWeekInd(int value) {
        this.weekInd = value;
    }

    public void setGenShiftId(int value) {
        this.genShiftId = value;
    }

    public void setTimecardId(int value) {
        this.timecardId = value;
    }

    public void setPersonId(int value) {
        this.personId = value;
    }

    /**
     * Writes both ids, so getPunchId and getAdjPunchId always match. For example,
     * setAdjPunchId(42) makes both return 42.
     */
    public void setAdjPunchId(int value) {
        this.adjPunchId = value;
        this.punchId = value;
    }

    public String getErrorType() {
        return errorType;
    }

    /**
     * Alias for getErrorCode. Both return errorCode.
     */
    public String getCode() {
        return errorCode;
    }

    public int getPunchId() {
        return punchId;
    }
}
