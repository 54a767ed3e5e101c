/*
 * Holds the full metadata of one document as Gson reads it from JSON: lock owner, status, access
 * key, type, size, author, text fields, language, category and parent ids, tags and a free-form
 * attribute map. Apart from tags it is read-only, and isLocked derives the lock state from the
 * status string.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DocumentDetails implements Serializable {
    @SerializedName("lockedBy")
    private String lockedBy;
    @SerializedName("status")
    private String status;
    @SerializedName("docAccessKey")
    private String accessKey;
    @SerializedName("type")
    private String type;
    /**
     * Boxed Double, so a missing size stays null, and unboxing it without a check throws.
     */
    @SerializedName("size")
    private Double size;
    @SerializedName("createdBy")
    private String createdBy;
    @SerializedName("desc")
    private String description;
    @SerializedName("name")
    private String name;
    @SerializedName("docLangCode")
    private String langCode;
    /**
     * Primitive ints, so missing category, document or parent ids read as 0 rather than null.
     */
    @SerializedName("catId")
    private int categoryId;
    @SerializedName("docId")
    private int docId;
    @SerializedName("parentDocId")
    private int parentDocId;
    /**
     * Null until Gson or setTags fills it, so callers must handle a missing tag list.
     */
    @SerializedName("tags")
    private ArrayList<String> tags = null;
    @SerializedName("attributes")
    private HashMap<String, String> attributes;

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getDescription() {
        return description;
    }

    public String getLockedBy() {
        return lockedBy;
    }

    public String getStatus() {
        return status;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getType() {
        return type;
    }

    public Double getSize() {
        return size;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getName() {
        return name;
    }

    public String getLangCode() {
        return langCode;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getDocId() {
        return docId;
    }

    public int getParentDocId() {
        return parentDocId;
    }

    /**
     * Case-insensitive match against "L", so "l" also counts as locked; a null status gives false
     * without throwing.
     */
    public boolean isLocked() {
        return "L".equalsIgnoreCase(getStatus());
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }


}
