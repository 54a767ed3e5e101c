/*
 * Carries one actual punch between JSON and the timecard model: Gson maps each field to its key,
 * and every field has a getter and a setter, so a punch can be built or edited in code before it
 * is sent. The transaction type is reachable through two accessor pairs that share one field.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActualPunch implements Serializable {

    /**
     * Stored as a long, unlike the int punchDate, so it can hold values beyond the int range.
     */
    @SerializedName("actualTime")
    private long actualTime;

    @SerializedName("unitId")
    private String unitId;

    @SerializedName("deptId")
    private String deptId;

    /**
     * Primitive int, so a punch built in code or read from JSON without this key holds 0 until it
     * is set.
     */
    @SerializedName("transactionType")
    private int transactionType;

    @SerializedName("reasonCode")
    private String reasonCode;

    @SerializedName("activityCode")
    private String activityCode;

    @SerializedName("adjPunchId")
    private int adjPunchId;

    @SerializedName("punchDate")
    private int punchDate;

    public int getPunchDate() {
        return punchDate;
    }

    public void setPunchDate(int punchDate) {
        this.punchDate = punchDate;
    }

    public long getActualTime() {
        return actualTime;
    }

    public void setActualTime(long actualTime) {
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

    /**
     * Reads the same field as getPunchType; for example, after setPunchType(3) this returns 3, and
     * setTransactionType2 likewise overwrites what getPunchType reads.
     */
    public int getTransactionType2() {
        return transactionType;
    }

    public void setTransactionType2(int transactionType) {
        this.transactionType = transactionType;
    }

    /** The punch's transaction type, sent under the "transactionType" key. */
    public int getPunchType() {
        return transactionType;
    }

    public void setPunchType(int punchType) {
        this.transactionType = punchType;
    }
}
