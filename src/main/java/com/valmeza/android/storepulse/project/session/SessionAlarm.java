/*
 * Starts and stops a repeating broadcast to SessionWaiterReceiver that drives session checks. Both
 * methods build the same PendingIntent, with the same receiver, action and request code, and this
 * is what lets cancelAlarm find and cancel the alarm that scheduleAlarm set. endSession cancels
 * the alarm and then clears the application's job manager.
 */
package com.valmeza.android.storepulse.project.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.receivers.SessionWaiterReceiver;
import com.valmeza.android.storepulse.util.AppLogger;

/**
 * Alarm for session management.
 */
public class SessionAlarm {
    private static final String TAG = "SessionAlarm";
    /**
     * request code for session broadcast.
     */
    private static int requestCode = 12345;

    /**
     * Schedule repeating alarm for session management.
     */
    public static void scheduleAlarm(final Context context) {
        Intent intent = new Intent(context, SessionWaiterReceiver.class);
        intent.setAction("SessionWaiterReceiver");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Under RTC_WAKEUP the trigger time is absolute wall-clock time, so 60 * 1000 ms after
            // the epoch is already past; the first broadcast comes at once and then every 60
            // seconds.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 60 * 1000, 60 * 1000, alarmIntent);
            AppLogger.info(TAG, "Setting session alarm repeating to 60 sec");
        } else {
            AppLogger.error(TAG, "Error while Setting session alarm!");
        }
    }

    public static void endSession(final Context context) {
        cancelAlarm(context);
        ValmezaApplication.getInstance().getJobManager().clear();
    }

    /**
     * Cancels session management alarm.
     */
    private static void cancelAlarm(final Context context) {
        Intent intent = new Intent(context, SessionWaiterReceiver.class);
        intent.setAction("SessionWaiterReceiver");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
            // Resets the receiver's static logoutRequested flag together with the alarm.
            SessionWaiterReceiver.logoutRequested = false;
            AppLogger.info(TAG, "Cancel session alarm !");
        } else {
            AppLogger.error(TAG, "Error while Canceling session alarm !");
        }
    }
}
