/*
 * One form field, read by Gson from a "formArray" item, that also holds the user's work on it.
 * Definition values such as type, size, range, mask, options and decimal stay raw strings for
 * callers to interpret. The answer, attachment path, attachment flag and error message are set
 * from code after parsing, and the sequence can be rewritten. One instance therefore holds both
 * the server's description and the current input.
 */
package com.valmeza.android.storepulse.model.pulse.panel;

import java.io.Serializable;

/**
 * Form Field holds information about a single form field.
 */
public class FormField implements Serializable {

    @com.google.gson.annotations.SerializedName("fldMandatory")
    private String mandatory = "";

    @com.google.gson.annotations.SerializedName("fldSeq")
    private String sequence;

    @com.google.gson.annotations.SerializedName("fldId")
    private String fieldId;

    @com.google.gson.annotations.SerializedName("fldType")
    private String fieldType;

    @com.google.gson.annotations.SerializedName("fldName")
    private String fieldName;

    @com.google.gson.annotations.SerializedName("fldSize")
    private String fieldSize;

    @com.google.gson.annotations.SerializedName("fldRange")
    private String fieldRange;

    @com.google.gson.annotations.SerializedName("fldDefValue")
    private String defaultValue;

    @com.google.gson.annotations.SerializedName("fldMask")
    private String mask;

    @com.google.gson.annotations.SerializedName("fldOptions")
    private String options;

    @com.google.gson.annotations.SerializedName("fldImage")
    private String image = "";

    @com.google.gson.annotations.SerializedName("fldExternal")
    private String external;

    @com.google.gson.annotations.SerializedName("fldImgMandatory")
    private String imgMandatory = "";

    @com.google.gson.annotations.SerializedName("charSizeRange")
    private String charSizeRange;

    @com.google.gson.annotations.SerializedName("fldDecimal")
    private String decimal;

    /**
     * Stays false unless the JSON supplies it or setAttachmentAdded is called. Nothing here ties
     * it to attachFilePath being set.
     */
    @com.google.gson.annotations.SerializedName("attachmentAdded")
    private boolean attachmentAdded;
    /**
     * Null until setErrorMessage runs or the JSON provides it; this class never fills it from any
     * check of its own.
     */
    @com.google.gson.annotations.SerializedName("errorMessage")
    private String errorMessage;

    @com.google.gson.annotations.SerializedName("attachFilePath")
    private String attachFilePath;

    /**
     * Holds the entered value, kept apart from defaultValue, which keeps the server's starting
     * value untouched.
     */
    @com.google.gson.annotations.SerializedName("answerValue")
    private String answerValue;

    public String getCharSizeRange() {
        return charSizeRange;
    }


    public void setErrorMessage(String msg) {
        errorMessage = msg;
    }

    public String getErrorMessage() {
        return errorMessage;
    }


    public String getDecimal() {
        return decimal;
    }

    public String getSequence() {
        return sequence;
    }

    /**
     * Sequence is the only definition value with a setter, so code can renumber fields after
     * parsing. Because it stays a string, the resulting order depends on how callers compare it.
     */
    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getMandatory() {
        return mandatory;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldSize() {
        return fieldSize;
    }

    public String getFieldRange() {
        return fieldRange;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getMask() {
        return mask;
    }

    public String getOptions() {
        return options;
    }

    public String getImage() {
        return image;
    }

    public String getExternal() {
        return external;
    }

    public String getImgMandatory() {
        return imgMandatory;
    }

    public String getAttachFilePath() {
        return attachFilePath;
    }

    public void setAttachFilePath(String attachFilePath) {
        this.attachFilePath = attachFilePath;
    }

    public String getAnswerValue() {
        return answerValue;
    }

    public void setAnswerValue(String answerValue) {
        this.answerValue = answerValue;
    }

    public boolean isAttachmentAdded() {
        return attachmentAdded;
    }

    public void setAttachmentAdded(boolean attachmentAdded) {
        this.attachmentAdded = attachmentAdded;
    }



}
