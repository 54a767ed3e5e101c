/*
 * Wraps one string reference set once in the constructor and never changed.
 */
package com.valmeza.android.storepulse.events;

public final class TextHolder {
  private String text;

  public TextHolder(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
