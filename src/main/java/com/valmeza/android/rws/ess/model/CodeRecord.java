package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class CodeRecord implements Serializable {
    private int code;
    private int kind;
    private int level;
    private String text;

    public int getStartMinutes() {
        return code;
    }

    public int getStartTime() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getEndMinutes() {
        return kind;
    }

    public int getEndTime() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getDuration() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getReasonCode() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
