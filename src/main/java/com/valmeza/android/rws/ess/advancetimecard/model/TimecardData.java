/*
 * Groups a timecard's special pays and actual punches with a last-update time, filled by Gson or
 * through setters. The getters return the stored lists themselves, so changes made to a returned
 * list show up in this object.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TimecardData implements Serializable {

    /**
     * Starts as null and stays null if the JSON has no specialPays key; the same holds for
     * actuals, so callers must check before iterating.
     */
    @SerializedName("specialPays")
    private List<SpecialPay> specialPays = null;

    @SerializedName("actuals")
    private List<ActualPunch> actuals = null;

    @SerializedName("lastUpdateTimeLoaded")
    private Long lastUpdateTimeLoaded;

    public List<SpecialPay> getSpecialPays() {
        return specialPays;
    }

    public void setSpecialPays(List<SpecialPay> specialPays) {
        this.specialPays = specialPays;
    }

    public List<ActualPunch> getActuals() {
        return actuals;
    }

    public void setActuals(List<ActualPunch> actuals) {
        this.actuals = actuals;
    }

    public Long getLastUpdateTimeLoaded() {
        return lastUpdateTimeLoaded;
    }

    public void setLastUpdateTimeLoaded(Long lastUpdateTimeLoaded) {
        this.lastUpdateTimeLoaded = lastUpdateTimeLoaded;
    }
}
