/*
 * Gson-mapped note for one person and date, holding its type, text, last editor and edit time, and
 * a list of AuditEntry records. Each @SerializedName key matches its field name, so renaming a
 * Java field keeps the JSON key. Java serialization of a note works only if the stored list and
 * each AuditEntry are Serializable.
 */
package com.valmeza.android.rws.ess.timecard.model;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.rws.ess.advancetimecard.model.AuditEntry;

import java.io.Serializable;
import java.util.List;

public class TimecardNote implements Serializable {

    @SerializedName("personId")
    private int personId;

    @SerializedName("dateSkey")
    private int dateSkey;

    @SerializedName("noteType")
    private String noteType;
    @SerializedName("noteValue")
    private String noteValue;
    @SerializedName("lastEditUserId")
    private String lastEditUserId;
    /**
     * lastEditUserId and lastEditTime have getters but no setters. Outside reflection-based
     * filling such as Gson's, they keep their defaults of null and 0.
     */
    @SerializedName("lastEditTime")
    private long lastEditTime;
    @SerializedName("auditDetails")
    private List<AuditEntry> auditDetails;

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getDateSkey() {
        return dateSkey;
    }

    public void setDateSkey(int dateSkey) {
        this.dateSkey = dateSkey;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public String getNoteValue() {
        return noteValue;
    }

    public void setNoteValue(String noteValue) {
        this.noteValue = noteValue;
    }

    public String getLastEditUserId() {
        return lastEditUserId;
    }

    public long getLastEditTime() {
        return lastEditTime;
    }

    public List<AuditEntry> getAuditDetails() {
        return auditDetails;
    }

    @Override
    public String toString() {
        // auditDetails is appended through its own toString, so a null list prints as "null".
        return "{" +
                "personId=" + personId +
                ", dateSkey=" + dateSkey +
                ", noteType='" + noteType + '\'' +
                ", noteValue='" + noteValue + '\'' +
                ", lastEditUserId='" + lastEditUserId + '\'' +
                ", lastEditTime=" + lastEditTime +
                ", auditDetails=" + auditDetails +
                '}';
    }

    /**
     * getNotesType, getNotesDate and getAuditEntries return the same fields as getNoteType,
     * getDateSkey and getAuditDetails.
     */
    public String getNotesType() {
        return noteType;
    }

    public int getNotesDate() {
        return dateSkey;
    }

    public List<AuditEntry> getAuditEntries() {
        return auditDetails;
    }
}
