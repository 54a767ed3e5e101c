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
}
