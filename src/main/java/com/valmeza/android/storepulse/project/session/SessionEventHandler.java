/*
 * Turns a session event bundle into a reaction the user sees: stopping location tracking, showing
 * dialogs, logging out or opening location settings. The bundle keys are tested in a fixed order,
 * and only the first key present is handled. Plain messages go through showMessage, which each
 * subclass implements, while confirm dialogs are shown directly through StorePulseUtils.
 */
package com.valmeza.android.storepulse.project.session;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.valmeza.android.components.receivers.SessionWaiterReceiver;
import com.valmeza.android.components.services.LocationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.events.BundleOwner;
import com.valmeza.android.storepulse.navigation.AppNavigator;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public abstract class SessionEventHandler {

    /**
     * Handle different session events.
     */
    public void handleEvent(final Context context, BundleOwner bundleOwner) {
        Bundle bundle = bundleOwner.getBundle();
        // A fence logout stops LocationService and then calls showMessage with a null title and
        // message, leaving the subclass to decide what to show.
        if (bundle.containsKey("FENCE_LOGOUT")) {
            context.stopService(new Intent(context, LocationService.class));
            showMessage(null, null);
        } else if (bundle.containsKey("MOCK_LOCATIONS")) {
            showMessage(context.getString(R.string.ERROR), context.getString(R.string.MOCK_LOCATION_ERROR));
        } else if (bundle.containsKey("NOT_IN_FENCE")) {
            // The setup timeout is formatted into the message. OK sets the flag under preference
            // key 56 to false, logs out and stops tracking; the second button has an empty label
            // and no listener.
            StorePulseUtils.showConfirmDialog(context, context.getString(R.string.INVALID_LOCATION),
                    context.getString(R.string.MOVED_OUT_MESSAGE, SetupParser.getInstance().getGeoFenceTimeout()),
                    context.getString(R.string.OK), "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPreferences.getInstance().putBoolean("56", false);
                            AppNavigator.logout(context);
                            LocationService.stopTracking();
                        }
                    }, null, false);
        } else if (bundle.containsKey("GPS_DISABLED")) {
            String title = context.getString(R.string.GPS_DISABLE);
            int timeout = SetupParser.getInstance().getGeoFenceTimeout();
            // A timeout of zero or less is shown as 2, e.g. -1 gives 2 and 5 stays 5. Both buttons
            // set the flag under key 58 to false; OK then logs out, while SETTINGS opens the
            // system location source settings.
            StorePulseUtils.showConfirmDialog(context, title, context.getString(R.string.GPS_DISABLED, timeout <= 0 ? 2 : timeout), context.getString(R.string.OK), context.getString(R.string.SETTINGS), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppPreferences.getInstance().putBoolean("58", false);
                    AppNavigator.logout(context);

                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppPreferences.getInstance().putBoolean("58", false);
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            }, false);
        } else if (bundle.containsKey("501")) {
            showMessage(context.getString(R.string.ERROR), context.getString(R.string.ART_ERROR));
        } else if (bundle.containsKey("isLogout")) {
            // Only a true value shows the message. With a setting key, the title is SETTINGS and
            // the message is that key's string; without it, the session-expired title and message
            // are used.
            if (bundle.getBoolean("isLogout")) {
                showMessage(bundle.containsKey("setting") ? context.getString(R.string.SETTINGS) : context.getString(R.string.SESSION_EXPIRED_TITLE),
                        bundle.containsKey("setting") ? bundle.getString("setting") : context.getString(R.string.SESSION_EXPIRED_MSG));
            }
        } else if (bundle.containsKey("isSSOLogout")) {
            // Sets the receiver's static logout flag before any message is shown. A missing
            // isDiffUser reads as false, so the message is shown unless the bundle marks a
            // different user.
            SessionWaiterReceiver.logoutRequested = true;
            if (!bundle.getBoolean("isDiffUser")) {
                showMessage(null, null);
            }
        }
    }

    /**
     * Shows a message to the user; the header and message are both null for fence and SSO logouts.
     */
    public abstract void showMessage(String header, String message);
}
