/*
 * Wraps the DATA array of WeekInfo entries in JSON order; sorting the list uses WeekInfo's
 * week-number order.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WeekListResponse implements Serializable {

  @SerializedName("DATA")
  private ArrayList<WeekInfo> data;

  public ArrayList<WeekInfo> getData() {
    return data;
  }

}
