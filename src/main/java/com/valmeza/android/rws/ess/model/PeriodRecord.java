package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PeriodRecord implements Serializable {
    private int slotCount;
    private int lockedSlots;
    private int closedSlots;
    private int weekIndex;
    private String periodName;
    private String note;
    private int openSlots;
    private int priority;
    private String startLabel;
    private int rank;
    private long periodId;
    private long deadline;
    private ArrayList<TextRun> days;
    private int maxDays;
    private int minDays;
    private String periodCode;
    private String endLabel;

    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }

    public void setLockedSlots(int lockedSlots) {
        this.lockedSlots = lockedSlots;
    }

    public int getClosedSlots() {
        return closedSlots;
    }

    public void setClosedSlots(int closedSlots) {
        this.closedSlots = closedSlots;
    }

    public void setWeekIndex(int weekIndex) {
        this.weekIndex = weekIndex;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOpenSlots(int openSlots) {
        this.openSlots = openSlots;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getOfferedToName() {
        return startLabel;
    }

    public void setStartLabel(String startLabel) {
        this.startLabel = startLabel;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getShiftDate() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public ArrayList<TextRun> getTaskList() {
        return days;
    }

    public void setDays(ArrayList<TextRun> days) {
        this.days = days;
    }

    public int getStartMinutes() {
        return maxDays;
    }

    public int getTaskOffset() {
        return maxDays;
    }

    public void setMaxDays(int maxDays) {
        this.maxDays = maxDays;
    }

    public int getDurationMinutes() {
        return minDays;
    }

    public int getTaskLength() {
        return minDays;
    }

    public void setMinDays(int minDays) {
        this.minDays = minDays;
    }

    public String getStaffGroupCode() {
        return periodCode;
    }

    public String getStaffGroupId() {
        return periodCode;
    }

    public void setPeriodCode(String periodCode) {
        this.periodCode = periodCode;
    }

    public void setEndLabel(String endLabel) {
        this.endLabel = endLabel;
    }
}
