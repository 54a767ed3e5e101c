/*
 * Wraps a map from String keys to DayStatus; the getter hands back the same map object that was
 * set, so changes made through either reference show in both, and it is null until setDayInfo
 * runs.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.HashMap;

public class DayContext implements Serializable {
    private HashMap<String, DayStatus> dayInfo;

    public HashMap<String, DayStatus> getDayStatusMap() {
        return dayInfo;
    }

    public void setDayInfo(HashMap<String, DayStatus> dayInfo) {
        this.dayInfo = dayInfo;
    }
}
