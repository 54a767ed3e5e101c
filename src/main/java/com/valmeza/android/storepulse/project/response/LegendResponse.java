/*
 * Maps a response whose DATA array holds legend items, each made of just an id and display text.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LegendResponse implements Serializable {
  /**
   * This is a lighter form of Legend that uses the same "legendId" and "legendText" keys and has
   * no properties or type.
   */
  public class LegendItem implements Serializable {
    @SerializedName("legendId")
    private String legendId;
    @SerializedName("legendText")
    private String legendText;

    public String getLegendId() {
      return legendId;
    }

    public String getLegendText() {
      return legendText;
    }
  }

  @SerializedName("DATA")
  private ArrayList<LegendItem> items;

  public ArrayList<LegendItem> getItems() {
    return items;
  }
}
