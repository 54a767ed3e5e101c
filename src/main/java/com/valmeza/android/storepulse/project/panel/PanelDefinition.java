package com.valmeza.android.storepulse.project.panel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One event panel as the server defines it (stored under "1"): its id, label and type ("RD",
 * "S" or "D"). Panels are looked up by id, so equality is by panel id alone.
 */
public class PanelDefinition implements Serializable {

    @SerializedName("panelId")
    private String panelId;

    @SerializedName("displayText")
    private String label;

    @SerializedName("panelType")
    private String type;

    public PanelDefinition() {
    }

    /**
     * Builds a lookup key that equals the definition with the same panel id.
     */
    public PanelDefinition(String panelId) {
        this.panelId = panelId;
    }

    public String getPanelId() {
        return panelId;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PanelDefinition)) return false;
        PanelDefinition that = (PanelDefinition) o;
        return panelId != null ? panelId.equals(that.panelId) : that.panelId == null;
    }

    @Override
    public int hashCode() {
        return panelId != null ? panelId.hashCode() : 0;
    }
}
