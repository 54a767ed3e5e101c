/*
 * Holds one entry of a DayContext map: an availability status string, an employee status string, a
 * CodeRecord of time-off details and a list of AddressRecord release units, each read through a
 * getter named differently from its field.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DayStatus implements Serializable {
    private String availabilityStatus;
    private String employeeStatus;
    private CodeRecord timeoffDetails;
    private ArrayList<AddressRecord> releaseUnits;

    /**
     * Returns availabilityStatus.
     */
    public String getDayType() {
        return availabilityStatus;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    /**
     * Returns employeeStatus as one string; nothing here splits it into flags.
     */
    public String getStatusFlags() {
        return employeeStatus;
    }

    public void setEmployeeStatus(String employeeStatus) {
        this.employeeStatus = employeeStatus;
    }

    public CodeRecord getTimeOff() {
        return timeoffDetails;
    }

    public void setTimeoffDetails(CodeRecord timeoffDetails) {
        this.timeoffDetails = timeoffDetails;
    }

    /**
     * Returns the stored list itself, null until setReleaseUnits runs.
     */
    public ArrayList<AddressRecord> getReleasedUnits() {
        return releaseUnits;
    }

    public void setReleaseUnits(ArrayList<AddressRecord> releaseUnits) {
        this.releaseUnits = releaseUnits;
    }
}
