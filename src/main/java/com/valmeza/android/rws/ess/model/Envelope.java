/*
 * Carries an eligibility flag, a String-to-String map and an Integer-keyed map of ChapterGroup,
 * each read through getters named differently from their fields.
 */
package com.valmeza.android.rws.ess.model;

import java.util.HashMap;

public class Envelope extends BaseResponse {
    private boolean employeeEligible;
    private HashMap<String, String> eligibleUnits;
    private HashMap<Integer, ChapterGroup> shareRequests;

    /**
     * isEnabled and isEmployeeEligible both return employeeEligible, false until set.
     */
    public boolean isEnabled() {
        return employeeEligible;
    }

    public boolean isEmployeeEligible() {
        return employeeEligible;
    }

    public void setEmployeeEligible(boolean employeeEligible) {
        this.employeeEligible = employeeEligible;
    }

    /**
     * Returns eligibleUnits.
     */
    public HashMap<String, String> getHeaders() {
        return eligibleUnits;
    }

    public void setEligibleUnits(HashMap<String, String> eligibleUnits) {
        this.eligibleUnits = eligibleUnits;
    }

    /**
     * Returns shareRequests, keyed by Integer.
     */
    public HashMap<Integer, ChapterGroup> getSections() {
        return shareRequests;
    }

    public void setShareRequests(HashMap<Integer, ChapterGroup> shareRequests) {
        this.shareRequests = shareRequests;
    }
}
