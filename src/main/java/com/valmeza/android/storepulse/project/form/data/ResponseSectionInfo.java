package com.valmeza.android.storepulse.project.form.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A question group of a form response (questionGroup / navigateGroup). Questions belong to the
 * group whose secId equals their groupId.
 */
public class ResponseSectionInfo implements Serializable {
    @SerializedName("secId")
    private String secId;
    @SerializedName("label")
    private String label;
    @SerializedName("code")
    private String code;

    public String getSecId() {
        return secId;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public String getKey() {
        return secId;
    }

    public String getTitle() {
        return label;
    }

    public String getSectionId() {
        return secId;
    }

    public String getSectionLabel() {
        return label;
    }

    public String getSectionCode() {
        return code;
    }
}
