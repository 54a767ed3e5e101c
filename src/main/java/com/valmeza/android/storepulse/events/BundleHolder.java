package com.valmeza.android.storepulse.events;

import android.os.Bundle;

/**
 * Used as temporary holder of bundle object
 */

public class BundleHolder {
  /**
   * Public and reassignable; the holder keeps the caller's Bundle, not a copy.
   */
  public Bundle bundle;
  public BundleHolder(Bundle bundle) {
    this.bundle = bundle;
  }
}
