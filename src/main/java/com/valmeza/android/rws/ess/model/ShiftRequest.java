/*
 * Serializable shift request as listed in ShiftRequestLists: the shift's date, start, end and
 * duration as ints, requester and approver notes, identifiers, requester name and date, status,
 * the signed-in user's ImageMetadata response, the requester's ScheduleInfo preferences and a
 * TextRun task list, plus selected and headerRow flags. Many getters are aliases that read the
 * same field under different names, and setType writes the same field as setRequestType.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ShiftRequest implements Serializable {
    private int shiftDate;
    private int startTime;
    private int endTime;
    private int duration;
    private String requestorNotes;
    private String approverNotes;
    private int shiftNoteCount;
    private int requestNo;
    private int unitSkey;
    private String unitId;
    private int iterationType;
    private int weekInd;
    private int shiftSeqNo;
    private String requestType;
    private int requestorId;
    private String requestorName;
    /**
     * Boxed Long, unlike the other numbers, so it can be null; getRequestedOn returns it
     * unchanged, and unboxing a null result into a long throws NullPointerException.
     */
    private Long requestDate;
    private String requestStatus;
    private int numResponses;
    private String actionFlag;
    private String isDerived;
    private String staffGrpId;
    private ImageMetadata loggedInUserResponse;
    private ScheduleInfo requestDetails;
    private ArrayList<TextRun> taskList;
    private boolean selected;
    private boolean headerRow;

    /**
     * getDate, getSortPrimary and getShiftDate all return shiftDate.
     */
    public int getDate() {
        return shiftDate;
    }

    public int getSortPrimary() {
        return shiftDate;
    }

    public int getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(int shiftDate) {
        this.shiftDate = shiftDate;
    }

    /**
     * Returns startTime; a comparator using getSortPrimary then getSortSecondary orders by shift
     * date first and by start time within the same date.
     */
    public int getSortSecondary() {
        return startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * getLength and getDuration return the stored duration; unlike ScheduleInfo.getLength it is
     * not computed from startTime and endTime, so it can differ from their gap.
     */
    public int getLength() {
        return duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * getComments and getNotes both return requestorNotes; approverNotes has only a setter here.
     */
    public String getComments() {
        return requestorNotes;
    }

    public String getNotes() {
        return requestorNotes;
    }

    public void setRequestorNotes(String requestorNotes) {
        this.requestorNotes = requestorNotes;
    }

    public void setApproverNotes(String approverNotes) {
        this.approverNotes = approverNotes;
    }

    public void setShiftNoteCount(int shiftNoteCount) {
        this.shiftNoteCount = shiftNoteCount;
    }

    public int getRequestId() {
        return requestNo;
    }

    public void setRequestNo(int requestNo) {
        this.requestNo = requestNo;
    }

    public void setUnitSkey(int unitSkey) {
        this.unitSkey = unitSkey;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * getShiftKeySuffix and getWeekNumber read iterationType, getShiftKeyPrefix and getWeekYear
     * read weekInd, and getShiftId reads shiftSeqNo, so a change to iterationType or weekInd shows
     * under two getter names each.
     */
    public int getShiftKeySuffix() {
        return iterationType;
    }

    public int getWeekNumber() {
        return iterationType;
    }

    public void setIterationType(int iterationType) {
        this.iterationType = iterationType;
    }

    public int getShiftKeyPrefix() {
        return weekInd;
    }

    public int getWeekYear() {
        return weekInd;
    }

    public void setWeekInd(int weekInd) {
        this.weekInd = weekInd;
    }

    public int getShiftId() {
        return shiftSeqNo;
    }

    public void setShiftSeqNo(int shiftSeqNo) {
        this.shiftSeqNo = shiftSeqNo;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * getStaffId, getPersonId and getStaffKey all derive from requestorId.
     */
    public int getStaffId() {
        return requestorId;
    }

    /** The signed-in user's id as this request carries it: the responder of their own response (loggedInUserResponseObj), else 0. */
    public int getUserId() {
        return loggedInUserResponse == null ? 0 : loggedInUserResponse.getStaffId();
    }

    public void setRequestorId(int requestorId) {
        this.requestorId = requestorId;
    }

    /**
     * getRequestedBy and getStaffName both return requestorName.
     */
    public String getRequestedBy() {
        return requestorName;
    }

    public String getStaffName() {
        return requestorName;
    }

    public void setRequestorName(String requestorName) {
        this.requestorName = requestorName;
    }

    public Long getRequestedOn() {
        return requestDate;
    }

    public void setRequestDate(Long requestDate) {
        this.requestDate = requestDate;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setNumResponses(int numResponses) {
        this.numResponses = numResponses;
    }

    public void setActionFlag(String actionFlag) {
        this.actionFlag = actionFlag;
    }

    public void setIsDerived(String isDerived) {
        this.isDerived = isDerived;
    }

    /**
     * getJobId and getStaffGroupId both return staffGrpId.
     */
    public String getJobId() {
        return staffGrpId;
    }

    public String getStaffGroupId() {
        return staffGrpId;
    }

    public void setStaffGrpId(String staffGrpId) {
        this.staffGrpId = staffGrpId;
    }

    /**
     * getMyResponse, getShiftDetails and getResponse all return loggedInUserResponse, null until
     * setLoggedInUserResponse is called.
     */
    public ImageMetadata getMyResponse() {
        return loggedInUserResponse;
    }

    public ImageMetadata getShiftDetails() {
        return loggedInUserResponse;
    }

    public ImageMetadata getResponse() {
        return loggedInUserResponse;
    }

    public void setLoggedInUserResponse(ImageMetadata loggedInUserResponse) {
        this.loggedInUserResponse = loggedInUserResponse;
    }

    /**
     * Returns requestDetails, null until setRequestDetails is called.
     */
    public ScheduleInfo getRequestorPreference() {
        return requestDetails;
    }

    public void setRequestDetails(ScheduleInfo requestDetails) {
        this.requestDetails = requestDetails;
    }

    public ArrayList<TextRun> getTasks() {
        return taskList;
    }

    public void setTaskList(ArrayList<TextRun> taskList) {
        this.taskList = taskList;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * isHeader reads headerRow; selected has a setter but no getter here.
     */
    public boolean isHeader() {
        return headerRow;
    }

    public void setHeaderRow(boolean headerRow) {
        this.headerRow = headerRow;
    }

    /**
     * getType and setType use the same requestType field as getRequestType and setRequestType, so
     * whichever setter runs last decides both getters' result.
     */
    public String getType() {
        return requestType;
    }

    public void setType(String type) {
        this.requestType = type;
    }


    /**
     * Widens requestorId to long and boxes it, so the result is never null; requestorId 42 gives
     * 42L.
     */
    public Long getPersonId() {
        return (long) requestorId;
    }

    /**
     * Decimal text of requestorId: 42 gives "42" and -7 gives "-7".
     */
    public String getStaffKey() {
        return String.valueOf(requestorId);
    }
}
