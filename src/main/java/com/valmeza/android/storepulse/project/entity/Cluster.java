/*
 * Holds one cluster entry filled by Gson: a user, role, claim date, status, a child id, an integer
 * lock level and paired flag and enable booleans for edit, view, reject and unlock. It has only
 * getters, so its values come from deserialization alone. user, role and claimDate start as empty
 * strings and stay so when their keys are absent from the JSON, while status stays null.
 */
package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;

public class Cluster {
    @SerializedName("user")
    private String user = "";
    @SerializedName("role")
    private String role = "";
    @SerializedName("editFlagEnable")
    private boolean editFlagEnable;
    @SerializedName("editFlag")
    private boolean editFlag;
    @SerializedName("claimDate")
    private String claimDate = "";
    @SerializedName("clusterChildId")
    private int clusterChildId;
    /**
     * An int, unlike the boolean flags, so it can carry more than two values.
     */
    @SerializedName("lockFlag")
    private int lockFlag;
    /**
     * The JSON key keeps the is prefix while the field drops it, so the getter reads
     * isUnlockEnable.
     */
    @SerializedName("isUnlockEnable")
    private boolean unlockEnable;
    @SerializedName("viewFlag")
    private boolean viewFlag;
    @SerializedName("viewFlagEnable")
    private boolean viewFlagEnable;
    @SerializedName("status")
    private String status;
    @SerializedName("rejectFlag")
    private boolean rejectFlag;
    @SerializedName("rejectFlagEnable")
    private boolean rejectFlagEnable;

    public int getClusterChildId() {
        return clusterChildId;
    }

    public boolean isEditFlag() {
        return editFlag;
    }

    public String getRole() {
        return role;
    }

    public String getClaimDate() {
        return claimDate;
    }

    public String getStatus() {
        return status;
    }


    public boolean isViewFlagEnable() {
        return viewFlagEnable;
    }

    public boolean isEditFlagEnable() {
        return editFlagEnable;
    }

    public boolean isRejectFlagEnable() {
        return rejectFlagEnable;
    }

    public boolean isViewFlag() {
        return viewFlag;
    }

    public boolean isUnlockEnable() {
        return unlockEnable;
    }

    public int getLockFlag() {
        return lockFlag;
    }

    public String getUser() {
        return user;
    }

    public boolean isRejectFlag() {
        return rejectFlag;
    }
}
