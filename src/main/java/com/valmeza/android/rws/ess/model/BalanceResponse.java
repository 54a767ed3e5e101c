/*
 * Server reply for leave requests: accrual balances, reason codes as a list and as a map, total
 * leave days, and shift and other conflicts. Several getters return the same field under different
 * names.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class BalanceResponse extends BaseResponse {
    /**
     * Returned by getBalances as the same list reference; null until setAccrualBalances runs.
     */
    private ArrayList<LocationFix> accrualBalances;
    private ArrayList<String> rtaLeaveReasonCodes;
    /**
     * Returned by getBalanceCount, getDuration and getDurationDays alike; 0 when unset, since it
     * is a primitive.
     */
    private int totalLeaveDays;
    /**
     * Returned by both getIdentityMap and getReasonMap; held apart from rtaLeaveReasonCodes, which
     * is a plain list of codes.
     */
    private IdentityMapResponse leaveReasonCodes;
    /**
     * Returned as the same list reference, so null must be checked before iterating.
     */
    private ArrayList<RangeRecord> shiftConflicts;
    /**
     * Same rule as shiftConflicts: same reference returned, null until set.
     */
    private ArrayList<TextPair> avpConflicts;

    public ArrayList<LocationFix> getBalances() {
        return accrualBalances;
    }

    public void setAccrualBalances(ArrayList<LocationFix> accrualBalances) {
        this.accrualBalances = accrualBalances;
    }

    public ArrayList<String> getReasonCodes() {
        return rtaLeaveReasonCodes;
    }

    public void setRtaLeaveReasonCodes(ArrayList<String> rtaLeaveReasonCodes) {
        this.rtaLeaveReasonCodes = rtaLeaveReasonCodes;
    }

    public int getBalanceCount() {
        return totalLeaveDays;
    }

    public int getDuration() {
        return totalLeaveDays;
    }

    public int getDurationDays() {
        return totalLeaveDays;
    }

    public void setTotalLeaveDays(int totalLeaveDays) {
        this.totalLeaveDays = totalLeaveDays;
    }


    public IdentityMapResponse getIdentityMap() {
        return leaveReasonCodes;
    }

    public IdentityMapResponse getReasonMap() {
        return leaveReasonCodes;
    }

    public void setLeaveReasonCodes(IdentityMapResponse leaveReasonCodes) {
        this.leaveReasonCodes = leaveReasonCodes;
    }

    public ArrayList<RangeRecord> getShiftConflicts() {
        return shiftConflicts;
    }

    public void setShiftConflicts(ArrayList<RangeRecord> shiftConflicts) {
        this.shiftConflicts = shiftConflicts;
    }

    public ArrayList<TextPair> getAvpConflicts() {
        return avpConflicts;
    }

    public void setAvpConflicts(ArrayList<TextPair> avpConflicts) {
        this.avpConflicts = avpConflicts;
    }
}
