/*
 * Holds status for a start date and a unit as a serializable bean of flags: day-off and time-off
 * markers, a scheduled marker, and booleans telling whether several kinds of request or response
 * exist. State is read through is… getters and pending items through has… getters. Each flag is
 * independent, and nothing here keeps them consistent; for example, dayOff and scheduled may both
 * be true.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class StatusFlags implements Serializable {
    /**
     * startDate is a plain int, so an unset value reads as 0.
     */
    private int startDate;
    private boolean dayOff;
    private boolean timeOff;
    /**
     * schedulePublished, released, unitId, unitName, schedulePublishTime and two of the response
     * flags have setters but no getters. All are non-transient, so Java serialization keeps them.
     */
    private boolean schedulePublished;
    private boolean scheduled;
    private String unitId;
    private String unitName;
    private boolean advertisedShiftRequests;
    private boolean extraWorkRequests;
    private boolean responsesToAvailableShifts;
    private boolean responsesToAdvertisedShifts;
    private boolean responsesToExtraWorkRequests;
    private boolean responsesToSwapShiftRequests;
    private boolean swapShiftRequests;
    private boolean released;
    /**
     * The publish time is held as text and is not parsed, so whatever format the caller sets is
     * kept as is.
     */
    private String schedulePublishTime;

    public int getStartDate() {
        return startDate;
    }

    public void setStartDate(int startDate) {
        this.startDate = startDate;
    }

    public boolean isDayOff() {
        return dayOff;
    }

    public void setDayOff(boolean dayOff) {
        this.dayOff = dayOff;
    }

    public boolean isTimeOff() {
        return timeOff;
    }

    public void setTimeOff(boolean timeOff) {
        this.timeOff = timeOff;
    }

    public void setSchedulePublished(boolean schedulePublished) {
        this.schedulePublished = schedulePublished;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * Boolean fields default to false, so on a fresh object every has… getter reports nothing
     * pending until its setter is called with true.
     */
    public boolean hasAdvertisedShiftRequests() {
        return advertisedShiftRequests;
    }

    public void setAdvertisedShiftRequests(boolean advertisedShiftRequests) {
        this.advertisedShiftRequests = advertisedShiftRequests;
    }

    public boolean hasExtraWorkRequests() {
        return extraWorkRequests;
    }

    public void setExtraWorkRequests(boolean extraWorkRequests) {
        this.extraWorkRequests = extraWorkRequests;
    }

    public boolean hasResponsesToAvailableShifts() {
        return responsesToAvailableShifts;
    }

    public void setResponsesToAvailableShifts(boolean responsesToAvailableShifts) {
        this.responsesToAvailableShifts = responsesToAvailableShifts;
    }

    public boolean hasResponsesToAdvertisedShifts() {
        return responsesToAdvertisedShifts;
    }

    public void setResponsesToAdvertisedShifts(boolean responsesToAdvertisedShifts) {
        this.responsesToAdvertisedShifts = responsesToAdvertisedShifts;
    }

    public void setResponsesToExtraWorkRequests(boolean responsesToExtraWorkRequests) {
        this.responsesToExtraWorkRequests = responsesToExtraWorkRequests;
    }

    public void setResponsesToSwapShiftRequests(boolean responsesToSwapShiftRequests) {
        this.responsesToSwapShiftRequests = responsesToSwapShiftRequests;
    }

    public boolean hasSwapShiftRequests() {
        return swapShiftRequests;
    }

    public void setSwapShiftRequests(boolean swapShiftRequests) {
        this.swapShiftRequests = swapShiftRequests;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setSchedulePublishTime(String schedulePublishTime) {
        this.schedulePublishTime = schedulePublishTime;
    }
}
