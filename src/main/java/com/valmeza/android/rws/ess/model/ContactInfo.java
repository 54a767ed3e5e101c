/*
 * Five fields, each with a contact-named getter and setter, plus department setters that write the
 * same fields. A department is therefore read back only through the contact getters, and either
 * kind of setter overwrites the other.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A department is carried as firstName = deptId, middleName = deptType, lastName = deptName,
 * email = parentDept and phone = deptLevel (see ConfigParser.getDepartments).
 */
public class ContactInfo implements Serializable {
    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    private String phone;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Example: setDeptId("D7") makes getFirstName() return "D7", and a later setFirstName replaces
     * it.
     */
    public void setDeptId(String deptId) {
        this.firstName = deptId;
    }

    public void setDeptType(String deptType) {
        this.middleName = deptType;
    }

    /**
     * Writes lastName, so the department name comes back from getLastName.
     */
    public void setDeptName(String deptName) {
        this.lastName = deptName;
    }

    public void setParentDept(String parentDept) {
        this.email = parentDept;
    }

    /**
     * Writes phone, so the level comes back as text from getPhone and must be parsed if a number
     * is needed.
     */
    public void setDeptLevel(String deptLevel) {
        this.phone = deptLevel;
    }
}
