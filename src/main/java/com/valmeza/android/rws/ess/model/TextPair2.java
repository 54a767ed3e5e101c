package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A store choice: its code (first) and its name (second).
 */
public class TextPair2 implements Serializable {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
