package com.valmeza.android.storepulse.events;

import com.valmeza.android.storepulse.model2.PulseFeed;

/**
 * All values are set in the constructor; there are no setters to change them later.
 */
public class Reading {
  private PulseFeed device;
  private boolean valid;
  private boolean flagged;

  public Reading(PulseFeed device, boolean valid, boolean flagged) {
    this.device = device;
    this.valid = valid;
    this.flagged = flagged;
  }

  public PulseFeed getDevice() {
    return device;
  }

  public boolean isFlagged() {
    return flagged;
  }
}
