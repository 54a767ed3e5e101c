/*
 * Owns a Bundle created empty at construction and returned by reference, never replaced.
 */
package com.valmeza.android.storepulse.events;

import android.os.Bundle;

public class BundleOwner {
  private Bundle bundle;

  public BundleOwner() {
    this.bundle = new Bundle();
  }

  public Bundle getBundle() {
    return bundle;
  }
}
