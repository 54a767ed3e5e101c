/*
 * Value object filled once through its constructor and read through getters; there are no setters,
 * so each field keeps its constructor value.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * An associate absent on the chosen day of the absence calendar.
 */
public class AbsenceProfile implements Serializable {
    private String displayName;
    private String photoPath;
    private String reason;
    private String department;
    private String timeOff;
    private String gender;

    /**
     * Stores each argument as given, with no null or format check; the argument order is name,
     * photo, reason, department, time off, gender.
     */
    public AbsenceProfile(String displayName, String photoPath, String reason, String department,
                          String timeOff, String gender) {
        this.displayName = displayName;
        this.photoPath = photoPath;
        this.reason = reason;
        this.department = department;
        this.timeOff = timeOff;
        this.gender = gender;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Reads displayName, so it returns the same value as getDisplayName.
     */
    public String getEmployeeName() {
        return displayName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getReason() {
        return reason;
    }

    public String getTimeOff() {
        return timeOff;
    }
}
