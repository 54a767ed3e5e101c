package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * One calendar entry of a day (blackout, special day, meeting or store event), built by
 * events/ScheduleBuilder through the one-letter setters.
 */
public class PagedQuery implements Serializable {

    private String tag;
    private String label;
    private String description;
    private String name;
    private int rowIndex;
    private int count;
    private int offset;
    private int startDay;
    private int endDay;
    private boolean enabled;
    private boolean active;
    private boolean locked;
    private boolean blackout;

    public String getTag() {
        return tag;
    }

    public String d() {
        return tag;
    }

    public void b(String tag) {
        this.tag = tag;
    }

    public void b(Object value) {
        this.description = value == null ? null : String.valueOf(value);
    }

    public String getLabel() {
        return label;
    }

    public void c(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public String f() {
        return description;
    }

    public void a(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void d(String description) {
        this.description = description;
    }

    public void a(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getCount() {
        return count;
    }

    public void b(int count) {
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public void c(int offset) {
        this.offset = offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void d(int startDay) {
        this.startDay = startDay;
    }

    public void e(int endDay) {
        this.endDay = endDay;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean g() {
        return active;
    }

    public void b(boolean active) {
        this.active = active;
    }

    public boolean isLocked() {
        return locked;
    }

    public void c(boolean locked) {
        this.locked = locked;
    }

    public boolean h() {
        return blackout;
    }

    public void d(boolean blackout) {
        this.blackout = blackout;
    }
}
