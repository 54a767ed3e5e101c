/*
 * Response pairing a string-to-string label map with a list of ScheduleSlot entries; both start
 * null, each setter replaces its collection outright, and the getters hand out the stored
 * collections themselves.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleBundle extends BaseResponse {
    private HashMap<String, String> labels;
    private ArrayList<ScheduleSlot> schedules;

    public HashMap<String, String> getLabels() {
        return labels;
    }

    public void setLabels(HashMap<String, String> labels) {
        this.labels = labels;
    }

    public ArrayList<ScheduleSlot> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<ScheduleSlot> schedules) {
        this.schedules = schedules;
    }
}
