/*
 * Lets the user pick an input device and apply it either once or always. The device list is built
 * from two parallel resource arrays, names and drawables, paired by index. Both buttons stay
 * disabled and dimmed until the adapter's listener reports a selection. apply stores preferences
 * and, for "always", posts a persistent lock notification whose button starts
 * DeviceReleaseService; it then returns the device's input mode to the caller. cancel, back and a
 * touch outside all finish without setting a result.
 */
package com.valmeza.android.components.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RemoteViews;

import com.valmeza.android.components.services.DeviceReleaseService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.input.devices.DeviceItem;
import com.valmeza.android.storepulse.input.devices.DeviceListAdapter;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class ExternalFieldSelectorActivity extends LogoutActivity {

    private View alwaysButton, onceButton;
    private RecyclerView deviceList;
    /**
     * Last device reported by the adapter; null until the first selection, which makes apply a
     * no-op.
     */
    private DeviceItem selectedItem ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTablet = StorePulseUtils.isTablet(this);
        setLayoutMode(R.layout.activity_external_field_selector, isTablet, false, 3);


        alwaysButton = findViewById(R.id.btnAlways);
        onceButton = findViewById(R.id.btnOnce);
        deviceList = (RecyclerView) findViewById(R.id.deviceList);
        deviceList.setLayoutManager(new LinearLayoutManager(this));

        // A touch outside the window finishes the activity the same way cancel does, with no
        // result set.
        setFinishOnTouchOutside(true);

        // Both buttons start disabled at 20% opacity and only become usable once a device is
        // selected.
        alwaysButton.setEnabled(false);
        alwaysButton.setAlpha(0.2f);
        onceButton.setEnabled(false);
        onceButton.setAlpha(0.2f);

        String deviceNames[] = getResources().getStringArray(R.array.device_names);
        TypedArray deviceImages = getResources().obtainTypedArray(R.array.device_drawables);
        ArrayList<DeviceItem> devices = new ArrayList<>();
        // The loop runs over the name count; getResourceId(i, -1) yields -1 when the drawable
        // array has no resource at that index.
        for (int i = 0; i < deviceNames.length; i++) {
            devices.add(new DeviceItem(deviceNames[i], deviceImages.getResourceId(i, -1)));
        }
        // The TypedArray must be recycled once the resource ids have been copied out.
        deviceImages.recycle();
        DeviceListAdapter adapter = new DeviceListAdapter(this, devices);
        deviceList.setAdapter(adapter);
        adapter.setOnDeviceSelectedListener(new DeviceItem.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(DeviceItem device) {
                // Each selection replaces the previous one and enables both buttons at full
                // opacity.
                selectedItem = device;
                alwaysButton.setEnabled(true);
                alwaysButton.setAlpha(1f);
                onceButton.setEnabled(true);
                onceButton.setAlpha(1f);
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void cancel(View view) {
        onBackPressed();
    }

    public void apply(View view) {
        if (selectedItem != null) {
            // The "always" button stores the flag as true along with the device's input mode and
            // posts the lock notification; the other button only stores the flag as false and
            // leaves the stored mode untouched.
            if (view.getId() == R.id.btnAlways) {
                AppPreferences.getInstance().putBoolean("77", true);
                AppPreferences.getInstance().putInt("78", selectedItem.getInputMode());
                showLockNotification(selectedItem.getName());
                StorePulseUtils.showToastRes(ExternalFieldSelectorActivity.this, R.string.RELEASE_MSG);
            } else {
                AppPreferences.getInstance().putBoolean("77", false);
            }
            // Both buttons return the selected input mode under INPUT_MODE.
            Intent intent = new Intent();
            intent.putExtra("INPUT_MODE", selectedItem.getInputMode());
            setResult(RESULT_OK, intent);
            // setResult runs before onBackPressed calls finish, so the caller receives RESULT_OK
            // with the extra.
            onBackPressed();

        }
    }


    private void showLockNotification(final String deviceName) {
        // Custom notification layout: the title shows DEVICE_LOCKED_MSG formatted with the device
        // name, and button1 fires a PendingIntent that starts DeviceReleaseService.
        final RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification_lock_item);
        remoteView.setTextViewText(android.support.v4.R.id.title, getString(R.string.DEVICE_LOCKED_MSG, deviceName));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // updates its extras instead of creating a new one.
        remoteView.setOnClickPendingIntent(R.id.button1, PendingIntent.getService(this, 0, new Intent(this, DeviceReleaseService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "");
        nb.setContent(remoteView);
        nb.setAutoCancel(true);
        nb.setSmallIcon(R.drawable.ic_lock);

        nb.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        final Notification n = nb.build();
        // Keep the lock notification from being cleared by the user
        n.flags |= Notification.FLAG_NO_CLEAR;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed notification id means repeated "always" choices replace the one notification
        // rather than stacking new ones.
        nm.notify(9090, n);
    }

}
