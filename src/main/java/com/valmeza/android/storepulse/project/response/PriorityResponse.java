/*
 * Maps a response whose DATA array lists priorities, each with a code under "prtyCode" and a
 * description under "prtyDesc".
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PriorityResponse implements Serializable {
  /**
   * Fields are filled only by JSON binding; there are no setters.
   */
  public class Priority implements Serializable {
    @SerializedName("prtyCode")
    private String code;
    @SerializedName("prtyDesc")
    private String description;

    public String getCode() {
      return code;
    }

    public String getDescription() {
      return description;
    }
  }

  @SerializedName("DATA")
  private ArrayList<Priority> items;

  public ArrayList<Priority> getItems() {
    return items;
  }
}
