package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for one audit and its detail entries. TimecardEntry must stay Serializable
 * for the entries list to serialize.
 */
public class TimecardDay implements Serializable {

    private String auditSource;
    private long auditTime;
    private int timecardId;
    private int personId;
    private String auditUser;
    private String approvalStatus;
    private String auditUserName;
    private int tcStartDate;
    /**
     * auditUserProfileId is public and can be set without going through setAuditUserProfileId.
     */
    public String auditUserProfileId;
    private int auditId;
    /**
     * This is null until setAuditDetails is called. getEntries returns the same list, so changes
     * made to it are seen by this audit.
     */
    private ArrayList<TimecardEntry> auditDetails;

    public ArrayList<TimecardEntry> getEntries() {
        return auditDetails;
    }

    public String getAuditUserProfileId() {
        return auditUserProfileId;
    }

    public void setTimecardId(int value) {
        this.timecardId = value;
    }

    public void setPersonId(int value) {
        this.personId = value;
    }

    public void setAuditTime(long value) {
        this.auditTime = value;
    }

    public void setAuditUser(String value) {
        this.auditUser = value;
    }

    public void setAuditUserName(String value) {
        this.auditUserName = value;
    }

    public void setAuditUserProfileId(String value) {
        this.auditUserProfileId = value;
    }

    public void setAuditId(int value) {
        this.auditId = value;
    }

    public void setAuditSource(String value) {
        this.auditSource = value;
    }

    public void setApprovalStatus(String value) {
        this.approvalStatus = value;
    }

    public void setTcStartDate(int value) {
        this.tcStartDate = value;
    }

    public void setAuditDetails(ArrayList<TimecardEntry> value) {
        this.auditDetails = value;
    }

    public int getAuditId() {
        return auditId;
    }

    public String getAuditSource() {
        return auditSource;
    }

    public String getAuditUserName() {
        return auditUserName;
    }

    public long getAuditTime() {
        return auditTime;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public ArrayList<TimecardEntry> getAudits() {
        return auditDetails;
    }
}
