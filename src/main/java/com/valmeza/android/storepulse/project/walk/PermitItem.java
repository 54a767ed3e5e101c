/*
 * Holds one walk permit entry read by Gson, with public fields as well as getters. unitLevel is a
 * boxed Integer, so it reads as null rather than 0 when the JSON omits it.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PermitItem implements Serializable {

    @SerializedName("profileId")
    public String profileId;

    @SerializedName("unitLevel")
    public Integer unitLevel;

    @SerializedName("departmentId")
    public String departmentId;

    @SerializedName("permitDesc")
    public String permitDesc;

    public Integer getUnitLevel() {
        return unitLevel;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getPermitDesc() {
        return permitDesc;
    }
}
