/*
 * Wraps one boolean fixed at construction and read back through getValue.
 */
package com.valmeza.android.storepulse.events;

public class BoolHolder {
  boolean value;

  public BoolHolder(boolean value) {
    this.value = value;
  }

  public boolean getValue() {
    return value;
  }
}
