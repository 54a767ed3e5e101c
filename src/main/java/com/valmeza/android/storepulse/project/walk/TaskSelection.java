/*
 * Pairs a TaskItem with a checked flag. selected starts false and task starts null until setTask
 * is called. Serializing a selection also writes its task, which is Serializable too.
 */
package com.valmeza.android.storepulse.project.walk;

import java.io.Serializable;

public class TaskSelection implements Serializable {
    TaskItem task;
    boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public TaskItem getTask() {
        return task;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTask(TaskItem task) {
        this.task = task;
    }
}
