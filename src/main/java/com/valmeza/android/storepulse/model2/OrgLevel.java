/*
 * Models one node of an organisation tree that Gson parses from JSON, accepting several key
 * spellings per field, and that Room stores in the rspOrgLevel table. Only the id, title, level,
 * selection, child flag and parent id are persisted. The @Ignore fields, including expansion state
 * and nested children, live only in memory or in parsed JSON. Nodes nest through the children
 * list, which getChildren returns sorted by title, and equality rests on id and title.
 */
package com.valmeza.android.storepulse.model2;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The composite key lets the same distributionId be stored once for each projectType.
 */
@Entity(tableName = "rspOrgLevel", primaryKeys = {"projectType", "distributionId"})
public class OrgLevel implements Serializable {
    @NonNull
    @SerializedName(value = "projectType")
    @ColumnInfo(name = "projectType")
    private String projectType;

    @NonNull
    @SerializedName(value = "dId", alternate = {"dI", "distribId"})
    @ColumnInfo(name = "distributionId")
    private String distributionId;

    @SerializedName(value = "dTl", alternate = {"dT", "distribTitle"})
    @ColumnInfo(name = "distributionTitle")
    private String distributionTitle;

    @SerializedName(value = "stLvl", alternate = {"sT", "stOrgLvl"})
    @ColumnInfo(name = "stOrgLvl")
    private String stOrgLevel;

    @SerializedName(value = "sel", alternate = {"isSelected", "iL"})
    @ColumnInfo(name = "isSelected")
    private boolean selected;

    @SerializedName(value = "hc", alternate = {"hC", "hasChild"})
    @ColumnInfo(name = "hasChild")
    private boolean hasChild;

    @Ignore
    @SerializedName(value = "isMainParent")
    boolean mainParent;

    @SerializedName(value = "pId", alternate = {"pI", "parentId"})
    @ColumnInfo(name = "parentId")
    private String parentId = "";

    @Ignore
    @SerializedName(value = "expanded")
    private boolean expanded;

    @Ignore
    @SerializedName(value = "isMultiType")
    private boolean multiType;

    @Ignore
    @SerializedName(value = "cd", alternate = {"cD", "chLvlDt"})
    private List<OrgLevel> children = new ArrayList<>();

    public OrgLevel() {
    }

    // Copies id, title, level, selection and child flag, but leaves projectType null and parentId
    // at "". The children field points at the source's own list, so changes to either node's
    // children, including the sort in getChildren, show in both.
    public OrgLevel(OrgLevel orgResp) {
        this.distributionId = orgResp.distributionId;
        this.distributionTitle = orgResp.distributionTitle;
        this.stOrgLevel = orgResp.stOrgLevel;
        this.selected = orgResp.selected;
        this.hasChild = orgResp.hasChild;
        this.children = orgResp.children;
    }

    public String getDistributionId() {
        return distributionId;
    }

    public void setDistributionId(String distributionId) {
        this.distributionId = distributionId;
    }

    public String getDistributionTitle() {
        return distributionTitle;
    }

    public void setDistributionTitle(String distributionTitle) {
        this.distributionTitle = distributionTitle;
    }

    public String getStOrgLevel() {
        return stOrgLevel;
    }

    public void setStOrgLevel(String stOrgLevel) {
        this.stOrgLevel = stOrgLevel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean hasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    // Sorts the stored list in place by distributionTitle on every call and returns that same
    // list, not a copy. Every child needs a non-null title for compareTo; titles "North" and
    // "East" come back as East, then North.
    public List<OrgLevel> getChildren() {
        Collections.sort(children, new Comparator<OrgLevel>() {
            @Override
            public int compare(OrgLevel o1, OrgLevel o2) {
                return o1.getDistributionTitle().compareTo(o2.getDistributionTitle());
            }
        });
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isMultiType() {
        return multiType;
    }

    public void setMultiType(boolean multiType) {
        this.multiType = multiType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setMainParent(boolean mainParent) {
        this.mainParent = mainParent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrgLevel orgLevel = (OrgLevel) o;

        // distributionId must be non-null here. projectType, the other key column, is not
        // compared, so nodes of different project types with the same id and title are equal.
        if (!distributionId.equals(orgLevel.distributionId)) return false;
        return distributionTitle != null ? distributionTitle.equals(orgLevel.distributionTitle) : orgLevel.distributionTitle == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares; id "A" with a null title gives 31 *
        // 65 = 2015.
        int result = distributionId != null ? distributionId.hashCode() : 0;
        result = 31 * result + (distributionTitle != null ? distributionTitle.hashCode() : 0);
        return result;
    }
}
