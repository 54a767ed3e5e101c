/*
 * Carries the project header that Gson reads, with one public field per JSON key and plain getters
 * alongside. ProjectTaskData holds one of these next to its task list. Several keys here, such as
 * executionLevel, permitDesc, modelId, domainId, formTraceId and assignedProfile, also appear on
 * TaskItem, so both levels can be read the same way.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProjectData implements Serializable {

    @SerializedName("projectId")
    public String projectId;

    @SerializedName("projectTitle")
    public String projectTitle;

    /**
     * This is a boxed Integer, unlike the int executionLevel on TaskItem. A missing key therefore
     * leaves null here but 0 on a task, and unboxing this null into an int throws
     * NullPointerException.
     */
    @SerializedName("executionLevel")
    public Integer executionLevel;

    @SerializedName("permitDesc")
    public String permitDesc;

    @SerializedName("modelId")
    public String modelId;

    @SerializedName("department")
    public String department;

    @SerializedName("domainId")
    public String domainId;

    @SerializedName("formTraceId")
    public String formTraceId;

    @SerializedName("assignedProfile")
    public String assignedProfile;

    public String getDepartment() {
        return department;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectTitle() {
        return projectTitle;
    }

    public Integer getExecutionLevel() {
        return executionLevel;
    }

    public String getPermitDesc() {
        return permitDesc;
    }

    public String getModelId() {
        return modelId;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getFormTraceId() {
        return formTraceId;
    }

    public String getAssignedProfile() {
        return assignedProfile;
    }
}
