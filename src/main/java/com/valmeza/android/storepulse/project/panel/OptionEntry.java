/*
 * Key-value pair that Gson fills from the parsed service response list; it has getters only.
 */
package com.valmeza.android.storepulse.project.panel;

import com.google.gson.annotations.SerializedName;

public class OptionEntry{
    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
