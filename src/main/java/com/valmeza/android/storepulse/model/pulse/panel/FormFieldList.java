/*
 * Holds the "formArray" list of form fields; getFormFields and getFields return the same list
 * object, not a copy.
 */
package com.valmeza.android.storepulse.model.pulse.panel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Object class to form field list*.
 */
public class FormFieldList implements Serializable {

    @com.google.gson.annotations.SerializedName("formArray")
    private ArrayList<FormField> formFields;

    public ArrayList<FormField> getFormFields() {
        return formFields;
    }

    public ArrayList<FormField> getFields() {
        return formFields;
    }
}
