/*
 * Holds nine fields written through setters, of which only description and blackOut have getters
 * here. blackOut is a String rather than a boolean, so any yes-or-no meaning depends on how
 * callers read its text.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class ProductInfo implements Serializable {
    private int code;
    private String title;
    private String subtitle;
    private String description;
    /**
     * weight is a double and timestamp a long; both are stored exactly as passed, with no rounding
     * or range check.
     */
    private double weight;
    private long timestamp;
    private String unit;
    private String currency;
    private String blackOut;

    public void setCode(int code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBlackOut() {
        return blackOut;
    }

    public void setBlackOut(String blackOut) {
        this.blackOut = blackOut;
    }
}
