/*
 * Fragment that lists Bluetooth devices that are already bonded and devices found by a discovery
 * scan, and lets the user pick one whose name contains one of two accepted substrings. A
 * BluetoothPairer created in onCreate supplies the bonded devices and runs discovery and pairing.
 * It reports back through the PairingCallback methods here, which update the two lists. Picking a
 * bonded device stops any scan and passes the device to the listener. Picking a discovered device
 * starts bonding first, and onBonded then moves it to the paired list and hands it on after a
 * short delay.
 */
package com.valmeza.android.storepulse.temperature;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmeza.android.components.activities.ReadTemperatureActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;

/**
 * Find bonded devices and with pairing capability
 */

public class DeviceSearchFragment extends BluetoothSearchFragment implements BluetoothPairer.PairingCallback {
  private static final String TAG = "DeviceSearchFragment";
  private BluetoothPairer pairer;
  private RecyclerView pairedList;
  private RecyclerView availableList;
  Context context;
  private View root;
  private ArrayList<BluetoothDevice> pairedDevices;
  private ArrayList<BluetoothDevice> availableDevices;
  private DeviceAdapter pairedAdapter;
  private DeviceAdapter availableAdapter;
  private ProgressBar progressBar;
  private TextView statusText;
  private Button scanButton;
  /**
   * True between startScan and either stopScan or onDiscoveryFinished; decides what the scan
   * button does next.
   */
  private boolean scanning = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Casts the attached context to Activity, because BluetoothPairer registers its receivers on
    // it; onAttach has already stored the context by this point in the fragment lifecycle.
    pairer = new BluetoothPairer((Activity) context);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_bluetooth_search, container, false);
    pairedList = (RecyclerView) v.findViewById(R.id.listPaired);
    availableList = (RecyclerView) v.findViewById(R.id.listAvailable);
    pairedList.setLayoutManager(new LinearLayoutManager(context));
    availableList.setLayoutManager(new LinearLayoutManager(context));
    progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    root = v.findViewById(R.id.sectionPaired);
    statusText = (TextView) v.findViewById(R.id.tvScanning);
    // Registers this fragment for discovery and bond callbacks before any scan can start from
    // onActivityCreated or from the button.
    pairer.setCallback(this);
    scanButton = (Button) v.findViewById(R.id.buttonScan);
    scanButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The same button starts or stops discovery depending on the scanning flag; startScan and
        // stopScan switch its label to match.
        if (!scanning) {
          startScan();
        } else {
          stopScan();
        }
      }
    });
    return v;
  }

  private void startScan() {
    // Marks the scan active and shows progress; stopScan or onDiscoveryFinished later clears both.
    scanning = true;
    progressBar.setVisibility(View.VISIBLE);
    statusText.setVisibility(View.VISIBLE);
    pairer.startDiscovery();
    ViewUtils.setTextFromResource(scanButton, R.string.STOP);
  }

  private void stopScan() {
    scanning = false;
    progressBar.setVisibility(View.GONE);
    statusText.setVisibility(View.GONE);
    // Uses the system default adapter directly, which is null on hardware without Bluetooth, hence
    // the check.
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter != null) {
      adapter.cancelDiscovery();
    }
    ViewUtils.setTextFromResource(scanButton, R.string.SCAN);
  }

  private void pairDevice(BluetoothDevice device) {
    // Stops a running scan first, then hands the chosen device to the listener, which must already
    // be set.
    if (scanning) {
      stopScan();
    }
    listener.onDeviceFound(device);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Copies the bonded devices into a new list so that onBonded can insert into it; the paired
    // section is hidden when that list is empty.
    pairedDevices = new ArrayList<>(pairer.getBondedDevices());
    if (pairedDevices.size() > 0) {
      root.setVisibility(View.VISIBLE);
    } else {
      root.setVisibility(View.GONE);
    }
    // Discovered devices are cleared on every resume, so results from an earlier scan do not carry
    // over when the screen returns.
    availableDevices = new ArrayList<>();
    pairedAdapter = new DeviceAdapter(context, R.layout.item_device_list, pairedDevices);
    availableAdapter = new DeviceAdapter(context, R.layout.item_device_list, availableDevices);

    pairedList.setAdapter(pairedAdapter);
    availableList.setAdapter(availableAdapter);

    // The flag tells onDeviceClicked whether the device still needs bonding: false for the paired
    // list, true for the available list.
    pairedAdapter.setListener(new DeviceAdapter.DeviceClickListener() {
      @Override
      public void onDeviceClick(BluetoothDevice device) {
        onDeviceClicked(device, false);
      }
    });
    availableAdapter.setListener(new DeviceAdapter.DeviceClickListener() {
      @Override
      public void onDeviceClick(BluetoothDevice device) {
        onDeviceClicked(device, true);
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the bond and discovery receivers; BluetoothPairer ignores the error for any receiver
    // that was never registered.
    pairer.unregisterReceivers();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Scanning begins automatically here, after clearBluetoothState, so the available list fills
    // without pressing the scan button.
    ReadTemperatureActivity.clearBluetoothState(context);
    startScan();
  }

  private void onDeviceClicked(BluetoothDevice device, boolean isAvailableSection) {
    // Rejects a device whose name is null, empty, or contains neither accepted substring; for
    // example, a device named "Phone" contains neither and shows the NOT_SUPPORTED_DEVICE toast.
    if (TextUtils.isEmpty(device.getName())
        || (!device.getName().contains("ETI S")
        && !device.getName().contains("BlueTherm"))) {
      StorePulseUtils.showToastRes(context, R.string.NOT_SUPPORTED_DEVICE);
      return;
    }
    // Discovered devices are bonded first and reach the listener only later through onBonded;
    // bonded devices go to the listener at once.
    if (isAvailableSection) {
      StorePulseUtils.showToastRes(context, R.string.PAIRING_MSG);
      pairer.pair(device);
    } else {
      pairDevice(device);
    }
  }

  @Override
  public void onDiscoveryFinished() {
    // Resets the same views as stopScan but hides them with INVISIBLE rather than GONE, so they
    // keep their layout space.
    scanning = false;
    progressBar.setVisibility(View.INVISIBLE);
    statusText.setVisibility(View.INVISIBLE);
    ViewUtils.setTextFromResource(scanButton, R.string.SCAN);
  }

  @Override
  public void onDeviceFound(BluetoothDevice device) {
    AppLogger.debug(TAG,"Found: " + device.getAddress() + " - " + device.getName());
    // Skips devices already shown in either section, so a device reported again does not add a
    // duplicate row.
    if (pairedDevices.contains(device) || availableDevices.contains(device)) {
      return;
    }
    availableDevices.add(device);
    availableAdapter.notifyDataSetChanged();
  }

  @Override
  public void onBonded(final BluetoothDevice device) {
    AppLogger.debug("ON_PAIR  :", device.getName());
    if (!pairedDevices.contains(device)) {
      // Inserts at the top and notifies only that row, so the new bond appears first and the
      // paired section becomes visible if it was hidden.
      pairedDevices.add(0, device);
      pairedAdapter.notifyItemInserted(0);
      root.setVisibility(View.VISIBLE);
    }
    // Removes the device from the available list so that it does not appear in both sections.
    if (availableDevices.contains(device)) {
      availableDevices.remove(device);
      availableAdapter.notifyDataSetChanged();
    }
    // Waits 500 ms on a Handler bound to the current thread's looper, then hands the device on,
    // which also stops any scan still running.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        pairDevice(device);
      }
    }, 500);
  }

  @Override
  public void onBondNone(BluetoothDevice device) {
  }

  @Override
  public void onError(String msg) {
    // Errors reported by BluetoothPairer are only logged; the lists and the scan state are left
    // unchanged.
    AppLogger.error(TAG,msg);
  }
}
