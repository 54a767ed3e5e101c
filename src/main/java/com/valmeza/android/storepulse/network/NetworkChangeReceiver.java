/*
 * Turns each broadcast it receives into a BoolHolder event that says whether NetworkUtils sees an
 * accepted connection, and posts it on the default EventBus. The event is built only while some
 * subscriber for BoolHolder is registered, and any exception is logged rather than thrown out of
 * onReceive.
 */
package com.valmeza.android.storepulse.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmeza.android.storepulse.events.BoolHolder;
import com.valmeza.android.storepulse.util.AppLogger;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public NetworkChangeReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if (EventBus.getDefault().hasSubscriberForEvent(BoolHolder.class)) {
                BoolHolder holder = new BoolHolder(NetworkUtils.isConnected(context));
                EventBus.getDefault().post(holder);
            }
        } catch (Exception e) {
            AppLogger.logException("NetworkChangeReceiver", e);
        }
    }
}
