/*
 * Holds an int start time, an int duration and an Object value, each 0 or null until set; the
 * getters return the ints as stored.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class KeyValue implements Serializable {
    private int startTime;
    private int duration;
    private Object value;

    public int getDuration() {
        return duration;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
