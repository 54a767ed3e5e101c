package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * An availability conflict: its date text (first) and its description (second).
 */
public class TextPair implements Serializable {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String value) {
        this.first = value;
    }

    public void setSecond(String value) {
        this.second = value;
    }
}
