/*
 * Response holding a list of DisplayOptions schedule items, null until setScheduleItems stores
 * one.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class ScheduleListResponse2 extends BaseResponse {
    private ArrayList<DisplayOptions> scheduleItems;

    public ArrayList<DisplayOptions> getScheduleItems() {
        return scheduleItems;
    }

    public void setScheduleItems(ArrayList<DisplayOptions> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }
}
