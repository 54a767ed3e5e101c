/*
 * Holds one shift request with its requestor's shift, name, staff group and task list, written
 * through setters named after the request fields and read through getters under other names.
 * Several getters read one field: getStartMinutes and getTaskOffset both return
 * requestorShiftStartTime, getDurationMinutes and getTaskLength both return
 * requestorShiftDuration, and getStaffGroupCode and getStaffGroupId both return
 * requestorStaffGroup.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PeriodRecord implements Serializable {
    private int startTime;
    private int duration;
    private int requestNo;
    private int shiftSequenceNo;
    private String requestType;
    private String requestorNotes;
    private int endTime;
    private int numResponses;
    private String requestorName;
    private int requestorId;
    private long requestorShiftStartDate;
    private long requestedOn;
    /**
     * Serializing a record succeeds only if every TextRun in this list is itself serializable,
     * since the list is written along with the object.
     */
    private ArrayList<TextRun> requestorTasks;
    private int requestorShiftStartTime;
    private int requestorShiftDuration;
    private String requestorStaffGroup;
    private String requestorDepartment;

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(int requestNo) {
        this.requestNo = requestNo;
    }

    public void setShiftSequenceNo(int shiftSequenceNo) {
        this.shiftSequenceNo = shiftSequenceNo;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setRequestorNotes(String requestorNotes) {
        this.requestorNotes = requestorNotes;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setNumResponses(int numResponses) {
        this.numResponses = numResponses;
    }

    /**
     * Returns requestorName, the value written by setRequestorName.
     */
    public String getOfferedToName() {
        return requestorName;
    }

    public void setRequestorName(String requestorName) {
        this.requestorName = requestorName;
    }

    public void setRequestorId(int requestorId) {
        this.requestorId = requestorId;
    }

    /**
     * Returns requestorShiftStartDate unchanged, as the long that setRequestorShiftStartDate
     * stored.
     */
    public long getShiftDate() {
        return requestorShiftStartDate;
    }

    public void setRequestorShiftStartDate(long requestorShiftStartDate) {
        this.requestorShiftStartDate = requestorShiftStartDate;
    }

    public void setRequestedOn(long requestedOn) {
        this.requestedOn = requestedOn;
    }

    /**
     * Returns the stored task list itself, or null if setRequestorTasks was never called.
     */
    public ArrayList<TextRun> getTaskList() {
        return requestorTasks;
    }

    public void setRequestorTasks(ArrayList<TextRun> requestorTasks) {
        this.requestorTasks = requestorTasks;
    }

    public int getStartMinutes() {
        return requestorShiftStartTime;
    }

    public int getTaskOffset() {
        return requestorShiftStartTime;
    }

    public void setRequestorShiftStartTime(int requestorShiftStartTime) {
        this.requestorShiftStartTime = requestorShiftStartTime;
    }

    public int getDurationMinutes() {
        return requestorShiftDuration;
    }

    /**
     * Same value as getDurationMinutes, as both read requestorShiftDuration.
     */
    public int getTaskLength() {
        return requestorShiftDuration;
    }

    public void setRequestorShiftDuration(int requestorShiftDuration) {
        this.requestorShiftDuration = requestorShiftDuration;
    }

    public String getStaffGroupCode() {
        return requestorStaffGroup;
    }

    /**
     * Returns the same requestorStaffGroup as getStaffGroupCode, so the two can never disagree.
     */
    public String getStaffGroupId() {
        return requestorStaffGroup;
    }

    public void setRequestorStaffGroup(String requestorStaffGroup) {
        this.requestorStaffGroup = requestorStaffGroup;
    }

    public void setRequestorDepartment(String requestorDepartment) {
        this.requestorDepartment = requestorDepartment;
    }
}
