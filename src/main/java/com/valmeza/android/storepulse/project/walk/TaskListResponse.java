/*
 * ApiResponse subclass that keeps a task list in the field tasks. With no SerializedName, Gson
 * maps it from a JSON key named tasks. setTasks stores the given list itself.
 */
package com.valmeza.android.storepulse.project.walk;

import com.valmeza.android.storepulse.model.ApiResponse;

import java.util.ArrayList;

public class TaskListResponse extends ApiResponse {
    ArrayList<TaskItem> tasks;


    public TaskListResponse() {
    }

    public ArrayList<TaskItem> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<TaskItem> tasks) {
        this.tasks = tasks;
    }
}
