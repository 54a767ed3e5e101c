/*
 * A week read from JSON, with start and end date strings, a month, a year and a week number. Weeks
 * are ordered by week number alone.
 */
package com.valmeza.android.storepulse.project.response;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeekInfo implements Serializable, Comparable {
  @SerializedName("stDate")
  private String startDate;
  @SerializedName("endDate")
  private String endDate;
  @SerializedName("monthNo")
  private int monthNo;
  @SerializedName("year")
  private int year;
  @SerializedName("weekNo")
  private int weekNo;

  /**
   * Raw Comparable: the cast throws ClassCastException if given anything other than a WeekInfo.
   */
  @Override
  public int compareTo(@NonNull Object o) {
    return compareWeekNo((WeekInfo) o);
  }

  /**
   * Leaves monthNo and year at 0; only JSON binding sets those two fields.
   */
  public WeekInfo(int weekNo, String startDate, String endDate) {

    this.weekNo = weekNo;
    this.startDate = startDate;
    this.endDate = endDate;
  }

  public String getStartDate() {
    return startDate;
  }

  public String getEndDate() {
    return endDate;
  }

  public int getMonthNo() {
    return monthNo;
  }

  public int getYear() {
    return year;
  }

  public int getWeekNo() {
    return weekNo;
  }

  /**
   * Compares weekNo only, so week 3 of one year sorts before week 5 of any other, and equal
   * numbers compare as 0 whatever the year or dates.
   */
  public int compareWeekNo(@NonNull WeekInfo obj) {
    return Integer.valueOf(weekNo).compareTo(obj.weekNo);
  }

}
