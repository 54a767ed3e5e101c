/*
 * Declares two callbacks, each handed a list of PulseFeed items: one for a load, one for a
 * refresh.
 */
package com.valmeza.android.storepulse.project.feed.calendar;

import com.valmeza.android.storepulse.model2.PulseFeed;

import java.util.List;

public interface FeedListCallback {
    void onFeedsLoaded(List<PulseFeed> loadedFeeds);

    void onFeedsRefreshed(List<PulseFeed> loadedFeeds);
}
