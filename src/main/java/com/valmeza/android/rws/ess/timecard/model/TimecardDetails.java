package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

/**
 * Serializable record of header details; every field is a String.
 */
public class TimecardDetails implements Serializable{

    private String name;
    private String startDate;
    private String endDate;
    private String notes;
    private String department;
    private String title;
    private String location;
    /**
     * remarks starts as "" rather than null, unlike the other fields. getRemarks stays non-null
     * until setRemarks is given null.
     */
    private String remarks ="";
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return code;
    }

    public void setTitle(String code) {
        this.code = code;
    }

    public String getCode() {
        return title;
    }

    public void setCode(String title) {
        this.title = title;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    // Short readers for the slots ESSTimecardDetails fills (setTitle stores in code and setCode
    // in title).

    public String a() {
        return name;
    }

    public String b() {
        return code;
    }

    public String c() {
        return title;
    }

    public String d() {
        return remarks;
    }

    public String e() {
        return startDate;
    }

    public String f() {
        return endDate;
    }

    public String g() {
        return location;
    }

    public String h() {
        return department;
    }

    public String i() {
        return notes;
    }
}
