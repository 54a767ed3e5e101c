/*
 * Hosts a tabbed pager of the incoming, how-do and optional act-now pages, plus a details pane for
 * one selected feed, and drives both from EventBus events. While the fragment is resumed,
 * displayItem, updateEvent and closeDetails receive SessionState, Reading and Flag events. They
 * update currentDevice and then do one of four things: show the feed in the pane, open the cluster
 * screen for a feed with tasks, refetch the feed, or clear the pane. buildHeader places a header
 * in the activity toolbar; it holds a tab toggle whose tags are pager positions, and the title,
 * subtitle and image of currentDevice. prevPosition keeps the toggle and the pager in step and is
 * saved with the instance state.
 */
package com.valmeza.android.storepulse.project.pulse.feeddetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.activities.PulseClusterActivity;
import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.Flag;
import com.valmeza.android.storepulse.events.Reading;
import com.valmeza.android.storepulse.events.SessionState;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.actnow.ActNowFragment;
import com.valmeza.android.storepulse.project.howdo.HowDoFragment;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.NavigationEventPoster;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.ScreenPagerAdapter;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IncomingHolderFragment extends ProgressPagerFragment implements View.OnClickListener {

    private ImageButton navBack;

    private ViewPager mViewPager;
    private LinearLayout tempLayout;
    private LinearLayout toggle;
    private TextView titleText;
    private TextView subTitle;
    private ImageView pulsePic;

    /**
     * Pages handed to ScreenPagerAdapter. Because the instance is retained, the list can outlive
     * activity recreation, and onActivityCreated then reuses it instead of rebuilding it.
     */
    private ArrayList<ProgressPagerFragment> fragments;

    /**
     * Feed shown in the details pane, or null when the pane is empty. updateEvent matches incoming
     * readings against it, and buildHeader fills the title area from it.
     */
    private PulseFeed currentDevice;
    /**
     * Every change to the details pane is posted through this main-thread handler, so it always
     * runs on the UI thread, including when triggered from updateEvent.
     * Posts run in order, so a clear followed by a show ends with the pane shown.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last selected pager position, -1 until buildHeader first sets it to 0. It is saved under
     * "prevPosition" and lets the page listener skip restyling when the same page is selected
     * again.
     */
    private int prevPosition = -1;

    public IncomingHolderFragment() {
    }

    /**
     * Passes title and page number through the inherited setMessage and setPageNumber, not through
     * an arguments Bundle.
     */
    public static IncomingHolderFragment newInstance(String title, int pageNum) {
        IncomingHolderFragment fragment = new IncomingHolderFragment();
        fragment.setMessage(title);
        fragment.setPageNumber(pageNum);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it fragments and currentDevice, across configuration
        // changes of the host activity.
        setRetainInstance(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions are live only between onResume and onPause. The isRegistered check matters
        // because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matching unregister, so events posted while the fragment is paused are not delivered to
        // it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Ignores states marked uploading or failed. For any other state it stores the feed as
     * currentDevice. A synced state shows the feed straight in the pane; otherwise showFeed checks
     * the task count. PulseClusterFragment posts synced states; onActivityResult below posts
     * failed ones, which this method skips.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void displayItem(SessionState sessionState) {

        if (!sessionState.isUploading() && !sessionState.isFailed()) {


                    currentDevice = sessionState.getFeed();
                    int position = sessionState.getPosition();
                    showFeed(sessionState.getFeed(),   sessionState.isSynced());

        }
    }

    /**
     * On a tablet, and only while attached, a Flag event clears the pane; currentDevice keeps its
     * value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDetails(Flag enableFlag) {
        if (isAdded() && StorePulseUtils.isTablet(context)) {
            clearDetails();
        }
    }

    /**
     * This runs on the main thread, and all UI work below still goes through methods that post to
     * mainHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateEvent(Reading event) {
        PulseFeed f = event.getFeed();
        // Only readings about the shown feed go further: either the cluster id matches, or
        // currentDevice.isDifferentFrom(f) returns true.
        if (currentDevice != null && f != null &&
                (currentDevice.getClusterId().equals(f.getClusterId()) ||
                        currentDevice.isDifferentFrom(f))) {
            // Branch for a shown feed whose child id is "-1". If the reading also has child id
            // "-1" and its status passes isFieldTypeCode, the pane and currentDevice are cleared.
            // Otherwise a "-1" reading replaces the shown feed, and the pane is redrawn if the
            // shown feed has no tasks.
            if ("-1".equals(currentDevice.getClusterChildId())) {
                if ("-1".equals(f.getClusterChildId()) && StorePulseUtils.isFieldTypeCode(f.getStatus())) {
                        clearDetails();
                        currentDevice = null;
                } else {
                    if ("-1".equals(f.getClusterChildId())) {
                        currentDevice = f;
                    }
                    // This tests currentDevice, which is f only when the line above replaced it.
                    if (currentDevice.getTaskCount() == 0) {
                        showDetailsFragment(currentDevice);
                    }
                }
            } else {
                // For any other child id: if both statuses pass isFieldTypeCode, the pane is
                // cleared; any status other than "R" reloads by the shown feed's key. Example:
                // shown key "42" with reading key "42" shows the reading directly; reading key
                // "43" fetches feed 42 from the server.
                if (StorePulseUtils.isFieldTypeCode(f.getStatus()) && StorePulseUtils.isFieldTypeCode(currentDevice.getStatus())) {
                        clearDetails();
                        currentDevice = null;
                } else if (!"R".equals(f.getStatus())) {
                    loadFeed(StorePulseUtils.parseIntOrDefault(currentDevice.getFeedKey()), f);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_holder_fragment, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);

        mViewPager.setOffscreenPageLimit(0);

        // The header lives in the activity toolbar, not in this fragment's layout. context must be
        // an Activity whose toolbar contains customViewContainer and ib_back_navigation.
        Activity activity = (Activity) context;
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        tempLayout = (LinearLayout) toolbar.findViewById(R.id.customViewContainer);
        navBack = (ImageButton) toolbar.findViewById(R.id.ib_back_navigation);

        // Makes onPrepareOptionsMenu run, and that is where the toolbar header is built.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in restoreState under the same key, which keeps the current value when the key
        // is absent.
        outState.putInt("prevPosition", prevPosition);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        prevPosition = savedInstanceState.getInt("prevPosition", prevPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try{
            super.onActivityCreated(savedInstanceState);

        // Builds the pages on a fresh start or when no list was retained. After recreation with a
        // retained instance, the existing list and its fragments are reused. The act-now page is
        // added only with permission, so the list has two or three entries, matching the tabs
        // buildHeader keeps.
        if (fragments == null || savedInstanceState == null) {
            fragments = new ArrayList<>();
            fragments.add(IncomingFeedsFragment.newInstance(getString(R.string.INCOMING), R.drawable.tab_incoming));
            fragments.add(HowDoFragment.newInstance(getString(R.string.HOW_DO_I), R.drawable.tab_howdoi));

            if(PermissionStore.getInstance().hasEnableActNow()) {
                fragments.add(ActNowFragment.newInstance(getString(R.string.ACT_NOW), R.drawable.tab_actnow));
            }
        }
        // A new adapter is attached on every activity creation, through the child fragment
        // manager, so the pages are children of this fragment.
        ScreenPagerAdapter adapter = new ScreenPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);

            // Keeps the header toggle in step when the user swipes between pages.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Example: going from page 0 to page 1 restyles the toggle; selecting page 1
                    // again while on it does not.
                    if (prevPosition != position)
                        highlightTab(position);

                    prevPosition = position;


                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {

            super.onPrepareOptionsMenu(menu);

            // The header is rebuilt each time the menu is prepared, replacing whatever the toolbar
            // container held, and the back button is hidden again.
            buildHeader();

            if (navBack != null) {
                navBack.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logError("IncomingHolderFragment", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Inflates the header into the toolbar container, colours the toggle, binds the title views
     * and restores the selected tab. Does nothing until onCreateView has found the container and
     * context is set.
     */
    private void buildHeader() {

        if (tempLayout != null && context != null) {
            tempLayout.removeAllViews();

            View header = LayoutInflater.from(context).inflate(R.layout.incoming_feeds_header, tempLayout, false);
            header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StorePulseUtils.dpToPx(40)));
            tempLayout.addView(header);


            toggle = (LinearLayout) header.findViewById(R.id.ll_toggle);
            // The toggle and tab backgrounds must be GradientDrawables, or these casts throw;
            // onPrepareOptionsMenu catches and logs the exception.
            GradientDrawable drawable = (GradientDrawable) toggle.getBackground();
            drawable.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            drawable.setStroke(StorePulseUtils.dpToPx(2), StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));

            TextView tv1 = (TextView) header.findViewById(R.id.tv_1);
            TextView tv2 = (TextView) header.findViewById(R.id.tv_2);
            TextView tv3 = (TextView) header.findViewById(R.id.tv_3);


            titleText = (TextView)header.findViewById(R.id.splitTitle);
            subTitle = (TextView)header.findViewById(R.id.splitSubTitle);
            pulsePic = (ImageView)header.findViewById(R.id.pulse_image_iv);

            // Filled from currentDevice, so a rebuilt header keeps showing the selected feed.
            updateHeader(currentDevice);

            // The first build selects page 0; later builds go back to the saved page.
            if (prevPosition < 0) {
                prevPosition = 0;
            }

            mViewPager.setCurrentItem(prevPosition);

            // Tags are the pager positions that onClick reads back.
            tv1.setTag(Integer.valueOf(0));
            tv2.setTag(Integer.valueOf(1));
            tv3.setTag(Integer.valueOf(2));

            // Without act-now, the third tab is removed and the second gets the right-end
            // background. The toggle then has two children, so child indices still equal pager
            // positions.
            if (!PermissionStore.getInstance().hasEnableActNow()) {
                tv2.setBackgroundResource(R.drawable.right_tab);
                toggle.removeView(tv3);
            }else {
                tv3.setOnClickListener(this);
            }

            tv1.setOnClickListener(this);
            tv2.setOnClickListener(this);

            // Applied directly because setCurrentItem does not call onPageSelected when the page
            // is unchanged.
            highlightTab(prevPosition);
        }
    }

    /**
     * Does nothing until buildHeader has bound the views. A null feed hides the image and blanks
     * both texts, but the text views stay visible.
     */
    private void updateHeader(PulseFeed f) {
        if (titleText != null) {

            titleText.setVisibility(View.VISIBLE);
            subTitle.setVisibility(View.VISIBLE);
            if (f != null) {

                pulsePic.setVisibility(View.VISIBLE);
                String imageUrl = f.getImageUrl();
                // Glide shows default_project_type when the image fails to load.
                Glide.with(this).load(imageUrl).error(R.drawable.default_project_type).into(pulsePic);
                titleText.setText(f.getDisplayTitle());
                // The last-updated text is formatted by the feed as HTML and turned into plain
                // text here.
                String lastUpdatedDate = StorePulseUtils.htmlToText(f.formatLastUpdated(context));
                subTitle.setText(lastUpdatedDate);
            } else {
                pulsePic.setVisibility(View.INVISIBLE);
                titleText.setText("");
                subTitle.setText("");
            }
            titleText.setSelected(true);
        }


    }

    /**
     * Resets every toggle child to the unselected look, then swaps colours on the tab at position.
     * Moving to page 0 also posts postLandingTab(0). toggle must already be bound, and position
     * must be a valid child index.
     */
    private void highlightTab(int position) {
        if(position == 0) {
            NavigationEventPoster.getInstance().postLandingTab(0);
        }
        for (int i = 0;i < toggle.getChildCount();i++) {
            TextView tv = (TextView) toggle.getChildAt(i);
            styleTab(tv);
            GradientDrawable drawable = (GradientDrawable) tv.getBackground();
            drawable.setColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
            drawable.setStroke(StorePulseUtils.dpToPx(2), ContextCompat.getColor(context,R.color.transparent));
            tv.setTextColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            tv.setTypeface(null, Typeface.NORMAL);
        }
        styleTab(toggle.getChildAt(position));
    }

    /**
     * Selected look: background and text colours are swapped compared with an unselected tab. v
     * must be a TextView with a GradientDrawable background.
     */
    public void styleTab(View v) {
        GradientDrawable drawable = (GradientDrawable) v.getBackground();
        drawable.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
        TextView tv = (TextView) v;
        tv.setTextColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
    }

    /**
     * When enabled is true, the feed always goes to the details pane. Otherwise a feed with tasks
     * opens the cluster screen and a feed with none goes to the pane. Example: enabled false and
     * taskCount 3 opens the cluster screen; taskCount 0 shows the pane.
     */
    public void showFeed(PulseFeed feed, boolean enabled) {

        if (enabled) {
            showDetailsFragment(feed);
        }  else {
            int taskCount = feed.getTaskCount();
            if (taskCount > 0) {
                openClusterActivity(feed);
            } else {
                showDetailsFragment(feed);
            }
        }
    }

    /**
     * Handles a successful return from the cluster screen, opened with request code 2222. It
     * clears the pane and, if a "ClusterFeed" extra came back, posts that feed as a failed
     * SessionState, which displayItem here ignores.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 2222 && resultCode == Activity.RESULT_OK && data != null) {
            // Nulled before clearing so later readings are no longer matched against the closed
            // feed.
            currentDevice = null;
            clearDetails();
            Bundle bundle = data.getExtras();

            if(bundle != null && bundle.containsKey("ClusterFeed")) {
                PulseFeed feed = (PulseFeed) bundle.getSerializable("ClusterFeed");
                SessionState sessionState = new SessionState(feed);
                sessionState.setFailed(true);
                EventBus.getDefault().post(sessionState);

            }
        }
    }

    /**
     * If nextDevice carries the wanted key, it is shown without a request. Otherwise the feed with
     * feedKey is fetched, and the first returned item becomes currentDevice and is shown. A null
     * or empty response leaves the pane as it was; a failure only hides the progress dialog.
     */
    private void loadFeed(final int feedKey, final PulseFeed nextDevice) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Both keys go through parseIntOrDefault, so a key string that does not parse
                // compares as that method's default.
                if(nextDevice != null && feedKey == StorePulseUtils.parseIntOrDefault(nextDevice.getFeedKey())) {
                    currentDevice = nextDevice;
                    showDetailsFragment(nextDevice);
                } else {
                    RSPFeedService webService = ApiClient.createService(context, RSPFeedService.class, FeedResponse.class, StorePulseUtils.getServerUrl(context));
                    webService.getFeed(StorePulseUtils.getAuthToken(context),
                            StorePulseUtils.getDomainId(context),
                            String.valueOf(feedKey),
                            StorePulseUtils.getUserId(),
                            StorePulseUtils.getDeptId(),
                            StorePulseUtils.getProfileId(), StorePulseUtils.getTimeZone(), StorePulseUtils.getAccessMode(), StorePulseUtils.getLangCode(), new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            handleResponse((FeedResponse)o, response);
                        }


                        public void handleResponse(FeedResponse feedResponse, Response response) {
                            // Only the first item is used; getResponse() must be non-null whenever
                            // feedResponse is.
                            if (feedResponse != null && !feedResponse.getResponse().getItems().isEmpty()) {
                                PulseFeed selected = feedResponse.getResponse().getItems().get(0);
                                currentDevice = selected;
                                showDetailsFragment(selected);
                            }
                        }


                        @Override
                        public void failure(RetrofitError error) {
                            hideProgressDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posted to the main handler. Sends the cluster id and title, and the result comes back to
     * onActivityResult under request code 2222. Launch errors are only logged.
     */
    private void openClusterActivity(final PulseFeed device) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    Intent intent = new Intent(context, PulseClusterActivity.class);
                    intent.putExtra("ClusterId", device.getClusterId());
                    intent.putExtra("PulseFeedTitle",device.getDisplayTitle());
                    startActivityForResult(intent,2222);
                }
                catch (Exception e) {
                    AppLogger.logError("IncomingHolderFragment",e);
                }
            }

        });
    }


    /**
     * Posted after any pending clear, so it replaces the child in feed_details with a new
     * FeedDetailsFragment for feed and updates the header first. It is skipped if the fragment is
     * no longer added when the post runs. The feed goes in under "FEED" and under the configured
     * key string. commitAllowingStateLoss keeps the commit from throwing if state has already been
     * saved.
     */
    private void showDetailsFragment(final PulseFeed feed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAdded()) {
                        Bundle args = new Bundle();
                        args.putSerializable("FEED", feed);
                        args.putSerializable(getString(R.string.mwconfig_feed_details), feed);

                        updateHeader(feed);

                        FeedDetailsFragment fragment = FeedDetailsFragment.newInstance(args);
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.feed_details, fragment, FeedDetailsFragment.TAG).commitAllowingStateLoss();
                    }
                }
                catch (Exception e) {
                    AppLogger.logError("IncomingHolderFragment",e);
                }
            }
        });

    }

    /**
     * A tab tap clears the pane and currentDevice before switching pages; the page listener then
     * highlights the tab if the position changed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_1 || v.getId() == R.id.tv_2 || v.getId() == R.id.tv_3) {
            int position = (Integer)v.getTag();
            clearDetails();
            currentDevice = null;
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Queued on mainHandler behind any pending show. It blanks the header and removes only the
     * child tagged FeedDetailsFragment.TAG; if the fragment is detached when the post runs, it
     * does nothing.
     */
    private void clearDetails() {
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    updateHeader(null);
                    FragmentManager fm = getChildFragmentManager();
                    Fragment fragment = fm.findFragmentByTag(FeedDetailsFragment.TAG);

                    if(fragment != null)
                        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            });
        }
        catch (Exception e) {
            AppLogger.logError("IncomingHolderFragment",e);
        }
    }
}
