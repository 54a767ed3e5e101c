package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * How a legend is drawn: its colors and the span its projects take in the calendar.
 */
public class LegendProperty implements Serializable {

  @SerializedName("backgroundColor")
  private String backgroundColor;
  @SerializedName("textColor")
  private String textColor;
  @SerializedName("span")
  private String span;

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public String getTextColor() {
    return textColor;
  }

  public String getSpan() {
    return span;
  }
}
