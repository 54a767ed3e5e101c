/*
 * Pairs a success flag with a list of PulseFeed items, both set once in the constructor; the list
 * is returned as the same reference given.
 */
package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model2.PulseFeed;

import java.util.List;

public class ItemsResult {
  private boolean success;
  private List<PulseFeed> items;

  public ItemsResult(boolean success, List<PulseFeed> items) {
    this.success = success;
    this.items = items;
  }

  public boolean isSuccess() {
    return success;
  }

  public List<PulseFeed> getItems() {
    return items;
  }
}
