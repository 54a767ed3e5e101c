package com.valmeza.android.rws.ess.timecard.model;

import com.valmeza.android.rws.ess.model.BaseResponse;

import java.util.ArrayList;

/**
 * Paged timecard response. The lists are null until set, while startDate and endDate start as "".
 */
public class TimecardResponse extends BaseResponse {
    private int pageNumber;
    private boolean complete;
    /**
     * totalCount is a long, while pageNumber is an int.
     */
    private long totalCount;
    private ArrayList<TimecardDay> days;
    private ArrayList<TimecardWarning> warnings;
    private ArrayList<TimecardSummary> summaries;
    private ArrayList<TimecardTotals> totals;
    /**
     * TimecardPunchGroup does not implement Serializable, unlike the other element types in this
     * class.
     */
    private ArrayList<TimecardPunchGroup> groups;
    private String statusMessage;
    /**
     * These start as empty strings, so string methods can be called on them before the setters
     * run. Passing null to a setter removes that guarantee.
     */
    private String startDate="";
    private String endDate="";
    private boolean loaded;
    private boolean approved;

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<TimecardDay> getDays() {
        return days;
    }

    public void setDays(ArrayList<TimecardDay> days) {
        this.days = days;
    }

    public ArrayList<TimecardWarning> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList<TimecardWarning> warnings) {
        this.warnings = warnings;
    }

    public ArrayList<TimecardSummary> getSummaries() {
        return summaries;
    }

    public void setSummaries(ArrayList<TimecardSummary> summaries) {
        this.summaries = summaries;
    }

    public ArrayList<TimecardTotals> getTotals() {
        return totals;
    }

    public void setTotals(ArrayList<TimecardTotals> totals) {
        this.totals = totals;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public ArrayList<TimecardPunchGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<TimecardPunchGroup> groups) {
        this.groups = groups;
    }

    // The reply's members under their JSON names, kept in the slots above: pageNumber the
    // timecard id, totalCount the last update time, statusMessage the period start date,
    // startDate and endDate the signed and other-signed states, complete released, loaded
    // editable, approved payroll released, days the audits, totals the special pays, summaries
    // the pay details and groups the shifts.

    public void setTimecardId(int value) {
        this.pageNumber = value;
    }

    public void setLastUpdateTime(long value) {
        this.totalCount = value;
    }

    public long getLastUpdateTime() {
        return totalCount;
    }

    public void setPeriodStartDate(String value) {
        this.statusMessage = value;
    }

    public String getDate() {
        return statusMessage;
    }

    public void setSigned(String value) {
        this.startDate = value;
    }

    public void setOtherSigned(String value) {
        this.endDate = value;
    }

    public void setReleased(boolean value) {
        this.complete = value;
    }

    public void setEditable(boolean value) {
        this.loaded = value;
    }

    public void setPayrollReleased(boolean value) {
        this.approved = value;
    }

    public void setAudits(ArrayList<TimecardDay> value) {
        this.days = value;
    }

    public ArrayList<TimecardDay> getUnits() {
        return days;
    }

    public void setSpecialPays(ArrayList<TimecardTotals> value) {
        this.totals = value;
    }

    public void setPayDetails(ArrayList<TimecardSummary> value) {
        this.summaries = value;
    }

    public void setShifts(ArrayList<TimecardPunchGroup> value) {
        this.groups = value;
    }

    public ArrayList<TimecardPunchGroup> getPunchGroups() {
        return groups;
    }

    /** Before payroll release, a timecard that is not editable is read only. */
    public boolean isReadOnly() {
        return !loaded;
    }

    public boolean isLocked() {
        return !loaded;
    }

    /** After payroll release, a released timecard is read only. */
    public boolean isReadOnlyAfterRelease() {
        return complete;
    }

    public boolean isLockedAfterRelease() {
        return complete;
    }
}
