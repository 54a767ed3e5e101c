/*
 * Holds a status string and the list of top-level menu trees found under the key "response"; each
 * Menu2 carries its own sub-menus.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuResponse implements Serializable {
  @SerializedName("status")
  private String status;
  @SerializedName("response")
  private ArrayList<Menu2> response;

  public ArrayList<Menu2> getResponse() {
    return response;
  }

  public String getStatus() {
    return status;
  }
}
