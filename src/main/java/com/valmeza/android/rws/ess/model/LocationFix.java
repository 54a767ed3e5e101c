/*
 * Holds one balance entry as plain fields: total, used and balance as doubles, an entitlement
 * type, a time-off code and description, a next award date as a long, and a usage unit. Nothing is
 * computed, so balance is kept exactly as set and is not derived from total minus used.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class LocationFix implements Serializable {
    private String entType;
    private double total;
    private double used;
    private double balance;
    private String timeOffCode;
    private String timeOffDescription;
    private long nextAwardDate;
    private String unitUsage;

    /**
     * Reads entType, the field written by setEntType, so the getter and setter pair up despite
     * their different names.
     */
    public String getBalanceType() {
        return entType;
    }

    public void setEntType(String entType) {
        this.entType = entType;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setUsed(double used) {
        this.used = used;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setTimeOffCode(String timeOffCode) {
        this.timeOffCode = timeOffCode;
    }

    public void setTimeOffDescription(String timeOffDescription) {
        this.timeOffDescription = timeOffDescription;
    }

    public void setNextAwardDate(long nextAwardDate) {
        this.nextAwardDate = nextAwardDate;
    }

    /**
     * Reads unitUsage, the field written by setUnitUsage.
     */
    public String getUnit() {
        return unitUsage;
    }

    public void setUnitUsage(String unitUsage) {
        this.unitUsage = unitUsage;
    }

    public double getUsed() {
        return used;
    }

    public String getTimeOffCode() {
        return timeOffCode;
    }

    public String getTimeOffDescription() {
        return timeOffDescription;
    }

    public long getNextAwardDate() {
        return nextAwardDate;
    }
}
