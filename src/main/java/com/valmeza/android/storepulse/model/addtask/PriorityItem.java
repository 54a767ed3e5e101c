/*
 * Priority choice parsed from JSON, with a URL-decoded description and numeric ordering by code.
 */
package com.valmeza.android.storepulse.model.addtask;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URLDecoder;

public class PriorityItem implements Serializable, Comparable {

    @SerializedName("keyCode")
    private String code;

    @SerializedName("keyDesc")
    private String description;

    @SerializedName("keySelected")
    private Boolean selected;

    @Override
    public int compareTo(Object o) {
        return compareCode((PriorityItem) o);
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        try {
            // Decodes escapes, turning "Very%20High" into "Very High". A null description or a
            // malformed escape throws, and the raw text is returned instead.
            return URLDecoder.decode(description, "UTF-8");
        } catch (Exception e) {
            // fall back to the raw text
        }
        return description;
    }

    public Boolean getSelected() {
        return selected;
    }

    public int compareCode(PriorityItem item) {
        try {
            // Compares codes as integers, so "2" sorts before "10". A null or non-numeric code on
            // either side makes the pair compare as equal.
            return Integer.valueOf(this.getCode()).compareTo(Integer.valueOf(item.getCode()));
        } catch (Exception e) {
            return 0;
        }
    }

}
