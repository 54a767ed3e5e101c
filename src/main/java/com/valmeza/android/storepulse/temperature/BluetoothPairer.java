package com.valmeza.android.storepulse.temperature;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to interact with bluetooth adapter
 */

public class BluetoothPairer {

  private BluetoothAdapter adapter;
  private Activity activity;
  private PairingCallback callback = null;
  private BluetoothDevice pendingDevice;

  public BluetoothPairer(Activity activity) {
    this.activity = activity;
    // getDefaultAdapter returns null on hardware without Bluetooth. enableAdapter is the only
    // method here that checks for null; the others assume an adapter exists.
    adapter = BluetoothAdapter.getDefaultAdapter();
  }

  /**
   * Enables the adapter if it is present and disabled
   */
  public void enableAdapter() {
    if (adapter != null && !adapter.isEnabled()) {
      adapter.enable();
    }
  }

  /**
   * @return true if the adapter is enabled, false else
   */
  public boolean isEnabled() {return adapter.isEnabled();
  }

  /**
   * Returns all devices bonded previously
   * @return list of bonded devices
   */
  List<BluetoothDevice> getBondedDevices() {
    List<BluetoothDevice> devices = new ArrayList<>();
    // The bonded set is copied into a new list that callers may modify. A null set gives an empty
    // list.
    if (adapter.getBondedDevices() != null) {
      devices.addAll(adapter.getBondedDevices());
    }
    return devices;
  }

  /**
   * Starts internal discovery, results come through {@link PairingCallback}
   */
  void startDiscovery() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
    // The receiver is registered before discovery starts so early broadcasts are not missed. It
    // unregisters itself when discovery finishes, so the next call can register it again.
    activity.registerReceiver(discoveryReceiver, intentFilter);
    if (!adapter.startDiscovery()) {
      activity.unregisterReceiver(discoveryReceiver);
    }
  }

  /**
  * Start internal pairing on the discovered device
  */
  void pair(final BluetoothDevice device) {
    // Registered before bonding starts so the state change is not missed. pendingDevice is
    // remembered because the callbacks report it rather than the device carried in the broadcast.
    activity.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    this.pendingDevice = device;
    try {
      // createBond is reached by reflection. Any failure is reported through onError, but only
      // when a callback is set.
      Method method = device.getClass().getMethod("createBond", (Class[]) null);
      method.invoke(device, (Object[]) null);
    } catch (Exception e) {
      if (callback != null) {
        callback.onError(e.getMessage());
      }
    }
  }

  // Set callbacks for bluetooth discovery (new device)
  // and pairing (bonded or not)

  void setCallback(PairingCallback callback) {
    this.callback = callback;
  }

  public void unregisterReceivers() {
    try {
      // Removes the bond and discovery receivers. Unregistering a receiver that was never registered throws,
      // and that exception is swallowed here.
      activity.unregisterReceiver(bondReceiver);
    } catch (Exception ignored) {
    }
    try {
      activity.unregisterReceiver(discoveryReceiver);
    } catch (Exception ignored) {
    }
  }

  // internal pairing callback
  private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      final String action = intent.getAction();

      if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
        final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

        // Only the BONDING to BONDED and BONDED to NONE transitions are reported; every other
        // change is ignored.
        if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
          if (callback != null) {
            callback.onBonded(pendingDevice);
          }
        } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
          if (callback != null) {
            callback.onBondNone(pendingDevice);
          }
        }
      }
    }
  };

  public void cancel() {

  }

  // internal broadcast listener for discovery mode
  private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, Intent intent) {
      String action = intent.getAction();
      switch (action) {
        case BluetoothAdapter.ACTION_STATE_CHANGED:
          final int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
          if (newState == BluetoothDevice.BOND_NONE) {
            if (callback != null) {
              callback.onError("Bluetooth turned off");
            }
          }
          break;
        case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
          context.unregisterReceiver(this);
          if (callback != null) {
            callback.onDiscoveryFinished();
          }
          break;
        case BluetoothDevice.ACTION_FOUND:
          // Every found broadcast is passed on; the fragment drops duplicates itself.
          BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
          if (callback != null) {
            callback.onDeviceFound(device);
          }
          break;
      }
    }
  };

  /**
   * An activity can listen on this call back to get result of
   * pairing encounters
   */
  interface PairingCallback {
    void onDiscoveryFinished();
    void onDeviceFound(BluetoothDevice device);
    void onError(String msg);
    void onBonded(BluetoothDevice device);
    void onBondNone(BluetoothDevice device);
  }
}
