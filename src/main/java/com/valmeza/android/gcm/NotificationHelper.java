/*
 * Builds and posts system notifications, and offers static helpers that test whether the app's
 * process is in the foreground and that clear every notification. sendNotificationToApp forwards
 * to sendNotification, which picks a builder for the API level and hands off to postNotification.
 * On Android O and later, the "ESS_Android" channel is registered before each post. Each post uses
 * the static notificationId and then increments it. As a result, new notifications stack instead
 * of replacing older ones, and each gets its own PendingIntent request code.
 */
package com.valmeza.android.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.activity.ESSNotifManagerActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.List;

/**
 * Builds and posts notifications that open ESSNotifManagerActivity when tapped (the drawer when
 * signed in, else the login screen). The body text is
 * required; every other field has a default.
 */
public class NotificationHelper {

    private static String tag = NotificationHelper.class.getSimpleName();
    /**
     * The counter is static, so it keeps counting across helper instances: the first post in a
     * process uses 101, the next 102, and so on. It starts again at 101 when the process restarts.
     */
    private static int notificationId = 101;


    private Context context;


    public NotificationHelper(Context context) {
        this.context = context;
    }


    /**
     * The title argument is not passed on: the app name from ViewUtils becomes the title, and
     * intentType is null.
     */
    public void sendNotificationToApp(String title,String body, String data) {

        sendNotification(ViewUtils.getAppName(context) ,body,data, null);
    }

    public void sendNotification(String title,String body, String data, String intentType)
    {

        // A null or empty body returns before a channel, builder or intent is created.
        if(TextUtils.isEmpty(body))
            return;

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Android O and later reject notifications without a registered channel, so the channel is
        // registered here on each post; the platform accepts repeated registration of the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("ESS_Android", "ESS Notification Channel", importance);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationChannel.setDescription("ESS Notification Channel description");
            notificationManager.createNotificationChannel(notificationChannel);

            // The "default" channel id given to the builder is replaced by
            // setChannelId("ESS_Android") in postNotification, so the post goes to the channel
            // registered above.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default");
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ess_notification_icon);

            postNotification(icon, notificationBuilder, R.drawable.ess_notification_icon, title, body, alarmSound);
        } else {
            // Before Android O there are no channels, so the builder is created without a channel
            // id.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ess_notification_icon);

            postNotification(icon, notificationBuilder, R.drawable.ess_notification_icon, title, body, alarmSound);
        }
    }


    private void postNotification(Bitmap largeIcon, NotificationCompat.Builder notificationBuilder, int icon, String title, String body, Uri alarmSound) {

        // The request code passed below is the current notificationId. Each notification therefore
        // gets a distinct one-shot PendingIntent, so tapping one does not use up another's.
        Intent resultIntent = new Intent(context, ESSNotifManagerActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP brings a running ESSNotifManagerActivity forward rather than stacking another one.
        // FLAG_ONE_SHOT lets the intent be sent only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        Notification notification;

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml(body).toString());
        bigPictureStyle.bigPicture(largeIcon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // setAutoCancel removes the notification when it is tapped, and BigTextStyle shows the
            // full body when expanded. setWhen(0) fixes the timestamp at the epoch rather than the
            // time of posting.
            notification = (notificationBuilder = notificationBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
                    .setContentTitle(title).setSound(alarmSound).setAutoCancel(true).setContentIntent(resultPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body)).setContentText(body).setChannelId("ESS_Android"))
                    .build();

        } else {

            notification = (notificationBuilder = notificationBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
                    .setContentTitle(title).setSound(alarmSound).setAutoCancel(true).setContentIntent(resultPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body)).setContentText(body))
                    .build();
        }

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
        // The id is incremented only after notify, so the ids used for the PendingIntent and the
        // notification match, for example both 101.
        notificationId++;
    }



    /**
     * Starts from true and sets false only on a match. Above API 20, it looks for any process at
     * IMPORTANCE_FOREGROUND whose package list contains this app's package. At API 20 and below,
     * it checks whether the top activity of the most recent task belongs to this package.
     */
    public static boolean isAppInBackground(Context mContext) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > 20) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : process.pkgList) {
                        if (activeProcess.equals(mContext.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Asks for at most one task and reads index 0, so an empty task list would throw here.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(mContext.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }


    /**
     * Removes every notification this app has posted, whatever its id.
     */
    public static void cancelAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

}
