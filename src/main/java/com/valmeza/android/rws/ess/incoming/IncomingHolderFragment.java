/*
 * Hosts a pager of feed screens under a custom header, with a cluster pane and a feed-details pane
 * shown as child fragments beside it. Events from the default EventBus, delivered on the main
 * thread, decide what those panes show: SessionState opens a feed, Reading updates or closes it,
 * and Flag closes both panes on tablets. The shared selectedFeed field records the feed on screen,
 * and null means none. Every pane change is posted to one static main-looper Handler and committed
 * with state loss allowed, so changes run in the order they were posted. The fragment registers on
 * the bus in onCreate and unregisters in onDetach; onCreateView builds the header, and
 * onActivityCreated builds the pages and selects the first tab.
 */
package com.valmeza.android.rws.ess.incoming;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.Flag;
import com.valmeza.android.storepulse.events.Reading;
import com.valmeza.android.storepulse.events.SessionState;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.AppStateManager;
import com.valmeza.android.storepulse.util.FragmentTransitions;
import com.valmeza.android.storepulse.util.NavigationEventPoster;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.ScreenPagerAdapter;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.project.pulse.feeddetails.FeedDetailsFragment;
import com.valmeza.android.storepulse.project.pulse.feeddetails.IncomingFeedsFragment;
import com.valmeza.android.storepulse.project.pulse.feeddetails.PulseClusterFragment;
import com.valmeza.android.storepulse.project.refresh.SurveyManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IncomingHolderFragment extends ProgressPagerFragment implements View.OnClickListener {
    private static final String TAG = "IncomingHolderFragment";
    private ViewPager viewPager;
    /**
     * Starts at -1 for "no page yet"; setupHeader raises it to 0, it is saved as "prevPosition",
     * and it indexes pages in updateFilterButton and onClick.
     */
    private int currentPage = -1;
    private LinearLayout toggleLayout;
    /**
     * Built in onActivityCreated, so it is null before then; the callers that index it catch the
     * resulting exceptions and log them.
     */
    private ArrayList<ProgressPagerFragment> pages;
    private ImageButton backButton;
    private LinearLayout detailsContainer;
    private ImageButton filterButton;
    /**
     * Static, so every instance shares one Handler on the main looper; because work is posted
     * rather than run at once, a hide posted after a show is applied after it.
     */
    private static Handler mainHandler;
    /**
     * Feed currently on screen; updateEvent ignores every update while this is null, and back, tab
     * change and close reset it.
     */
    private PulseFeed selectedFeed;
    /**
     * Copied from the last SessionState that was not uploading, and passed as "position" only when
     * showCluster builds a task-update cluster.
     */
    private int selectedPosition;
    private TextView titleView;
    private TextView subtitleView;
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast unboxes the view's tag, so it needs the Integer tags set in setupHeader; a
            // view with no tag throws here.
            int position = (int) v.getTag();
            // Both panes are closed and the selection is dropped before the page changes, so no
            // detail from the old page stays visible.
            hideCluster();
            clearDetails();
            selectedFeed = null;
            viewPager.setCurrentItem(position);
        }
    };
    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public IncomingHolderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so onCreate, the bus registration
        // and the AppStateManager start happen once, while views and pages are rebuilt.
        setRetainInstance(true);

        /* Event bus */
        EventBus.getDefault().register(this);

        new AppStateManager(context).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cluster child that survived recreation still needs the back button shown, because the
        // button comes from a freshly inflated view.
        if (getChildFragmentManager().findFragmentByTag("PulseClusterFragment") != null && backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
        try {
            updateFilterButton(currentPage);
        } catch (Exception e) {
            AppLogger.log(TAG, e);
        }

        SurveyManager.getInstance().publishStateEvents();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Runs after unregistering, so the SurveyManager reset cannot be followed by another event
        // handled here.
        releaseFeedSync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void displayItem(SessionState stateEvent) {
        // Events with isUploading set are ignored. The value from getPosition is kept as
        // selectedPosition and later sent as "position" with task updates.
        if (!stateEvent.isUploading()) {
            selectedFeed = stateEvent.getFeed();
            selectedPosition = stateEvent.getPosition();
            // With isSynced true the details pane is always used; otherwise the task count chooses
            // between the cluster and details.
            showFeed(stateEvent.getFeed(), stateEvent.isSynced());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDetails(Flag flagEvent) {
        // Any Flag triggers this, including the Flag(true) that the filter button posts, so on a
        // tablet the filter button also closes both panes.
        if (isAdded() && StorePulseUtils.isTablet(context)) {
            hideCluster();
            clearDetails();
        }
    }

    /**
     * Runs on the main thread, and every view or fragment change here still goes through helpers
     * that post to mainHandler. The selectedFeed assignments happen before the posted work runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateEvent(Reading update) {
        PulseFeed feed = update.getFeed();
        // Nothing is done while no feed is selected or when the update carries no feed.
        if (selectedFeed != null && feed != null) {
            // The update applies when cluster ids match or isDifferentFrom returns true;
            // selectedFeed.getClusterId() must not be null here.
            if (selectedFeed.getClusterId().equals(feed.getClusterId()) || selectedFeed.isDifferentFrom(feed)) {
                if ("-1".equals(selectedFeed.getClusterChildId())) {
                    // Case of a selected feed and an update that both have child id "-1" and a
                    // status accepted by isFieldTypeCode: the selection is closed, and the cluster
                    // is hidden only if the old selection had tasks.
                    if ("-1".equals(feed.getClusterChildId()) && StorePulseUtils.isFieldTypeCode(feed.getStatus())) {
                        if (selectedFeed.getTaskCount() > 0) hideCluster();
                        clearDetails();
                        selectedFeed = null;
                    } else {
                        // The selection is replaced only when the update also has child id "-1";
                        // otherwise showFeedDetails below still shows the old selected feed, while
                        // the cluster branch uses the update.
                        if ("-1".equals(feed.getClusterChildId()))
                            selectedFeed = feed;
                        if (selectedFeed.getTaskCount() > 0) showCluster(feed, true, false);
                        else showFeedDetails(selectedFeed);
                    }
                } else if (StorePulseUtils.isFieldTypeCode(feed.getStatus()) &&
                        StorePulseUtils.isFieldTypeCode(selectedFeed.getStatus())) {
                    // A selected feed whose child id is not "-1", with both statuses accepted by
                    // isFieldTypeCode, closes both panes just as the first branch does.
                    hideCluster();
                    clearDetails();
                    selectedFeed = null;
                } else {
                    // The cluster is rebuilt from the update without animation and with
                    // task-update arguments, then, unless the status is "R", details are reloaded
                    // by the selected feed's key.
                    showCluster(feed, true, true);
                    if (!"R".equals(feed.getStatus())) {
                        // For example, with selected key "42", an update with key "42" is shown
                        // directly by loadFeed, while an update with key "57" makes it fetch feed
                        // 42 from the server.
                        loadFeed(StorePulseUtils.parseIntOrDefault(selectedFeed.getFeedKey()), feed);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set up layout
        View mView = inflater.inflate(R.layout.rws_fragment_holder_fragment, container, false);
        viewPager = (ViewPager) mView.findViewById(R.id.mViewPager);
        // The support ViewPager raises limits below 1 to its default of 1, so one neighbouring
        // page stays loaded.
        viewPager.setOffscreenPageLimit(0);

        backButton = (ImageButton) mView.findViewById(R.id.ibBack);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        detailsContainer = (LinearLayout) mView.findViewById(R.id.customViewContainer);
        mView.findViewById(R.id.feed_details);

        setHasOptionsMenu(true);
        // Needs detailsContainer, found above, and the inherited context; it returns early if
        // either is null.
        setupHeader();
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that restoreState reads back.
        outState.putInt("prevPosition", currentPage);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // If the key is missing, the current value is kept as the default.
        currentPage = savedInstanceState.getInt("prevPosition", currentPage);
    }

    private void releaseFeedSync() {
        try {
            // Failures are logged so that onDetach still completes.
            SurveyManager.getInstance().reset();
        } catch (Exception e) {
            AppLogger.log(TAG, e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Initialize tabs
        pages = new ArrayList<>();

        // New pages will be listed here
        pages.add(IncomingFeedsFragment.newInstance(getString(R.string.INCOMING), R.drawable.tab_incoming));

		/*
		 * Create the pagerAdapter for use by viewPager. Make sure that
		 * getChildFragmentManager() is used to resolve child fragments.
		 */
        ScreenPagerAdapter pagerAdapter = new ScreenPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The guard skips repeat selections of the same page; currentPage is updated only
                // after selectTab has used the new position.
                if (currentPage != position) {
                    selectTab(position);
                    currentPage = position;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Styles the header for the page restored or clamped in setupHeader, since onPageSelected
        // does not fire for the initial page.
        selectTab(currentPage);
    }
    private void setupHeader() {
        if (detailsContainer == null || context == null)
            return;

        // Old header views are removed first, so each rebuild leaves exactly one header 40dp tall.
        detailsContainer.removeAllViews();
        View roView = LayoutInflater.from(context).inflate(R.layout.incoming_feeds_header, detailsContainer, false);
        roView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StorePulseUtils.dpToPx(40)));
        detailsContainer.addView(roView);

        filterButton = (ImageButton) roView.findViewById(R.id.ibfilter);
        if (filterButton != null) {
            filterButton.setOnClickListener(this);
            filterButton.setVisibility(View.VISIBLE);

        }
        ImageButton menuButton = (ImageButton) roView.findViewById(R.id.ibMenu);
        menuButton.setImageResource(R.drawable.ess_nav_lines);
        // The menu button is handled in onClick, which opens or closes the drawer only when the
        // activity is an ESSSliderActivity.
        menuButton.setOnClickListener(this);
        menuButton.setVisibility(View.VISIBLE);
        toggleLayout = (LinearLayout) roView.findViewById(R.id.ll_toggle);

        TextView incomingTextView = (TextView) roView.findViewById(R.id.tv_1);
        TextView managementTextView = (TextView) roView.findViewById(R.id.tv_2);
        TextView myDayTextView = (TextView) roView.findViewById(R.id.tv_3);
        TextView singleTabTextView = (TextView) roView.findViewById(R.id.tv_incoming);
        titleView = (TextView) roView.findViewById(R.id.splitTitle);
        subtitleView = (TextView) roView.findViewById(R.id.splitSubTitle);


        showTitle(selectedFeed);

        // A page of -1 is raised to 0 before it is used as a pager position.
        if (currentPage < 0) {
            currentPage = 0;
        }
        viewPager.setCurrentItem(currentPage);

        // Attaching tags to position tabs
        incomingTextView.setTag(0);
        // The tags 0, 1 and 2 are the pager positions that tabClickListener reads.
        managementTextView.setTag(1);
        myDayTextView.setTag(2);

        // Only the single incoming tab title is shown
        myDayTextView.setVisibility(View.GONE);
        managementTextView.setVisibility(View.GONE);
        incomingTextView.setVisibility(View.GONE);
        toggleLayout.setVisibility(View.GONE);
        if (singleTabTextView != null) {
            singleTabTextView.setVisibility(View.VISIBLE);
        }
    }

    private void showTitle(final PulseFeed feed) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            // subtitleView is assumed to exist whenever titleView does, since only titleView is
            // checked.
            subtitleView.setVisibility(View.VISIBLE);
            if (feed != null) {
                // Both texts pass through htmlToText; a null feed clears both instead.
                titleView.setText(StorePulseUtils.htmlToText(feed.getDisplayTitle()));
                subtitleView.setText(StorePulseUtils.htmlToText(feed.formatLastUpdated(context)));
            } else {
                titleView.setText("");
                subtitleView.setText("");
            }
            titleView.setSelected(true);
        }
    }

    /**
     * The parameter hides the field of the same name, so the method reads only the position passed
     * in.
     */
    private void selectTab(int currentPage) {
        if (currentPage == 0) {
            NavigationEventPoster.getInstance().postLandingTab(0);
        }

        updateFilterButton(currentPage);

// This loop makes all tabs unselected
        for (int i = 0; i < toggleLayout.getChildCount(); i++) {
            TextView v = (TextView) toggleLayout.getChildAt(i);
            highLightTab(v);
            GradientDrawable background = (GradientDrawable) v.getBackground();
            // highLightTab's colours are overwritten here, leaving each tab with the header
            // colour, a 2dp transparent stroke and normal white text.
            background.setColor(ContextCompat.getColor(context, R.color.HEADER_COLOR));
            background.setStroke(StorePulseUtils.dpToPx(2), ContextCompat.getColor(context, R.color.transparent));

            v.setTextColor(ContextCompat.getColor(context, R.color.white));
            v.setTypeface(null, Typeface.NORMAL);

        }
// Only the selected tab is highlighted
        View highlightChild = toggleLayout.getChildAt(currentPage);
        highLightTab(highlightChild);

    }

    private void updateFilterButton(int pos) {
        try {
            // A position of -1, a null pages list or a null filterButton throws inside the try and
            // is only logged.
            ProgressPagerFragment screenFragment = pages.get(pos);
            if (screenFragment instanceof IncomingFeedsFragment) {
                FeedFilter currentFilter = FeedFilter.getInstance("incoming");
                // The selected icon shows only when the "incoming" filter exists and is active.
                if (currentFilter != null && currentFilter.filterActive) {
                    filterButton.setImageResource(R.drawable.ic_action_filter_selected);
                } else {
                    filterButton.setImageResource(R.drawable.ic_action_filter);
                }
                filterButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the header layout unchanged on pages that have
                // no filter.
                filterButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            AppLogger.log(TAG, e);
        }
    }

    // Applies the highlighted tab style
    public void highLightTab(View highlightChild) {
        // The background is changed in place, so the background must be a GradientDrawable.
        GradientDrawable background = (GradientDrawable) highlightChild.getBackground();
        background.setColor(ContextCompat.getColor(context, R.color.white));
        ((TextView) highlightChild).setTextColor(ContextCompat.getColor(context, R.color.HEADER_COLOR));
        ((TextView) highlightChild).setTypeface(null, Typeface.BOLD);
    }

    public void showFeed(final PulseFeed feed, boolean raw) {
        // For example, a synced feed with three tasks still opens details, while the same feed not
        // synced opens the cluster with animation.
        if (raw) {
            showFeedDetails(feed);
        } else if (feed.getTaskCount() > 0) {
            showCluster(feed, false, false);
        } else {
            showFeedDetails(feed);
        }
    }

    private void showCluster(final PulseFeed feed, final boolean noAnim, final boolean taskUpdate) {
        // Nothing is built until the posted task runs, so arguments use the feed and
        // selectedPosition as they stand at that time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle arguments = new Bundle();
                    arguments.putString("ClusterId", feed.getClusterId());
                    arguments.putString("PulseFeedTitle", feed.getDisplayTitle());
                    showTitle(feed);
                    if (taskUpdate) {
                        // The "taskUpdate" key is added with an empty value, together with the
                        // saved position.
                        arguments.putString("taskUpdate", "");
                        arguments.putInt("position", selectedPosition);
                    }
                    // The feed itself is passed under the key named by a string resource, the same
                    // key showFeedDetails uses.
                    arguments.putSerializable(getString(R.string.mwconfig_feed_details), feed);
                    PulseClusterFragment clusterFragment = new PulseClusterFragment();
                    clusterFragment.setArguments(arguments);
                    if (noAnim) {
                        // The tag "PulseClusterFragment" is what hideCluster and onResume look up;
                        // committing with state loss allowed avoids an exception when the posted
                        // task runs after state is saved.
                        getChildFragmentManager().beginTransaction().replace(R.id.fragment, clusterFragment, "PulseClusterFragment").commitAllowingStateLoss();
                    } else {
                        FragmentTransitions.apply(getChildFragmentManager().beginTransaction(), FragmentTransitions.Transition.AppIn).replace(R.id.fragment, clusterFragment, "PulseClusterFragment").commitAllowingStateLoss();
                    }
                    if (backButton != null) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    AppLogger.log(TAG, e);
                }
            }
        });
    }

    private void showFeedDetails(final PulseFeed feed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the fragment is not attached the posted task does nothing, so a late
                    // event is dropped.
                    if (isAdded()) {
                        Bundle arguments = new Bundle();
                        // The feed goes in under "FEED" and under the resource key, so either key
                        // can read it.
                        arguments.putSerializable("FEED", feed);
                        arguments.putSerializable(getString(R.string.mwconfig_feed_details), feed);
                        showTitle(feed);

                        // Showing feed details fragment
                        FeedDetailsFragment feedDetailsFragment = FeedDetailsFragment.newInstance(arguments);
                        // The fragment is tagged with FeedDetailsFragment.TAG so that clearDetails
                        // can find and remove it.
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.feed_details, feedDetailsFragment, FeedDetailsFragment.TAG)
                                .commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    AppLogger.log(TAG, e);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ibBack) {
            // The selection is cleared at once, while the hide and clear that follow run only when
            // the handler gets to them.
            selectedFeed = null;
            hideCluster();
            clearDetails();
        } else if (view.getId() == R.id.ibMenu) {
            FragmentActivity activity = getActivity();
            if (activity instanceof ESSSliderActivity)
                ((ESSSliderActivity) activity).toggleDrawer(view);
        } else if (view.getId() == R.id.ibfilter) {
            try {
                // The currentPage index must be valid in pages; otherwise the exception is logged
                // and no Flag is posted.
                ProgressPagerFragment screenFragment = pages.get(currentPage);
                if (screenFragment instanceof IncomingFeedsFragment)
                    EventBus.getDefault().post(new Flag(true));
            } catch (Exception e) {
                AppLogger.log(TAG, e);
            }
        }
    }

    private void hideCluster() {
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A hide that runs after the fragment has detached is skipped.
                    if (!isAdded())
                        return;
                    if (backButton != null) {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                    FragmentManager manager = getChildFragmentManager();
                    Fragment fragment = manager.findFragmentByTag("PulseClusterFragment");
                    if (fragment != null) {
                        // The AppOut transition is used for removal, and nothing happens if no
                        // cluster child is present.
                        FragmentTransitions.apply(manager.beginTransaction(), FragmentTransitions.Transition.AppOut).remove(fragment).commitAllowingStateLoss();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.log(TAG, e);
        }
    }

    private void clearDetails() {
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded())
                        return;
                    // Clears both title lines, because showTitle treats null as "no feed".
                    showTitle(null);
                    if (backButton != null) {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                    FragmentManager manager = getChildFragmentManager();
                    Fragment fragment = manager.findFragmentByTag(FeedDetailsFragment.TAG);
                    if (fragment != null) {
                        // The ReturnResult transition is used for removal, and only the child
                        // tagged FeedDetailsFragment.TAG is removed.
                        FragmentTransitions.apply(manager.beginTransaction(), FragmentTransitions.Transition.ReturnResult).remove(fragment).commitAllowingStateLoss();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.log(TAG, e);
        }
    }

    private void loadFeed(final int feedKey, final PulseFeed feed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The update's own key is parsed and compared with the selected key; on a match
                // the update is shown without a network call.
                if (feed != null && feedKey == Integer.parseInt(feed.getFeedKey())) {
                    selectedFeed = feed;
                    showFeedDetails(feed);
                } else {
                    // A service is created for each call from the stored server URL, and the
                    // request is sent with the stored session and user values.
                    RSPFeedService service = ApiClient.createService(context, RSPFeedService.class, FeedResponse.class, StorePulseUtils.getServerUrl(context));
                    service.getFeed(StorePulseUtils.getAuthToken(context), StorePulseUtils.getDomainId(context),
                            String.valueOf(feedKey), StorePulseUtils.getUserId(), StorePulseUtils.getDeptId(),
                            StorePulseUtils.getProfileId(), StorePulseUtils.getTimeZoneShort(), "DV", StorePulseUtils.getLangCode(), new Callback<FeedResponse>() {

                                @Override
                                public void success(FeedResponse bean, Response response) {
                                    // Retrofit 1 on Android runs callbacks on the main thread, so
                                    // the selection can be changed here directly.
                                    showFeedResponse(bean, response);

                                }

                                public void showFeedResponse(FeedResponse bean, Response response) {
                                    // A null response or an empty feed list leaves the current
                                    // selection and panes unchanged; bean.getResponse() must not
                                    // be null.
                                    if (bean == null || StorePulseUtils.isEmptyList(bean.getResponse().getFeeds()))
                                        return;
                                    // Only the first returned feed is used; it becomes the
                                    // selection and opens in the details pane.
                                    PulseFeed feed1 = bean.getResponse().getFeeds().get(0);
                                    selectedFeed = feed1;
                                    showFeedDetails(feed1);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure handling is left to the inherited onRequestFailed,
                                    // and selectedFeed stays as it was.
                                    onRequestFailed();
                                }
                            });
                }
            }
        });
    }
}
