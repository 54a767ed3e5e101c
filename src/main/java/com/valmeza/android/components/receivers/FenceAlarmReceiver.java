/*
 * Posts a BundleOwner on the default EventBus whenever this broadcast arrives, with both
 * FENCE_LOGOUT and isLogout set to true, so subscribers treat it as a fence-driven logout.
 */
package com.valmeza.android.components.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmeza.android.storepulse.events.BundleOwner;

import org.greenrobot.eventbus.EventBus;

public class FenceAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BundleOwner bundleOwner = new BundleOwner();
        bundleOwner.getBundle().putBoolean("FENCE_LOGOUT", true);
        bundleOwner.getBundle().putBoolean("isLogout", true);
        EventBus.getDefault().post(bundleOwner);
    }
}
