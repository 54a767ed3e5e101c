/*
 * Holds one leave or availability request as a flat bean: codes, dates both as strings and as int
 * keys, times, comments, who requested and who decided, timestamps, a list of per-date
 * DateRangeInfo entries and two view flags. Many getters are aliases, and some setters write a
 * field other than the one their name suggests, so several names can reach one field. Each field
 * comment below lists which methods read it and which write it. Every method only reads or writes
 * one field, with no parsing or checks.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaveRequest implements Serializable {
    /**
     * Read by getAvailCd, getAvailabilityCode, getRequestType and getType; written by both
     * setAvailabilityCode and setType, so the last call wins.
     */
    private String availabilityCode;
    /**
     * A String date read by getStartDate, getEntryKey, getGroupKey and getDateKey; written by
     * setEffDate and setShiftId.
     */
    private String effDate;
    private String endDate;
    /**
     * Written by setTimeOffCode, setDayIndex and setTypeCode; read only through getTypeCode.
     */
    private String timeOffCode;
    private String reasonCode;
    private String paidFlag;
    private String statusCode;
    private String employeeComment;
    private String managerComment;
    private int leaveRequestId;
    private String decidedBy;
    private String requestedBy;
    /**
     * startTime, endTime and durationMinutes are Strings, returned as stored even by the Display
     * getters.
     */
    private String startTime;
    private String endTime;
    private String durationMinutes;
    /**
     * selected and header are view state, both false until set.
     */
    private boolean selected;
    private int dueByDateKey;
    /**
     * decidedOn and requestedOn are longs; getApprovedOn reads decidedOn.
     */
    private long decidedOn;
    private long requestedOn;
    /**
     * effDateKey and endDateKey are ints kept apart from the effDate and endDate strings; setting
     * one does not update the other.
     */
    private int effDateKey;
    private int endDateKey;
    private ArrayList<DateRangeInfo> hoursDetails;
    private boolean header;
    /**
     * Read by getAvailType, getAvailabilityType and getCategory; written only by setNotes.
     */
    private String notes;

    public String getAvailCd() {
        return availabilityCode;
    }

    /**
     * Returns notes, while getAvailCd returns availabilityCode.
     */
    public String getAvailType() {
        return notes;
    }

    public String getAvailabilityCode() {
        return availabilityCode;
    }

    public void setAvailabilityCode(String availabilityCode) {
        this.availabilityCode = availabilityCode;
    }

    public String getStartDate() {
        return effDate;
    }

    public String getEntryKey() {
        return effDate;
    }

    public String getGroupKey() {
        return effDate;
    }

    public void setEffDate(String effDate) {
        this.effDate = effDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTypeCode() {
        return timeOffCode;
    }

    public void setTimeOffCode(String timeOffCode) {
        this.timeOffCode = timeOffCode;
    }

    public String getReasonCd() {
        return reasonCode;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getPayCategory() {
        return paidFlag;
    }

    public String getPaidFlag() {
        return paidFlag;
    }

    public void setPaidFlag(String paidFlag) {
        this.paidFlag = paidFlag;
    }

    public String getReqStatusCd() {
        return statusCode;
    }

    public String getStatus() {
        return statusCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Returns employeeComment, the same field getCreatedBy returns.
     */
    public String getEmpComment() {
        return employeeComment;
    }

    public void setEmployeeComment(String employeeComment) {
        this.employeeComment = employeeComment;
    }

    /**
     * Returns managerComment.
     */
    public String getRemarks() {
        return managerComment;
    }

    public void setManagerComment(String managerComment) {
        this.managerComment = managerComment;
    }

    /**
     * Returns leaveRequestId, 0 until set.
     */
    public int getTimeOffId() {
        return leaveRequestId;
    }

    public void setLeaveRequestId(int leaveRequestId) {
        this.leaveRequestId = leaveRequestId;
    }

    /**
     * Returns decidedBy.
     */
    public String getApprovedBy() {
        return decidedBy;
    }

    public void setDecidedBy(String decidedBy) {
        this.decidedBy = decidedBy;
    }

    /** The employee's comment (the details screen shows it as the request's notes). */
    public String getCreatedBy() {
        return employeeComment;
    }

    public String getRequestedBy() {
        return requestedBy;
    }

    public void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
    }

    /**
     * getStartMinutes, getStartTimeDisplay and getStartTime all return the same startTime string.
     */
    public String getStartMinutes() {
        return startTime;
    }

    public String getStartTimeDisplay() {
        return startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * getEndMinutes, getEndTimeDisplay and getEndTime all return endTime.
     */
    public String getEndMinutes() {
        return endTime;
    }

    public String getEndTimeDisplay() {
        return endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns durationMinutes as a String.
     */
    public String getDuration() {
        return durationMinutes;
    }

    public void setDurationMinutes(String durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns dueByDateKey.
     */
    public int getDueByDateSkey() {
        return dueByDateKey;
    }

    public void setDueByDateKey(int dueByDateKey) {
        this.dueByDateKey = dueByDateKey;
    }

    public long getApprovedOn() {
        return decidedOn;
    }

    public void setDecidedOn(long decidedOn) {
        this.decidedOn = decidedOn;
    }

    public long getRequestedOn() {
        return requestedOn;
    }

    public void setRequestedOn(long requestedOn) {
        this.requestedOn = requestedOn;
    }

    public int getEffDateSkey() {
        return effDateKey;
    }

    public void setEffDateKey(int effDateKey) {
        this.effDateKey = effDateKey;
    }

    public int getEndDateSkey() {
        return endDateKey;
    }

    public void setEndDateKey(int endDateKey) {
        this.endDateKey = endDateKey;
    }

    /**
     * getEmployeeAvailableHours and getItems return the same list object, null until
     * setHoursDetails runs.
     */
    public ArrayList<DateRangeInfo> getEmployeeAvailableHours() {
        return hoursDetails;
    }

    public ArrayList<DateRangeInfo> getItems() {
        return hoursDetails;
    }

    public void setHoursDetails(ArrayList<DateRangeInfo> hoursDetails) {
        this.hoursDetails = hoursDetails;
    }

    public String getRequestType() {
        return availabilityCode;
    }

    public String getType() {
        return availabilityCode;
    }

    /**
     * Overwrites availabilityCode, exactly as setAvailabilityCode does.
     */
    public void setType(String type) {
        this.availabilityCode = type;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getAvailabilityType() {
        return notes;
    }

    public String getCategory() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Writes effDate, replacing the value that getStartDate and its aliases return.
     */
    public void setShiftId(String shiftId) {
        this.effDate = shiftId;
    }

    /**
     * Writes timeOffCode, the field getTypeCode returns.
     */
    public void setDayIndex(String dayIndex) {
        this.timeOffCode = dayIndex;
    }

    /**
     * Returns the effDate string, not the int effDateKey.
     */
    public String getDateKey() {
        return effDate;
    }

    /**
     * Writes timeOffCode, as setTimeOffCode and setDayIndex also do.
     */
    public void setTypeCode(String typeCode) {
        this.timeOffCode = typeCode;
    }
}
