/*
 * A Category is a Gson-mapped, Serializable node of a category tree: a key, a description and an
 * optional list of child categories read from the JSON name "category". Equality, hashing and the
 * string form all come from the key alone, so two nodes with different descriptions or children
 * still count as the same category.
 */
package com.valmeza.android.storepulse.project.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

    @SerializedName(value = "key")
    private String key;

    @SerializedName(value = "desc")
    private String description;

    @SerializedName(value = "category")
    private ArrayList<Category> categories;

    public Category() {
    }

    public Category(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        Category category = (Category) o;
        // The key must be non-null here, since both equals and hashCode dereference it.
        return key.equals(category.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
