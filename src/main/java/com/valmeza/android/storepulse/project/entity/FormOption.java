package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Plain Gson holder for one option: a key, its description read from the JSON key desc, and
 * whether it is selected; the fields are public as well as having getters.
 */
public class FormOption {
    @SerializedName("selected")
    public boolean selected;

    @SerializedName(value = "desc")
    public String description;
    @SerializedName("key")
    public String key;

    public boolean isSelected() {
        return selected;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }
}
