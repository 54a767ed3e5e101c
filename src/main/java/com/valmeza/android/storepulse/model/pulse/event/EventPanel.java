/*
 * Read-only view of one event panel as Gson maps it from a feed's "eventPanelList". Every field is
 * a raw string and there are no setters, so values come only from deserialization. Two panels
 * count as the same when their box ids match regardless of case.
 */
package com.valmeza.android.storepulse.model.pulse.event;

import java.io.Serializable;

/**
 * Object class to pulse event panel*.
 */

public class EventPanel implements Serializable {

    @com.google.gson.annotations.SerializedName("boxId")
    private String boxId;
    @com.google.gson.annotations.SerializedName("displayText")
    private String displayText;
    @com.google.gson.annotations.SerializedName("panelType")
    private String panelType;
    @com.google.gson.annotations.SerializedName("buttonId")
    private String buttonId;
    @com.google.gson.annotations.SerializedName("serviceData")
    private String serviceData;
    @com.google.gson.annotations.SerializedName("takeAction")
    private String takeAction;
    @com.google.gson.annotations.SerializedName("panelId")
    private String panelId;

    public String getBoxId() {
        return boxId;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getPanelType() {
        return panelType;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getServiceData() {
        return serviceData;
    }

    public String getTakeAction() {
        return takeAction;
    }

    public String getPanelId() {
        return panelId;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof EventPanel) {
            EventPanel eventPanel = (EventPanel) other;
            // The comparison ignores case, so box ids "ab12" and "AB12" make the panels equal;
            // every other field is ignored.
            return this.getBoxId().equalsIgnoreCase(eventPanel.getBoxId());
        }
        return false;
    }
}
