/*
 * API reply for a search. The "response" object becomes a SearchPayload, while "searchReference"
 * is read from the top level beside it, not from inside the payload. Setters can replace either
 * one after parsing.
 */
package com.valmeza.android.storepulse.model.pulse.search;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

/**
 * Object class to search response*.
 */
public class SearchResponse extends ApiResponse {

    @SerializedName("response")
    private SearchPayload payload;
    @SerializedName("searchReference")
    private String searchReference;

    public SearchPayload getPayload() {
        return payload;
    }

    public void setPayload(SearchPayload payload) {
        this.payload = payload;
    }

    public String getSearchReference() {
        return searchReference;
    }

    public void setSearchReference(String searchReference) {
        this.searchReference = searchReference;
    }
}
