/*
 * Holds twenty-three plan fields, each written by its own setter, of which only planId and
 * planName can be read back through a getter in this class. The other fields travel with the
 * object, for example through Java serialization, which works because every field is a primitive
 * or a String.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * An annual vacation plan.
 */
public class PlanDetails implements Serializable {
    private int ownerId;
    private String clientId;
    private int planId;
    /**
     * lastUpdateTime is a long while the date keys below are ints; every value is stored without
     * conversion.
     */
    private long lastUpdateTime;
    private String lastUser;
    private String planName;
    private String planDesc;
    private int fiscalYear;
    /**
     * startDateSkey and endDateSkey are set independently and stored as given, with no check that
     * the start comes before the end.
     */
    private int startDateSkey;
    private int endDateSkey;
    private int planStartWeekday;
    /**
     * maxConsecWeeks and minConsecWeeksWithApproval are independent ints, so a minimum above the
     * maximum is accepted as is.
     */
    private int maxConsecWeeks;
    private int minConsecWeeksWithApproval;
    private String requestTypeCd;
    private int numCycles;
    private String seniorityOrder;
    /**
     * mktCanChangeInd is the only boolean field and stays false when never set.
     */
    private boolean mktCanChangeInd;
    private String planRefDocNm;
    private String planStatusCd;
    private String userFld1;
    private String userFld2;
    private String userFld3;
    private String followFiscalWeekCd;

    /**
     * On an object whose setters were never called, getPlanId returns 0 and getPlanName returns
     * null.
     */
    public int getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setOwnerId(int value) {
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

    public void setPlanName(String value) {
        this.planName = value;
    }

    public void setPlanDesc(String value) {
        this.planDesc = value;
    }

    public void setFiscalYear(int value) {
        this.fiscalYear = value;
    }

    public void setStartDateSkey(int value) {
        this.startDateSkey = value;
    }

    public void setEndDateSkey(int value) {
        this.endDateSkey = value;
    }

    public void setPlanStartWeekday(int value) {
        this.planStartWeekday = value;
    }

    public void setMaxConsecWeeks(int value) {
        this.maxConsecWeeks = value;
    }

    public void setMinConsecWeeksWithApproval(int value) {
        this.minConsecWeeksWithApproval = value;
    }

    public void setRequestTypeCd(String value) {
        this.requestTypeCd = value;
    }

    public void setNumCycles(int value) {
        this.numCycles = value;
    }

    public void setSeniorityOrder(String value) {
        this.seniorityOrder = value;
    }

    public void setMktCanChangeInd(boolean value) {
        this.mktCanChangeInd = value;
    }

    public void setPlanRefDocNm(String value) {
        this.planRefDocNm = value;
    }

    public void setPlanStatusCd(String value) {
        this.planStatusCd = value;
    }

    public void setUserFld1(String value) {
        this.userFld1 = value;
    }

    public void setUserFld2(String value) {
        this.userFld2 = value;
    }

    public void setUserFld3(String value) {
        this.userFld3 = value;
    }

    public void setFollowFiscalWeekCd(String value) {
        this.followFiscalWeekCd = value;
    }
}
