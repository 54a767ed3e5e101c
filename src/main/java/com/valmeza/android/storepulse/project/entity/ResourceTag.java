package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Pairs a tag id and tag name with a resource key, built by its constructor or by Gson; it is
 * Serializable, and only the tag name can be read back.
 */
public class ResourceTag implements Serializable {
    @SerializedName("resourceKey")
    private String resourceKey;

    @SerializedName("tagName")
    private String tagName;

    @SerializedName("tagId")
    private String tagId;

    public ResourceTag(String resourceKey, String tagName, String tagId) {
        this.resourceKey = resourceKey;
        this.tagName = tagName;
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

}
