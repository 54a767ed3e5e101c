/*
 * Gson-mapped option data for a yearly repeat rule: the lists under yearOptValsList,
 * whichYearWeekDay, whichYearWeek, yearMonth and whichMonth, plus a ValueRange under yearDayNo. It
 * is read-only after parsing, and any key absent from the JSON stays null, so callers must check
 * each list before use.
 */
package com.valmeza.android.storepulse.project.schedule2;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.addtask.SelectItem;

import java.io.Serializable;
import java.util.List;

public class YearlyFrequency implements Serializable {
    @SerializedName("yearOptValsList")
    private List<SelectItem> yearOptValsList;

    @SerializedName("whichYearWeekDay")
    private List<SelectItem> whichYearWeekDay;

    @SerializedName("whichYearWeek")
    private List<SelectItem> whichYearWeek;

    @SerializedName("yearMonth")
    private List<SelectItem> yearMonth;

    @SerializedName("whichMonth")
    private List<SelectItem> whichMonth;

    /**
     * Minimum, current and maximum for the day number; null when the key is missing.
     */
    @SerializedName("yearDayNo")
    private ValueRange yearDayNo;

    public List<SelectItem> getYearOptValsList() {
        return yearOptValsList;
    }

    public List<SelectItem> getWhichMonth() {
        return whichMonth;
    }

    public ValueRange getYearDayNo() {
        return yearDayNo;
    }

    public List<SelectItem> getWhichYearWeek() {
        return whichYearWeek;
    }

    public List<SelectItem> getWhichYearWeekDay() {
        return whichYearWeekDay;
    }

    public List<SelectItem> getYearMonth() {
        return yearMonth;
    }
}
