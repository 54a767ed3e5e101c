/*
 * Holds a nested map read from the JSON key "calHashMap": an outer string key leads to an inner
 * map of string to string. Both levels are LinkedHashMaps, so entries keep the order they were
 * added in.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

public class CalendarMap {

  @SerializedName("calHashMap")
  private final LinkedHashMap<String, LinkedHashMap<String, String>> calendarMap;

  {
    // The map starts empty, so the getter returns an empty map rather than null when nothing has
    // been added.
    calendarMap = new LinkedHashMap<>(0);
  }

  public LinkedHashMap<String, LinkedHashMap<String, String>> getCalendarMap() {
    return calendarMap;
  }
}
