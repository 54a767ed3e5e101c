/*
 * Creates the app's high-importance notification channel and builds notifications that post to it.
 * On Android O and later, the channel holds the sound, vibration, light and lock-screen settings,
 * and builders only name its id. On earlier versions, buildNotification sets priority, sound and
 * vibration on each builder instead. The shared instance wraps the context from the first
 * getInstance call.
 */
package com.valmeza.android.storepulse.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.pulse.feed.FeedUtils;
import com.valmeza.android.storepulse.theme.StyleHelper;

public class NotificationHelper extends ContextWrapper {

    private static NotificationHelper instance;

    /**
     * Later calls ignore their context argument and return the instance bound to the first one.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    private NotificationHelper(Context base) {
        super(base);
    }

    public static final String CHANNEL_ID = "mywork.android";
    public static final String CHANNEL_NAME = "MYWORK CHANNEL";

    public void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getNotificationManager(this);
            // The channel is created only when it does not yet exist, so repeated startApp calls
            // leave an existing channel and its user settings untouched.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                mChannel.setLightColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
                mChannel.enableLights(true);
                mChannel.setShowBadge(true);
                mChannel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds: wait 1 s, then
                // vibrate 1 s.
                mChannel.setVibrationPattern(new long[]{1000, 1000});
                mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                // The localized app name replaces CHANNEL_NAME before registration, so the app
                // name is what users see in settings.
                mChannel.setName(this.getString(R.string.app_name));

                manager.createNotificationChannel(mChannel);
            }
        }
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static Notification.Builder buildPulseNotification(Context ctx, PulseFeed feed) {
        // The title and ticker both come from FeedUtils.getNoteMessage, and the body is the feed's
        // display title.
        String title = FeedUtils.getNoteMessage(ctx, feed);
        String text = feed.getDisplayTitle();
        String subtext = FeedUtils.getNoteMessage(ctx, feed);
        Notification.Builder builder = buildNotification(ctx, title, text, subtext);
        return builder;
    }

    public static Notification.Builder buildNotification(Context context, String title, String text, String subtext) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, the notification is tied to the channel from createChannel, which
            // must already exist for the system to post it.
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setVibrate(new long[]{1000, 1000});
        }
        // setAutoCancel removes the notification when the user taps it.
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setAutoCancel(true)
                .setTicker(subtext);
        return builder;
    }

}
