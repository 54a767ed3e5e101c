/*
 * Carries a list of UnitInfo on top of BaseResponse; getUnits returns null until setUnits runs.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class UnitList extends BaseResponse {
    private ArrayList<UnitInfo> units;

    public ArrayList<UnitInfo> getUnits() {
        return units;
    }

    public void setUnits(ArrayList<UnitInfo> units) {
        this.units = units;
    }
}
