/*
 * API response subtype that carries the form content under the JSON key "formQuestionData", plus a
 * "raw" string. Both can be read and replaced through accessors.
 */
package com.valmeza.android.storepulse.project.form.data;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class FormEnvelope extends ApiResponse {
    /**
     * Package-private, so classes in this package can reach it directly as well as through the
     * accessors.
     */
    @SerializedName("formQuestionData")
    FormContent formContent;
    @SerializedName("raw")
    String  raw;

    public FormEnvelope() {
    }

    public FormContent getFormContent() {
        return formContent;
    }

    public void setFormContent(FormContent formContent) {
        this.formContent = formContent;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
