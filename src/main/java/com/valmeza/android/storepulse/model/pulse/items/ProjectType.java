/*
 * One project type with an id and a name; Gson fills each one from either its camel-case key or
 * its upper-case alternate key.
 */
package com.valmeza.android.storepulse.model.pulse.items;

import com.valmeza.android.storepulse.util.StorePulseUtils;

/**
 * Object class to project type*.
 */
public class ProjectType {

    @com.google.gson.annotations.SerializedName(value = "typeId", alternate = "PROJTYPE")
    private String typeId;
    @com.google.gson.annotations.SerializedName(value = "typeName", alternate = "PROJTYPEDESC")
    private String typeName;

    public String getTypeName() {
        // Each call passes the stored name through StorePulseUtils.htmlToText; the raw value is
        // never returned.
        return StorePulseUtils.htmlToText(typeName);
    }

    public String getTypeId() {
        return typeId;
    }

}
