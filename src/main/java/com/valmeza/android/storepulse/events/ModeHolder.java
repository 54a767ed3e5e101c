/*
 * Stores an integer mode and reports only whether it equals one.
 */
package com.valmeza.android.storepulse.events;

public class ModeHolder {
  private int mode = 0;

  public ModeHolder(int mode) {
    this.mode = mode;
  }

  public boolean isModeOne() {
    return mode == 1;
  }
}
