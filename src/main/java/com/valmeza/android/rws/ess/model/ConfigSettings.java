/*
 * Server reply holding ConfigEntry values by key; getFunctionMap and getSettings return the same
 * map reference.
 */
package com.valmeza.android.rws.ess.model;

import java.util.HashMap;

public class ConfigSettings extends BaseResponse {
    private HashMap<String, ConfigEntry> settings;

    public HashMap<String, ConfigEntry> getFunctionMap() {
        return settings;
    }

    public HashMap<String, ConfigEntry> getSettings() {
        return settings;
    }

    public void setSettings(HashMap<String, ConfigEntry> settings) {
        this.settings = settings;
    }
}
