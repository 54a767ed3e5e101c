/*
 * Wraps the list of help configurations that Gson reads from the JSON key empHelpConfigs.
 */
package com.valmeza.android.storepulse.model.help;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HelpConfigList {
    @SerializedName("empHelpConfigs")
    private List<HelpConfig> configs;

    public List<HelpConfig> getConfigs() {
        return configs;
    }
}
