/*
 * API reply whose "response" object is parsed into a PanelRef that carries one panel id.
 */
package com.valmeza.android.storepulse.model.pulse.panel;

import com.valmeza.android.storepulse.model.ApiResponse;

/**
 * Object class to panel reference response*.
 */
public class PanelRefResponse extends ApiResponse {

    @com.google.gson.annotations.SerializedName("response")
    private PanelRef panelRef;

    public PanelRef getPanelRef() {
        return panelRef;
    }
}
