/*
 * Describes one activity code as received in JSON: Gson fills the seven private fields from their
 * matching keys, and only the code and description have getters, so the status, unit and
 * department values are visible only through toString.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityCode implements Serializable {

    @SerializedName("activityCode")
    private String activityCode;
    @SerializedName("description")
    private String description;
    @SerializedName("status")
    private String status;
    @SerializedName("unitMapType")
    private String unitMapType;
    @SerializedName("unitId")
    private String unitId;
    @SerializedName("deptMapType")
    private String deptMapType;
    @SerializedName("deptId")
    private String deptId;

    public ActivityCode() {
    }

    public String getActivityCode() {
        return activityCode;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Prints all seven fields, including the five without getters, with each string in quotes; a
     * null field prints as null inside the quotes, for example status='null'.
     */
    @Override
    public String toString() {
        return "ESSActivityCode{" +
                "activityCode='" + activityCode + '\'' +
                ", description='" + description + '\'' +
                ", status='" + status + '\'' +
                ", unitMapType='" + unitMapType + '\'' +
                ", unitId='" + unitId + '\'' +
                ", deptMapType='" + deptMapType + '\'' +
                ", deptId='" + deptId + '\'' +
                '}';
    }
}
