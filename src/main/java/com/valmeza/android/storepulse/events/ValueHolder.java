/*
 * Holds either a string or a boolean, depending on the constructor used; the other field keeps its
 * default of null or false.
 */
package com.valmeza.android.storepulse.events;

public class ValueHolder {
  String text;
  boolean flag;

  public ValueHolder(boolean flag) {
    this.flag = flag;
  }
  public ValueHolder(String text) {
    this.text = text;
  }

  public String getText() { return text; }
  public boolean getFlag() {
    return flag;
  }
}
