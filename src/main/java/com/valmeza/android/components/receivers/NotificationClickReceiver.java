/*
 * Routes a tap on a feed notification by reading a PulseFeed from the FeedDetail extra. The feed
 * details screen opens only when the saved App_PID matches the running process, the app-online
 * preference is true, and a UserSession instance exists. If any of these fails, the app's launcher
 * activity is started instead. Nothing happens when the extra is absent or no App_PID has been
 * saved.
 */
package com.valmeza.android.components.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valmeza.android.components.activities.FeedDetailsActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("FeedDetail")) {
            PulseFeed pulseFeed = (PulseFeed) bundle.getSerializable("FeedDetail");
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing App_PID reads as -1, and the outer check then skips both paths.
            int pid = sharedpreferences.getInt("App_PID", -1);
            int currPid = android.os.Process.myPid();

            if (pid != -1) {
                // A different PID means the saved value was written by another process, so only
                // launchApp runs.
                if (pid == currPid && StorePulseUtils.getBooleanPref(context.getString(R.string.mwconfig_IS_APP_ONLINE), context)) {
                    handleFeedClick(context, pulseFeed);
                } else {
                    launchApp(context);
                }
            }
        }
    }

    public void handleFeedClick(Context context, PulseFeed pulseFeed) {

        if(UserSession.getInstance() != null) {
            openFeedDetailsActivity(context,pulseFeed);
        }
        else {
            launchApp(context);
        }
    }

    private void openFeedDetailsActivity(Context context, PulseFeed pulseFeed) {
        Intent intent = new Intent();
        // The feed is attached twice: once under the key from mwconfig_feed_details and once under
        // FEED.
        intent.putExtra(context.getString(R.string.mwconfig_feed_details), pulseFeed);
        intent.setClassName(context.getPackageName(), FeedDetailsActivity.class.getName());
        intent.putExtra("IsFromNotification", true);
        intent.putExtra("FEED", pulseFeed);
        // A receiver's context is not an activity, so NEW_TASK is needed to start one from here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void launchApp(Context context) {
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage("com.valmeza.android.rws.ess.quickcheck.quickchek");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }
}
