package com.valmeza.android.storepulse.project.entity;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds one record of a listed item from the server: trace and model ids, a status, times, user
 * and domain data, many action flags, a tab code, and a local set of selected form ids. equals and
 * hashCode read only formTraceId and modelId, so two records with the same pair count as one in
 * sets and maps whatever their flags. The selection set is created lazily by countSelected,
 * deselect and select, while clearSelection and getSelectedIds leave it null if it was never made.
 * Gson fills the annotated fields, and setters let callers change them afterward.
 */
public class Walk implements Serializable {


    /**
     * NonNull is an annotation only and Gson does not enforce it; equals and hashCode dereference
     * this field, so a record read without formTraceId throws NullPointerException there.
     */
    @SerializedName("formTraceId")
    @NonNull
    protected String formTraceId;

    @SerializedName("status")
    protected String status;

    /**
     * The same null rule holds here: equals and hashCode dereference modelId.
     */
    @SerializedName("modelId")
    @NonNull
    protected String modelId;

    @SerializedName("categoryId")
    protected String categoryId;

    @SerializedName("lastUpdatedTime")
    protected String lastUpdatedTime;

    @SerializedName("startTime")
    protected String startTime;

    @SerializedName("userId")
    protected String userId;

    /**
     * A long, 0 when the JSON lacks domainId.
     */
    @SerializedName("domainId")
    protected long domainId;

    /**
     * The boolean flags from here on are false when missing from the JSON, and each has a plain
     * getter and setter.
     */
    @SerializedName("commentFlag")
    protected boolean commentFlag;

    @SerializedName("discardFlag")
    protected boolean discardFlag;

    @SerializedName("editFlag")
    protected boolean editFlag;

    @SerializedName("viewFlag")
    protected boolean viewFlag;

    @SerializedName("withdrawFlag")
    protected boolean withdrawFlag;

    @SerializedName("recallFlag")
    protected boolean recallFlag;

    @SerializedName("approveFlag")
    protected boolean approveFlag;

    @SerializedName("rejectFlag")
    protected boolean rejectFlag;

    @SerializedName("detailsFlag")
    protected boolean detailsFlag;

    @SerializedName("escalateFlag")
    protected boolean escalateFlag;

    @SerializedName("previewFlag")
    protected boolean previewFlag;

    @SerializedName("reScheduleFlag")
    protected boolean reScheduleFlag;

    @SerializedName("recordResponse")
    protected boolean recordResponse;

    @SerializedName("historyFlag")
    protected boolean historyFlag;

    @SerializedName("creationTime")
    protected String creationTime;

    /**
     * Set to System.nanoTime() when the object is built, a monotonic value with no fixed origin
     * that can be compared only within one process run and is not a wall-clock time; a txnTime in
     * the JSON replaces it.
     */
    @SerializedName("txnTime")
    protected long txnTime = System.nanoTime();

    /**
     * The JSON key isOwner maps to owner, so the getter is isOwner.
     */
    @SerializedName("isOwner")
    protected boolean owner;

    @SerializedName("isProfileBasedWalk")
    protected boolean profileBasedWalk;

    /**
     * Kept as a string rather than a boolean; isOverdue turns it into a yes or no.
     */
    @SerializedName("overdueFlag")
    protected String overdueFlag;

    @SerializedName("showCommentBox")
    protected String showCommentBox;

    /**
     * An int here, while LinkedForm keeps its cluster child id as a String.
     */
    @SerializedName("clusterChildId")
    protected int clusterChildId;

    /**
     * Also NonNull by annotation only; nothing in this class checks it.
     */
    @SerializedName("tabCode")
    @NonNull
    protected String tabCode;

    @SerializedName("offlineFlag")
    protected String offlineFlag;

    @SerializedName("offlineClaim")
    protected String offlineClaim;

    /**
     * Selected form ids, kept in memory with no SerializedName; it stays null until select,
     * deselect or countSelected runs.
     */
    protected Set<String> selectedIds;

    @SerializedName(value = "reassignFlag")
    protected boolean reassignFlag;

    /**
     * Returns a boxed Integer and creates the empty set on first use. Example: after select("a"),
     * select("a") and select("b") the count is 2, because the HashSet keeps one copy of each id.
     */
    public Integer countSelected() {
        if (selectedIds == null)
            selectedIds = new HashSet<>();
        return selectedIds.size();
    }

    /**
     * When the set is null it is only created, since there is nothing to remove; removing an id
     * that is not present changes nothing.
     */
    public void deselect(String formId) {
        if (selectedIds == null) {
            selectedIds = new HashSet<>();
        } else {
            selectedIds.remove(formId);
        }
    }

    /**
     * Leaves a null set null instead of creating it.
     */
    public void clearSelection() {
        if (selectedIds == null)
            return;
        selectedIds.clear();
    }


    public void select(String formId) {
        if (selectedIds == null)
            selectedIds = new HashSet<>();
        selectedIds.add(formId);
    }

