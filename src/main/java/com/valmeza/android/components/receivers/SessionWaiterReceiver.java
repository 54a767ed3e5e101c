/*
 * On a broadcast whose action is SessionWaiterReceiver, checks whether the session has been idle
 * past the configured timeout. If it has and no logout is already flagged, it posts an isLogout
 * BundleOwner on the EventBus. isSessionExpired is static, so other code can test expiry without a
 * broadcast.
 */
package com.valmeza.android.components.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.events.BundleOwner;
import com.valmeza.android.storepulse.project.settings.SetupParser;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SessionWaiterReceiver extends BroadcastReceiver {

    /**
     * Static flag that is read here but never set in this class; while it is true, an expired
     * session posts no event.
     */
    public static boolean logoutRequested;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.isEmpty(intent.getAction())) {
            switch (intent.getAction()) {
                case "SessionWaiterReceiver":
                    if (isSessionExpired() && !logoutRequested) {
                        postLogoutEvent();
                    }
                    break;
            }
        }
    }

    public static boolean isSessionExpired() {
        int sessionTimeout = SetupParser.getInstance().getSessionTimeout();
        // A negative timeout falls back to 60 minutes, while zero gives 0 ms and then fails the >=
        // 1 check, so the session never expires.
        if (sessionTimeout < 0) {
            sessionTimeout = 60;
        }

        long sessionTimeoutMs = TimeUnit.MINUTES.toMillis(sessionTimeout);

        // Preference 52 must hold a positive timestamp. For example, a 30-minute timeout is
        // 1,800,000 ms, so the session expires once more than that has passed since the stored
        // time.
        return
                sessionTimeoutMs >= 1 &&
                        AppPreferences.getInstance().getLong("52") > 0 &&
                        System.currentTimeMillis() - AppPreferences.getInstance().getLong("52") > sessionTimeoutMs;
    }

    public void postLogoutEvent() {
        BundleOwner bundleOwner = new BundleOwner();
        bundleOwner.getBundle().putBoolean("isLogout", true);
        EventBus.getDefault().post(bundleOwner);
    }
}
