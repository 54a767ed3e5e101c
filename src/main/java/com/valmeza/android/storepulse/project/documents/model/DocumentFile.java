/*
 * Represents one document entry, stored by Room in the documentmodel table keyed on the inherited
 * id and named for Gson. Entries nest under each other through parentDocId and hang from a
 * category through categoryId. DocumentUtils.collectAncestors follows parentDocId until it reaches
 * -1 and then switches to the category table. isFile and isLocked read the docType and statusCode
 * strings, and toString builds a JSON fragment naming the file by id and version. Equality and
 * hashing come from DocumentItem and depend on id alone.
 */
package com.valmeza.android.storepulse.project.documents.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.project.document.converter.ModelConverter;
import com.valmeza.android.storepulse.project.document.converter.StringListConverter;

import java.util.ArrayList;

@Entity(tableName = "documentmodel", primaryKeys = "id")
@TypeConverters({ModelConverter.class, StringListConverter.class})
public class DocumentFile extends DocumentItem {
    // -1 means the entry sits directly under its category, as collectAncestors reads it; any other
    // value is the id of a parent entry in the same table.
    @SerializedName("pDocId")
    private int parentDocId;
    @SerializedName("catId")
    private int categoryId;
    @SerializedName("lockedBy")
    private String lockedBy;
    @SerializedName("docType")
    private String docType;
    @SerializedName("status")
    private String status;
    @SerializedName("docAccessKey")
    private String accessKey;
    @SerializedName("ext")
    private String extension;
    // Kept as a String here, unlike the Double size in DocumentDetails.
    @SerializedName("size")
    private String size;
    // Read by toString to say which revision of the file is meant.
    @SerializedName("version")
    private int version;
    // isLocked reads this field, not status; the two come from different JSON keys.
    @SerializedName("statusCode")
    private String statusCode;
    @SerializedName("creationDate")
    private String creationDate;
    @SerializedName("iconPath")
    private String iconPath;
    @SerializedName("createdBy")
    private String createdBy;
    @SerializedName("tags")
    private ArrayList<String> tags = null;

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getParentDocId() {
        return parentDocId;
    }

    public void setParentDocId(int parentDocId) {
        this.parentDocId = parentDocId;
    }

    public String getLockedBy() {
        return lockedBy;
    }

    public void setLockedBy(String lockedBy) {
        this.lockedBy = lockedBy;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public PermissionFlags getViewPermission() {
        return viewPermission;
    }

    public void setViewPermission(PermissionFlags viewPermission) {
        this.viewPermission = viewPermission;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getHasChildFlag() {
        return hasChildFlag;
    }

    public void setHasChildFlag(String hasChildFlag) {
        this.hasChildFlag = hasChildFlag;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    // Case-insensitive, so "f" also counts; a null docType returns false.
    public boolean isFile() {
        return "F".equalsIgnoreCase(docType);
    }

    // Checks statusCode only, so a lock that shows up only in status does not count here.
    public boolean isLocked() {
        return "L".equalsIgnoreCase(statusCode);
    }

    // Only delegates; DocumentItem compares runtime class and id, so a DocumentFile never equals a
    // DocumentCategory with the same id.
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    // Produces JSON text. For example, id 42 and version 3 give {"FILE_KEY":42,"FILE_VERSION":3};
    // only numbers are included, so no escaping is needed.
    @Override
    public String toString() {
        return "{\"FILE_KEY\":" + id + ",\"FILE_VERSION\":" + version + "}";
    }

    // Column names the document tables use for the fields above.
    public int getPdocId() {
        return parentDocId;
    }

    public void setPdocId(int value) {
        this.parentDocId = value;
    }

    public String getDocAccessKey() {
        return accessKey;
    }

    public void setDocAccessKey(String value) {
        this.accessKey = value;
    }

    public String getExt() {
        return extension;
    }

    public void setExt(String value) {
        this.extension = value;
    }

    public int getCatId() {
        return categoryId;
    }

    public void setCatId(int value) {
        this.categoryId = value;
    }
}
