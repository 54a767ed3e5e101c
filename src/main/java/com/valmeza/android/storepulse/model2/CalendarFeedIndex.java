/*
 * Immutable index row in the calendarFeedIndices table that links a date, a feed tab source number
 * and a feed key; its values are set only through the constructor.
 */
package com.valmeza.android.storepulse.model2;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * The three columns together form the key, so each combination of date, source and feed key can be
 * stored only once.
 */
@Entity(
    tableName = "calendarFeedIndices",
    primaryKeys = { "date", "feedTabSource", "feedKey"}
)
public class CalendarFeedIndex {

  public CalendarFeedIndex(String date, int feedTabSource, String feedKey) {
    this.date = date;
    this.feedTabSource = feedTabSource;
    this.feedKey = feedKey;
  }

  public String getDate() {
    return date;
  }

  public int getFeedTabSource() {
    return feedTabSource;
  }

  public String getFeedKey() {
    return feedKey;
  }

  @ColumnInfo(name = "date")
  @NonNull
  private String date;

  @ColumnInfo(name = "feedTabSource")
  @NonNull
  private int feedTabSource = 0;

  @ColumnInfo(name = "feedKey")
  @NonNull
  private String feedKey;
}
