/*
 * Holds one special pay entry of a timecard: a time segment and its date, the unit and department,
 * a pay code, an amount and a reason code. Gson maps each field to its key, and every field has a
 * getter and a setter, so the same object can be read from a response and edited in code.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SpecialPay implements Serializable {

    /**
     * Primitive int, so a missing timeSegmentId reads as 0.
     */
    @SerializedName("timeSegmentId")
    private int timeSegmentId;

    @SerializedName("segmentDate")
    private int segmentDate;

    @SerializedName("unitId")
    private String unitId;

    @SerializedName("deptId")
    private String deptId;

    @SerializedName("payCode")
    private String payCode;

    /**
     * Boxed Double, so an amount absent from the JSON stays null, and a caller that unboxes it
     * into a double would throw NullPointerException.
     */
    @SerializedName("amount")
    private Double amount;

    @SerializedName("reasonCode")
    private String reasonCode;



    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }


    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }


    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }


    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }


    public int getTimeSegmentId() {
        return timeSegmentId;
    }

    public void setTimeSegmentId(int timeSegmentId) {
        this.timeSegmentId = timeSegmentId;
    }

    public int getSegmentDate() {
        return segmentDate;
    }

    public void setSegmentDate(int segmentDate) {
        this.segmentDate = segmentDate;
    }


    public String getUnitId() {
        return unitId;
    }

}
