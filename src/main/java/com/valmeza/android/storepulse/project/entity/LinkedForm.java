package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;

/**
 * Extends BaseQuestion with the details of a linked form: the linked model name, trace id, cluster
 * child id and access key, this form's own access key, a display date, and two unlink booleans.
 * All fields are read through getters only, so their values come from Gson. Any of the string
 * fields is null when its key is missing from the JSON.
 */
public class LinkedForm extends BaseQuestion {

    @SerializedName("linkedModelName")
    private String linkedModelName;

    @SerializedName("unlinkEnable")
    private boolean unlinkEnable;

    @SerializedName("formAccessKey")
    private String formAccessKey;

    @SerializedName("displayDate")
    private String displayDate;

    @SerializedName("linkedFormTraceId")
    private String linkedFormTraceId;

    /**
     * Held as a String, while Cluster and Walk keep clusterChildId as an int.
     */
    @SerializedName("linkedClusterChildId")
    private String linkedClusterChildId;

    @SerializedName("unlinkFlag")
    private boolean unlinkFlag;

    @SerializedName("linkedAccessKey")
    private String linkedAccessKey;

    public boolean isUnlinkFlag() {
        return unlinkFlag;
    }

    public String getLinkedAccessKey() {
        return linkedAccessKey;
    }

    public String getLinkedModelName() {
        return linkedModelName;
    }

    public boolean isUnlinkEnable() {
        return unlinkEnable;
    }

    public String getFormAccessKey() {
        return formAccessKey;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public String getLinkedFormTraceId() {
        return linkedFormTraceId;
    }

    public String getLinkedClusterChildId() {
        return linkedClusterChildId;
    }
}
