package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

/**
 * Serializable value object for one timecard line. Every field must stay serializable; adding a
 * field of a type that is not would make writing the object fail with NotSerializableException.
 */
public class TimecardEntry implements Serializable {
    private String activity;
    private String projectCode;
    private String payCode;
    private String location;
    private String department;
    private int breakCount;
    private String jobCode;
    private String shiftCode;
    /**
     * Hours are doubles, so totals built from them can carry binary rounding error. Compare them
     * with a tolerance rather than ==.
     */
    private double totalHours;
    private double regularHours;
    /**
     * startMillis and endMillis read as 0 when never set, so a stored 0 looks the same as an unset
     * time.
     */
    private long startMillis;
    private long endMillis;
    private String notes;
    private String unitCode;
    private String reason;
    private String status;
    private String approver;
    private int lineNumber;
    private int dayOfWeek;
    /**
     * timezone is a plain String, and its format is not checked in this class.
     */
    private String timezone;
    private String dateText;
    /**
     * This field is boxed, unlike the other numbers, so it is null until set. Unboxing the
     * getter's null result throws.
     */
    private Long scheduleId;
    private int offsetMinutes;
    private int minuteOfDay;
    private int duration;
    private int sequence;
    /**
     * code and name are public, so they can be changed without going through setCode and setName.
     */
    public String code;
    private String clockRef;
    private String comment;
    public String name;
    private int punchCount;
    private int hour;
    private String taskCode;
    private int rowId;

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getClockRef() {
        return clockRef;
    }

    public void setClockRef(String clockRef) {
        this.clockRef = clockRef;
    }

    public int getPunchCount() {
        return punchCount;
    }

    public void setPunchCount(int punchCount) {
        this.punchCount = punchCount;
    }

    public int getOffsetMinutes() {
        return offsetMinutes;
    }

    public void setOffsetMinutes(int offsetMinutes) {
        this.offsetMinutes = offsetMinutes;
    }

    public void setMinuteOfDay(int minuteOfDay) {
        this.minuteOfDay = minuteOfDay;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public int getBreakCount() {
        return breakCount;
    }

    public void setBreakCount(int breakCount) {
        this.breakCount = breakCount;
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public double getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(double totalHours) {
        this.totalHours = totalHours;
    }

    public double getRegularHours() {
        return regularHours;
    }

    public void setRegularHours(double regularHours) {
        this.regularHours = regularHours;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getJobCode() {
        return jobCode;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public String getShiftCode() {
        return shiftCode;
    }

    public void setShiftCode(String shiftCode) {
        this.shiftCode = shiftCode;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // The audit detail's members under their JSON names (P the previous value, N the new one),
    // kept in the slots above.

    public void setAuditId(int value) {
        this.dayOfWeek = value;
    }

    public void setSeqNo(int value) {
        this.minuteOfDay = value;
    }

    public void setChangeType(String value) {
        this.department = value;
    }

    public void setActionType(String value) {
        this.clockRef = value;
    }

    public void setTimeSegmentId(int value) {
        this.punchCount = value;
    }

    public void setAdjStartPunchId(int value) {
        this.offsetMinutes = value;
    }

    public void setAdjEndPunchId(int value) {
        this.hour = value;
    }

    public void setSegmentDateP(int value) {
        this.duration = value;
    }

    public void setSegmentDateN(int value) {
        this.sequence = value;
    }

    public void setStartTypeP(String value) {
        this.comment = value;
    }

    public void setStartTypeN(String value) {
        this.unitCode = value;
    }

    public void setErrorCode(int value) {
        this.breakCount = value;
    }

    public void setAdjStartTimeP(long value) {
        this.startMillis = value;
    }

    public void setAdjStartTimeN(long value) {
        this.endMillis = value;
    }

    public void setPayCodeP(String value) {
        this.reason = value;
    }

    public void setPayCodeN(String value) {
        this.activity = value;
    }

    public void setAmountP(double value) {
        this.totalHours = value;
    }

    public void setAmountN(double value) {
        this.regularHours = value;
    }

    public void setUnitIdP(String value) {
        this.status = value;
    }

    public void setUnitIdN(String value) {
        this.approver = value;
    }

    public void setDeptIdP(String value) {
        this.notes = value;
    }

    public void setDeptIdN(String value) {
        this.location = value;
    }

    public void setReasonCodeP(String value) {
        this.jobCode = value;
    }

    public void setReasonCodeN(String value) {
        this.shiftCode = value;
    }

    public void setTcStartDate(int value) {
        this.lineNumber = value;
    }

    public void setActivityCodeP(String value) {
        this.payCode = value;
    }

    public void setActivityCodeN(String value) {
        this.projectCode = value;
    }

    public void setEeReviewStatus(String value) {
        this.taskCode = value;
    }

    public void setEeReviewTime(int value) {
        this.rowId = value;
    }

    public void setDayType(String value) {
        this.timezone = value;
    }

    public void setDayId(String value) {
        this.dateText = value;
    }

    public void setDayLabel(String value) {
        this.name = value;
    }

    public void setDayStatus(long value) {
        this.scheduleId = value;
    }

    public int getUnitId() {
        return lineNumber;
    }

    public int getAuditDate() {
        return sequence;
    }

    public int getWorkDate() {
        return duration;
    }
}
