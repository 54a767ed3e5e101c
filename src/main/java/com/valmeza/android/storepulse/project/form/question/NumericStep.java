/*
 * Describes one answer column of a scale question as Gson reads it from the subQuestion array.
 * Every numeric setting is kept as text, and ScaleQuestion matches an answer to a step by
 * comparing the answer value with id.
 */
package com.valmeza.android.storepulse.project.form.question;

import com.google.gson.annotations.SerializedName;

public class NumericStep {

    @SerializedName(value = "id")
    private String id;
    /**
     * Gson fills this from either "label" or "key".
     */
    @SerializedName(value = "label", alternate = "key")
    private String label;
    @SerializedName(value = "type")
    private String type;
    @SerializedName(value = "maxNum")
    private String maxNum;
    @SerializedName(value = "minNum")
    private String minNum;
    @SerializedName(value = "stepStart")
    private String stepStart;
    @SerializedName(value = "stepEnd")
    private String stepEnd;
    @SerializedName(value = "stepSize")
    private String stepSize;
    /**
     * Stays "0" when the JSON has no points key; ScaleQuestion turns it into a number with
     * parseFloatOrDefault.
     */
    @SerializedName(value = "points")
    private String points = "0";

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMaxNum() {
        return maxNum;
    }

    public String getMinNum() {
        return minNum;
    }

    public String getStepStart() {
        return stepStart;
    }

    public String getStepEnd() {
        return stepEnd;
    }

    public String getStepSize() {
        return stepSize;
    }

    public String getPoints() {
        return points;
    }
}
