/*
 * Gson model of one answer option: key, label, point value, default value and id, held as public
 * strings. The matrix question turns each option into one grid column. There it uses the label as
 * the cell key, parses the points into a float, and reads the default value to preset the cell.
 */
package com.valmeza.android.storepulse.project.form.option;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Option implements Serializable {

    @SerializedName("key")
    public String key;
    @SerializedName("label")
    public String label;
    /**
     * Points are kept as text and start as "0", so a missing JSON value still parses to zero where
     * points are summed.
     */
    @SerializedName("points")
    public String points = "0";
    /**
     * Mapped from JSON "default", which cannot be a Java field name because it is a keyword. The
     * matrix builder treats "true" as preselected for M and O types, and uses the text verbatim
     * for G and T types.
     */
    @SerializedName("default")
    public String defaultValue;
    @SerializedName("id")
    public String id;

    public Option() {
    }


    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getPoints() {
        return points;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getId() {
        return id;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }



}
