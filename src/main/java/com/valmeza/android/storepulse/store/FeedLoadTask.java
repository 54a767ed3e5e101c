/*
 * Loads PulseFeed lists of feed source 2 on a background executor and reports the start and the
 * finish to an optional FeedLoadListener. Callers configure the task through the chained setters,
 * then call execute. onPreExecute announces the start. doInBackground picks a DAO query, or calls
 * fetchProjects when given a single argument. onPostExecute hands the resulting list, or null
 * after any exception, to the listener. The paged flag, offset and pageSize are read during the
 * background run, so they need to be set before execute.
 */
package com.valmeza.android.storepulse.store;

import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.CalenderService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.FeedPage;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.feed.calendar.PulseDateIndexer;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FeedLoadTask extends ParamsTask<String, Void, List<PulseFeed>> {
    private String logTag = FeedLoadTask.class.getSimpleName();
    /**
     * When true, the queries return one page starting at offset instead of the full list. Both
     * listener callbacks echo the flag, so the receiver can tell a page from a reload.
     */
    private boolean paged = false;
    private int offset;
    /**
     * Page length, 20 unless set. Only the getFeedsPage queries receive it; the project page query
     * takes just the offset.
     */
    private int pageSize = 20;

    private FeedLoadListener listener;

    /**
     * Each setter returns this, so configuration calls can be chained before execute.
     */
    public FeedLoadTask setListener(FeedLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public FeedLoadTask setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public FeedLoadTask setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public FeedLoadTask setPaged(boolean paged) {
        this.paged = paged;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener is optional. Without one the task still loads and, in the single-argument
        // case, still caches what the server returns.
        if (listener != null) {
            listener.onLoadStarted(paged);
        }
    }

    /**
     * The argument count selects the query: one argument is a source id for fetchProjects, and two
     * are a project id and a numeric tab source. With an empty or null project id the second
     * argument is still parsed as the tab source; for example ("", "1") reads getFeedsByTab(2, 1)
     * when not paged. Everything runs inside the try, so a non-numeric second argument, a missing
     * first argument or a DAO failure is logged and becomes a null result.
     */
    @Override
    protected List<PulseFeed> doInBackground(String... params) {
        try {
            if (params.length == 1) {
                String sourceId = params[0];
                return fetchProjects(sourceId);
            } else {
                String projectId = params[0];
                String sourceId = params[1];
                if (!TextUtils.isEmpty(projectId)) {
                    if (paged) {
                        return DataFactory.getInstance().getPulseDao().getProjectFeedsPage(projectId, 2, Integer.valueOf(sourceId), offset);
                    } else {
                        return DataFactory.getInstance().getPulseDao().getProjectFeeds(projectId, 2, Integer.valueOf(sourceId));
                    }
                } else {
                    if (paged) {
                        return DataFactory.getInstance().getPulseDao().getFeedsPage(2, offset, pageSize);
                    } else {
                        return DataFactory.getInstance().getPulseDao().getFeedsByTab(2, Integer.valueOf(params[1]));
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError(logTag, e);
            return null;
        }
    }

    /**
     * Null reaches the listener only after doInBackground caught an exception. A failed network
     * call inside fetchProjects instead yields whatever the cache returned, possibly empty.
     */
    @Override
    protected void onPostExecute(List<PulseFeed> feeds) {
        super.onPostExecute(feeds);
        if (listener != null) {
            listener.onLoadFinished(paged, feeds);
        }
    }

    /**
     * Routes every execute call through ParamsTask.executor, the same executor SurveyModelStore
     * uses for its loads.
     */
    public BackgroundTask<String, Void, List<PulseFeed>> execute(String... params) {
        return executeOnExecutor(executor, params);
    }

    /**
     * Both callbacks carry the paged flag the task was configured with, and onLoadFinished may
     * receive null.
     */
    @UiThread
    public interface FeedLoadListener {
        void onLoadStarted(boolean paged);

        void onLoadFinished(boolean paged, List<PulseFeed> data);
    }

    /**
     * A non-paged load reads the cache first and calls the calendar service only when the cache is
     * empty; it then stamps, indexes and saves what the server returns. A paged load reads one
     * cached page and never touches the network. When the request or response fails, the empty
     * cached result is returned unchanged.
     */
    private List<PulseFeed> fetchProjects(String sourceId) {
        List<PulseFeed> feeds;
        if (!paged) {
            // Calendar feeds are stored under feed source 2
            feeds = DataFactory.getInstance().getPulseDao().getFeeds(2);
            if (StorePulseUtils.isEmptyList(feeds)) {
                ValmezaApplication app = ValmezaApplication.getInstance();
                List<String> dates = FeedFilter.getInstance("calendar").dates;
                // Without filter dates, falls back to the list lastDaysList builds from today and
                // the configured date range. If that list is also empty, dates.get(0) below
                // throws, and doInBackground turns the exception into a null result.
                if (StorePulseUtils.isEmptyList(dates)) {
                    dates = new ArrayList<>(StorePulseUtils.lastDaysList(new Date(), SetupParser.getInstance().getDateRange()));
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("domainId", StorePulseUtils.getDomainId(app));
                params.put("userId", StorePulseUtils.getUserId());
                params.put("profileId", StorePulseUtils.getProfileId());
                params.put("deptId", StorePulseUtils.getDeptId());
                params.put("storeId", StorePulseUtils.getUnitId());
                params.put("authToken", StorePulseUtils.getAuthToken(app));
                params.put("cutOffTime", "0");
                params.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
                params.put("returnType", "CAL");
                params.put("messageType", "PROJECTEXTRACT");
                params.put("sourceId", sourceId);
                params.put("loginAuthToken", StorePulseUtils.getLoginAuthToken());
                // The first entry becomes fromDate and the last becomes toDate, so a one-date list
                // sends the same date for both.
                params.put("fromDate", dates.get(0));
                params.put("toDate", dates.get(dates.size() - 1));
                params.put("langCode", StorePulseUtils.getLangCode());
                params.put("viewType", StorePulseUtils.getAccessMode());
                // Added last, so any filter key that matches a fixed key above replaces that key's
                // value.
                params.putAll(FeedFilter.getInstance("calendar").toQueryMap());

                CalenderService calendarService = ApiClient.createService(app, CalenderService.class, FeedResponse.class,
                        StorePulseUtils.getServerUrl(app));
                FeedResponse response = null;
                try {
                    // A thrown call is only logged. response stays null, and the method returns
                    // the empty cached list.
                    response = calendarService.getCalendarData(params);
                } catch (Exception e) {
                    AppLogger.logError("", e);
                }

                if (response != null) {
                    FeedPage responsePage = response.getResponse();
                    if (responsePage != null) {
                        feeds = responsePage.getFeedDetails();
                        if (!StorePulseUtils.isEmptyList(feeds)) {
                            // Tab source: 2 for the store walk calendar, 1 for store projects, 0 otherwise
                            int feedTabSource;
                            // Example: when sourceId matches neither permission string, every feed
                            // is stamped and indexed with tab source 0.
                            if (ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL).equals(sourceId)) {
                                feedTabSource = 2;
                            } else if (ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS).equals(sourceId)) {
                                feedTabSource = 1;
                            } else {
                                feedTabSource = 0;
                            }
                            for (int i = 0; i < feeds.size(); i++) {
                                PulseFeed feed = feeds.get(i);
                                // Null entries are skipped for stamping and indexing, but they
                                // stay in the list that is saved and returned.
                                if (feed != null) {
                                    feed.setFeedSource(2);
                                    feed.setFeedTabSource(feedTabSource);
                                    PulseDateIndexer.indexFeed(feedTabSource, feed);
                                }
                            }
                            // Saved under feed source 2, the same source the non-paged cache read
                            // above queries, so the next non-paged load is answered from the
                            // cache.
                            DataFactory.getInstance().getPulseDao().saveFeeds(feeds);
                        }
                    }
                }
            }
        } else {
            // Paged loads come only from the cache; for example, setOffset(40) with the default
            // size asks getFeedsPage for up to 20 feeds at offset 40.
            feeds = DataFactory.getInstance().getPulseDao().getFeedsPage(2, offset, pageSize);
        }
        return feeds;
    }
}
