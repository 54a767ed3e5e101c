/*
 * Base view item for the schedule list, holding an int type, a recurring flag and the TaskSettings
 * it shows; the two-argument constructor leaves recurring false, and subclasses add their own
 * payload.
 */
package com.valmeza.android.storepulse.project.schedule2;

/**
 * Base schedule view item
 */
public class ScheduleItem {
    private int type;

    private boolean recurring;

    private TaskSettings schedule;

    public ScheduleItem(int type, TaskSettings schedule) {
        this.type = type;
        this.schedule = schedule;
    }

    public ScheduleItem(int type, boolean recurring, TaskSettings schedule) {
        this.type = type;
        this.recurring = recurring;
        this.schedule = schedule;
    }

    public int getType() {
        return type;
    }


    public TaskSettings getSchedule() {
        return schedule;
    }

    public boolean isRecurring() {
        return recurring;
    }
}
