/*
 * Gson model for the response body holding the "eventPanelList" array; getPanels returns null when
 * that key is absent.
 */
package com.valmeza.android.storepulse.project.panel;

import com.valmeza.android.storepulse.model.pulse.event.EventPanel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PanelList {
    @SerializedName("eventPanelList")
    private ArrayList<EventPanel> panels;

    public ArrayList<EventPanel> getPanels() {
        return panels;
    }
}
