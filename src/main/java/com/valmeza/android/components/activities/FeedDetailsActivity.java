/*
 * Shows one feed item: a header with its image, title and last-updated text, plus a
 * FeedDetailsFragment built from the intent extras. There are two entry paths. A launch from a
 * notification fetches the feed by key through RSPFeedService, writes the result into the intent's
 * FEED extra, and then takes the same intent-based path that a normal launch uses directly. The
 * intent extras act as shared state, because the fragment is always rebuilt from the current
 * getIntent().getExtras(). From onResume until onDestroy the activity listens on EventBus for
 * Reading events. An update for the same cluster either closes the screen, rebuilds the fragment
 * or reloads the feed, and any differing update makes back return RESULT_OK.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.Reading;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.pulse.feeddetails.FeedDetailsFragment;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedDetailsActivity extends LogoutActivity {

    /**
     * Static handler on the main looper, so runnables posted from the background EventBus thread
     * touch views on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private TextView subTitleView;
    /**
     * Set by any differing update in updateEvent; it decides whether back returns RESULT_OK.
     */
    private boolean feedUpdated;
    private static final String TAG = "FeedDetailsActivity";
    /**
     * Read once from the extras and never reset, even after the IsFromNotification extra is
     * removed, so checkFeedError still runs after a fetched feed is shown.
     */
    private boolean fromNotification = false;
    private PulseFeed feed;
    private ImageView pulseImage;
    private TextView splitTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        if (args != null) {
            if (args.containsKey("IsFromNotification")) {
                fromNotification = args.getBoolean("IsFromNotification");
            }
            if (args.containsKey("FEED")) {
                feed = (PulseFeed) args.getSerializable("FEED");
                // The content view is not set yet, so splitTitleView is null and displayFeed does
                // nothing at this point.
                displayFeed(feed);
            }
        }

        // The plain layout is used unless the device is a tablet and the screen was opened from a
        // notification; in that case the toolbar-wrapped layout is used.
        if (!StorePulseUtils.isTablet(this) || !fromNotification)
            setContentView(R.layout.activity_feed_details);
        else {
            setLayoutWithToolbar(R.layout.activity_feed_details, StorePulseUtils.isTablet(FeedDetailsActivity.this));
        }

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Zero insets let the toolbar's custom content start at the very edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        splitTitleView = (TextView) findViewById(R.id.splitTitle);
        subTitleView = (TextView) findViewById(R.id.splitSubTitle);
        pulseImage = (ImageView) findViewById(R.id.pulse_image_iv);

        setupBackButton();

        // The notification path fetches the feed by its parsed key, while the normal path shows
        // the feed already in the intent.
        if (fromNotification)
            loadFeedById(StorePulseUtils.parseIntOrDefault(feed.getFeedKey()), savedInstanceState);
        else
            loadFeedFromIntent(intent, savedInstanceState);
    }

    private void setupBackButton() {

        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back_navigation);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clearing the feed makes updateEvent ignore any event that still arrives before
        // destruction, because it returns early when feed is null.
        feed = null;
        if (feedUpdated) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs many times, so registration is guarded; unregistering only in onDestroy
        // keeps events arriving while the screen is paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void loadFeedFromIntent(Intent intent, Bundle savedInstanceState) {
        Bundle args = intent.getExtras();
        if (args != null) {
            if (args.containsKey("FEED")) {
                feed = (PulseFeed) args.getSerializable("FEED");
                displayFeed(feed);
            }
            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores the one already present.
            if (savedInstanceState == null) {
                showFeedDetails();
            }
            if (fromNotification) {
                checkFeedError();
            }
        }
    }

    private void checkFeedError() {
        // When the feed's status passes isFieldTypeCode, an UPDATE_ERROR toast is shown, and a
        // screen opened from a notification closes itself after 5000 ms.
        if (feed != null && StorePulseUtils.isFieldTypeCode(feed.getStatus())) {
            showError(getString(R.string.UPDATE_ERROR));
            if (fromNotification) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 5000);
            }
        }
    }

    private void showError(String errorMessage) {
        StorePulseUtils.showToast(this, errorMessage);
    }

    private void showFeedDetails() {
        // Posting to the main handler lets callers on any thread request a rebuild.
        // commitAllowingStateLoss lets the replace commit even after state has been saved, for
        // example when an update arrives while paused. Any exception is only logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    // The fragment always reads the current intent extras, so callers must update
                    // FEED in the intent before calling this.
                    FeedDetailsFragment fragment = FeedDetailsFragment.newInstance(getIntent().getExtras());
                    AppLogger.info(TAG, "****** FEED_DETAILS_HOLDER  *******");
                    fm.beginTransaction().replace(R.id.content_feed_details, fragment,
                            "FEED_DETAILS_HOLDER").commitAllowingStateLoss();
                } catch (Exception e) {
                    AppLogger.error(TAG, e);
                }
            }
        });
    }

    /**
     * Runs on a background thread, so every UI action below is posted to the main handler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void updateEvent(final Reading r) {
        final PulseFeed updated = r.getFeed();
        // Updates are ignored when no feed is shown, when the event has no feed, or when
        // isDifferentFrom reports no change.
        if (feed == null || updated == null || !feed.isDifferentFrom(updated)) {
            return;
        }
        // This is set before the cluster check, so an update from another cluster still makes back
        // return RESULT_OK without changing the screen.
        feedUpdated = true;
        final boolean fromMessage = getIntent().hasExtra("fromMessage");
        if (feed.getClusterId().equals(updated.getClusterId())) {
            // A cluster parent (child id "-1") that was not opened from a message closes when its
            // update's status passes isFieldTypeCode. Any other parent swaps in the update and
            // rebuilds the fragment, and a child reloads through loadFeed with the update as a
            // candidate.
            if (!fromMessage && "-1".equals(feed.getClusterChildId()) && StorePulseUtils.isFieldTypeCode(updated.getStatus())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            } else {
                if ("-1".equals(feed.getClusterChildId())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            feed = updated;
                            getIntent().putExtra("FEED", updated);
                            showFeedDetails();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked because onBackPressed may have cleared the feed before
                            // this runnable runs.
                            if (feed != null) {
                                loadFeed(StorePulseUtils.parseIntOrDefault(feed.getFeedKey()), null, updated);
                            }
                        }
                    });
                }
            }
        }
    }

    private void loadFeedById(final int feedKey, final Bundle savedInstanceState) {
        loadFeed(feedKey, savedInstanceState, null);
    }

    private void loadFeed(final int feedKey, final Bundle savedInstanceState, PulseFeed clusterUpdated) {
        // When the candidate's parsed key matches the requested key, it is shown directly and no
        // request is made; for example, key 42 with a candidate key "42" skips the network.
        // Otherwise the feed is fetched.
        if (clusterUpdated != null && feedKey == StorePulseUtils.parseIntOrDefault(clusterUpdated.getFeedKey())) {
            Intent intent = getIntent();
            intent.putExtra("FEED", clusterUpdated);
            // Removing the extra keeps the fragment, which reads these extras, from treating the
            // screen as notification-launched.
            getIntent().removeExtra("IsFromNotification");
            loadFeedFromIntent(intent, savedInstanceState);
        } else {
            RSPFeedService feedService = ApiClient.createService(this, RSPFeedService.class, FeedResponse.class, StorePulseUtils.getServerUrl(this));

            // The progress indicator is hidden in both the success and failure callbacks.
            showProgress("");

            feedService.getFeed(StorePulseUtils.getAuthToken(this), StorePulseUtils.getDomainId(this), String
                            .valueOf(feedKey), StorePulseUtils.getUserId(), StorePulseUtils.getDeptId(), StorePulseUtils.getProfileId(),
                    StorePulseUtils.getTimeZoneShort(), StorePulseUtils.getAccessMode(), StorePulseUtils.getLangCode(),
                    new Callback<FeedResponse>() {
                        @Override
                        public void success(FeedResponse feedResponse, Response response) {
                            handleFeedResponse(feedResponse, response);
                        }


                        public void handleFeedResponse(FeedResponse feedResponse, Response response) {
                            // A null or empty response leaves the screen unchanged apart from
                            // hiding progress.
                            if (null != feedResponse && feedResponse.getResponse() != null && !feedResponse.getResponse().getFeeds().isEmpty()) {
                                // Only the first returned feed is used.
                                PulseFeed displayFeed = feedResponse.getResponse().getFeeds().get(0);
                                Intent intent = getIntent();
                                intent.putExtra("FEED", displayFeed);
                                getIntent().removeExtra("IsFromNotification");
                                loadFeedFromIntent(intent, savedInstanceState);
                            }
                            hideProgress();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showError(getString(R.string.UPDATE_ERROR));
                            hideProgress();
                        }
                    });
        }
    }

    private void displayFeed(PulseFeed feedItem) {
        // The method does nothing until the layout has been bound, because splitTitleView is null
        // before then.
        if (splitTitleView != null) {
            splitTitleView.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.VISIBLE);

            if (feedItem != null) {
                pulseImage.setVisibility(View.VISIBLE);

                // The default project-type drawable is shown if the image fails to load.
                Glide.with(this).load(feedItem.getImageUrl()).error
                        (R.drawable.default_project_type).into(pulseImage);

                splitTitleView.setText(feedItem.getDisplayTitle());
                // formatLastUpdated yields HTML, which is converted to plain text for the
                // subtitle.
                subTitleView.setText(StorePulseUtils.htmlToText(feedItem.formatLastUpdated(this)));

            } else {
                // INVISIBLE rather than GONE keeps the image's space, so the header layout does
                // not shift.
                pulseImage.setVisibility(View.INVISIBLE);
                splitTitleView.setText("");
                subTitleView.setText("");
            }

            splitTitleView.setSelected(true);
        }
    }
}
