/*
 * Holds one unit's key, id, name and latitude and longitude doubles, each filled through its own
 * setter; any field left unset stays 0 or null.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    private int unitSkey;
    private String unitId;
    private String unitName;
    private double latitude;
    private double longitude;

    public void setUnitSkey(int unitSkey) {
        this.unitSkey = unitSkey;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * getName and getUnitName both return unitName, so the two are interchangeable and can never
     * differ.
     */
    public String getName() {
        return unitName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
