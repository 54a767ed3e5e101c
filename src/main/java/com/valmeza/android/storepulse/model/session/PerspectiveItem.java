/*
 * Models a perspective option with a category and criteria. Because equality uses only the
 * category, the one-argument constructor builds an item that matches any parsed item with the same
 * category.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;

/**
 *  Perspective option received from the server. Two items are equal when their categories match.
 */

public class PerspectiveItem {

    public PerspectiveItem(){
    }

    public PerspectiveItem(String category){
        this.category = category;
    }

    @SerializedName("category")
    private String category;

    @SerializedName("criteria")
    private String criteria;

    public String getCriteria() {
        return criteria;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain PerspectiveItem.
        if (o == null || getClass() != o.getClass()) return false;

        PerspectiveItem that = (PerspectiveItem) o;
        // Two null categories count as equal, and hashCode returns 0 for null to stay consistent
        // with that.
        return category != null ? category.equals(that.category) : that.category == null;
    }

    @Override
    public int hashCode() {
        return category != null ? category.hashCode() : 0;
    }
}
