/*
 * Hosts a PulseClusterFragment for one pulse feed and, when the layout has a feed_details
 * container, a FeedDetailsFragment beside it, under a header showing the feed's image, title and
 * last-updated text. handleIntent reads flags and, for notification launches, the FEED extra from
 * each delivered intent. displayItem, also an EventBus MAIN-thread subscriber, binds the header
 * and swaps the details fragment. updateEvent takes Reading events on a background thread, adopts
 * updates for the same cluster, and posts view work to mainHandler. onBackPressed returns the
 * current feed to the caller as ClusterFeed.
 */
package com.valmeza.android.components.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.Reading;
import com.valmeza.android.storepulse.events.ReadingState;
import com.valmeza.android.storepulse.project.pulse.feeddetails.FeedDetailsFragment;
import com.valmeza.android.storepulse.project.pulse.feeddetails.PulseClusterFragment;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PulseClusterActivity extends LogoutActivity {

    private static final String logTag = "PulseClusterActivity";
    /**
     * Static and bound to the main looper, so the background subscriber and showClusterFragment
     * can post view and fragment work to the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The current feed. It is set from a notification intent, by displayItem when the reading is
     * ready, and by updateEvent, and it is returned on back.
     */
    private PulseFeed feed;

    private CustomTextView titleView;
    private TextView subtitleView;
    private boolean fromCalendar;
    private ImageView imageView;
    private boolean fromNotification=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulse_cluster);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (CustomTextView) findViewById(R.id.splitTitle);
        subtitleView = (TextView) findViewById(R.id.splitSubTitle);
        imageView = (ImageView) findViewById(R.id.pulse_image_iv);

        setSupportActionBar(toolbar);

        handleIntent(getIntent());

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            showClusterFragment();
        }
    }

    /**
     * Skips everything when the layout has no title view. A null feed hides the image with
     * INVISIBLE, which keeps its space, and blanks both texts.
     */
    private void bindFeedHeader(PulseFeed feed) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);

            if (feed != null) {
                imageView.setVisibility(View.VISIBLE);
                // Glide loads the feed's image URL and shows the default project-type drawable if
                // loading fails.
                Glide.with(this)
                        .load(feed.getImageUrl())
                        .error(R.drawable.default_project_type)
                        .into(imageView);
                titleView.setText(feed.getDisplayTitle());
                subtitleView.setText(StorePulseUtils.htmlToText(feed.formatLastUpdated(this)));
            } else {
                imageView.setVisibility(View.INVISIBLE);
                titleView.setText("");
                subtitleView.setText("");
            }

            titleView.setSelected(true);
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called here, so getIntent() still returns the first intent.
        // showClusterFragment and the fromMessage check go on reading the original extras.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Bundle args = intent.getExtras();
        if(args != null) {

            // Flags change only when their key is present, so a later intent without them keeps
            // the earlier values.
            if (args.containsKey("fromCal")) {
                fromCalendar = args.getBoolean("fromCal", false);
            }
            if (args.containsKey("IsFromNotification")) {
                fromNotification = args.getBoolean("IsFromNotification");
            }
            // FEED is read only for notification launches; other launches keep the feed already
            // held, which is null on first creation.
            if(fromNotification){
                if(args.containsKey("FEED")){
                    feed = (PulseFeed) args.getSerializable("FEED");
                }
                if(feed != null)
                    displayItem(new ReadingState(feed));
            }

            // A notification launch whose feed has a field-type status shows the update error and
            // then goes back after 5000 ms (5 s).
            if (feed != null && StorePulseUtils.isFieldTypeCode(feed.getStatus()) && fromNotification) {
                showUpdateError();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 5000L);
            }
            // The loading title and the header binding run for any intent that has extras, even
            // when feed is still null.
            showTitle(getString(R.string.LOADING_TITLE));
            bindFeedHeader(feed);
        }
    }

    private void showTitle(String title) {
        setTitleText(title);
    }

    private void showClusterFragment() {
        // Posting lets background callers use this method. commitAllowingStateLoss avoids an
        // exception when the commit lands after onSaveInstanceState, and any exception is logged
        // instead of thrown.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PulseClusterFragment pulseClusterFragment = new PulseClusterFragment();
                    // Arguments come from the activity's current intent extras, so a FEED stored
                    // on the intent beforehand reaches the new fragment.
                    pulseClusterFragment.setArguments(PulseClusterActivity.this.getIntent().getExtras());
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, pulseClusterFragment, "CLUSTER")
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    AppLogger.logException(logTag, e);
                }
            }
        });
    }

    private void showUpdateError() {
        StorePulseUtils.showToast(
                PulseClusterActivity.this,
                getString(R.string.UPDATE_ERROR));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void displayItem(ReadingState readingState) {
        // feed is replaced only when the reading is ready, but the header and details fragment are
        // always bound to readingState.getFeed().
        if (readingState.isReady()) {
            this.feed = readingState.getFeed();
        }
        if (findViewById(R.id.feed_details) != null) {

            bindFeedHeader(readingState.getFeed());

            Bundle args = new Bundle();
            // The feed is passed under two keys, FEED and the configured feed-details key.
            args.putSerializable("FEED", readingState.getFeed());
            args.putSerializable(getString(R.string.mwconfig_feed_details), readingState.getFeed());
            args.putBoolean("fromCal", fromCalendar);

            FeedDetailsFragment feedDetailsFragment = FeedDetailsFragment.newInstance(args);

            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            // This tag is the one onBackPressed looks up to remove the details fragment.
            ft.replace(R.id.feed_details, feedDetailsFragment, "SearchResultFragment").commit();
        }
    }

    @Override
    public void onBackPressed() {
        // For calendar launches, the details fragment is removed before finishing.
        if (fromCalendar) {
            Fragment calendarFragment = getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
            if (calendarFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(calendarFragment).commit();
            }
        }
        // The result is always RESULT_OK and carries the current feed, which may be null.
        final Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ClusterFeed", feed);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void updateEvent(final Reading readingEvent) {
        final PulseFeed updatedFeed = readingEvent.getFeed();
        if (feed != null && updatedFeed != null) {
            // Further work needs the same cluster id, a child id of "-1" and no fromMessage extra.
            // For example, a held feed in cluster C1 and an update for C1 with child "-1" is
            // adopted.
            if ((feed.isDifferentFrom(updatedFeed))
                    || (feed.getClusterId().equals(updatedFeed.getClusterId()))) {
                if(!getIntent().hasExtra("fromMessage") && "-1".equals(updatedFeed.getClusterChildId()) && feed.getClusterId().equals(updatedFeed.getClusterId())) {
                    this.feed = updatedFeed;
                    // A field-type status closes the screen, with a toast first only for
                    // notification launches.
                    if (StorePulseUtils.isFieldTypeCode(updatedFeed.getStatus())) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(fromNotification)
                                    showUpdateError();
                                onBackPressed();
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // getExtras() returns a copy, so the feed is stored on the intent itself
                                PulseClusterActivity.this.getIntent().putExtra("FEED", updatedFeed);
                                showTitle(PulseClusterActivity.this.feed.getDisplayTitle());
                                bindFeedHeader(PulseClusterActivity.this.feed);
                            }
                        });
                        // The header runnable above is posted first and handlers run posts in
                        // order. The updated FEED is therefore on the intent before this fragment
                        // reads its arguments.
                        showClusterFragment();
                    }
                }else {
                    // Otherwise the fragment is reloaded only when serverUrl is non-empty and
                    // contains the feed key as text. For example, key 42 matches any URL
                    // containing "42".
                    boolean serverUrl = !StorePulseUtils.isEmptyString(ValmezaApplication.serverUrl);
                    if (ValmezaApplication.serverUrl.contains(String.valueOf(updatedFeed.getFeedKey())) & serverUrl) {
                        showClusterFragment();
                    }
                }
            }
        }
    }
}
