/*
 * Applies row-level actions from feed buttons to stored feeds on a background executor.
 * onRowAction sends removeRow to a local status change and updateRow to a server fetch of that
 * feed. Both paths end by passing a feed list to FeedsRefreshJob.processFeedItems. The class keeps
 * no state beyond a lazily created singleton. Failures are printed and dropped, so the caller gets
 * no result either way.
 */
package com.valmeza.android.storepulse.project.pulse.feed;

import android.content.Context;
import android.text.TextUtils;

import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.job.FeedsRefreshJob;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedRowUpdater  {

    private static FeedRowUpdater instance;

    /**
     * Lazy creation without any locking.
     */
    public static FeedRowUpdater getInstance() {
        if(instance==null) {
            instance = new FeedRowUpdater();
        }
        return instance;
    }

    private FeedRowUpdater() {

    }

    public void onRowAction(Context context, PulseFeed pulseFeed, String redirectTo) {
        // A null feed, an empty target or any target other than the two cases does nothing.
        if (pulseFeed!=null && !TextUtils.isEmpty(redirectTo)) {
            switch (redirectTo) {
                case "removeRow":
                    markRowRemoved(pulseFeed); break;
                case "updateRow":
                    refreshFeedRow(context, pulseFeed); break;
            }
        }
    }

    private void markRowRemoved(PulseFeed pulseFeed) {
        // Runs off the calling thread, so onRowAction returns before the feed is processed.
        new ParamsTask<PulseFeed, Void, Void>() {
            @Override
            protected Void doInBackgroundWithParams(PulseFeed... params) {
                try {
                    ArrayList<PulseFeed> list = new ArrayList<>();
                    // Status F is set on the result of clone() rather than on the passed feed. The
                    // single-item list then goes through the same processing path that server
                    // updates use.
                    PulseFeed feed = (PulseFeed) params[0].clone();
                    feed.setStatus("F");
                    list.add(feed);
                    FeedsRefreshJob.processFeedItems(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(ParamsTask.executor, pulseFeed);

    }

    private void refreshFeedRow(final Context context, PulseFeed pulseFeed) {
        new ParamsTask<Object, Void, Void>() {
            @Override
            protected Void doInBackgroundWithParams(Object[] params) {
                // The context travels as params[0] and the feed as params[1], matching the order
                // given to executeOnExecutor.
                return updateFeedRow(params);
            }

            protected Void updateFeedRow(Object... params) {
                try {
                    // Shadows the outer context with the same object, received here as a task
                    // parameter.
                    Context context = (Context) params[0];
                    PulseFeed feed = (PulseFeed) params[1];
                    String serverUrl = StorePulseUtils.getServerUrl(context);

                    RSPFeedService mService = ApiClient.createService(context, RSPFeedService.class,
                            FeedResponse.class, serverUrl);

                    HashMap<String, String> args = new HashMap<>();

                    args.put("domainId", StorePulseUtils.getDomainId(context));
                    args.put("userId", StorePulseUtils.getUserId());
                    args.put("profileId", StorePulseUtils.getProfileId());
                    args.put("deptId", StorePulseUtils.getDeptId());
                    args.put("unitId", StorePulseUtils.getUnitId());
                    args.put("authToken", StorePulseUtils.getAuthToken(context));
                    args.put("feedKey", feed.getFeedKey());
                    args.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
                    args.put("langCode", StorePulseUtils.getLangCode());
                    args.put("feedStatus", feed.getStatus());
                    args.put("feedProfileId", feed.getProfileId());
                    args.put("feedDeptId", feed.getDeptId());
                    args.put("feedUserId", feed.getUserId());

                    // A blocking network call, made on the task's background thread.
                    FeedResponse feedResponse = mService.getUpdatedFeed(args);

                    // A null response, a null body or an empty feed list leaves stored data
                    // untouched.
                    if (feedResponse !=null && feedResponse.getResponse()!=null &&
                            !StorePulseUtils.isEmptyList(feedResponse.getResponse().getFeeds())) {
                        FeedsRefreshJob.processFeedItems(feedResponse.getResponse().getFeeds());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.executeOnExecutor(ParamsTask.executor, context, pulseFeed);
    }

}
