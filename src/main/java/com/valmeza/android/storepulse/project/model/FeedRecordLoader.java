/*
 * Fetches the feed records for one feed key and trace id through a Retrofit callback and reports
 * them by calling onFeedLoaded. onFeedLoaded is empty in this class, so a caller receives results
 * only by overriding it. On success with at least one feed, the first feed is wrapped in a
 * ReadingState and marked ready before the list is delivered. A missing response, an empty feed
 * list and a network failure all deliver null instead.
 */
package com.valmeza.android.storepulse.project.model;

import android.content.Context;

import com.valmeza.android.components.dataservices.SmartSearchService;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.ReadingState;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedRecordLoader {

    private Context context;
    private String traceId;
    private String feedKey;

    /**
     * Receives either a non-empty list or null, never an empty list.
     */
    public void onFeedLoaded(ArrayList<PulseFeed> feeds) {
    }

    public FeedRecordLoader(Context context, String feedKey, String traceId) {
        this.context = context;
        this.feedKey = feedKey;
        this.traceId = traceId;
    }

    public void loadFeedRecord() {
        // The call returns at once, and the outcome arrives later in success or failure.
        ApiClient.createService(context, SmartSearchService.class, FeedResponse.class, StorePulseUtils.getServerUrl(context)).getFeedRecord(feedKey, traceId, String.valueOf(-1), StorePulseUtils.getUnitCategory(), StorePulseUtils.getAccessMode(), StorePulseUtils.getAnalyticsParams(), new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleFeedResponse((FeedResponse) o, response);
            }

            public void handleFeedResponse(FeedResponse feedResponse, Response response) {
                ArrayList<PulseFeed> feeds = null;
                // Each level is checked because the outer response, the inner response or the feed
                // list may be absent, and every one of those cases ends in onFeedLoaded(null).
                if (feedResponse == null || feedResponse.getResponse() == null || StorePulseUtils.isEmptyList(feedResponse.getResponse().getFeeds())) {
                    onFeedLoaded(null);
                } else {
                    // Copies the feeds into a new ArrayList, so the list handed on is separate
                    // from the response object.
                    feeds = new ArrayList<>(feedResponse.getResponse().getFeeds());
                    if (feeds.size() > 0) {
                        // Only the first feed is marked ready; the others are passed on as
                        // received.
                        new ReadingState(feeds.get(0)).setReady(true);
                    }
                    onFeedLoaded(feeds);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                onFeedLoaded(null);
            }
        });
    }

}
