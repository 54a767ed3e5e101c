/*
 * Holds one labelled row for the key-details grid: description is the label, value the shown text,
 * and key an optional feed field name used to fill an empty value.
 */
package com.valmeza.android.storepulse.project.pulse.feeddetails;

public class DetailEntry {

    public boolean enabled = true;

    public String description = "";
    public String key;
    public String value = "";
    public boolean highlighted;

    public DetailEntry() {
    }

    public DetailEntry(String description, String value) {
        this.description = description;
        this.value = value;
    }

    public DetailEntry(String description, String value, boolean highlighted) {
        this(description, value);
        this.highlighted = highlighted;
    }
}
