/*
 * Holds a unit id, unit name and released flag; getDisplayName, getName and getUnitName all return
 * unitName, while released can be set but has no getter here.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class ReleaseTarget implements Serializable {
    private String unitId;
    private String unitName;
    private boolean released;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getDisplayName() {
        return unitName;
    }

    public String getName() {
        return unitName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }
}
