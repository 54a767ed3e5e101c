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
    private String id;
    private double latitude;
    private double longitude;
    private double altitude;
    private String city;
    private String region;
    private long timestamp;
    private String postalCode;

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
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
