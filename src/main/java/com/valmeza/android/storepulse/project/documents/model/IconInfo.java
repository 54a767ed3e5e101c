/*
 * Models one icon choice from JSON, made of a name and a path.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IconInfo implements Serializable {
    @SerializedName("name")
    private String name;
    /**
     * Read only from the exact JSON key iocnPath; any other key spelling leaves it null.
     */
    @SerializedName("iocnPath")
    private String iconPath;

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

}
