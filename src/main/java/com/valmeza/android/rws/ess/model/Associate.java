package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A selectable entry of the pick lists (functions, units, associates, reasons): a code and the text
 * shown for it, which callers fill as a description, a name or a label.
 */
public class Associate implements Serializable {
    private String code;
    private String description;
    private String name;
    private String label;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The text shown for the entry: its description, else its name, else its label. */
    public String getDisplayText() {
        if (description != null) return description;
        if (name != null) return name;
        return label;
    }
}
