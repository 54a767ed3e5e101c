/*
 * Keeps the paging state of the incoming-feed list and loads that list either from the
 * feed-source-0 cache or from the range-feeds service. Progress and results are announced on the
 * default EventBus. A foreground load posts FeedFetchEvent before and after, plus an ItemsResult
 * holding the feeds or an empty list. A background load posts neither; it queues FeedsRefreshJob
 * when a response arrives and posts a logout bundle when none does. The four paging counters live
 * in the single lazily created instance, advance only on foreground loads, and are cleared by
 * resetPaging.
 */
package com.valmeza.android.storepulse.store;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.BundleOwner;
import com.valmeza.android.storepulse.events.FeedFetchEvent;
import com.valmeza.android.storepulse.events.ItemsResult;
import com.valmeza.android.storepulse.job.FeedsRefreshJob;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IncomingFeedsStore {
    /**
     * The server's lastFetchTime from the last foreground response. It is sent when paging by
     * start date or while a sort is active.
     */
    private long cutOffTime = 0;
    /**
     * Transaction time of the last feed delivered. It is sent as the cut-off when paging a list
     * without an active sort.
     */
    private long lastCutOffTime = 0;
    /**
     * Running sum of the skipRecords values the server reported.
     */
    private int skipCount = 0;
    /**
     * Number of feeds delivered so far. It is sent as skipRecords for a filtered, unsorted list.
     */
    private int fetchedCount = 0;
    private static IncomingFeedsStore instance;

    private IncomingFeedsStore() {
    }

    public static IncomingFeedsStore getInstance() {
        // Created on first use; every caller shares the same paging counters.
        if (instance == null) {
            instance = new IncomingFeedsStore();
        }
        return instance;
    }

    /**
     * params[0] is the reset flag and must be present. params[1] is optional and marks a
     * background load. A null element throws on unboxing. Returns the feeds this load found (null
     * when none came).
     */
    public List<PulseFeed> load(Boolean... params) {
        boolean reset = params[0];
        boolean bg = false;
        if (params.length > 1) {
            bg = params[1];
        }

        // Subscribers see the starting FeedFetchEvent only for foreground loads, and only when one
        // is registered for that event type.
        if (!bg) {
            if (!bg && EventBus.getDefault().hasSubscriberForEvent(FeedFetchEvent.class)) {
                EventBus.getDefault().post(new FeedFetchEvent(reset, false));
            }
        }
        List<PulseFeed> feeds = null;
        FeedResponse feedResponse = null;
        boolean dataFromCacheFound = false;

        // Only a foreground load without reset reads the cache. A non-empty cache result skips the
        // request, the paging reset and the final save.
        if (reset || bg) {
            // dont do anything just fetch. (reset | bg)
        } else {
            // fetch from cache.
            feeds = DataFactory.getInstance()
                    .getPulseDao()
                    .getFeeds(0);
            // if feeds found from cache, dont fetch from server
            if (StorePulseUtils.isEmptyList(feeds)) {
                dataFromCacheFound = false;
            } else {
                dataFromCacheFound = true;
            }
        }
        if (!dataFromCacheFound) {
            // A first-page foreground load that misses the cache clears paging, so both the
            // request and the counters start from zero.
            if (!reset && !bg) {
                resetPaging();
            }

            ValmezaApplication app = ValmezaApplication.getInstance();
            FeedFilter filter = FeedFilter.getInstance("incoming");
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("domainId", StorePulseUtils.getDomainId(app));
            params2.put("userId", StorePulseUtils.getUserId());
            params2.put("profileId", StorePulseUtils.getProfileId());
            params2.put("deptId", StorePulseUtils.getDeptId());
            params2.put("storeId", StorePulseUtils.getUnitId());
            params2.put("authToken", StorePulseUtils.getAuthToken(app));
            params2.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
            params2.put("langCode", StorePulseUtils.getLangCode());
            params2.put("viewType", StorePulseUtils.getAccessMode());
            params2.put("selectedDates", filter.getDateList());
            params2.put("weekDates", filter.getWeekRangeString());
            params2.putAll(filter.toQueryMap());

            // Example: a filtered, unsorted list without start-date paging that has delivered 20
            // and then 12 feeds sends skipRecords "32" and the 32nd feed's transaction time as
            // cutOffTime. With neither a sort nor a filterId, only cutOffTime is sent.
            if (reset) {
                if (SetupParser.getInstance().isFetchByStartDate()) { // page by skip count and the server cut-off time
                    params2.put("skipRecords", String.valueOf(skipCount));
                    params2.put("cutOffTime", String.valueOf(cutOffTime));
                } else { // sorted: skip count and server cut-off time; filtered: fetched count and the last item's time
                    if (filter.sortActive) {
                        params2.put("skipRecords", String.valueOf(skipCount));
                    } else {
                        if (!StorePulseUtils.isEmptyString(filter.filterId)) {
                            params2.put("skipRecords", String.valueOf(fetchedCount));
                        }
                    }
                    params2.put("cutOffTime", String.valueOf(filter.sortActive ? cutOffTime : lastCutOffTime));
                }
            } else { // add skipRecords if fetch by date; a background load asks the first page
                // For a foreground load, skipCount was just zeroed by resetPaging, so both cases
                // send skipRecords 0 here. Without start-date paging, only a zero cut-off goes
                // out.
                if (SetupParser.getInstance().isFetchByStartDate()) {
                    params2.put("skipRecords", bg ? "0" : String.valueOf(skipCount));
                } else {
                    params2.put("cutOffTime", "0");
                }
            }

            // Snapshot of the filter as sent. Comparing it after the blocking call shows whether
            // the filter changed while the request was in flight.
            final String asked = filter.toQueryMap() + filter.getDateList();
            RSPFeedService rspService = ApiClient.createService(app, RSPFeedService.class, FeedResponse.class,
                    StorePulseUtils.getServerUrl(app));
            try {
                feedResponse = rspService.retrieveRangeFeeds(params2);
            } catch (Exception e) {
                AppLogger.logError("IncomingFeedsStore", e);
            }
            if (bg && feedResponse != null && !asked.equals(filter.toQueryMap() + filter.getDateList())) {
                // Fetched under another filter than the list's current one: neither stored nor
                // shown; the next refresh asks under the current filter.
                ValmezaApplication.getInstance().getJobManager().addJob(new FeedsRefreshJob());
                return null;
            }
            // Success needs both the response and its inner page; anything less takes the failure
            // branch.
            if (feedResponse != null && feedResponse.getResponse() != null) {
                // Skip counts accumulate: responses reporting 20 and then 15 leave skipCount at
                // 35. A background load (the first page again) leaves the list's paging position.
                if (!bg) {
                    skipCount = skipCount + feedResponse.getResponse().getSkipRecords();
                    cutOffTime = feedResponse.getResponse().getLastFetchTime();
                    // Also persists the new cutOffTime to AppPreferences as a string.
                    AppPreferences.getInstance().putString("115", String.valueOf(cutOffTime));
                }
                feeds = feedResponse.getResponse().getFeedDetails();
                // The refreshed first page is still saved below, even though no ItemsResult is
                // posted for it.
                if (bg) {
                    ValmezaApplication.getInstance().getJobManager().addJob(new FeedsRefreshJob());
                }
            } else {
                // For a background load, a missing response or page posts the logout bundle,
                // including when the request threw. A foreground load in the same case ends with
                // an empty ItemsResult.
                if (bg) {
                    postLogout();
                }
            }
        }
        if (!StorePulseUtils.isEmptyList(feeds)) {
            if (!bg) {
                // These counters advance for cached results as well as fetched ones, not for
                // background loads.
                fetchedCount = fetchedCount + feeds.size();
                // Takes the last element, so lastCutOffTime follows the order in which the cache
                // or server returned the feeds.
                lastCutOffTime = feeds.get(feeds.size() - 1).getTxnDtm();
                if (EventBus.getDefault().hasSubscriberForEvent(ItemsResult.class)) {
                    EventBus.getDefault().post(new ItemsResult(reset, feeds));
                }
            }
            // Cached feeds are not written back; only fetched ones are saved.
            if (!dataFromCacheFound) {
                DataFactory.getInstance().getPulseDao().saveFeeds(feeds);
            }
        } else {
            if (!bg) {
                if (EventBus.getDefault().hasSubscriberForEvent(ItemsResult.class)) {
                    // The ItemsResult carries a new empty list, never null, when nothing was found
                    // or the request failed.
                    EventBus.getDefault().post(new ItemsResult(reset, new ArrayList<>(0)));
                }
            }
        }
        if (!bg) {
            if (EventBus.getDefault().hasSubscriberForEvent(FeedFetchEvent.class)) {
                EventBus.getDefault().post(new FeedFetchEvent(reset, true));
            }
        }
        // May be null or empty. It is also null after a background result was dropped because the
        // filter changed.
        return feeds;
    }

    /**
     * Posts a BundleOwner whose bundle has two boolean flags set to true. Any exception while
     * building or posting it is only logged.
     */
    private void postLogout() {
        try {
            BundleOwner owner = new BundleOwner();
            owner.getBundle().putBoolean("isLogout", true);
            owner.getBundle().putBoolean("501", true);
            EventBus.getDefault().post(owner);
        } catch (Exception e) {
            AppLogger.logError("IncomingFeedsStore", e);
        }
    }

    /**
     * After this, the next reset load sends zero skip counts and zero cut-offs.
     */
    public void resetPaging() {
        cutOffTime = 0;
        lastCutOffTime = 0;
        skipCount = 0;
        fetchedCount = 0;
    }
}
