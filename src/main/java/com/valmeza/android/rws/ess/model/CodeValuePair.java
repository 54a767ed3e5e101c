package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A code and its description (a state of the contact info form): name holds the code, value the
 * description.
 */
public class CodeValuePair implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
