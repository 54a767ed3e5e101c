package com.valmeza.android.storepulse.model2;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

@Entity(tableName = "storeDetails")
public class StoreDetail implements Serializable {
    /**
     * With autoGenerate, inserting a row whose entityId is 0 lets Room assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "entityId")
    @SerializedName("entityId")
    @NonNull
    private int entityId;

    @SerializedName("unitName")
    @ColumnInfo(name = "unitName")
    @NonNull
    private String unitName = "";

    @SerializedName("parentUnitId")
    @ColumnInfo(name = "parentUnitId")
    @NonNull
    private String parentUnitId = "";

    @SerializedName("unitId")
    @ColumnInfo(name = "unitId")
    @NonNull
    private String unitId = "";

    @SerializedName("orgLevel")
    @ColumnInfo(name = "orgLevel")
    @NonNull
    private int orgLevel;

    @SerializedName("isSelected")
    @ColumnInfo(name = "isSelected")
    @NonNull
    private boolean selected;

    @Ignore
    @SerializedName("unitskey")
    private String unitsKey = "";

    @Ignore
    @SerializedName("unitCategory")
    private String unitCategory = "";

    @Ignore
    @SerializedName(value = "isMultiType")
    private boolean multiType;

    @Ignore
    @SerializedName("expanded")
    private boolean expanded;


    /**
     * Never initialised here, so it stays null until setChildren is called or the JSON supplies
     * insertedChild.
     */
    @Ignore
    @SerializedName("insertedChild")
    ArrayList<StoreDetail> children;

    public StoreDetail() {

    }

    /**
     * Copies every persisted field plus unitsKey and unitCategory, but not children, multiType or
     * expanded. The copy therefore starts with null children and both flags false.
     */
    public StoreDetail(StoreDetail child) {
        this.entityId = child.entityId;
        this.unitsKey = child.unitsKey;
        this.unitCategory = child.unitCategory;
        this.unitName = child.unitName;
        this.parentUnitId = child.parentUnitId;
        this.unitId = child.unitId;
        this.orgLevel = child.orgLevel;
        this.selected = child.isSelected();
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getParentUnitId() {
        return parentUnitId;
    }

    public void setParentUnitId(String parentUnitId) {
        this.parentUnitId = parentUnitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(int orgLevel) {
        this.orgLevel = orgLevel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<StoreDetail> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<StoreDetail> children) {
        this.children = children;
    }

    /**
     * True when this unit's level differs from the argument; for orgLevel 3, passing 2 returns
     * true and passing 3 returns false.
     */
    public boolean hasDifferentOrgLevel(int empOrgLevel) {
        return !(this.orgLevel == empOrgLevel);

    }

    public boolean isMultiType() {
        return multiType;
    }

    public void setMultiType(boolean multiType) {
        this.multiType = multiType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoreDetail that = (StoreDetail) o;

        // Only unitId decides equality, so two rows with different entityIds but the same unitId
        // count as one in sets and in list lookups such as contains.
        return unitId != null ? unitId.equals(that.unitId) : that.unitId == null;

    }

    /**
     * Hashes the same single field that equals compares, keeping equal units in the same hash
     * bucket; a null unitId hashes to 0.
     */
    @Override
    public int hashCode() {
        return unitId != null ? unitId.hashCode() : 0;
    }

    /**
     * Returns the unit name, so any view that renders this object through toString shows that
     * name.
     */
    @Override
    public String toString() {
        return getUnitName();
    }
}
