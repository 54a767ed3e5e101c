/*
 * Pairs a project header with its task list under the JSON keys projectData and taskData, on top
 * of BaseQuestion. setTaskData stores the reference it is given, so later changes to that list
 * show through getTaskData.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectTaskData extends BaseQuestion implements Serializable {
    @SerializedName("taskData")
    ArrayList<TaskItem> taskData;
    @SerializedName("projectData")
    public ProjectData projectData;

    public ProjectData getProjectData() {
        return projectData;
    }

    public ArrayList<TaskItem> getTaskData() {
        return taskData;
    }

    public void setTaskData(ArrayList<TaskItem> list) {
        this.taskData = list;
    }
}
