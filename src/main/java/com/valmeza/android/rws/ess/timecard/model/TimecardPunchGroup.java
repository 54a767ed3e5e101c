package com.valmeza.android.rws.ess.timecard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of punches; unlike TimecardPunch, it is not Serializable. punches is null until
 * setPunches is called, and getPunches returns the stored list itself.
 */
public class TimecardPunchGroup {

    private int groupId;
    private int groupIndex;
    private int groupCount;
    private boolean header;
    private boolean complete;
    private String label;
    private ArrayList<TimecardPunch> punches;

    public int getGroupId() {
        return groupId;
    }

    public void setPunches(ArrayList<TimecardPunch> punches) {
        this.punches = punches;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public ArrayList<TimecardPunch> getPunches() {
        return punches;
    }

    // The shift's members under their JSON names, kept in the slots above.

    public void setShiftDate(int value) {
        this.groupId = value;
    }

    public void setScheduleDuration(int value) {
        this.groupIndex = value;
    }

    public void setActualDuration(int value) {
        this.groupCount = value;
    }

    public void setHasNotes(boolean value) {
        this.header = value;
    }

    public void setLocked(boolean value) {
        this.complete = value;
    }

    public void setShiftStatus(String value) {
        this.label = value;
    }

    public void setPunches(List<TimecardPunch> punches) {
        this.punches = new ArrayList<>(punches);
    }
}
