package com.valmeza.android.rws.ess.model;

import java.util.HashMap;

public class UnitDetailsResponse extends BaseResponse {
    private HashMap<String, UnitInfo> unitContactInfo;
    private HashMap<String, LocationInfo> unitDetails;

    public HashMap<String, UnitInfo> getUnitContactInfo() {
        return unitContactInfo;
    }

    public void setUnitContactInfo(HashMap<String, UnitInfo> unitContactInfo) {
        this.unitContactInfo = unitContactInfo;
    }

    public HashMap<String, LocationInfo> getUnitDetails() {
        return unitDetails;
    }

    public void setUnitDetails(HashMap<String, LocationInfo> unitDetails) {
        this.unitDetails = unitDetails;
    }
}
