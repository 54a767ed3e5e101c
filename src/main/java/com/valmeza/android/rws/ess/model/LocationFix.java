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

    public String getUnit() {
        return unitUsage;
    }

    public void setUnitUsage(String unitUsage) {
        this.unitUsage = unitUsage;
    }

    public String getId() {
        return entType;
    }

    public void setId(String id) {
        this.entType = id;
    }

    public double getLatitude() {
        return total;
    }

    public void setLatitude(double latitude) {
        this.total = latitude;
    }

    public double getLongitude() {
        return used;
    }

    public void setLongitude(double longitude) {
        this.used = longitude;
    }

    public double getAltitude() {
        return balance;
    }

    public void setAltitude(double altitude) {
        this.balance = altitude;
    }

    public String getCity() {
        return timeOffCode;
    }

    public void setCity(String city) {
        this.timeOffCode = city;
    }

    public String getRegion() {
        return timeOffDescription;
    }

    public void setRegion(String region) {
        this.timeOffDescription = region;
    }

    public long getTimestamp() {
        return nextAwardDate;
    }

    public void setTimestamp(long timestamp) {
        this.nextAwardDate = timestamp;
    }

    public String getPostalCode() {
        return unitUsage;
    }

    public void setPostalCode(String postalCode) {
        this.unitUsage = postalCode;
    }
}
