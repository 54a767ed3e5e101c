/*
 * Runs a Bluetooth temperature reading and returns it to the caller as an activity result. Once
 * permissions are settled, initBluetooth either asks the helper to turn the adapter on, leaving
 * stateReceiver to show the record fragment when the adapter reports STATE_ON, or shows that
 * fragment at once. Every fragment goes in through showFragment, which makes this activity its
 * listener, so device-found, disconnect and reading callbacks come back here and swap fragments.
 * onReading is the only place that finishes: it releases the helper, puts the value under RESULT
 * and closes, and both back press and permission denial go through it as a cancelled reading of
 * 0.0.
 */
package com.valmeza.android.components.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.temperature.BluetoothPairer;
import com.valmeza.android.storepulse.temperature.BluetoothSearchFragment;
import com.valmeza.android.storepulse.temperature.DeviceSearchFragment;
import com.valmeza.android.storepulse.temperature.RecordTemperatureFragment;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class ReadTemperatureActivity
        extends LogoutActivity
        implements BluetoothSearchFragment.Listener {


    /**
     * Created only by initBluetooth, so it stays null when permissions were refused; onDestroy and
     * onReading check for that.
     */
    private BluetoothPairer bluetoothHelper;

    // Resets the BlueTherm flag and stops the BlueTherm service if it is running.
    public static void clearBluetoothState(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; apply updates the in-memory flag at once and writes it
        // to disk asynchronously.
        SharedPreferences settings = context.getSharedPreferences("BlueTherm", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("BlueTherm", false);
        editor.apply();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the loop stops the first one whose
        // class name matches the hard-coded name, and nothing is stopped when none matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("uk.co.etiltd.bluetooth.service.bluetherm".equals(service.service.getClassName())) {
                Intent intent = new Intent();
                intent.setClassName("uk.co.etiltd.bluetooth.service", "uk.co.etiltd.bluetooth.service.bluetherm");
                context.stopService(intent);
                break;
            }
        }
    }

    /**
     * Registered only between onResume and onPause. Only a switch to STATE_ON acts, showing a
     * fresh record fragment, which completes the path started by enableAdapter in initBluetooth;
     * every other state is ignored.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        showFragment(new RecordTemperatureFragment());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_read_temperature, StorePulseUtils.isTablet(this));
        // From API 23 these permissions must be granted at run time; below it they come with
        // installation, so Bluetooth starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = checkCallingOrSelfPermission(
                    Manifest.permission.BLUETOOTH);
            int blutoothAdminPermission = checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED
                    || blutoothAdminPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.BLUETOOTH);
                // onRequestPermissionsResult reads the three results in this same order, and the
                // request code 1212 is how it recognises this reply.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1212);

            } else {
                initBluetooth();
            }
        } else {
            initBluetooth();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logging instead of throwing keeps a failed registration from crashing the screen.
        try {
            registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        } catch (Exception e) {
            AppLogger.logError("ReadTemperatureActivity", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch turns such a mismatch into a log entry.
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            AppLogger.logError("ReadTemperatureActivity", e);
        }
    }

    /**
     * Each call builds a new helper. With the adapter off, the record fragment appears later
     * through stateReceiver; with it on, a RecordTemperatureFragment already in the container is
     * reused so its state is kept, otherwise a new one is made.
     */
    private void initBluetooth() {
        bluetoothHelper = new BluetoothPairer(this);
        if (!bluetoothHelper.isEnabled()) {
            bluetoothHelper.enableAdapter();
        } else {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
            showFragment(shown instanceof RecordTemperatureFragment ? (RecordTemperatureFragment) shown : new RecordTemperatureFragment());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1212: {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length >= 3 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED && grantResults[2]==PackageManager.PERMISSION_GRANTED) {

                    // The Handler is bound to the main looper because this callback runs on the UI
                    // thread, so initBluetooth runs there 300 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initBluetooth();
                        }
                    }, 300);

                } else {
                    StorePulseUtils.showToastRes(this,R.string.REQD_PERMISSIONS);
                    onReading(false,0.0);
                }
                return;
            }
        }
    }

    /**
     * The listener is set before the replace so callbacks from the new fragment reach this
     * activity; no back stack entry is added, so system back reaches onBackPressed instead of
     * popping fragments.
     */
    public void showFragment(BluetoothSearchFragment fragment) {
        fragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when Bluetooth was never initialised, for example after permissions were refused.
        if(bluetoothHelper!=null)
            bluetoothHelper.cancel();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        // A found device moves to recording, with that device passed through newInstance.
        showFragment(RecordTemperatureFragment.newInstance(device));
    }

    @Override
    public void onDisconnected() {
        // A lost connection goes back to searching for a device.
        showFragment(new DeviceSearchFragment());
    }

    @Override
    public void onReading(boolean success,final Double res) {
        if(bluetoothHelper!=null)
        {
            bluetoothHelper.unregisterReceivers();
            bluetoothHelper.cancel();
        }
        Intent intent = new Intent();
        // The value is stored as a Double under RESULT; cancelled calls pass 0.0, so callers must
        // check the result code rather than the value.
        intent.putExtra("RESULT",res);
        setResult(success? RESULT_OK: RESULT_CANCELED,intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never pops a fragment here; it always ends the activity as a cancelled reading.
        onReading(false,0.0);
    }
}
