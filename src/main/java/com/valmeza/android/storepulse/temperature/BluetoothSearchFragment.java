/*
 * Base fragment that keeps a Listener through which subclasses report a chosen device, a reading
 * with a validity flag and temperature, and a disconnection.
 */
package com.valmeza.android.storepulse.temperature;

import android.bluetooth.BluetoothDevice;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Any bluetooth search UI implementation should inherit this
 */

public class BluetoothSearchFragment extends Fragment implements Serializable {
  /**
   * Set through setListener before a subclass reports to it; DeviceSearchFragment dereferences it
   * directly when a device is chosen.
   */
  protected Listener listener;

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public interface Listener {
    void onDeviceFound(BluetoothDevice device);

    void onReading(boolean valid, Double temp);

    void onDisconnected();
  }

}
