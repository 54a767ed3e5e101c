/*
 * Wraps an API reply whose "response" object is parsed into an EventFeed, alongside the fields
 * ApiResponse maps.
 */
package com.valmeza.android.storepulse.model.pulse.event;

import com.valmeza.android.storepulse.model.ApiResponse;

/**
 * Object class to event feed response*.
 */

public class EventPanelResponse extends ApiResponse {
    @com.google.gson.annotations.SerializedName("response")
    private EventFeed feed;

    public EventFeed getFeed() {
        return feed;
    }

    public void setFeed(EventFeed feed) {
        this.feed = feed;
    }
}
