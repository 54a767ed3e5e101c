package com.valmeza.android.rws.ess.model2;

import java.io.Serializable;

/**
 * Availability row: stateId is the status icon theme attribute, stateCode the date, stateName the
 * availability type.
 */
public class StateInfo extends BaseInfo implements Serializable {
    private int stateId;
    private String stateCode;
    private String stateName;

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
