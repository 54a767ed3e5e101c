/*
 * Represents one node of the category tree, stored by Room in the documentcategory table keyed on
 * the inherited id and read from JSON by Gson. Each node records its tree, parent id, depth and
 * sort order, and lists its children as one comma-separated id string. DocumentUtils splits that
 * string when loading a folder and searches it when walking upward. Callers treat level 0 as the
 * root, where ancestor walks stop and the category list starts.
 */
package com.valmeza.android.storepulse.project.documents.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.project.document.converter.ModelConverter;

@Entity(tableName = "documentcategory", primaryKeys = "id")
@TypeConverters(ModelConverter.class)
public class DocumentCategory extends DocumentItem {
    /**
     * Comma-separated ids of child categories, possibly with spaces around the commas.
     * loadDocuments splits it, and findParentCategory matches against it with %-wildcard patterns.
     */
    @SerializedName("children")
    private String childrenIds;
    @SerializedName("treeId")
    private int treeId;
    @SerializedName("pId")
    private int parentId;
    @SerializedName("lvlIdx")
    private int level;
    @SerializedName("order")
    private int order;

    public int getTreeId() {
        return treeId;
    }

    public void setTreeId(int treeId) {
        this.treeId = treeId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public PermissionFlags getViewPermission() {
        return viewPermission;
    }

    public void setViewPermission(PermissionFlags viewPermission) {
        this.viewPermission = viewPermission;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getChildrenIds() {
        return childrenIds;
    }

    public void setChildrenIds(String childrenIds) {
        this.childrenIds = childrenIds;
    }

    public String getHasChildFlag() {
        return hasChildFlag;
    }

    public void setHasChildFlag(String hasChildFlag) {
        this.hasChildFlag = hasChildFlag;
    }

    // Column names the document tables use for the fields above.
    public int getPid() {
        return parentId;
    }

    public void setPid(int value) {
        this.parentId = value;
    }

    public int getLvlIdx() {
        return level;
    }

    public void setLvlIdx(int value) {
        this.level = value;
    }
}
