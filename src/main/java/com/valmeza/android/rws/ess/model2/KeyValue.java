package com.valmeza.android.rws.ess.model2;

import java.io.Serializable;

/**
 * A code and the text shown for it (a language of the language picker).
 */
public class KeyValue implements Serializable {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
