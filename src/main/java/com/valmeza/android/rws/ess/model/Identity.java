package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A leave reason: its code (first), its request type name (second) and the comma-separated
 * categories it applies to (third).
 */
public class Identity implements Serializable {
    private String first;
    private String second;
    private String third;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    public String getDescription() {
        return second;
    }

    public void setFirst(String value) {
        this.first = value;
    }

    public void setSecond(String value) {
        this.second = value;
    }

    public void setThird(String value) {
        this.third = value;
    }
}
