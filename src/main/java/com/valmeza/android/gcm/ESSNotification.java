/*
 * Receives Firebase push messages and turns them into system notifications through
 * NotificationHelper. A notification payload is posted only while the app is in the foreground,
 * with an empty title. The first value of a data payload is posted with the app name as its title.
 * Each post builds a fresh NotificationHelper, so this service keeps no notification state of its
 * own.
 */
package com.valmeza.android.gcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class ESSNotification extends FirebaseMessagingService {


    private  static String logTag = ESSNotification.class.getSimpleName();

    private NotificationHelper helper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(logTag, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(logTag, "Notification Body: " + remoteMessage.getNotification().getBody());
            showNotificationIfForeground(remoteMessage.getNotification().getBody());

        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
           try
           {
               // Only the first value of the data map is shown, and which value comes first
               // depends on the map's iteration order. Any exception here is logged and dropped,
               // so a bad data payload ends the handling quietly.
               String data =  remoteMessage.getData().values().iterator().next();
               showDataNotification(data);
           }catch (Exception e)
           {
               Log.e(logTag, "Exception: " + e.getMessage());
           }
        }


    }

    private void showDataNotification(String message) {

        showNotification(getApplicationContext(),getString(R.string.app_name), message, null);
    }

    private void showNotificationIfForeground(String message) {
        // While the app is in the background, nothing is posted from this path.
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            showNotification(getApplicationContext(),"", message, "");
        }
    }

    /**
     * The helper field is replaced on every call; the notification ids still keep counting up
     * because NotificationHelper holds them in a static field.
     */
    private void showNotification(Context context,String title, String body, String postParameters)
    {
        helper = new NotificationHelper(context);
        helper.sendNotificationToApp(title,body, postParameters);
    }
}
