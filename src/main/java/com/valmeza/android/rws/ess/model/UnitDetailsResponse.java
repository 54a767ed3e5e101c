/*
 * Holds two string-keyed maps on top of BaseResponse: UnitInfo entries in unitContactInfo and
 * LocationInfo entries in unitDetails. Each map is exposed under several getters that return the
 * same reference.
 */
package com.valmeza.android.rws.ess.model;

import java.util.HashMap;

public class UnitDetailsResponse extends BaseResponse {
    private HashMap<String, UnitInfo> unitContactInfo;
    private HashMap<String, LocationInfo> unitDetails;

    /**
     * getUnits and getUnitContactInfo both return unitContactInfo.
     */
    public HashMap<String, UnitInfo> getUnits() {
        return unitContactInfo;
    }

    public HashMap<String, UnitInfo> getUnitContactInfo() {
        return unitContactInfo;
    }

    public void setUnitContactInfo(HashMap<String, UnitInfo> unitContactInfo) {
        this.unitContactInfo = unitContactInfo;
    }

    /**
     * getUnitMap, getLocations, getLocationMap, getWorkUnits, getFloaterStores, getStoreMap and
     * getUnitDetails all return unitDetails. An edit made through one shows through all of them,
     * and each returns null until setUnitDetails runs.
     */
    public HashMap<String, LocationInfo> getUnitMap() {
        return unitDetails;
    }

    public HashMap<String, LocationInfo> getLocations() {
        return unitDetails;
    }

    public HashMap<String, LocationInfo> getLocationMap() {
        return unitDetails;
    }

    public HashMap<String, LocationInfo> getWorkUnits() {
        return unitDetails;
    }

    public HashMap<String, LocationInfo> getFloaterStores() {
        return unitDetails;
    }

    public HashMap<String, LocationInfo> getStoreMap() {
        return unitDetails;
    }

    public HashMap<String, LocationInfo> getUnitDetails() {
        return unitDetails;
    }

    public void setUnitDetails(HashMap<String, LocationInfo> unitDetails) {
        this.unitDetails = unitDetails;
    }
}
