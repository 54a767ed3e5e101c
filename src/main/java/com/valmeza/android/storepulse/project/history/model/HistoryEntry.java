/*
 * Gson-mapped entry of a history list: read-only fields are filled from JSON by reflection, plus
 * one local selection flag that the UI can toggle.
 */
package com.valmeza.android.storepulse.project.history.model;

import com.google.gson.annotations.SerializedName;

public class HistoryEntry {

    /**
     * None of the annotated fields has a setter, so values come only from deserialization and stay
     * null when the JSON omits their key.
     */
    @SerializedName("newStatus")
    private String newStatus;

    @SerializedName("actionText")
    private String actionText;

    @SerializedName("actionType")
    private String actionType;

    @SerializedName("actionTime")
    private String actionTime;

    @SerializedName("txnCategory")
    private String txnCategory;

    @SerializedName("comments")
    private String comments;

    @SerializedName("creatorName")
    private String creatorName;

    /**
     * Carries no annotation, so Gson maps it under its field name; it defaults to false and
     * changes only through setSelected.
     */
    private boolean selected;

    public String getCreatorName() {
        return creatorName;
    }

    public String getNewStatus() {
        return newStatus;
    }

    public String getActionText() {
        return actionText;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionTime() {
        return actionTime;
    }

    public String getTxnCategory() {
        return txnCategory;
    }

    public String getComments() {
        return comments;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
