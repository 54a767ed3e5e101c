/*
 * Keeps seven fields, each reachable under several getter and setter names, so writing through one
 * name changes what the others return; the two int fields read as 0 until set.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/** A unit's fields share the address fields: street = unitId, state = unitName, city = parentUnitId,
 * zipCode = unitSkey, countryCode = unitOrgLevel, phone = unitCategory, email = unitCategoryDescription. */
public class AddressRecord implements Serializable {
    /**
     * Read by getStreet, getStoreCode, getUnitCode and getUnitId; written by setStreet and
     * setUnitId.
     */
    private String street;
    private String state;
    private String city;
    /**
     * Read by getZipCode, getUnitSkey, getWeekStartDay and getCurrentPeriod, so setUnitSkey(12)
     * makes all four return 12.
     */
    private int zipCode;
    /**
     * Read by getCountryCode, getPositionId and getUnitOrgLevel alike.
     */
    private int countryCode;
    /**
     * Written by both setPhone and setUnitCategory, so whichever runs last wins.
     */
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
        return street;
    }

    public String getUnitId() {
        return street;
    }

    /**
     * Example: setUnitId("A1") makes getStreet, getStoreCode, getUnitCode and getUnitId all return
     * "A1".
     */
    public void setUnitId(String unitId) {
        this.street = unitId;
    }

    /**
     * Returns state, the same value as getName and getUnitName.
     */
    public String getDisplayName() {
        return state;
    }

    public String getName() {
        return state;
    }

    public String getUnitName() {
        return state;
    }

    public void setUnitName(String unitName) {
        this.state = unitName;
    }

    public String getParentUnitId() {
        return city;
    }

    public void setParentUnitId(String parentUnitId) {
        this.city = parentUnitId;
    }

    public int getUnitSkey() {
        return zipCode;
    }

    public void setUnitSkey(int unitSkey) {
        this.zipCode = unitSkey;
    }

    public int getUnitOrgLevel() {
        return countryCode;
    }

    public void setUnitOrgLevel(int unitOrgLevel) {
        this.countryCode = unitOrgLevel;
    }

    public String getUnitCategory() {
        return phone;
    }

    public void setUnitCategory(String unitCategory) {
        this.phone = unitCategory;
    }

    /**
     * Writes email, so the description is read back through getEmail.
     */
    public void setUnitCategoryDescription(String unitCategoryDescription) {
        this.email = unitCategoryDescription;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Also replaces the unit category, since both share the phone field.
     */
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
