/*
 * Gson fills all seven fields from their keys; getters cover the type, value, date key and last
 * edit, while personId and auditDetails appear only in toString. The note-details screen receives
 * an instance through a Bundle, which works because both this class and AuditEntry are
 * Serializable.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a note to a person time card
 */
public class TimecardNote implements Serializable {

    @SerializedName("noteType")
    private String noteType;

    @SerializedName("noteValue")
    private String noteValue;

    @SerializedName("personId")
    private int personId;

    @SerializedName("lastEditUserId")
    private String lastEditUserId;

    /**
     * NoteDetailFragment turns this into a string with String.valueOf and parses it with the
     * pattern yyyyMMdd, so its digits must be in that order for the date to display.
     */
    @SerializedName("dateSkey")
    private int dateSkey;

    @SerializedName("lastEditTime")
    private long lastEditTime;

    @SerializedName("auditDetails")
    private List<AuditEntry> auditDetails;


    public TimecardNote() {
    }

    public int getDateSkey() {
        return dateSkey;
    }

    public String getNoteType() {
        return noteType;
    }

    public String getNoteValue() {
        return noteValue;
    }

    public long getLastEditTime() {
        return lastEditTime;
    }

    public String getLastEditUserId() {
        return lastEditUserId;
    }

    @Override
    public String toString() {
        // auditDetails prints through List.toString, which calls AuditEntry.toString on each
        // entry, or prints null when the list is absent.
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

}
