/*
 * Bundles a PulseFeed with boolean flags fixed at construction, exposing the feed and whether the
 * reading was flagged.
 */
package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model2.PulseFeed;

public class Reading {
  private PulseFeed feed;
  private boolean valid;
  /**
   * Set once by the constructor and read only through isFlagged.
   */
  private boolean flagged;

  public Reading(PulseFeed feed, boolean valid, boolean flagged) {
    this.feed = feed;
    this.valid = valid;
    this.flagged = flagged;
  }

  public PulseFeed getFeed() {
    return feed;
  }

  public boolean isFlagged() {
    return flagged;
  }
}
