package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class VacationSlot implements Serializable {
    private int slotId;
    private String label;
    private String code;
    private int capacity;
    private long startTime;
    private long endTime;
    private int dayIndex;
    private int seatCount;
    private String shiftName;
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

    public int a() {
        return dayIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public int b() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public String c() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
