/*
 * Supplies what categories and document entries share: id, name, description, the hasChild flag,
 * view permissions and in-memory tree state. Room stores the plain fields in each subclass's
 * table, while isExpanded and children live only in memory. Equality and hash use the runtime
 * class and id.
 */
package com.valmeza.android.storepulse.project.documents.model;

import android.arch.persistence.room.Ignore;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class DocumentItem implements Serializable {
    @SerializedName("id")
    protected long id;
    @SerializedName("description")
    protected String description;
    @SerializedName("name")
    protected String name;
    @SerializedName("hasChild")
    protected String hasChildFlag;
    /**
     * Gson may read it from JSON, but Room never stores it, so a row loaded from the table starts
     * as false.
     */
    @Ignore
    @SerializedName("isExpanded")
    protected boolean isExpanded;
    /**
     * Transient keeps it out of both Gson and Java serialization; after either round trip it is
     * null until setChildren is called.
     */
    @Ignore
    protected transient ArrayList<DocumentItem> children;
    @SerializedName("viewPermission")
    protected PermissionFlags viewPermission;

    public ArrayList<DocumentItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<DocumentItem> children) {
        this.children = children;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * True only for "Y" in any case; null or any other value means no children.
     */
    public boolean isHasChild() {
        return "Y".equalsIgnoreCase(hasChildFlag);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocumentItem that = (DocumentItem) o;

        return id == that.id;
    }

    /**
     * Folds the 64-bit id into an int the same way Long.hashCode does, which matches equals since
     * that also uses only id.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * The raw "hasChild" flag, as stored in the tables.
     */
    public String getHasChild() {
        return hasChildFlag;
    }

    public void setHasChild(String value) {
        this.hasChildFlag = value;
    }
}
