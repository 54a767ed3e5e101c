/*
 * Wraps a UnitHierarchy under the JSON key DATA; getData returns null when that key is missing.
 */
package com.valmeza.android.storepulse.model.addtask;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnitHierarchyEnvelope implements Serializable {

    @SerializedName("DATA")
    private UnitHierarchy data;

    public UnitHierarchy getData() {
        return data;
    }
}
