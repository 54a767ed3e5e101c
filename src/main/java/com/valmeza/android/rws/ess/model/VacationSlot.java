/*
 * Serializable bean for one slot. Most fields are set-only, and only startDateKey, endDateKey and
 * category can be read back.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class VacationSlot implements Serializable {
    private int slotId;
    private String label;
    private String code;
    /**
     * capacity has a setter only, and no count here is checked against it.
     */
    private int capacity;
    /**
     * startTime, endTime and createdAt are longs while the date keys are ints. The two sets are
     * stored independently, so nothing keeps them in step.
     */
    private long startTime;
    private long endTime;
    private int startDateKey;
    private int endDateKey;
    private String category;
    private String note;
    private long createdAt;

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The date keys are returned unchanged, and no order between start and end is enforced.
     */
    public int getStartDateKey() {
        return startDateKey;
    }

    public void setStartDateKey(int startDateKey) {
        this.startDateKey = startDateKey;
    }

    public int getEndDateKey() {
        return endDateKey;
    }

    public void setEndDateKey(int endDateKey) {
        this.endDateKey = endDateKey;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
