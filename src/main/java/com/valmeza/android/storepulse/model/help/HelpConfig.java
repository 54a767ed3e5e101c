/*
 * Holds one help configuration entry that Gson fills from the JSON keys named in the annotations,
 * and exposes it read-only. Two entries count as equal when their moduleId strings match, so sets
 * and maps keep one entry per module.
 */
package com.valmeza.android.storepulse.model.help;

import com.google.gson.annotations.SerializedName;

public class HelpConfig {
    @SerializedName("mobilityHandler")
    private String mobilityHandler;
    @SerializedName("messageText")
    private String messageText;
    @SerializedName("moduleId")
    private String moduleId;
    @SerializedName("configId")
    private String configId;

    public String getMobilityHandler() {
        return mobilityHandler;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getConfigId() {
        return configId;
    }

    @Override
    public boolean equals(Object o) {
        if(this==o){
            return true;
        }
        if(!(o instanceof HelpConfig)){
            return false;
        }
        HelpConfig helpConfig = (HelpConfig)o;
        // Equality and hashCode both rest on moduleId alone, so entries whose other fields differ
        // still match; moduleId must be non-null before either is called.
        return moduleId.equals(helpConfig.moduleId);
    }

    @Override
    public int hashCode() {
        return moduleId.hashCode();
    }
}
