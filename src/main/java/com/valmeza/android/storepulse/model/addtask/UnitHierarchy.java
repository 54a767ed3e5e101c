/*
 * Holds an organisation unit tree from JSON as one root unit plus a list of further units. Callers
 * can also build the same shape by adding units one at a time.
 */
package com.valmeza.android.storepulse.model.addtask;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model2.OrgLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitHierarchy implements Serializable {

    @SerializedName("maxOrgLevel")
    private List<OrgLevel> orgLevels;

    @SerializedName("mUnitHierarchyData")
    private OrgLevel rootUnit;

    public List<OrgLevel> getOrgLevels() {
        return orgLevels;
    }

    public OrgLevel getRootUnit() {
        return rootUnit;
    }

    public void setRootUnit(OrgLevel rootUnit) {
        this.rootUnit = rootUnit;
    }

    /**
     * Alias of getOrgLevels, returning the same list reference.
     */
    public List<OrgLevel> getUnits() {
        return orgLevels;
    }

    public OrgLevel getRoot() {
        return rootUnit;
    }

    /**
     * The first unit added becomes the root of the hierarchy; later ones join the unit list.
     */
    public void addUnit(OrgLevel unit) {
        if (rootUnit == null) {
            rootUnit = unit;
        } else {
            if (orgLevels == null) {
                // The list is created on demand, so it stays null when the JSON has no maxOrgLevel
                // key and nothing beyond the root has been added.
                orgLevels = new ArrayList<>();
            }
            orgLevels.add(unit);
        }
    }
}
