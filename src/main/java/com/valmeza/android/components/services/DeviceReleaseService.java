/*
 * Handles each intent on the IntentService worker thread by clearing preference flag 77,
 * cancelling notification id 9090, and stopping the BlueTherm service through StorePulseUtils. The
 * intent's contents are never read, so a null intent gets the same handling.
 */
package com.valmeza.android.components.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class DeviceReleaseService extends IntentService {

    public DeviceReleaseService() {
        super("DeviceReleaseService");
    }

    public DeviceReleaseService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        AppPreferences.getInstance().putBoolean("77", false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(9090);

        StorePulseUtils.stopBlueThermService(this);
    }
}
