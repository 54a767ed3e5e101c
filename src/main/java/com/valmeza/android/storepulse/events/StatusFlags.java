/*
 * Holds a count, an index and an active flag as plain mutable state; all three start at zero or
 * false, and the setters store values without range checks.
 */
package com.valmeza.android.storepulse.events;

public class StatusFlags {
  private int count;
  private int index;
  private boolean active;

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean b) {
    active = b;
  }
}
