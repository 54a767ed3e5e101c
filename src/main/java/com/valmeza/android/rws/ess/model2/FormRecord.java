package com.valmeza.android.rws.ess.model2;

import java.io.Serializable;

/**
 * The shown form of a leave request on its details screen: recordId is the status icon theme
 * attribute, name the status text. The screen sets the from time, to time and duration with
 * setStreet/setCity/setState and reads them with getCity/getState/getDuration; it sets the
 * requested-on and approved-on texts with setFax/setNotes and reads them with getNotes/getFax.
 */
public class FormRecord implements Serializable {
    private int recordId;
    private String name;
    private String nickname;
    private String street;
    private String city;
    private String state;
    private String phone;
    private String email;
    private String website;
    private String fax;
    private String zipCode;
    private Object items;
    private String region;
    private String country;
    private String notes;
    private String comment;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /** The from time (setStreet). */
    public String getCity() {
        return street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** The to time (setCity). */
    public String getState() {
        return city;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /** The approved-on text (setNotes). */
    public String getFax() {
        return notes;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public Object getItems() {
        return items;
    }

    public void setItems(Object items) {
        this.items = items;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /** The requested-on text (setFax). */
    public String getNotes() {
        return fax;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** The duration text (setState). */
    public String getDuration() {
        return state;
    }
}
