/*
 * Holds one key and value pair that Gson reads from the JSON keys key and value.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;

public class DateTimeFormat {
    @SerializedName("value")
    private String value;

    @SerializedName("key")
    private String key;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
