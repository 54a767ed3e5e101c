/*
 * Gson-mapped daily frequency settings: a day-count range whose current value DailyOption takes as
 * its default, and an option list whose first primary item sets the default mode.
 */
package com.valmeza.android.storepulse.project.schedule2;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.addtask.SelectItem;

import java.io.Serializable;
import java.util.List;

public class DailyScheduleData implements Serializable {

    @SerializedName("dailyDays")
    private ValueRange dailyDays;

    @SerializedName("dailOptDetailsList")
    private List<SelectItem> dailyOptDetails;

    public ValueRange getDailyDays() {
        return dailyDays;
    }

    public List<SelectItem> getDailyOptDetails() {
        return dailyOptDetails;
    }
}
