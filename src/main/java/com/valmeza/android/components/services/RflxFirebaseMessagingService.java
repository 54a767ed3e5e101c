/*
 * Handles incoming push messages in one of two ways. When a UserSession exists and the data has a
 * feedKey, it fetches that feed using the stored auth, domain, user and locale values, then shows
 * the first feed's title in a long toast. Otherwise, a notification body is shown only while the
 * app is in the foreground, and the first data value, if any, is shown as a notification titled
 * with the app name. Each displayed notification builds a new NotificationHelper.
 */
package com.valmeza.android.components.services;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.gcm.NotificationHelper;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RflxFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Replaced on every showNotification call, so it only ever refers to the most recent helper.
     */
    private NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.i("FIREBASE", ":Notification received");

        // The feed path needs a user session and a "feedKey" data entry. The feed is fetched
        // and its title shown in a toast; every other message takes the default notification path.
        if (UserSession.getInstance() != null && remoteMessage.getData() != null && remoteMessage.getData().containsKey("feedKey")) {
            // The request runs asynchronously, and its result reaches the Callback below after
            // onMessageReceived has returned.
            ApiClient.createService(this,
                    RSPFeedService.class,
                    FeedResponse.class, StorePulseUtils.getServerUrl(this))
                    .getFeed(StorePulseUtils.getAuthToken(this),
                            StorePulseUtils.getDomainId(this),
                            String.valueOf(remoteMessage.getData().get("feedKey")),
                            StorePulseUtils.getUserId(),
                            StorePulseUtils.getDeptId(),
                            StorePulseUtils.getProfileId(),
                            StorePulseUtils.getTimeZoneShort(),
                            StorePulseUtils.getAccessMode(),
                            StorePulseUtils.getLangCode(),
                            new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            handleFeedResponse((FeedResponse) o, response);
                        }

                        // Only the first feed is shown; an empty feed list or a null response
                        // shows nothing.
                        public void handleFeedResponse(FeedResponse feedResponse, Response response) {

                            if (feedResponse != null && !feedResponse.getResponse().getFeeds().isEmpty()) {
                                PulseFeed feed = feedResponse.getResponse().getFeeds().get(0);
                                Toast.makeText(getApplicationContext(), getString(R.string.NEW_FEED) + ": " + feed.getDisplayTitle(), Toast.LENGTH_LONG).show();
                            }
                        }

                        // A failed fetch shows no toast and no notification.
                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
        } else {

            //default notification.
            if (remoteMessage.getNotification() != null) {
                String msg = remoteMessage.getNotification().getBody();
                Log.e("MyFMService", "Notification Body: " + msg);
                // A notification body that arrives while the app is in the background is not shown
                // by this method.
                showNotificationIfForeground(msg);
            }

            if (remoteMessage.getData().size() > 0) {
                try {
                    // Only the first data value is used as the message. Any exception
                    // is logged and dropped, so one bad payload does not stop the service.
                    String message = remoteMessage.getData().values().iterator().next();
                    showAppNotification(message);
                } catch (Exception e) {
                    Log.e("MyFMService", "Exception: " + e.getMessage());
                }
            }


        }
    }

    public void showAppNotification(String msg) {
        // Passes the app name as the title and null as the image URL.
        showNotification(getApplicationContext(),
                getString(R.string.app_name),
                msg, null);
    }

    public void showNotificationIfForeground(String msg) {
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            // Passes an empty title and an empty image URL, whereas showAppNotification passes
            // null for the image.
            showNotification(getApplicationContext(), "", msg, "");
        }
    }

    public void showNotification(Context context, String title, String msg, String imageUrl) {
        // A new helper is built from the given context on each call.
        notificationHelper = new NotificationHelper(context);
        notificationHelper.sendNotificationToApp(title, msg, imageUrl);
    }
}
