/*
 * Holds one distribution entry that Gson fills from the JSON keys key, timeZone and description.
 * It is Serializable, so instances can be written with Java serialization.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DistributionItem implements Serializable {

    @SerializedName("key")
    String key;
    /**
     * timeZone has a getter but no setter, so it is set only by deserialization or by direct
     * package access.
     */
    @SerializedName("timeZone")
    String timeZone;
    @SerializedName("description")
    String description;

    public DistributionItem() {
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
