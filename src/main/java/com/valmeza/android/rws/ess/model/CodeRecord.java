package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class CodeRecord implements Serializable {
    private int code;
    private int kind;
    private int level;
    private String text;

    public void setCode(int code) {
        this.code = code;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setText(String text) {
        this.text = text;
    }
}
