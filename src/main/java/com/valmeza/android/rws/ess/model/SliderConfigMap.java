/*
 * Maps string keys to SliderConfig entries on top of BaseResponse.
 */
package com.valmeza.android.rws.ess.model;

import java.util.HashMap;

public class SliderConfigMap extends BaseResponse {
    private HashMap<String, SliderConfig> configs;

    /**
     * getEntries, getMeetings, getTaskDefinitions, getResults, getSlots and getConfigs all return
     * the same map reference. A change made through any of them shows through all of them, and
     * each returns null until setConfigs runs.
     */
    public HashMap<String, SliderConfig> getEntries() {
        return configs;
    }

    public HashMap<String, SliderConfig> getMeetings() {
        return configs;
    }

    public HashMap<String, SliderConfig> getTaskDefinitions() {
        return configs;
    }

    public HashMap<String, SliderConfig> getResults() {
        return configs;
    }

    public HashMap<String, SliderConfig> getSlots() {
        return configs;
    }

    public HashMap<String, SliderConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(HashMap<String, SliderConfig> configs) {
        this.configs = configs;
    }
}
