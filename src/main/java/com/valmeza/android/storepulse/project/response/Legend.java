/*
 * Describes one legend read from JSON: an id, display text, a type description, a list of
 * properties and a single property. That single property can also be set after parsing through the
 * only setter.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Legend implements Serializable {

  @SerializedName("legendId")
  private String legendId;
  @SerializedName("legendText")
  private String legendText;
  @SerializedName("legendTypeDesc")
  private String legendTypeDesc;
  @SerializedName("legendProps")
  private List<LegendProperty> legendProps = null;
  @SerializedName("legendProperty")
  private LegendProperty legendProperty;

  public Legend() {
  }

  public String getLegendTypeDesc() {
    return legendTypeDesc;
  }

  public String getLegendId() {
    return legendId;
  }

  public String getLegendText() {
    return legendText;
  }

  public List<LegendProperty> getLegendProps() {
    return legendProps;
  }

  public LegendProperty getLegendProperty() {
    return legendProperty;
  }

  /**
   * Replaces whatever property JSON binding stored, and lets code attach one after parsing.
   */
  public void setLegendProperty(LegendProperty legendProperty) {
    this.legendProperty = legendProperty;
  }
}
