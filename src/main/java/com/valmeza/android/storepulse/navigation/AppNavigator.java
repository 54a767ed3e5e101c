package com.valmeza.android.storepulse.navigation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.receivers.FenceAlarmReceiver;
import com.valmeza.android.storepulse.events.BundleOwner;

import org.greenrobot.eventbus.EventBus;

/**
 * The geofence logout: an alarm that fires FenceAlarmReceiver once the user stayed outside the
 * store area for the allowed minutes, its cancellation when the user comes back, and the logout
 * itself.
 */
public final class AppNavigator {

    private static final int FENCE_ALARM_ID = 4040;

    private AppNavigator() {
    }

    /**
     * Arms the fence alarm; a pending one is replaced. Zero or fewer minutes are treated as one.
     */
    public static void schedule(Context context, int minutes) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            long delay = Math.max(1, minutes) * 60 * 1000L;
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
                    fenceIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    public static void cancel(Context context) {
        PendingIntent pendingIntent = fenceIntent(context, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (pendingIntent != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Logs out at once: through the screen itself when it can, else through the logout event that
     * every open screen handles.
     */
    public static void logout(Context context) {
        cancel(context);
        if (context instanceof LogoutActivity) {
            ((LogoutActivity) context).logoutUser(null, null);
        } else {
            BundleOwner bundleOwner = new BundleOwner();
            bundleOwner.getBundle().putBoolean("FENCE_LOGOUT", true);
            bundleOwner.getBundle().putBoolean("isLogout", true);
            EventBus.getDefault().post(bundleOwner);
        }
    }

    private static PendingIntent fenceIntent(Context context, int flags) {
        Intent intent = new Intent(context.getApplicationContext(), FenceAlarmReceiver.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(), FENCE_ALARM_ID, intent, flags);
    }
}
