/*
 * Pairs a date with an enabled flag; both are set once in the constructor and are only read after
 * that.
 */
package com.valmeza.android.storepulse.project.response;

import java.util.Date;

public class DateStatus {

  private boolean enabled;

  private final Date date;

  public DateStatus(Date date, boolean enabled) {
    this.date = date;
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public Date getDate() {
    return date;
  }
}
