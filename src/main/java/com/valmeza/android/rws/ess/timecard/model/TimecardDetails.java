/*
 * Serializable bean that carries one timecard transaction's details as text, from transaction and
 * department through to reason and location. Each setter stores its argument as given and each
 * getter returns it, with no parsing, formatting or checks.
 */
package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

public class TimecardDetails implements Serializable{

    private String transaction;
    private String department;
    private String activity;
    private String date;
    /**
     * date, duration and both times are Strings, so they hold whatever text the caller formatted.
     * Nothing here can compare or add them as numbers or times.
     */
    private String duration;
    private String actualTime;
    private String reason;
    /**
     * location starts as "" rather than null, unlike the other fields. getLocation stays non-null
     * until setLocation is given null.
     */
    private String location ="";
    private String scheduledTime;

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getActualTime() {
        return actualTime;
    }

    public void setActualTime(String actualTime) {
        this.actualTime = actualTime;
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

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
