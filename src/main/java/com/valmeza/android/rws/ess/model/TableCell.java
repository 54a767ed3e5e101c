/*
 * Serializable bean whose fields are read under two sets of names: grid-style getters such as
 * getEndRow, getEndColumn, getLabel and getLevel, and shift-style getters that point at the same
 * fields. Values can be written only through the grid-style setters. A caller reading a shift
 * value gets whichever field that getter is bound to.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class TableCell implements Serializable {
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;
    private String caption;
    private String label;
    private int sequence;
    private int level;
    private String comment;
    private int flags;
    private Long expiresAt;

    /**
     * getStartTime returns startRow, so a start time must be stored with setStartRow.
     */
    public int getStartTime() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    /**
     * getDuration returns startColumn, which is written through setStartColumn.
     */
    public int getDuration() {
        return startColumn;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    /**
     * getShiftSeqNo and getEndColumn both read endColumn.
     */
    public int getShiftSeqNo() {
        return endColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    /** The name of the one the extra work is offered to: the requestor (requestorName), not the request type. */
    public String getOfferedTo() {
        return comment;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * getNotes and getLabel return the same label string.
     */
    public String getNotes() {
        return label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * getEndTime returns sequence, so an end time is stored with setSequence.
     */
    public int getEndTime() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * getRequesterName and getOfferedTo both return comment, which is set through setComment.
     */
    public String getRequesterName() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * flags and caption have setters only; being non-transient, they still go through Java
     * serialization.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Returns expiresAt as a boxed Long, which is null until setExpiresAt runs. Unboxing that null
     * into a long throws a NullPointerException.
     */
    public Long getRequestedOn() {
        return expiresAt;
    }

    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }
}
