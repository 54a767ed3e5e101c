/*
 * API reply whose "response" object becomes a FeedStatusContainer that holds the feed status list.
 */
package com.valmeza.android.storepulse.model.pulse.status;

import com.valmeza.android.storepulse.model.ApiResponse;

/**
 * Response holding the feed status items.
 */

public class FeedStatusResponse extends ApiResponse {

    @com.google.gson.annotations.SerializedName("response")
    private FeedStatusContainer data;

    public FeedStatusContainer getData() {
        return data;
    }

}
