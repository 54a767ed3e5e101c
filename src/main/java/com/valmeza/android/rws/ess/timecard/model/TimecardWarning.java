package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

/**
 * Serializable warning that TimecardAdapter2 shows as a warning row. Unset numbers read as 0 and
 * unset Strings as null.
 */
public class TimecardWarning implements Serializable {

    private String comment;
    private long startMillis;
    private long endMillis;
    private int severity;
    private String errorCode;
    /**
     * TimecardAdapter2 uses this as the key into errorCodeDescriptionMap. A value with no entry
     * there stops that row's binding early. When count is 0, the adapter also checks this for
     * "1015".
     */
    private String errorDescription;
    private String reasonText;
    /**
     * In TimecardAdapter2, exactly "N" shows a red alert. Any other value, including null, shows
     * awaiting approval.
     */
    private String dayText;
    private String approvalStatus;
    private String reviewNote;
    private String auditNote;

    private int punchId;
    private int transactionTypeId;
    private int txnType;
    private String detail;
    private String label;
    private int ordinal;
    /**
     * TimecardAdapter2 reads count as the transaction type key, and 0 skips the lookup. For
     * example, count 5 looks up "5" in transactionTypeDescriptionMap.
     */
    private int count;
    private int sequence;
    private int status;
    private int level;
    private int flag;

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setPunchId(int punchId) {
        this.punchId = punchId;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorDescription = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setReviewNote(String reviewNote) {
        this.reviewNote = reviewNote;
    }

    public int getTransactionTypeId() {
        return transactionTypeId;
    }

    public void setTransactionTypeId(int transactionTypeId) {
        this.transactionTypeId = transactionTypeId;
    }

    public String getDayText() {
        return dayText;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public void setAuditNote(String auditNote) {
        this.auditNote = auditNote;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getReasonText() {
        return reasonText;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private int personId;

    // The warning's members under their JSON names, kept in the slots above: errorDescription
    // the error code, errorCode the error type, ordinal the error date, endMillis the error
    // time, count the transaction type, transactionTypeId and punchId the punch, dayText the
    // review status, reasonText the review reason, approvalStatus the reviewer's name and
    // startMillis the review time.

    public void setErrorTime(long value) {
        this.endMillis = value;
    }

    public void setErrorType(String value) {
        this.errorCode = value;
    }

    public void setReviewReason(String value) {
        this.reasonText = value;
    }

    public void setReviewStatus(String value) {
        this.dayText = value;
    }

    public void setReviewTime(long value) {
        this.startMillis = value;
    }

    public void setReviewerId(String value) {
        this.comment = value;
    }

    public void setReviewerName(String value) {
        this.approvalStatus = value;
    }

    public void setUnitId(String value) {
        this.reviewNote = value;
    }

    public void setDeptId(String value) {
        this.auditNote = value;
    }

    public void setActionSetCode(String value) {
        this.label = value;
    }

    public void setTxnTypeId(int value) {
        this.count = value;
    }

    public void setErrorDate(int value) {
        this.ordinal = value;
    }

    public void setCategory(String value) {
        this.detail = value;
    }

    public void setSeqNo(int value) {
        this.sequence = value;
    }

    public void setShiftSeqNo(int value) {
        this.level = value;
    }

    public void setIterationType(int value) {
        this.flag = value;
    }

    public void setWeekInd(int value) {
        this.severity = value;
    }

    public void setGenShiftId(int value) {
        this.status = value;
    }

    public void setTimecardId(int value) {
        this.txnType = value;
    }

    public void setPersonId(int value) {
        this.personId = value;
    }

    public void setAdjPunchId(int value) {
        this.transactionTypeId = value;
        this.punchId = value;
    }

    public String getErrorType() {
        return errorCode;
    }

    public String getCode() {
        return errorDescription;
    }

    public int getPunchId() {
        return punchId;
    }
}
