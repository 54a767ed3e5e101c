/*
 * Describes a walk as a Room row in the walkModels table and a Gson-mapped JSON object, adding
 * walk-specific fields to the inherited Walk state. Most members are plain accessors, but
 * getWalkName and getWalkDescription URL-decode the stored text on every read and fall back to the
 * raw value when decoding fails. Several methods are aliases over inherited accessors: getKey and
 * getStartKey read the form trace id and model id, the sort time is the transaction time, and the
 * unread comments are the selected ids. Fields here carry no column annotations, so Room names
 * their columns after the fields.
 */
package com.valmeza.android.storepulse.model2;

import java.util.Set;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.converter.ModelConverter;
import com.valmeza.android.storepulse.converter.StringSetConverter;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.walk.WalkDetails;

import java.net.URLDecoder;

/**
 * The three key columns are not declared among this class's own fields; getKey and getStartKey
 * expose two of them.
 */
@Entity(tableName = "walkModels", primaryKeys = {"formTraceId", "modelId", "tabCode"})
@TypeConverters({ModelConverter.class, StringSetConverter.class})
public class WalkModel extends Walk {

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("walkImageKey")
    private String walkImageKey;

    @SerializedName("scheduleCategory")
    private String scheduleCategory;

    @SerializedName("announcedVisit")
    private String announcedVisit;

    @SerializedName("walkStartDate")
    private String walkStartDate;

    // May hold URL-encoded text; the setter stores it unchanged and getWalkName decodes on read.
    @SerializedName("walkName")
    private String walkName;

    @SerializedName("profileId")
    private String profileId;

    @SerializedName("walkDescription")
    private String walkDescription;

    @SerializedName("claimDate")
    private String claimDate;

    @SerializedName("displayDate")
    private String displayDate;

    @SerializedName("cutOffTime")
    private long cutOffTime;

    @SerializedName("createdBy")
    private String createdBy;

    @SerializedName("claimFlag")
    private String claimFlag;

    @SerializedName("walkParticipants")
    private String walkParticipants;

    @SerializedName("creatorUnit")
    private String creatorUnit;

    // A nested JSON object that Gson maps into a WalkDetails instance.
    @SerializedName("walkSummary")
    private WalkDetails walkSummary;

    @SerializedName("showUnlockAll")
    private boolean showUnlockAll;

    @SerializedName("departmentId")
    private String departmentId;

    @SerializedName("assignUnit")
    private String assignUnit;

    @SerializedName("assignUnitName")
    private String assignUnitName;

    @SerializedName("displayApprovalDate")
    private String displayApprovalDate;

    @SerializedName("unitId")
    private String unitId;


    public String getStartDate() {
        return startDate;
    }

    public String getWalkImageKey() {
        return walkImageKey;
    }

    public String getDisplayApprovalDate() {
        return displayApprovalDate;
    }

    public void setDisplayApprovalDate(String displayApprovalDate) {
        this.displayApprovalDate = displayApprovalDate;
    }

    public String getScheduleCategory() {
        return scheduleCategory;
    }

    public String getAnnouncedVisit() {
        return announcedVisit;
    }

    public String getWalkStartDate() {
        return walkStartDate;
    }

    // Decodes percent escapes and turns "+" into a space. Example: "Store%20Walk+A" reads back as
    // "Store Walk A". Because decoding happens on each read, a plain name containing "+" also
    // reads back with a space.
    public String getWalkName() {
        try {
            return URLDecoder.decode(walkName, "UTF-8");
        } catch (Exception e) {

            // Reached when walkName is null or has a malformed escape such as a trailing "%"; the
            // stored text is returned unchanged.
            return walkName;
        }
    }

    public String getProfileId() {
        return profileId;
    }

    // Same decoding and fallback as getWalkName, applied to walkDescription.
    public String getWalkDescription() {
        try {
            return URLDecoder.decode(walkDescription, "UTF-8");
        } catch (Exception e) {

            return walkDescription;
        }
    }


    public String getClaimDate() {
        return claimDate;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public long getCutOffTime() {
        return cutOffTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getClaimFlag() {
        return claimFlag;
    }

    public String getWalkParticipants() {
        return walkParticipants;
    }

    public String getCreatorUnit() {
        return creatorUnit;
    }

    public WalkDetails getWalkSummary() {
        return walkSummary;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getAssignUnit() {
        return assignUnit;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getAssignUnitName() {
        return assignUnitName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setWalkImageKey(String walkImageKey) {
        this.walkImageKey = walkImageKey;
    }

    public void setScheduleCategory(String scheduleCategory) {
        this.scheduleCategory = scheduleCategory;
    }

    public void setAnnouncedVisit(String announcedVisit) {
        this.announcedVisit = announcedVisit;
    }

    public void setWalkStartDate(String walkStartDate) {
        this.walkStartDate = walkStartDate;
    }

    public void setWalkName(String walkName) {
        this.walkName = walkName;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setWalkDescription(String walkDescription) {
        this.walkDescription = walkDescription;
    }

    public void setClaimDate(String claimDate) {
        this.claimDate = claimDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setCutOffTime(long cutOffTime) {
        this.cutOffTime = cutOffTime;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setClaimFlag(String claimFlag) {
        this.claimFlag = claimFlag;
    }

    public void setWalkParticipants(String walkParticipants) {
        this.walkParticipants = walkParticipants;
    }

    public void setCreatorUnit(String creatorUnit) {
        this.creatorUnit = creatorUnit;
    }

    public void setWalkSummary(WalkDetails walkSummary) {
        this.walkSummary = walkSummary;
    }

    public void setShowUnlockAll(boolean showUnlockAll) {
        this.showUnlockAll = showUnlockAll;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setAssignUnit(String assignUnit) {
        this.assignUnit = assignUnit;
    }

    public void setAssignUnitName(String assignUnitName) {
        this.assignUnitName = assignUnitName;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }


    public boolean isShowUnlockAll() {
        return showUnlockAll;
    }

    // Returns the inherited form trace id, one of the primary key columns.
    public String getKey() {
        return getFormTraceId();
    }

    // Returns the inherited model id, another primary key column.
    public String getStartKey() {
        return getModelId();
    }

    // Sort time and transaction time are one stored value, so setSortTime and setTxnTime overwrite
    // each other.
    public long getSortTime() {
        return getTxnTime();
    }

    public void setSortTime(long sortTime) {
        setTxnTime(sortTime);
    }

    /**
     * The ids of the unread comments, kept in the unreadComments column.
     */
    public Set<String> getUnreadComments() {
        return getSelectedIds();
    }

    public void setUnreadComments(Set<String> unreadComments) {
        setSelectedIds(unreadComments);
    }

    // Returns the decoded walk name, not the raw field.
    public String getModelName() {
        return getWalkName();
    }

    // Returns the decoded walk description.
    public String getDescription() {
        return getWalkDescription();
    }

    // Returns the same field as getWalkImageKey.
    public String getLogoKey() {
        return walkImageKey;
    }
}
