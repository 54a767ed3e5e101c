/*
 * Gson holder for a single "name" value from JSON.
 */
package com.valmeza.android.storepulse.project.form.question;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NamedValue implements Serializable {

    @SerializedName(value = "name")
    private String name;

    public NamedValue() {
    }

    public String getName() {
        return name;
    }
}
