/*
 * Maps a response whose DATA array holds ProjectType entries and returns them exactly as parsed;
 * the list is null when DATA is absent.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.pulse.items.ProjectType;

import java.io.Serializable;
import java.util.ArrayList;

public class PulseListResponse implements Serializable {
  @SerializedName("DATA")
  private ArrayList<ProjectType> data;

  public ArrayList<ProjectType> getData() {
    return data;
  }
}
