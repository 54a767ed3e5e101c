package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one profile with its id, name and departments, filled by Gson, for example from the DATA
 * array that ProfilesResponse parses.
 */
public class DepartmentProfile implements Serializable {
    @SerializedName("profileId")
    private String profileId;

    @SerializedName("profileName")
    private String profileName;

    @SerializedName("deptList")
    ArrayList<Department> departments;

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * Stored raw, and decoded by StorePulseUtils.decodeText on every read, like Department names.
     */
    public String getProfileName() {
        return StorePulseUtils.decodeText(profileName, false);
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    /**
     * Returns the field itself, null when deptList was absent, so changes made through it change
     * this profile.
     */
    public ArrayList<Department> getDepartments() {
        return departments;
    }
}
