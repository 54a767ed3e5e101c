/*
 * Holds a unit's identifiers, address and contact fields as a serializable bean. Only three
 * getters exist: getCode returns unitId, and getName and getDescription both return unitName.
 * Every other field is written through a setter and read by nothing in this class, though it still
 * goes through Java serialization.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class UnitInfo implements Serializable {
    private int unitSkey;
    private String unitId;
    private String unitName;
    private String location;
    private String countryCode;
    private String street;
    private String city;
    private String stateCode;
    private String zipCode;
    private String contactPerson;
    private String jobTitle;
    private String emailId;
    private String telNo;
    private String faxNo;
    private String userFld1;
    private String userFld2;
    /**
     * userFld3 is an int while userFld1 and userFld2 are strings, so when unset it reads as 0
     * rather than null.
     */
    private int userFld3;
    private String county;
    /**
     * unitCompleteAddress is stored apart from street, city, stateCode and zipCode, so setting
     * those does not rebuild it.
     */
    private String unitCompleteAddress;

    public void setUnitSkey(int unitSkey) {
        this.unitSkey = unitSkey;
    }

    /**
     * getCode reads the string unitId; the int unitSkey has no getter.
     */
    public String getCode() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * getName and getDescription return the same unitName string.
     */
    public String getName() {
        return unitName;
    }

    public String getDescription() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public void setFaxNo(String faxNo) {
        this.faxNo = faxNo;
    }

    public void setUserFld1(String userFld1) {
        this.userFld1 = userFld1;
    }

    public void setUserFld2(String userFld2) {
        this.userFld2 = userFld2;
    }

    public void setUserFld3(int userFld3) {
        this.userFld3 = userFld3;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setUnitCompleteAddress(String unitCompleteAddress) {
        this.unitCompleteAddress = unitCompleteAddress;
    }
}
