/*
 * Stores four strings, five ints and four booleans, each set and read on its own; no field depends
 * on another and no setter checks its input, so a startDay greater than endDay is kept as given.
 * Ints start at 0, booleans at false and strings at null until a setter runs.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * One calendar entry of a day (blackout, special day, meeting or store event), built by
 * events/ScheduleBuilder through the setters.
 */
public class PagedQuery implements Serializable {

    private String tag;
    private String label;
    private String description;
    private String name;
    private int rowIndex;
    /**
     * count and offset are plain ints with no range check, so negative values are stored as
     * passed.
     */
    private int count;
    private int offset;
    private int startDay;
    private int endDay;
    /**
     * The four flags are separate booleans and no setter clears another, so a combination such as
     * blackout and active both true can be held at once.
     */
    private boolean enabled;
    private boolean active;
    private boolean locked;
    private boolean blackout;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isBlackout() {
        return blackout;
    }

    public void setBlackout(boolean blackout) {
        this.blackout = blackout;
    }
}
