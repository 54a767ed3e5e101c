package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A schedule conflict: start minute (minValue), duration in minutes (maxValue) and date (timestamp, yyyyMMdd).
 */
public class RangeRecord implements Serializable {
    private int minValue;
    private int maxValue;
    private long timestamp;

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setMinValue(int value) {
        this.minValue = value;
    }

    public void setMaxValue(int value) {
        this.maxValue = value;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }
}
