package com.valmeza.android.rws.ess.model;

import java.util.HashMap;

public class SliderConfigMap extends BaseResponse {
    private HashMap<String, SliderConfig> configs;

    public HashMap<String, SliderConfig> a() {
        return configs;
    }

    public HashMap<String, SliderConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(HashMap<String, SliderConfig> configs) {
        this.configs = configs;
    }
}
