/*
 * Lists the feeds of one cluster and reports each selection through EventBus or by opening the
 * feed details screen. The arguments read in onCreate choose the source: a single feed passed from
 * a notification, records loaded by FeedRecordLoader for smart search, or a getClusterDetails
 * request for clusterId filtered by the incoming status filter. After a server load it posts a
 * ready ReadingState for the previously tapped feed or the first one. On tablets it also posts a
 * synced SessionState that IncomingHolderFragment shows, and then builds the adapter.
 * selectedFeedKey is kept in saved state, so a reload reports the same feed again.
 */
package com.valmeza.android.storepulse.project.pulse.feeddetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.FeedDetailsActivity;
import com.valmeza.android.components.activities.PulseClusterActivity;
import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.ReadingState;
import com.valmeza.android.storepulse.events.SessionState;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.pulse.adapters.ItemSelectListener;
import com.valmeza.android.storepulse.project.pulse.adapters.PulseFeedAdapter;
import com.valmeza.android.storepulse.project.model.FeedRecordLoader;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PulseClusterFragment extends ProgressPagerFragment {

    private String clusterId;
    private boolean fromNotification;
    private boolean  taskUpdate;
    /**
     * Feed key of the last tapped row, or -1 when none; saved under "selFeedKey".
     */
    private int selectedFeedKey = -1;
    /**
     * Passed to the adapter; stays 0 until a load with results sets it to 1.
     */
    private int selectedTab;
    private View emptyView;
    private boolean fromCalendar;
    private Handler handler;

    private ArrayList<PulseFeed> feeds;
    private RecyclerView recyclerView;
    private PulseFeedAdapter adapter;
    ItemSelectListener clickListener = null;
    private boolean fromSmartSearch = false;
    private String txnKey  = "";
    /**
     * Row the adapter marks as selected when it is built, taken from the "position" argument and 0
     * otherwise.
     */
    private int position = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Inside PulseClusterActivity, a tablet posts a ReadingState and highlights the row. A
        // phone instead opens FeedDetailsActivity with the fragment arguments plus the feed, and
        // waits for result 1122, which reloads the list. Any other host posts a SessionState, as
        // described below.
        clickListener = new ItemSelectListener() {


            @Override
            public void onItemSelected(int position, PulseFeed feed) {

                // Stored before branching, so any later server load posts this feed in its
                // ReadingState.
                selectedFeedKey = StorePulseUtils.parseIntOrDefault(feed.getFeedKey());


                if(context instanceof PulseClusterActivity) {
                    if (StorePulseUtils.isTablet(context)) {
                        EventBus.getDefault().post(new ReadingState(feed));
                        adapter.selectPosition(position);
                    } else {
                        Intent intent = new Intent(context, FeedDetailsActivity.class);
                        // getArguments() must be non-null here. The same Bundle is changed in
                        // place, so "FEED" stays in the arguments, and onActivityCreated checks
                        // for that key later.
                        Bundle args = getArguments();

                        args.putSerializable("FEED", feed);

                        intent.putExtras(args);
                        startActivityForResult(intent, 1122);
                    }
                }
                else {
                    // A synced SessionState makes IncomingHolderFragment open the feed in its
                    // details pane without checking tasks. The position field carries the row
                    // position.
                    SessionState sessionState = new SessionState(feed);
                    sessionState.setPosition(position);
                    sessionState.setSynced(true);
                    EventBus.getDefault().post(sessionState);
                    adapter.selectPosition(position);
                }
            }

        };
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
            super.restoreState(savedInstanceState);

            // The default -1 means no row had been tapped.
            selectedFeedKey = savedInstanceState.getInt("selFeedKey", -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selFeedKey", selectedFeedKey);

    }

    @Override
    public void onDestroyView() {
        // Drops the delayed first load, so it cannot run after the view is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the key list that showFeeds stored when the fragment is destroyed; onDetach does
        // the same.
        ValmezaApplication.serverUrl = "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle args = getArguments();
        // Runs before any view exists, so the fields are set by the time onActivityCreated picks a
        // load path.
        readArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pulse_cluster,container,false);

        view = createPagerView(inflater, container,view);

        recyclerView = (RecyclerView) view.findViewById(R.id.clusterList);
        emptyView = view.findViewById(R.id.empty_tv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSmoothScrollbarEnabled(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Loads at once when restoring with feeds kept, or when opened from a notification.
        // Without "FEED" in the arguments it fetches; with it, it shows the kept list. A fresh
        // start shows progress and starts loading after 550 ms, on a handler cleared in
        // onDestroyView.
        if((savedInstanceState != null && feeds != null) || fromNotification) {
            if(!getArguments().containsKey("FEED")) {
                loadFeeds();
            }
            else {
                showFeeds(feeds);
            }
        }
        else {
            showProgress("");
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFeeds();
                }
            }, 550);
        }

    }

    /**
     * Every key is optional, and a missing one leaves the field default. taskUpdate is true when
     * its key is present, whatever its value. A notification with a non-null "FEED" starts feeds
     * as a one-item list.
     */
    private void readArguments(Bundle args) {
        if(args != null) {
            if (args.containsKey("ClusterId")) {
                clusterId = (args.getString("ClusterId"));
            }

            taskUpdate = args.containsKey("taskUpdate");

            if(args.containsKey("position")) {
                position = args.getInt("position");
            }

            if(args.containsKey("fromSmartSearch")) {
                fromSmartSearch = args.getBoolean("fromSmartSearch");

            }

            if(args.containsKey("txnKey")) {
                txnKey  = args.getString("txnKey");
            }

            fromCalendar = args.getBoolean("fromCal",false);

            if (args.containsKey("IsFromNotification")) {
                fromNotification = args.getBoolean("IsFromNotification");

                if (fromNotification && args.containsKey("FEED")) {
                    PulseFeed singleFeed = (PulseFeed) args.getSerializable("FEED");
                    if (singleFeed != null) {
                        feeds = new ArrayList<>();
                        feeds.add(singleFeed);
                    }
                }
            }
        }
    }

    void loadFeeds() {
        showProgress("");

        // Smart search loads records by txnKey and clusterId. A non-empty result titles the host
        // after the first feed, posts that feed as a ready ReadingState and lists all of them. A
        // null or empty result shows the error title and the empty view.
        if(fromSmartSearch) {
            FeedRecordLoader loader = new FeedRecordLoader(context,txnKey,clusterId){

                @Override
                public void onFeedLoaded(ArrayList<PulseFeed> devices) {
                    super.onFeedLoaded(devices);

                    hideProgress();

                    if (!StorePulseUtils.isEmptyList(devices)) {

                        host.setTitle(devices.get(0).getDisplayTitle());

                        if(devices.size() > 0) {

                            selectedTab = 1;
                            ReadingState readingState = new ReadingState(devices.get(0));
                            readingState.setReady(true);
                            EventBus.getDefault().post(readingState);
                            showFeeds(devices);
                        }else {
                            showEmptyState();
                        }
                    } else {
                        host.setTitle(getString(R.string.ERROR));
                        showEmptyState();
                    }
                }



            };
            loader.loadFeedRecord();
        }
        else {
            // Each call sends a new random value from 0 to 999,999,999 as the second parameter.
            Random rand = new Random();
            final HashMap fieldMap = StorePulseUtils.getAnalyticsParams();
            fieldMap.put("viewType", StorePulseUtils.getAccessMode());
            // The status from the incoming FeedFilter is added whenever it is non-empty, whether
            // or not fromCalendar is set.
            if (!fromCalendar && !StorePulseUtils.isEmptyString(FeedFilter.getInstance("incoming").toQueryMap().get("status"))) {
                fieldMap.put("status", FeedFilter.getInstance("incoming").toQueryMap().get("status"));
            } else if (fromCalendar && !StorePulseUtils.isEmptyString(FeedFilter.getInstance("incoming").toQueryMap().get("status"))) {
                fieldMap.put("status", FeedFilter.getInstance("incoming").toQueryMap().get("status"));
            }
            RSPFeedService webService = ApiClient.createService(context, RSPFeedService.class, FeedResponse.class, StorePulseUtils.getServerUrl(context));
            webService.getClusterDetails(clusterId, String.valueOf(rand.nextInt(1000000000)), fieldMap, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleResponse((FeedResponse) o, response);
                }


                public void handleResponse(FeedResponse feedResponse, Response response) {

                    try {
                        // viewType and deptView are taken out of fieldMap again after every
                        // response, success or failure.
                        fieldMap.remove("viewType");
                        fieldMap.remove("deptView");
                        hideProgress();

                        if (feedResponse.getResponse() != null) {
                            feeds = new ArrayList<>(feedResponse.getResponse().getItems());
                            if (feeds.size() > 0) {
                                host.setTitle(feeds.get(0).getDisplayTitle());
                                selectedTab = 1;
                                int pos = 0;

                                // Finds the previously tapped feed by comparing with a PulseFeed
                                // that carries only its key. A miss gives -1, which max turns into
                                // 0. Example: selectedFeedKey 42 at index 3 gives pos 3; if 42 is
                                // absent, pos is 0.
                                if (selectedFeedKey != -1) {
                                    PulseFeed f = new PulseFeed();
                                    f.setFeedKey(String.valueOf(selectedFeedKey));
                                    pos = Math.max(0, feeds.indexOf(f));
                                }
                                ReadingState readingState = new ReadingState(feeds.get(pos));
                                readingState.setReady(true);
                                EventBus.getDefault().post(readingState);
                                // On tablets, unless this is a task update, the first feed is also
                                // posted as synced. If fromCal is set, it is marked uploading, and
                                // IncomingHolderFragment.displayItem then skips it.
                                if (StorePulseUtils.isTablet(context) && !taskUpdate) {
                                    SessionState sessionState = new SessionState(feeds.get(0));
                                    sessionState.setSynced(true);
                                    sessionState.setUploading(getArguments().containsKey("fromCal") && getArguments().getBoolean("fromCal", false));
                                    EventBus.getDefault().post(sessionState);
                                }
                                showFeeds(feeds);
                            } else {
                                host.setTitle(getString(R.string.ERROR));
                                showEmptyState();
                            }
                        } else {
                            showEmptyState();
                        }
                    } catch (Exception e) {
                        AppLogger.logError("PulseClusterFragment", e);
                        showEmptyState();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideProgress();
                    fieldMap.remove("viewType");
                    fieldMap.remove("deptView");
                    // The empty view is shown only when the error carries a message; otherwise the
                    // current views stay as they are.
                    if(error != null && !StorePulseUtils.isEmptyString(error.getMessage())) {
                        showEmptyState();
                    }
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the details screen, request 1122, reloads the list.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == 1122) {
                loadFeeds();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ValmezaApplication.serverUrl = "";
    }

    /**
     * Makes the list visible, stores the joined keys in ValmezaApplication.serverUrl, and attaches
     * a new adapter with selectedTab, the initial position and clickListener. Example: keys 7 and
     * 9 give "7,9,". An empty list leaves whatever adapter was set before.
     */
    private void showFeeds(ArrayList<PulseFeed> feeds) {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);

        if (!feeds.isEmpty()) {
            // comma-separated keys of the listed feeds
            StringBuilder sb = new StringBuilder();
            for (PulseFeed feed : feeds) {
                sb.append(String.valueOf(feed.getFeedKey()));
                sb.append(",");
            }
            if (!TextUtils.isEmpty(sb.toString())) {
                ValmezaApplication.serverUrl = sb.toString();
            }
            adapter = new PulseFeedAdapter(context, feeds, selectedTab,false);
            recyclerView.setAdapter(adapter);
            adapter.selectPosition(position);
            adapter.setOnItemClickListener(clickListener);

        }
        hideProgress();


    }

    /**
     * Swaps the list for the empty view; the adapter and feeds are left as they were.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

}
