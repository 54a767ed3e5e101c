/*
 * Holds one employee's identity and assignment data: numeric person id, employee id, name parts,
 * display name, home unit and department, profile image URL, staff group and gender code. Several
 * getters are aliases over the same field. The name parts have setters only, so the name a caller
 * can read is the display name exactly as set, not one built from the first and last names.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class Employee implements Serializable {
    private int personId;
    private String employeeId;
    private String lastName;
    private String firstName;
    private String middleName;
    private String displayName;
    private String homeUnitId;
    private String homeDeptId;
    private String profileImageUrl;
    private String primaryStaffGroupId;
    private String genderCd;

    /**
     * getId and getPersonId both return personId, which is 0 until set.
     */
    public int getId() {
        return personId;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Returns displayName unchanged.
     */
    public String getName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * getUnitCode and getUnitId both return homeUnitId.
     */
    public String getUnitCode() {
        return homeUnitId;
    }

    public String getUnitId() {
        return homeUnitId;
    }

    public void setHomeUnitId(String homeUnitId) {
        this.homeUnitId = homeUnitId;
    }

    public void setHomeDeptId(String homeDeptId) {
        this.homeDeptId = homeDeptId;
    }

    /**
     * getImagePath, getPhotoPath and getPhotoUrl all return the same profileImageUrl string
     * unchanged.
     */
    public String getImagePath() {
        return profileImageUrl;
    }

    public String getPhotoPath() {
        return profileImageUrl;
    }

    public String getPhotoUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setPrimaryStaffGroupId(String primaryStaffGroupId) {
        this.primaryStaffGroupId = primaryStaffGroupId;
    }

    /**
     * Returns genderCd as stored, with no decoding.
     */
    public String getGender() {
        return genderCd;
    }

    public void setGenderCd(String genderCd) {
        this.genderCd = genderCd;
    }
}
