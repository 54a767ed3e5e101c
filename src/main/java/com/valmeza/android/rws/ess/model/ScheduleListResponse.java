/*
 * Response holding a list of ScheduleData2 records, null until setSchedules stores the given list.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class ScheduleListResponse extends BaseResponse {
    private ArrayList<ScheduleData2> schedules;

    public ArrayList<ScheduleData2> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<ScheduleData2> schedules) {
        this.schedules = schedules;
    }
}
