package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One dated entry of a leadership calendar legend group: a period with its description.
 */
public class LegendEntry implements Serializable {

  @SerializedName("fromDate")
  private String fromDate;
  @SerializedName("toDate")
  private String toDate;
  @SerializedName("description")
  private String description;

  public String getFromDate() {
    return fromDate;
  }

  public String getToDate() {
    return toDate;
  }

  public String getDescription() {
    return description;
  }
}
