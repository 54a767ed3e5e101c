package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class AddressRecord implements Serializable {
    private String street;
    private String state;
    private String city;
    private int zipCode;
    private int countryCode;
    private String unitId;
    private String unitName;
    private String parentUnitId;
    private int unitSkey;
    private int unitOrgLevel;
    private String unitCategory;
    private String unitCategoryDescription;
    private String phone;
    private String email;

    public String getStoreCode() {
        return street;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getTaEmpBadgeId() {
        return state;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getWeekStartDay() {
        return zipCode;
    }

    public int d() {
        return zipCode;
    }

    public int getCurrentPeriod() {
        return zipCode;
    }

    public int getZipCode() {
        return zipCode;
    }

    public void setZipCode(int zipCode) {
        this.zipCode = zipCode;
    }

    public int getPositionId() {
        return countryCode;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public String getUnitCode() {
        return unitId;
    }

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

    public String getParentUnitId() {
        return parentUnitId;
    }

    public void setParentUnitId(String parentUnitId) {
        this.parentUnitId = parentUnitId;
    }

    public int getUnitSkey() {
        return unitSkey;
    }

    public void setUnitSkey(int unitSkey) {
        this.unitSkey = unitSkey;
    }

    public int getUnitOrgLevel() {
        return unitOrgLevel;
    }

    public void setUnitOrgLevel(int unitOrgLevel) {
        this.unitOrgLevel = unitOrgLevel;
    }

    public String getUnitCategory() {
        return unitCategory;
    }

    public void setUnitCategory(String unitCategory) {
        this.unitCategory = unitCategory;
    }

    public void setUnitCategoryDescription(String unitCategoryDescription) {
        this.unitCategoryDescription = unitCategoryDescription;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
