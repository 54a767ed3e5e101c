/*
 * Holds the search results read from the "searchDataList" key as SearchDataEntity items.
 * getResults and getSearchDataList return the same list, and setSearchDataList replaces the whole
 * list.
 */
package com.valmeza.android.storepulse.model.pulse.search;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;

import java.util.List;

/**
 * Object class to search payload*.
 */

public class SearchPayload {

    @SerializedName("searchDataList")
    private List<SearchDataEntity> searchDataList;

    public List<SearchDataEntity> getSearchDataList() {
        return searchDataList;
    }

    public void setSearchDataList(List<SearchDataEntity> searchDataList) {
        this.searchDataList = searchDataList;
    }

    public List<SearchDataEntity> getResults() {
        return searchDataList;
    }
}
