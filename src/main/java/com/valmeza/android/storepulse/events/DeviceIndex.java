package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;

import java.util.HashMap;
import java.util.List;

/**
 * Pairs the feed list with a map from string key to UnreadCount. Both are stored by reference
 * and returned as given.
 */
public class DeviceIndex {
  private List<PulseFeed> feeds;
  private HashMap<String, UnreadCount> unreadCounts;

  public DeviceIndex(List<PulseFeed> feeds, HashMap<String, UnreadCount> unreadCounts) {
    this.feeds = feeds;
    this.unreadCounts = unreadCounts;
  }

  public List<PulseFeed> getFeeds() {
    return feeds;
  }

  public HashMap<String, UnreadCount> getUnreadCounts() {
    return unreadCounts;
  }
}
