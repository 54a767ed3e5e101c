/*
 * Carries the details of one walk as Gson reads them: assignment, dates, participants, unit and
 * access key. Everything is kept as raw strings behind read-only getters. With private fields and
 * no setters, values arrive only through deserialization. Dates stay unparsed text, so any
 * formatting or comparison is left to the caller.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WalkDetails implements Serializable {
    @SerializedName("assignTo")
    private String assignTo;
    /**
     * Gson fills this from walkStartDate or, when that key is absent, from formStartDate. If both
     * keys appear, the one read last wins.
     */
    @SerializedName(value = "walkStartDate", alternate = {"formStartDate"})
    private String walkStartDate;
    @SerializedName("walkEndDate")
    private String walkEndDate;
    @SerializedName("walkClaimDate")
    private String walkClaimDate;
    @SerializedName("userName")
    private String userName;
    @SerializedName("assignUnit")
    private String assignUnit;
    @SerializedName("announcedVisit")
    private String announcedVisit;
    @SerializedName("walkParticipants")
    private String walkParticipants;
    @SerializedName("formAccessKey")
    private String formAccessKey;
    @SerializedName("unitName")
    private String unitName;

    public String getAssignTo() {
        return assignTo;
    }

    public String getWalkStartDate() {
        return walkStartDate;
    }

    public String getWalkEndDate() {
        return walkEndDate;
    }

    public String getWalkClaimDate() {
        return walkClaimDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getAssignUnit() {
        return assignUnit;
    }

    public String getAnnouncedVisit() {
        return announcedVisit;
    }

    public String getWalkParticipants() {
        return walkParticipants;
    }

    public String getFormAccessKey() {
        return formAccessKey;
    }

    public String getUnitName() {
        return unitName;
    }
}
