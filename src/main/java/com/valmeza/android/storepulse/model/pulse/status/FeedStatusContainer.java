/*
 * Holds the list under the upper-case "FEED_STATUS" key; getFeedStatus and getStatuses return the
 * same list.
 */
package com.valmeza.android.storepulse.model.pulse.status;

import java.util.List;

/**
 * Container for FeedStatus items received from the server.
 */

public class FeedStatusContainer {

    @com.google.gson.annotations.SerializedName("FEED_STATUS")
    private List<FeedStatus> feedStatus;

    public List<FeedStatus> getFeedStatus() {
        return feedStatus;
    }

    public List<FeedStatus> getStatuses() {
        return feedStatus;
    }
}
