/*
 * Stores one configuration entry as a serializable bean; SliderConfigMap holds these under string
 * keys. Every getter returns its field unchanged, and no setter checks its input.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class SliderConfig implements Serializable {
    private int assignmentId;
    private String label;
    /**
     * effDate and endDate are plain ints, and nothing checks that endDate is not before effDate.
     * An unset field reads as 0, the same as a field explicitly set to 0.
     */
    private int effDate;
    private int endDate;
    private int frequency;
    /**
     * startTime and duration are stored independently; no end time is derived from them here.
     */
    private int startTime;
    private int duration;
    private String unit;
    private String format;
    private String prefix;
    private String suffix;

    public int getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(int assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getEffDate() {
        return effDate;
    }

    public void setEffDate(int effDate) {
        this.effDate = effDate;
    }

    public int getEndDate() {
        return endDate;
    }

    public void setEndDate(int endDate) {
        this.endDate = endDate;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * unit, format, prefix and suffix have setters only. They are not transient, so Java
     * serialization still carries them.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
