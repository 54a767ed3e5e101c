/*
 * Holds the chosen end-after option code and its value, such as an occurrence count; applyDate
 * stores nothing here and instead writes the date to ProjectFormState's shared end date.
 */
package com.valmeza.android.storepulse.project.schedule2;

import java.util.Date;

/**
 * A summary of the "end" section of the schedule
 */
public class ScheduleParams {

    private String code;

    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void applyDate(Date endDate) {
        ProjectFormState.getInstance().setEndDate(endDate);
    }
}