    /**
     * May return null if no selection method has run; it returns the field itself, so changes made
     * through it change this record.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Replaces the set by reference; passing null brings back the lazy state, and the next select
     * creates a fresh set.
     */
    public void setSelectedIds(Set<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public String getTabCode() {
        return tabCode;
    }

    public void setTabCode(String tabCode) {
        this.tabCode = tabCode;
    }

    public long getTxnTime() {
        return txnTime;
    }

    public void setTxnTime(long txnTime) {
        this.txnTime = txnTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getDomainId() {
        return domainId;
    }

    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getFormTraceId() {
        return formTraceId;
    }

    public void setFormTraceId(String formTraceId) {
        this.formTraceId = formTraceId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }


    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(String lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public boolean isCommentFlag() {
        return commentFlag;
    }

    public void setCommentFlag(boolean commentFlag) {
        this.commentFlag = commentFlag;
    }

    public boolean isDiscardFlag() {
        return discardFlag;
    }

    public void setDiscardFlag(boolean discardFlag) {
        this.discardFlag = discardFlag;
    }

    public boolean isEditFlag() {
        return editFlag;
    }

    public void setEditFlag(boolean editFlag) {
        this.editFlag = editFlag;
    }

    public boolean isViewFlag() {
        return viewFlag;
    }

    public void setViewFlag(boolean viewFlag) {
        this.viewFlag = viewFlag;
    }

    public boolean isWithdrawFlag() {
        return withdrawFlag;
    }

    public void setWithdrawFlag(boolean withdrawFlag) {
        this.withdrawFlag = withdrawFlag;
    }

    public boolean isRecallFlag() {
        return recallFlag;
    }

    public void setRecallFlag(boolean recallFlag) {
        this.recallFlag = recallFlag;
    }

    public boolean isApproveFlag() {
        return approveFlag;
    }

    public void setApproveFlag(boolean approveFlag) {
        this.approveFlag = approveFlag;
    }

    public boolean isRejectFlag() {
        return rejectFlag;
    }

    public void setRejectFlag(boolean rejectFlag) {
        this.rejectFlag = rejectFlag;
    }

    public boolean isEscalateFlag() {
        return escalateFlag;
    }

    public void setEscalateFlag(boolean escalateFlag) {
        this.escalateFlag = escalateFlag;
    }

    public boolean isPreviewFlag() {
        return previewFlag;
    }

    public void setPreviewFlag(boolean previewFlag) {
        this.previewFlag = previewFlag;
    }

    public boolean isReScheduleFlag() {
        return reScheduleFlag;
    }

    public void setReScheduleFlag(boolean reScheduleFlag) {
        this.reScheduleFlag = reScheduleFlag;
    }

    public boolean isRecordResponse() {
        return recordResponse;
    }

    public void setRecordResponse(boolean recordResponse) {
        this.recordResponse = recordResponse;
    }

    public boolean isHistoryFlag() {
        return historyFlag;
    }

    public void setHistoryFlag(boolean historyFlag) {
        this.historyFlag = historyFlag;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isProfileBasedWalk() {
        return profileBasedWalk;
    }

    public void setProfileBasedWalk(boolean profileBasedWalk) {
        this.profileBasedWalk = profileBasedWalk;
    }

    public String getOverdueFlag() {
        return overdueFlag;
    }

    public void setOverdueFlag(String overdueFlag) {
        this.overdueFlag = overdueFlag;
    }

    public String getShowCommentBox() {
        return showCommentBox;
    }

    public void setShowCommentBox(String showCommentBox) {
        this.showCommentBox = showCommentBox;
    }

    public int getClusterChildId() {
        return clusterChildId;
    }

    public void setClusterChildId(int clusterChildId) {
        this.clusterChildId = clusterChildId;
    }

    /**
     * True only when overdueFlag passes isEmptyString and equals Constants.FLAG_YES ignoring case;
     * the emptiness check runs first, so equalsIgnoreCase is reached only for a value it accepts.
     */
    public boolean isOverdue() {
        return !StorePulseUtils.isEmptyString(overdueFlag) && overdueFlag.equalsIgnoreCase(Constants.FLAG_YES);
    }

    public boolean isDetailsFlag() {
        return detailsFlag;
    }

    public String getOfflineFlag() {
        return offlineFlag;
    }

    public String getOfflineClaim() {
        return offlineClaim;
    }

    public void setDetailsFlag(boolean detailsFlag) {
        this.detailsFlag = detailsFlag;
    }

    public void setOfflineFlag(String offlineFlag) {
        this.offlineFlag = offlineFlag;
    }

    public void setOfflineClaim(String offlineClaim) {
        this.offlineClaim = offlineClaim;
    }

    public boolean isReassignFlag() {
        return reassignFlag;
    }

    public void setReassignFlag(boolean reassignFlag) {
        this.reassignFlag = reassignFlag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals a plain Walk, even
        // with the same ids.
        if (o == null || getClass() != o.getClass()) return false;
        Walk walk = (Walk) o;
        // Status, flags and selection are ignored; only the two ids decide.
        return formTraceId.equals(walk.formTraceId) && modelId.equals(walk.modelId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. Example: formTraceId "a" (hash 97) and modelId "b"
        // (hash 98) give 31 * 97 + 98 = 3105.
        int result = formTraceId.hashCode();
        result = 31 * result + modelId.hashCode();
        return result;
    }
}
