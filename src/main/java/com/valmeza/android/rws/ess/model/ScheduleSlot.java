/*
 * Serializable entry of the list ScheduleBundle carries, with long times, an int instance number
 * and its own list of ServerEndpoint records; each field is read and written through a plain
 * getter and setter pair, with no validation or defaults beyond Java's zero, false and null.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A delegation: reason the employee id, startTime and endTime the effective and end dates,
 * active whether it delegates, label the reason, priority the instance number, note the notes,
 * code the level, slots the delegated functions.
 */
public class ScheduleSlot implements Serializable {
    private String reason;
    /**
     * Times are raw longs; nothing here checks that startTime is at or before endTime, so range
     * checks fall to the code that reads them.
     */
    private long startTime;
    private long endTime;
    private boolean active;
    private String label;
    private int priority;
    private String note;
    private String code;
    /**
     * createdAt and updatedAt change only through their setters; no setter here refreshes
     * updatedAt when another field changes.
     */
    private long createdAt;
    private long updatedAt;
    /**
     * Each ServerEndpoint reports its function code through getFunctionCode, which returns that
     * endpoint's path field.
     */
    private ArrayList<ServerEndpoint> slots;

    public String getReason() {
        return reason;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isActive() {
        return active;
    }

    public String getLabel() {
        return label;
    }

    public int getPriority() {
        return priority;
    }

    public String getNote() {
        return note;
    }

    public String getCode() {
        return code;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public ArrayList<ServerEndpoint> getSlots() {
        return slots;
    }

    public void setReason(String value) {
        this.reason = value;
    }

    public void setStartTime(long value) {
        this.startTime = value;
    }

    public void setEndTime(long value) {
        this.endTime = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setPriority(int value) {
        this.priority = value;
    }

    public void setNote(String value) {
        this.note = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setCreatedAt(long value) {
        this.createdAt = value;
    }

    public void setUpdatedAt(long value) {
        this.updatedAt = value;
    }

    public void setSlots(ArrayList<ServerEndpoint> value) {
        this.slots = value;
    }
}
