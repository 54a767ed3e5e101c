package com.valmeza.android.components.views.calender;

/**
 * A month shown by {@link CalendarPickerView}: its label as displayed, its month (0-11) and year.
 */
public class MonthItem {

    private final String label;
    private final int month;
    private final int year;

    public MonthItem(String label, int month, int year) {
        this.label = label;
        this.month = month;
        this.year = year;
    }

    public String getLabel() {
        return label;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
