/*
 * Holds a category-list reply whose response and status strings Gson fills from JSON, while the
 * categories themselves come from the local document store on each read.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryListResponse implements Serializable {
    @SerializedName("response")
    String response;
    @SerializedName("status")
    String status;
    ArrayList<DocumentCategory> categories;

    public void setResponse(String response) {
        this.response = response;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<DocumentCategory> getCategories() {
        // Queries level-0 categories on every call and replaces the field only when rows come
        // back, so an empty store returns whatever was last set, or null.
        List<DocumentCategory> cachedCategories = DataFactory.getInstance().getDocumentDao().findCategoriesByLevel(0);
        if (!StorePulseUtils.isEmptyList(cachedCategories)) {
            categories = new ArrayList<>(cachedCategories);
        }
        return categories;
    }
}
