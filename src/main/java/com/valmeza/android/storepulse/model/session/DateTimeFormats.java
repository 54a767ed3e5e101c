/*
 * Wraps the list of key and value format entries that Gson reads from DATE_TIME_FORMAT; getFormats
 * and getItems return the same list.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DateTimeFormats {
    @SerializedName("DATE_TIME_FORMAT")
    private List<DateTimeFormat> formats;

    public List<DateTimeFormat> getFormats() {
        return formats;
    }

    public List<DateTimeFormat> getItems() {
        return formats;
    }
}
