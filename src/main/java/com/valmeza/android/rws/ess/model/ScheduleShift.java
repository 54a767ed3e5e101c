/*
 * Serializable shift entry that ScheduleDay lists, with start, task, department, task type and
 * task duration all kept as strings exactly as set; only task and dept have getters here, while
 * the rest are still written out when the object is serialized.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class ScheduleShift implements Serializable {
    private String start;
    private String task;
    private String dept;
    private String taskType;
    private String taskDuration;

    public void setStart(String start) {
        this.start = start;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTaskDuration(String taskDuration) {
        this.taskDuration = taskDuration;
    }
}
