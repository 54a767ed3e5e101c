/*
 * A ScheduleItem holding a FormLauncher.WalkListener as its detail; it uses the two-argument base
 * constructor, so isRecurring is always false.
 */
package com.valmeza.android.storepulse.project.schedule2;

import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;

/**
 * A view item that has detail
 */
public class DetailedScheduleItem extends ScheduleItem {

    private FormLauncher.WalkListener detail;

    public DetailedScheduleItem(int layoutId, TaskSettings settings, FormLauncher.WalkListener detail) {
        super(layoutId, settings);
        this.detail = detail;
    }

    public FormLauncher.WalkListener getDetail() {
        return detail;
    }
}
