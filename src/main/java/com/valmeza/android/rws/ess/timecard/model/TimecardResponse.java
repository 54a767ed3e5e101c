/*
 * Extends BaseResponse with one timecard's id, update time, release and edit flags, signature
 * strings, and lists of audits, warnings, pay details, special pays and punch groups. Several
 * members are aliases over a single field, and the read-only and locked checks reduce to the
 * editable and released flags.
 */
package com.valmeza.android.rws.ess.timecard.model;

import com.valmeza.android.rws.ess.model.BaseResponse;

import java.util.ArrayList;

/**
 * Timecard response. The lists are null until set, while signed and otherSigned start as "".
 */
public class TimecardResponse extends BaseResponse {
    private int timecardId;
    private boolean released;
    /**
     * lastUpdateTime is a long, while timecardId is an int.
     */
    private long lastUpdateTime;
    private ArrayList<TimecardDay> audits;
    private ArrayList<TimecardWarning> warnings;
    private ArrayList<TimecardSummary> payDetails;
    private ArrayList<TimecardTotals> specialPays;
    /**
     * groups is written by both setGroups and setShifts and read by both getGroups and
     * getPunchGroups. Whichever setter is called last wins.
     */
    private ArrayList<TimecardPunchGroup> groups;
    private String periodStartDate;
    private String signed="";
    private String otherSigned="";
    private boolean editable;
    /**
     * payrollReleased is stored apart from released, and no read-only check in this class reads
     * it.
     */
    private boolean payrollReleased;

    public ArrayList<TimecardDay> getAudits() {
        return audits;
    }

    public ArrayList<TimecardWarning> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList<TimecardWarning> warnings) {
        this.warnings = warnings;
    }

    public ArrayList<TimecardSummary> getPayDetails() {
        return payDetails;
    }

    public ArrayList<TimecardTotals> getSpecialPays() {
        return specialPays;
    }

    public String getSigned() {
        return signed;
    }

    public String getOtherSigned() {
        return otherSigned;
    }

    public int getTimecardId() {
        return timecardId;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPayrollReleased() {
        return payrollReleased;
    }

    public ArrayList<TimecardPunchGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<TimecardPunchGroup> groups) {
        this.groups = groups;
    }

    public void setTimecardId(int value) {
        this.timecardId = value;
    }

    public void setLastUpdateTime(long value) {
        this.lastUpdateTime = value;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setPeriodStartDate(String value) {
        this.periodStartDate = value;
    }

    /**
     * Returns the period start date as the raw String given to setPeriodStartDate.
     */
    public String getDate() {
        return periodStartDate;
    }

    /**
     * Passing null replaces the "" default, so getSigned can then return null. The same holds for
     * setOtherSigned.
     */
    public void setSigned(String value) {
        this.signed = value;
    }

    public void setOtherSigned(String value) {
        this.otherSigned = value;
    }

    public void setReleased(boolean value) {
        this.released = value;
    }

    public void setEditable(boolean value) {
        this.editable = value;
    }

    public void setPayrollReleased(boolean value) {
        this.payrollReleased = value;
    }

    public void setAudits(ArrayList<TimecardDay> value) {
        this.audits = value;
    }

    public void setSpecialPays(ArrayList<TimecardTotals> value) {
        this.specialPays = value;
    }

    public void setPayDetails(ArrayList<TimecardSummary> value) {
        this.payDetails = value;
    }

    public void setShifts(ArrayList<TimecardPunchGroup> value) {
        this.groups = value;
    }

    public ArrayList<TimecardPunchGroup> getPunchGroups() {
        return groups;
    }

    /** Before payroll release, a timecard that is not editable is read only. */
    public boolean isReadOnly() {
        return !editable;
    }

    /**
     * Same result as isReadOnly: true exactly when editable is false, which is also the state
     * before setEditable(true) is called.
     */
    public boolean isLocked() {
        return !editable;
    }

    /** After payroll release, a released timecard is read only. */
    public boolean isReadOnlyAfterRelease() {
        return released;
    }

    /**
     * Same result as isReadOnlyAfterRelease.
     */
    public boolean isLockedAfterRelease() {
        return released;
    }
}
