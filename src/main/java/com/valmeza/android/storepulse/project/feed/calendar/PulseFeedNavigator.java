/*
 * Starts the screen that matches a feed's tab source. Tab 0 opens either the feed details screen
 * or the cluster view. Tab 1 opens a web view at the feed's redirect URL, and any other value
 * hands the feed key to the form launcher. openFeed and openFeedByType both end in
 * openFeedWithMode, the first using the feed's own tab source and both passing false for the
 * message flag. openSummary separately opens a web view of a project's summary URL.
 */
package com.valmeza.android.storepulse.project.feed.calendar;

import android.content.Context;
import android.content.Intent;

import com.valmeza.android.components.activities.FeedDetailsActivity;
import com.valmeza.android.components.activities.PulseClusterActivity;
import com.valmeza.android.components.activities.WebViewActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.calendar.fragments.LeaderCalendarFragment;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.UrlBuilder;

public class PulseFeedNavigator {
    private Context context;

    public PulseFeedNavigator(Context context) {
        this.context = context;
    }

    public void openFeed(PulseFeed item) {
        openFeedByType(item, item.getFeedTabSource());
    }

    public void openFeedByType(PulseFeed feed, int feedTab) {
        openFeedWithMode(feed, feedTab, false);
    }

    /**
     * feedTab, not the feed's own tab source, chooses the branch, so callers can force a screen.
     */
    public void openFeedWithMode(PulseFeed item, int feedTab, boolean fromMessage) {
        if (feedTab == 0) {
            Intent intent;
            // Phones show single feeds in the details screen; tablets and task clusters open the cluster view
            if (!StorePulseUtils.isTablet(context) && (item.getTaskCount() <= 0 || !StorePulseUtils.isEmptyString(item.getPostActionData()))) {
                intent = new Intent(context, FeedDetailsActivity.class);
                intent.putExtra("FEED", item);
            } else {
                intent = new Intent(context, PulseClusterActivity.class);
                intent.putExtra("ClusterId", item.getClusterId());
                intent.putExtra("PulseFeedTitle", item.getDisplayTitle());
            }
            // The extra is only added when true, so the opened screen finds it absent rather than
            // false otherwise.
            if (fromMessage)
                intent.putExtra("fromMessage", true);
            context.startActivity(intent);
        } else if (1 == feedTab) {
            Intent i = new Intent(context, WebViewActivity.class);
            i.putExtra("Web_URL", UrlBuilder.buildFeedRedirectUrl(context, item));
            i.putExtra("TITLE", item.getDisplayTitle());
            context.startActivity(i);
        } else {
            // Every tab value besides 0 and 1, negatives included, goes to the form launcher.
            FormLauncher.openForm(context, item.getFeedKey());
        }
    }

    public void openSummary(LeadShipProject project) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("Web_URL", LeaderCalendarFragment.buildSummaryUrl(context, project));
        intent.putExtra("TITLE", context.getString(R.string.VIEW_SUMMARY));
        context.startActivity(intent);
    }
}
