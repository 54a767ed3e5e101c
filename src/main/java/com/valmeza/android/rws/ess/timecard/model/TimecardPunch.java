/*
 * Describes one punch as read by Gson, with each JSON key named the same as its field through
 * @SerializedName, so renaming a Java field does not change the key it maps to. Every field has a
 * plain getter and setter with no checks. The punch also carries its audit links as TimecardCount
 * objects and its warnings as a list of integers. It is Serializable, which needs each stored list
 * and element type to be Serializable too.
 */
package com.valmeza.android.rws.ess.timecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimecardPunch implements Serializable {

    @SerializedName("transactionType")
    private int transactionType;

    @SerializedName("punchDate")
    private int punchDate;

    /**
     * actualTime and scheduleTime are boxed, so a key absent from the JSON leaves them null.
     * Callers must check for null before unboxing them to long.
     */
    @SerializedName("actualTime")
    private Long actualTime;

    @SerializedName("unitId")
    private String unitId;
    @SerializedName("deptId")
    private String deptId;
    @SerializedName("reasonCode")
    private String reasonCode;
    @SerializedName("activityCode")
    private String activityCode;
    /**
     * adjPunchId is an int, so an absent key reads as 0.
     */
    @SerializedName("adjPunchId")
    private int adjPunchId;
    @SerializedName("scheduleTime")
    private Long scheduleTime;

    @SerializedName("warningReviewStatus")
    private String warningReviewStatus;
    @SerializedName("duration")
    private int duration;
    @SerializedName("prevNextDay")
    private String prevNextDay;

    /**
     * utcTime is a primitive long, so a missing key reads as 0 rather than null, unlike
     * actualTime.
     */
    @SerializedName("utcTime")
    private long utcTime;

    /**
     * audits holds TimecardCount objects, which expose only getAuditId, so the sequence number set
     * on each cannot be read back through them.
     */
    @SerializedName("audits")
    private List<TimecardCount> audits;

    /**
     * Declared as ArrayList rather than List, so setWarnings accepts only ArrayList instances.
     */
    @SerializedName("warnings")
    private ArrayList<Integer> warnings;

    /**
     * Missing boolean keys read as false.
     */
    @SerializedName("systemGenerated")
    private boolean systemGenerated;
    @SerializedName("missedPunch")
    private boolean missedPunch;
    public int getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public int getPunchDate() {
        return punchDate;
    }

    public void setPunchDate(int punchDate) {
        this.punchDate = punchDate;
    }

    public Long getActualTime() {
        return actualTime;
    }

    public void setActualTime(Long actualTime) {
        this.actualTime = actualTime;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public int getAdjPunchId() {
        return adjPunchId;
    }

    public void setAdjPunchId(int adjPunchId) {
        this.adjPunchId = adjPunchId;
    }

    public Long getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(Long scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getWarningReviewStatus() {
        return warningReviewStatus;
    }

    public void setWarningReviewStatus(String warningReviewStatus) {
        this.warningReviewStatus = warningReviewStatus;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPrevNextDay() {
        return prevNextDay;
    }

    public void setPrevNextDay(String prevNextDay) {
        this.prevNextDay = prevNextDay;
    }

    public long getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
    }

    public List<TimecardCount> getAudits() {
        return audits;
    }

    public void setAudits(List<TimecardCount> audits) {
        this.audits = audits;
    }

    public ArrayList<Integer> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList<Integer> warnings) {
        this.warnings = warnings;
    }

    public boolean isSystemGenerated() {
        return systemGenerated;
    }

    public void setSystemGenerated(boolean systemGenerated) {
        this.systemGenerated = systemGenerated;
    }

    public boolean isMissedPunch() {
        return missedPunch;
    }

    public void setMissedPunch(boolean missedPunch) {
        this.missedPunch = missedPunch;
    }
}
