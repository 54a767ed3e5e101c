/*
 * Serializable holder, filled by Gson, for a weekly recurrence: a week-number range read from the
 * "weeksNo" key and a list of selected days read from "daysList", both exposed only through
 * getters.
 */
package com.valmeza.android.storepulse.project.schedule2;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.addtask.SelectItem;

public class RecurrenceSchedule implements Serializable {

    @SerializedName("weeksNo")
    private ValueRange weeks;

    @SerializedName("daysList")
    private List<SelectItem> days;

    public ValueRange getWeeks(){
        return weeks;
    }

    public List<SelectItem> getDays(){
        return days;
    }
}
