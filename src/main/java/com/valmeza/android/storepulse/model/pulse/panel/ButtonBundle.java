/*
 * Pairs the "buttonArray" list of buttons with the "actionToken" string from a reply. getToken and
 * getActionToken return the same field, so callers can use either.
 */
package com.valmeza.android.storepulse.model.pulse.panel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * contains buttons list & actionToken*/
public class ButtonBundle implements Serializable {

    @com.google.gson.annotations.SerializedName("buttonArray")
    private ArrayList<ButtonInfo> buttons;

    @com.google.gson.annotations.SerializedName("actionToken")
    private String actionToken;

    public ArrayList<ButtonInfo> getButtons() {
        return buttons;
    }

    public String getActionToken() {
        return actionToken;
    }

    public String getToken() {
        return actionToken;
    }
}
