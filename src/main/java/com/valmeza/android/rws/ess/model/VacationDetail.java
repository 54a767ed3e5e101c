/*
 * Holds one vacation entry as a serializable bean: rank, units, slot type, plan, status, int date
 * keys, owner and person identifiers, and a list of TextRun day plans. Values are passed in
 * through setters and returned unchanged. No method derives one field from another or checks one
 * against another. getRequestId and getRank read the same rank field, so a caller asking for a
 * request id gets the rank.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VacationDetail implements Serializable {
    private int rank;
    private int units;
    private String slotType;
    private int planId;
    private String status;
    private String reason;
    private int mktUnit;
    /**
     * lastUpdate is a boxed Long that stays null until set, and getLastUpdate returns that null.
     * Unboxing it into a long throws a NullPointerException.
     */
    private Long lastUpdate;
    private int weekStart;
    /**
     * startSkey and endSkey are independent ints, and nothing checks their order.
     */
    private int startSkey;
    private int endSkey;
    private int personId;
    private String clientName;
    private String ownerName;
    private String comment;
    private int planYear;
    private int slotCount;
    private long ownerId;
    /**
     * maxUnits is stored apart from units, and nothing here stops units from exceeding it.
     */
    private int maxUnits;
    private String awardCode;
    /**
     * setDayPlans stores the caller's list reference, so later edits to that list show through
     * getDayPlans. The field is null until setDayPlans runs.
     */
    private ArrayList<TextRun> dayPlans;

    public int getRequestId() {
        return rank;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public String getSlotType() {
        return slotType;
    }

    public void setSlotType(String slotType) {
        this.slotType = slotType;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * mktUnit and ownerName have setters only; being non-transient, they still go through Java
     * serialization.
     */
    public void setMktUnit(int mktUnit) {
        this.mktUnit = mktUnit;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getWeekStart() {
        return weekStart;
    }

    public void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
    }

    public int getStartSkey() {
        return startSkey;
    }

    public void setStartSkey(int startSkey) {
        this.startSkey = startSkey;
    }

    public int getEndSkey() {
        return endSkey;
    }

    public void setEndSkey(int endSkey) {
        this.endSkey = endSkey;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getPlanYear() {
        return planYear;
    }

    public void setPlanYear(int planYear) {
        this.planYear = planYear;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getMaxUnits() {
        return maxUnits;
    }

    public void setMaxUnits(int maxUnits) {
        this.maxUnits = maxUnits;
    }

    public String getAwardCode() {
        return awardCode;
    }

    public void setAwardCode(String awardCode) {
        this.awardCode = awardCode;
    }

    public ArrayList<TextRun> getDayPlans() {
        return dayPlans;
    }

    public void setDayPlans(ArrayList<TextRun> dayPlans) {
        this.dayPlans = dayPlans;
    }
}
