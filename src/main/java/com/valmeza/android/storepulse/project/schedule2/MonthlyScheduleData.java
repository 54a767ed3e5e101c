/*
 * Gson-mapped monthly frequency settings, each field filled from the JSON key named in its
 * annotation. MonthlyOption.toString reads monthOptDetails by position, with index 0 and 1 naming
 * its two modes. The ValueRange fields hold day and month counts, and whichWeek and whichWeekDay
 * hold the lists of week and weekday choices.
 */
package com.valmeza.android.storepulse.project.schedule2;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.addtask.SelectItem;

import java.io.Serializable;
import java.util.List;

public class MonthlyScheduleData implements Serializable {

    @SerializedName("monthOptDetailsList")
    private List<SelectItem> monthOptDetails;

    @SerializedName("monthDay")
    private ValueRange monthDay;

    @SerializedName("monthNo")
    private ValueRange monthNo;

    @SerializedName("whichWeek")
    private List<SelectItem> whichWeek;

    @SerializedName("whichWeekDay")
    private List<SelectItem> whichWeekDay;

    @SerializedName("monthNo1")
    private ValueRange monthNo1;


    public List<SelectItem> getMonthOptDetails() {
        return monthOptDetails;
    }

    public ValueRange getMonthDay() {
        return monthDay;
    }

    public ValueRange getMonthNo() {
        return monthNo;
    }

    public List<SelectItem> getWhichWeek() {
        return whichWeek;
    }

    public List<SelectItem> getWhichWeekDay() {
        return whichWeekDay;
    }

    public ValueRange getMonthNo1() {
        return monthNo1;
    }
}
