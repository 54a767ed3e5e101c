/*
 * Mutable pair of an enabled flag and a label; with no explicit constructor, a new instance is
 * disabled and has a null label until the setters run.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import java.io.Serializable;

public class StatusFlag implements Serializable {

    private boolean enabled;
    private String label;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
