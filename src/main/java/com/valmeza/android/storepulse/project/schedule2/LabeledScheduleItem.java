/*
 * A ScheduleItem holding a label and a StoreWorkListener callback, both set once in the
 * constructor, with the type, recurring flag and settings passed to the base class.
 */
package com.valmeza.android.storepulse.project.schedule2;

import com.valmeza.android.storepulse.project.storework.StoreWorkListener;

/**
 * Schedule item with a label and a callback
 */
public class LabeledScheduleItem extends ScheduleItem {
    private String label;
    private StoreWorkListener callback;

    public LabeledScheduleItem(int type, boolean recurring, TaskSettings schedule, String label, StoreWorkListener callback) {
        super(type, recurring, schedule);
        this.label = label;
        this.callback = callback;
    }

    public String getLabel() {
        return label;
    }

    public StoreWorkListener getCallback() {
        return callback;
    }
}
