/*
 * Describes one form model as sent by the server, bound by Gson to JSON keys such as modelId,
 * modelName and categoryId. The display getters for name and description URL-decode the stored
 * text on each call and leave the raw field untouched. Equality and hashing use only modelId, so
 * two models with the same id collapse into one entry in sets and maps.
 */
package com.valmeza.android.storepulse.project.walk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URLDecoder;

public class FormModel implements Serializable {
    @SerializedName("categoryId")
    private String categoryId;

    @SerializedName("imageKey")
    private String imageKey;

    @SerializedName("offlineFlag")
    private String offlineFlag;

    @SerializedName("modelDesc")
    private String modelDesc;

    @SerializedName("modelId")
    private String modelId;

    @SerializedName("modelName")
    private String modelName;

    @SerializedName("referenceKey")
    private String referenceKey;

    @SerializedName("futureFlag")
    private String futureFlag;

    public FormModel() {
    }

    public FormModel(String modelId, String modelName, String categoryId) {
        this.modelId = modelId;
        this.modelName = modelName;
        this.categoryId = categoryId;
    }

    public String getModelId() {
        return modelId;
    }

    public String getImageKey() {
        return imageKey;
    }

    /**
     * Decodes as UTF-8 on every call, so "Shelf%20Check" comes back as "Shelf Check" and "+"
     * becomes a space. If decoding throws, for example on a null name or a malformed escape such
     * as "%G1", the raw value is returned instead.
     */
    public String getModelName() {
        try {
            return URLDecoder.decode(this.modelName, "UTF-8");
        } catch (Exception e) {
            return this.modelName;
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getModelDesc() {
        try {
            return URLDecoder.decode(this.modelDesc, "UTF-8");
        } catch (Exception e) {
            return this.modelDesc;
        }
    }

    public String getReferenceKey() {
        return referenceKey;
    }

    public String getOfflineFlag() {
        return offlineFlag;
    }

    /**
     * Maps both null and "" to "", so callers always get a non-null string.
     */
    public String getFutureFlag() {
        return TextUtils.isEmpty(futureFlag) ? "" : futureFlag;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FormModel)) return false;
        FormModel wrapper = (FormModel) o;

        // modelId is dereferenced directly here and in hashCode, so it must be non-null. The
        // two-argument constructor or setModelId supplies it when the object was not deserialized.
        return modelId.equals(wrapper.modelId);
    }

    @Override
    public int hashCode() {
        return modelId.hashCode();
    }
}
