/*
 * Gson fills all five fields from their keys, and the class offers only getters, so the rest of
 * the code can only read an entry; TimecardNote.toString prints a list of these through the
 * toString below.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents an entry in an audit trail for edit versions of note
 */
public class AuditEntry implements Serializable {

    @SerializedName("noteNewValue")
    private String noteNewValue;

    @SerializedName("notePrevValue")
    private String notePrevValue;

    @SerializedName("actionType")
    private String actionType;

    @SerializedName("auditUserId")
    private String auditUserId;

    /**
     * Boxed Long, so for an entry whose JSON lacks auditTime, getAuditTime returns null rather
     * than 0.
     */
    @SerializedName("auditTime")
    private Long auditTime;

    public AuditEntry() {

    }

    public String getNotePrevValue() {
        return notePrevValue;
    }

    public String getNoteNewValue() {
        return noteNewValue;
    }

    public String getActionType() {
        return actionType;
    }

    public String getAuditUserId() {
        return auditUserId;
    }

    public Long getAuditTime() {
        return auditTime;
    }

    @Override
    public String toString() {
        // Prints the previous value before the new one; a missing auditTime shows as
        // auditTime=null.
        return "{" +
                "notePrevValue='" + notePrevValue + '\'' +
                ", noteNewValue='" + noteNewValue + '\'' +
                ", actionType='" + actionType + '\'' +
                ", auditUserId='" + auditUserId + '\'' +
                ", auditTime=" + auditTime +
                '}';
    }
}
