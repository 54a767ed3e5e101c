/*
 * Holds one panel id read from the "panelId" JSON key; code cannot change it.
 */
package com.valmeza.android.storepulse.model.pulse.panel;

import java.io.Serializable;

/**
 * Object class to panel reference*.
 */
public class PanelRef implements Serializable {

    @com.google.gson.annotations.SerializedName("panelId")
    private String panelId;

    public String getPanelId() {
        return panelId;
    }
}
