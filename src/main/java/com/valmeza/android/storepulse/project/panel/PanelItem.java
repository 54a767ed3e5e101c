/*
 * Serializable panel entry that Gson fills from the panelId, displayText and default fields.
 */
package com.valmeza.android.storepulse.project.panel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PanelItem implements Serializable {
    @SerializedName("panelId")
    private String panelId;
    @SerializedName("displayText")
    private String displayText;
    @SerializedName("default")
    private String defaultValue;

    public String getPanelId() {
        return panelId;
    }

    public PanelItem(){

    }

    public PanelItem(String defaultValue){
        this.defaultValue =defaultValue;
    }

    public String getDisplayText(){
        return displayText;
    }

    /**
     * Equality and hash use only defaultValue, so new PanelItem("x") equals any item whose default
     * is "x", whatever its id or text, and two null defaults are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PanelItem)) return false;
        PanelItem that = (PanelItem) o;
        return defaultValue != null ? defaultValue.equals(that.defaultValue) : that.defaultValue == null;
    }

    @Override
    public int hashCode() {
        return defaultValue != null ? defaultValue.hashCode() : 0;
    }
}
