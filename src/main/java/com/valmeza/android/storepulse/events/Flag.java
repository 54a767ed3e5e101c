/*
 * Holds one public mutable boolean, which is false when built with the no-argument constructor.
 */
package com.valmeza.android.storepulse.events;

public class Flag {
  public boolean enabled;

  public Flag() { }
  public Flag(boolean enabled) { this.enabled = enabled; }
}
