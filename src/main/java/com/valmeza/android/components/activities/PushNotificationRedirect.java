/*
 * Runs as a pass-through activity opened from a push notification. It reads a feedKey extra and,
 * when there is a session and the app is running in the process recorded under App_PID and marked
 * online, fetches that feed and opens FeedDetailsActivity for it. If the key is empty, there is no
 * session, the pid differs, the app is offline, or the fetch fails or returns no feeds, the app is
 * relaunched through its launcher intent instead. Both launch paths start the next screen with
 * FLAG_ACTIVITY_NEW_TASK and finish this activity.
 */
package com.valmeza.android.components.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushNotificationRedirect extends AppCompatActivity{
    private String feedKey;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras.containsKey("feedKey")) {
            // toString accepts the extra whatever its stored type, such as a number or a string.
            feedKey = extras.get("feedKey").toString();
        }

        if(!StorePulseUtils.isEmptyString(feedKey) && UserSession.getInstance() != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The stored pid is compared with this process's id. A match means the app state was
            // recorded by the current process; a different pid sends the user to the launcher
            // instead.
            int pid = pref.getInt("App_PID", -1);
            int pidOfApp = Process.myPid();
            if(pid != -1){
                if(pid == pidOfApp){
                   // Even in the same process, the feed is fetched only when the stored online
                   // flag is true.
                   if(StorePulseUtils.getBooleanPref(getApplicationContext().getString(R.string.mwconfig_IS_APP_ONLINE), getApplicationContext())){
                        fetchFeed(feedKey, savedInstanceState);
                   }else{
                       openAppLauncher(getApplicationContext());
                   }
                }else{
                    openAppLauncher(getApplicationContext());
                }
            }
        }else{
            openAppLauncher(getApplicationContext());
        }
    }

    public void fetchFeed(String feedKey, Bundle savedInstanceState){
        Context context = this;
        // The service is built for FeedResponse parsing against the stored server URL.
        RSPFeedService feedService =
                ApiClient.createService(
                        context,
                        RSPFeedService.class,
                        FeedResponse.class,
                        StorePulseUtils.getServerUrl(context));
        // The auth token, domain and user context are sent with the key, so the feed comes back as
        // this session sees it.
        feedService.getFeed(StorePulseUtils.getAuthToken(context),
                StorePulseUtils.getDomainId(context),
                String.valueOf(feedKey),
                StorePulseUtils.getUserId(),
                StorePulseUtils.getDeptId(),
                StorePulseUtils.getProfileId(),
                StorePulseUtils.getTimeZoneShort(),
                StorePulseUtils.getAccessMode(),
                StorePulseUtils.getLangCode(),
                new Callback<FeedResponse>() {
                    @Override
                    public void success(FeedResponse feedResponse, Response response) {
                        // Only the first feed of a non-empty response is used; a null response,
                        // null body or empty list goes to the launcher.
                        if (feedResponse != null && feedResponse.getResponse() != null && !feedResponse.getResponse().getFeeds().isEmpty()) {
                            PulseFeed feed = feedResponse.getResponse().getFeeds().get(0);
                            routeToFeed(getApplicationContext(), feed);
                        } else {
                            openAppLauncher(getApplicationContext());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        openAppLauncher(getApplicationContext());
                    }
                });
    }

    private void openAppLauncher(Context context){
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        Intent i = context.getPackageManager().getLaunchIntentForPackage("com.valmeza.android.rws.ess.quickcheck.quickchek");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        finish();
    }

    /**
     * The session is checked again after the asynchronous fetch, before the feed screen is opened.
     */
    public void routeToFeed(final Context context, PulseFeed feed){
        if(UserSession.getInstance() != null)
            launchFeedDetails(context, feed);
        else
            openAppLauncher(context);
    }


    private void launchFeedDetails(final Context context, PulseFeed pulseFeed) {
            Intent intent = new Intent();
            // The feed goes under the feed-details key and FEED, with IsFromNotification true.
            // These are the same keys PulseClusterActivity's handleIntent reads.
            intent.putExtra(context.getString(R.string.mwconfig_feed_details), pulseFeed);
            intent.setClassName(context.getPackageName(), FeedDetailsActivity.class.getName());
            intent.putExtra("IsFromNotification", true);
            intent.putExtra("FEED", pulseFeed);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            finish();
    }
}
