/*
 * API reply whose "response" object becomes the FormFieldList that holds the form's fields.
 */
package com.valmeza.android.storepulse.model.pulse.panel;

import com.valmeza.android.storepulse.model.ApiResponse;

/**
 * Object class to form response*.
 */
public class FormResponse extends ApiResponse {

    @com.google.gson.annotations.SerializedName("response")
    private FormFieldList form;

    public FormFieldList getForm() {
        return form;
    }
}
