/*
 * Serializable note record with shift keys (genShiftId, weekInd, iterationType), owner, note and
 * note type ids, text fields and two long times; ScheduleData2 keeps a list of these as its tasks,
 * and most fields here are set without a matching getter.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class ShiftNote implements Serializable {
    private int genShiftId;
    private int weekInd;
    private int iterationType;
    private int ownerId;
    private int noteId;
    private int noteTypeId;
    private String noteText;
    private String postedBy;
    private String noteType;
    private String lastUser;
    private String unitId;
    private long lastUpdateTime;
    private long noteDay;

    public void setGenShiftId(int genShiftId) {
        this.genShiftId = genShiftId;
    }

    public void setWeekInd(int weekInd) {
        this.weekInd = weekInd;
    }

    public void setIterationType(int iterationType) {
        this.iterationType = iterationType;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public void setNoteTypeId(int noteTypeId) {
        this.noteTypeId = noteTypeId;
    }

    /**
     * getNote, getText and getNoteText all return noteText, so each sees whatever setNoteText last
     * stored.
     */
    public String getNote() {
        return noteText;
    }

    public String getText() {
        return noteText;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setLastUser(String lastUser) {
        this.lastUser = lastUser;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Returns noteDay as the raw long given to setNoteDay; lastUpdateTime is a separate long with
     * only a setter.
     */
    public long getNoteDate() {
        return noteDay;
    }

    public void setNoteDay(long noteDay) {
        this.noteDay = noteDay;
    }
}
