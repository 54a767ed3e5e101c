/*
 * Stores thirteen values, each set by its own setter and read by its matching getter. The getters
 * hold no logic, so which slot a value belongs to comes only from which field holds it.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * One day of an availability plan, as minutes-of-day text pairs: firstName/lastName and
 * middleName/email the two base slots, phone/mobile and fax/street the preferred slots,
 * city/state and zipCode/country the on-call slots (start then end). recordId is the day.
 */
public class ContactDetails implements Serializable {
    /**
     * Minutes of day kept as text, so a caller parses it, for example "540" to 540, which is 9 ×
     * 60 or 09:00, and copes with null when unset.
     */
    private String firstName;
    /**
     * Set apart from its start by a separate setter; nothing here checks that the end comes after
     * the start.
     */
    private String lastName;
    private String middleName;
    private String email;
    /**
     * Same text form as the base slots, so the same parsing and null handling apply.
     */
    private String phone;
    private String mobile;
    private String fax;
    private String street;
    /**
     * On-call times follow the same text form; a slot whose start and end are both null carries no
     * time.
     */
    private String city;
    private String state;
    private String zipCode;
    private String country;
    /**
     * Primitive, so getRecordId returns 0 until setRecordId runs.
     */
    private int recordId;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFax() {
        return fax;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public void setMiddleName(String value) {
        this.middleName = value;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setPhone(String value) {
        this.phone = value;
    }

    public void setMobile(String value) {
        this.mobile = value;
    }

    public void setFax(String value) {
        this.fax = value;
    }

    public void setStreet(String value) {
        this.street = value;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public void setState(String value) {
        this.state = value;
    }

    public void setZipCode(String value) {
        this.zipCode = value;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public void setRecordId(int value) {
        this.recordId = value;
    }
}
