package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;

import java.util.HashMap;
import java.util.List;

/**
 * Pairs the device list with a map from string key to UnreadCount. Both are stored by reference
 * and returned as given.
 */
public class DeviceIndex {
  private List<PulseFeed> devices;
  private HashMap<String, UnreadCount> details;

  public DeviceIndex(List<PulseFeed> devices, HashMap<String, UnreadCount> details) {
    this.devices = devices;
    this.details = details;
  }

  public List<PulseFeed> getDevices() {
    return devices;
  }

  public HashMap<String, UnreadCount> getDetails() {
    return details;
  }
}
