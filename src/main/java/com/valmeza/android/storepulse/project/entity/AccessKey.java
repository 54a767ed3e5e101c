package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A form that a valid access key points at, offered for linking. Two keys are equal when their
 * form access keys are.
 */
public class AccessKey implements Serializable {

    @SerializedName("formAccessKey")
    private String formAccessKey;

    @SerializedName("clusterChildId")
    private String clusterChildId;

    @SerializedName("formTraceId")
    private String formTraceId;

    @SerializedName("modelName")
    private String modelName;

    @SerializedName("modelDesc")
    private String modelDesc;

    /**
     * The form's access key, sent as the linked access key.
     */
    public String getFormAccessKey() {
        return formAccessKey;
    }

    public String getClusterChildId() {
        return clusterChildId;
    }

    public String getTraceId() {
        return formTraceId;
    }

    /**
     * The linked form's name.
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * The linked form's description.
     */
    public String getModelDesc() {
        return modelDesc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccessKey)) return false;
        AccessKey that = (AccessKey) o;
        return formAccessKey != null ? formAccessKey.equals(that.formAccessKey) : that.formAccessKey == null;
    }

    @Override
    public int hashCode() {
        return formAccessKey != null ? formAccessKey.hashCode() : 0;
    }
}
