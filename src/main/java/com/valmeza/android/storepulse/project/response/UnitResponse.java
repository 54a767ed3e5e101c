/*
 * Maps a response whose DATA object holds one list under the key "All Units", where each unit is
 * an id and a name.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitResponse implements Serializable {
  public class Unit implements Serializable {
    @SerializedName("unitId")
    private String unitId;
    @SerializedName("unitName")
    private String unitName;

    public String getUnitId() {
      return unitId;
    }

    public String getUnitName() {
      return unitName;
    }
  }

  public class UnitList implements Serializable {
    /**
     * The JSON key contains a space, so it can't match a Java field name and must be bound through
     * this annotation.
     */
    @SerializedName("All Units")
    private ArrayList<Unit> allUnits;

    public ArrayList<Unit> getAllUnits() {
      return allUnits;
    }
  }


  @SerializedName("DATA")
  private UnitList data;

  /**
   * Callers reach the units through getData().getAllUnits(); either step returns null if the
   * response leaves it out.
   */
  public UnitList getData() {
    return data;
  }
}
