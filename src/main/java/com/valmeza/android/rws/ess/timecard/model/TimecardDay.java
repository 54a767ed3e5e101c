package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for one day's entries. TimecardEntry must stay Serializable for the entries
 * list to serialize.
 */
public class TimecardDay implements Serializable {
    private String warningText;
    private long dayStartMillis;
    private int totalPunches;
    private int dayIndex;
    private String statusText;
    private String dayDate;
    private String dayNote;
    private int statusCode;
    /**
     * dayLabel is public and can be set without going through setDayLabel.
     */
    public String dayLabel;
    private int errorCount;
    /**
     * This is null until setEntries is called. getEntries returns the same list, so changes made
     * to it are seen by this day.
     */
    private ArrayList<TimecardEntry> entries;

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public void setTotalPunches(int totalPunches) {
        this.totalPunches = totalPunches;
    }

    public long getDayStartMillis() {
        return dayStartMillis;
    }

    public void setDayStartMillis(long dayStartMillis) {
        this.dayStartMillis = dayStartMillis;
    }

    public String getDayDate() {
        return dayDate;
    }

    public void setDayDate(String dayDate) {
        this.dayDate = dayDate;
    }

    public String getDayNote() {
        return dayNote;
    }

    public void setDayNote(String dayNote) {
        this.dayNote = dayNote;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getWarningText() {
        return warningText;
    }

    public void setWarningText(String warningText) {
        this.warningText = warningText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public ArrayList<TimecardEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<TimecardEntry> entries) {
        this.entries = entries;
    }

    public String getDayLabel() {
        return dayLabel;
    }

    public void setDayLabel(String dayLabel) {
        this.dayLabel = dayLabel;
    }

    // The audit's members under their JSON names, kept in the slots above.

    public void setTimecardId(int value) {
        this.totalPunches = value;
    }

    public void setPersonId(int value) {
        this.dayIndex = value;
    }

    public void setAuditTime(long value) {
        this.dayStartMillis = value;
    }

    public void setAuditUser(String value) {
        this.statusText = value;
    }

    public void setAuditUserName(String value) {
        this.dayNote = value;
    }

    public void setAuditUserProfileId(String value) {
        this.dayLabel = value;
    }

    public void setAuditId(int value) {
        this.errorCount = value;
    }

    public void setAuditSource(String value) {
        this.warningText = value;
    }

    public void setApprovalStatus(String value) {
        this.dayDate = value;
    }

    public void setTcStartDate(int value) {
        this.statusCode = value;
    }

    public void setAuditDetails(ArrayList<TimecardEntry> value) {
        this.entries = value;
    }

    public int getCount() {
        return errorCount;
    }

    public String getTimezone() {
        return warningText;
    }

    public String getDayType() {
        return warningText;
    }

    public String getDateText() {
        return dayNote;
    }

    public String getDayId() {
        return dayNote;
    }

    public long getDayStatus() {
        return dayStartMillis;
    }

    public ArrayList<TimecardEntry> getAudits() {
        return entries;
    }
}
