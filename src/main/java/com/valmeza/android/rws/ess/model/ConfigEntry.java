package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A delegable function: its key, its description (value) and whether it is active.
 */
public class ConfigEntry implements Serializable {
    private String key;
    private String value;
    private boolean enabled;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }
}
