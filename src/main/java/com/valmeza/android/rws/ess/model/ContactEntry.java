/*
 * Filled field by field from a server reply; only the code and the description are read back,
 * through getName and getEmail.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A labor activity of the time clock: its code (name) and description (email).
 */
public class ContactEntry implements Serializable {
    private String activityCode;
    private String description;
    private String status;
    private String unitMapType;
    private String unitId;
    private String deptMapType;
    private String deptId;

    /**
     * Returns activityCode, not a person's name.
     */
    public String getName() {
        return activityCode;
    }

    /**
     * Returns the activity description, so no email address comes from this getter.
     */
    public String getEmail() {
        return description;
    }

    public void setActivityCode(String value) {
        this.activityCode = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public void setUnitMapType(String value) {
        this.unitMapType = value;
    }

    public void setUnitId(String value) {
        this.unitId = value;
    }

    public void setDeptMapType(String value) {
        this.deptMapType = value;
    }

    public void setDeptId(String value) {
        this.deptId = value;
    }
}
