/*
 * Gson model of a form category, holding a name and an id that are read from JSON as public fields
 * and also exposed through getters.
 */
package com.valmeza.android.storepulse.project.form.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {

    @SerializedName("categoryName")
    public String categoryName;
    @SerializedName("categoryId")
    public String categoryId;

    public Category() {
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public String getCategoryId() {
        return this.categoryId;
    }
}
