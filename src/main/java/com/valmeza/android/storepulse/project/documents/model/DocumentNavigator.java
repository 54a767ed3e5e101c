/*
 * Records one navigation step, stored by Room in the documentnavigator table and readable from
 * JSON. It is built from a category or a document entry and can be turned back into a bare one.
 * Both converting constructors set the primary key navId to 1, so navigators built this way all
 * carry the same key. isDocument tells which of toCategory or toModel fits, and each copies back
 * only what the matching constructor kept.
 */
package com.valmeza.android.storepulse.project.documents.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "documentnavigator")
public class DocumentNavigator {
    @PrimaryKey
    @SerializedName("navId")
    private int navId;
    @SerializedName("id")
    private long id;
    @SerializedName("isDocument")
    private boolean isDocument;
    @SerializedName("description")
    private String description;
    @SerializedName("name")
    private String name;
    @SerializedName("pDocId")
    private int parentDocId;
    /**
     * Stays -1 unless built from a document entry; a navigator built from a category keeps -1.
     */
    @SerializedName("catId")
    private int categoryId = -1;

    /**
     * Stays -1 unless built from a category; a navigator for a document entry keeps -1.
     */
    @SerializedName("treeId")
    private int treeId = -1;
    @SerializedName("lvlIdx")
    private int level;

    public DocumentNavigator() {
        super();
    }

    /**
     * Copies the category's identity, level and tree id; parentDocId stays 0 and categoryId stays
     * -1.
     */
    public DocumentNavigator(DocumentCategory cat) {
        this.navId = 1;
        this.name = cat.name;
        this.description = cat.description;
        this.id = cat.id;
        this.isDocument = false;
        this.level = cat.getLevel();
        this.treeId = cat.getTreeId();
    }

    /**
     * Copies the entry's identity, parent entry and category; level stays 0 and treeId stays -1.
     */
    public DocumentNavigator(DocumentFile file) {
        this.navId = 1;
        this.name = file.name;
        this.description = file.description;
        this.id = file.id;
        this.isDocument = true;
        this.parentDocId = file.getParentDocId();
        this.categoryId = file.getCategoryId();
    }

    public int getNavId() {
        return navId;
    }

    public void setNavId(int navId) {
        this.navId = navId;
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

    public boolean isDocument() {
        return isDocument;
    }

    public int getParentDocId() {
        return parentDocId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDocument(boolean document) {
        isDocument = document;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTreeId() {
        return treeId;
    }

    public void setTreeId(int treeId) {
        this.treeId = treeId;
    }

    public void setParentDocId(int parentDocId) {
        this.parentDocId = parentDocId;
    }

    /**
     * Rebuilds only id, name, description and level. Tree id, parent id and childrenIds are left
     * at their defaults, so the result is not a full copy of the stored category.
     */
    public DocumentCategory toCategory() {
        DocumentCategory cat = new DocumentCategory();
        cat.setId(this.id);
        cat.setName(this.name);
        cat.setDescription(this.description);
        cat.setLevel(this.level);
        return cat;
    }

    /**
     * Rebuilds id, name, description, parent entry and category. Other fields such as docType stay
     * unset, so isFile returns false on the result.
     */
    public DocumentFile toModel() {
        DocumentFile docModel = new DocumentFile();
        docModel.setId(this.id);
        docModel.setName(this.name);
        docModel.setDescription(this.description);
        docModel.setParentDocId(this.parentDocId);
        docModel.setCategoryId(this.categoryId);
        return docModel;
    }

    /**
     * Compares only id, not isDocument, so a category and a document entry that share an id count
     * as equal navigators.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocumentNavigator that = (DocumentNavigator) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    // Column names the document tables use for the fields above.
    public int getPdocId() {
        return parentDocId;
    }

    public void setPdocId(int value) {
        this.parentDocId = value;
    }

    public int getCatId() {
        return categoryId;
    }

    public void setCatId(int value) {
        this.categoryId = value;
    }

    public int getLvlIdx() {
        return level;
    }

    public void setLvlIdx(int value) {
        this.level = value;
    }
}
