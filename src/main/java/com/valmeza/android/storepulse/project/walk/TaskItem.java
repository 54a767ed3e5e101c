/*
 * Holds one task read by Gson, with public fields plus getters and setters over the same data.
 * Tasks are ordered by sequenceNo through compareTo, so sorting a list of them puts them in
 * ascending sequence. Equality and hashing, by contrast, look only at taskId. The two rules are
 * independent: two tasks with the same sequence compare as 0 yet stay unequal if their ids differ,
 * and a sorted set keeps only one of them.
 */
package com.valmeza.android.storepulse.project.walk;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskItem implements Serializable, Comparable {

    @SerializedName("taskId")
    public String taskId; // task ID

    @SerializedName("taskNotes")
    public String taskNotes; // task notes

    @SerializedName("permitDesc")
    public String permitDesc;

    @SerializedName("attachmentInfo")
    public String attachmentInfo;

    /**
     * Primitive int, so a key missing from the JSON leaves 0 rather than null.
     */
    @SerializedName("executionLevel")
    public int executionLevel;

    @SerializedName("taskName")
    public String taskName; // task name

    @SerializedName("modelId")
    public String modelId;

    @SerializedName("duration")
    public int duration; // task duration

    @SerializedName("respDepartment")
    public String respDepartment;

    @SerializedName("createdBy")
    public String createdBy;

    @SerializedName("domainId")
    public String domainId;

    @SerializedName("assignedProfile")
    public String assignedProfile;

    @SerializedName("category")
    public String category;

    @SerializedName("formTraceId")
    public String formTraceId;

    @SerializedName("clusterChildId")
    public int clusterChildId;

    /**
     * sequenceNo has a getter but no setter and is the only sort key for compareTo. It is set only
     * by deserialization or by direct field access.
     */
    @SerializedName("sequenceNo")
    public int sequenceNo;

    public int getSequenceNo() {
        return sequenceNo;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskNotes() {
        return taskNotes;
    }

    public String getAttachmentInfo() {
        return attachmentInfo;
    }

    public String getPermitDesc() {
        return permitDesc;
    }

    public int getExecutionLevel() {
        return executionLevel;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getModelId() {
        return modelId;
    }

    public int getDuration() {
        return duration;
    }

    public String getRespDepartment() {
        return respDepartment;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getAssignedProfile() {
        return assignedProfile;
    }

    public String getCategory() {
        return category;
    }

    public String getFormTraceId() {
        return formTraceId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskNotes(String taskNotes) {
        this.taskNotes = taskNotes;
    }

    public void setPermitDesc(String permitDesc) {
        this.permitDesc = permitDesc;
    }

    public void setAttachmentInfo(String attachmentInfo) {
        this.attachmentInfo = attachmentInfo;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setExecutionLevel(int executionLevel) {
        this.executionLevel = executionLevel;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setClusterChildId(int clusterChildId) {
        this.clusterChildId = clusterChildId;
    }

    public int getClusterChildId() {
        return clusterChildId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRespDepartment(String respDepartment) {
        this.respDepartment = respDepartment;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setAssignedProfile(String assignedProfile) {
        this.assignedProfile = assignedProfile;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFormTraceId(String formTraceId) {
        this.formTraceId = formTraceId;
    }

    /**
     * Boxes this sequenceNo and compares it with the other task's value, so 2 against 5 gives a
     * negative result and 5 against 5 gives 0. Integer.compareTo avoids the overflow that
     * subtraction would hit for far-apart values such as Integer.MIN_VALUE and 1.
     */
    public int compareSequence(@NonNull TaskItem another) {
        return Integer.valueOf(this.getSequenceNo()).compareTo(another.getSequenceNo());
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // The raw Comparable takes an Object. Anything that is not a TaskItem throws
        // ClassCastException, and null throws NullPointerException when its sequence number is
        // read.
        return compareSequence((TaskItem) another);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaskItem)) return false;

        TaskItem taskWrapper = (TaskItem) o;

        // Null-safe: two tasks that both lack a taskId are equal, and a task with an id never
        // equals one without. All other fields, including sequenceNo, are ignored.
        return taskId != null ? taskId.equals(taskWrapper.taskId) : taskWrapper.taskId == null;

    }

    @Override
    public int hashCode() {
        // Hashes only taskId, using 0 for a null id, to match equals, so equal tasks always share
        // a hash code.
        return taskId != null ? taskId.hashCode() : 0;
    }
}
