/*
 * Pairs a dates string with a list of ScheduleDay on top of BaseResponse. Both are null until
 * their setters run, and the list is returned as the stored reference.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class WeekSchedule extends BaseResponse {
    private String dates;
    private ArrayList<ScheduleDay> days;

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public ArrayList<ScheduleDay> getDays() {
        return days;
    }

    public void setDays(ArrayList<ScheduleDay> days) {
        this.days = days;
    }
}
