/*
 * Serializable bean in which setters fill every field. Getters exist only for the plan id, rank,
 * week start key, weekend indicator and award status. Values are kept as given: nothing checks
 * ranks for duplicates or ties the week start to the plan.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A ranked week of an annual vacation request.
 */
public class VacationRequest implements Serializable {
    private long ownerId;
    private String clientId;
    private int planId;
    /**
     * lastUpdateTime is a primitive long, so an unset time reads as 0 rather than null, unlike the
     * boxed lastUpdate in VacationDetail.
     */
    private long lastUpdateTime;
    private String lastUser;
    private int personId;
    private int mktUnitSkey;
    private int vacationRank;
    private int weekStartDateSkey;
    private String slotTypeCd;
    private int numUnits;
    /**
     * The weekend indicator is a String rather than a boolean, so any text, including null, can be
     * stored in it.
     */
    private String includeWeekendInd;
    private String awardStatus;
    private String reasonCd;
    private String remarks;

    public int getPlanId() {
        return planId;
    }

    public int getVacationRank() {
        return vacationRank;
    }

    public int getWeekStartDateSkey() {
        return weekStartDateSkey;
    }

    public String getIncludeWeekendInd() {
        return includeWeekendInd;
    }

    public String getAwardStatus() {
        return awardStatus;
    }

    /**
     * ownerId, clientId, lastUser, personId, mktUnitSkey, slotTypeCd, numUnits, reasonCd and
     * remarks have setters only; Java serialization still carries them.
     */
    public void setOwnerId(long value) {
        this.ownerId = value;
    }

    public void setClientId(String value) {
        this.clientId = value;
    }

    public void setPlanId(int value) {
        this.planId = value;
    }

    public void setLastUpdateTime(long value) {
        this.lastUpdateTime = value;
    }

    public void setLastUser(String value) {
        this.lastUser = value;
    }

    public void setPersonId(int value) {
        this.personId = value;
    }

    public void setMktUnitSkey(int value) {
        this.mktUnitSkey = value;
    }

    public void setVacationRank(int value) {
        this.vacationRank = value;
    }

    public void setWeekStartDateSkey(int value) {
        this.weekStartDateSkey = value;
    }

    public void setSlotTypeCd(String value) {
        this.slotTypeCd = value;
    }

    public void setNumUnits(int value) {
        this.numUnits = value;
    }

    public void setIncludeWeekendInd(String value) {
        this.includeWeekendInd = value;
    }

    public void setAwardStatus(String value) {
        this.awardStatus = value;
    }

    public void setReasonCd(String value) {
        this.reasonCd = value;
    }

    public void setRemarks(String value) {
        this.remarks = value;
    }
}
