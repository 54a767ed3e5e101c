/*
 * Holds a report payload read from JSON: two sections, each with a header string, a list of legend
 * entries and a legend string, plus project rows, legend data, notes and a legend map keyed by
 * string. Several getters return the same fields under other names. The "ww" fields back the
 * primary and left-tab getters, and the "wg" fields back the secondary and right-tab getters. The
 * legend map comes from JSON or from its setter.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model2.LeadShipProject;

import java.util.HashMap;
import java.util.List;

public class ReportData {

  @SerializedName("wwHdrData")
  private String wwHdrData;
  @SerializedName("wwData")
  private List<LegendEntry> wwData;
  @SerializedName("wwLgndData")
  private String wwLgndData;
  @SerializedName("wgHdrData")
  private String wgHdrData;
  @SerializedName("wgData")
  private List<LegendEntry> wgData;
  @SerializedName("wgLgndData")
  private String wgLgndData;
  @SerializedName("projectData")
  private List<LeadShipProject> projectData;
  @SerializedName("legendData")
  private List<Legend> legendData;
  @SerializedName("bigIdeasNotes")
  private String bigIdeasNotes;
  //Maps
  @SerializedName("legendDataMap")
  private HashMap<String, Legend> legendDataMap;

  public String getWwHdrData() {
    return wwHdrData;
  }

  public List<LegendEntry> getWwData() {
    return wwData;
  }

  public String getWwLgndData() {
    return wwLgndData;
  }

  public String getWgHdrData() {
    return wgHdrData;
  }

  public List<LegendEntry> getWgData() {
    return wgData;
  }

  public String getWgLgndData() {
    return wgLgndData;
  }

  public List<LeadShipProject> getProjectData() {
    return projectData;
  }

  public List<Legend> getLegendData() {
    return legendData;
  }

  public HashMap<String, Legend> getLegendDataMap() {
    return legendDataMap;
  }

  /**
   * This is the only setter; after it runs, getLegendDataMap and getManagerMap both return the new
   * map.
   */
  public void setLegendDataMap(HashMap<String, Legend> legendDataMap) {
    this.legendDataMap = legendDataMap;
  }

  public String getBigIdeasNotes() {
    return bigIdeasNotes;
  }

  /**
   * From here on the getters are aliases: getPrimaryTitle and getLeftTabTitle both return
   * wwHdrData, and getPrimaryDescription and getLeftTabHtml both return wwLgndData.
   */
  public String getPrimaryTitle() {
    return wwHdrData;
  }

  public String getPrimaryDescription() {
    return wwLgndData;
  }

  public List<LegendEntry> getPrimaryEntries() {
    return wwData;
  }

  /**
   * The secondary and right-tab getters read the "wg" fields in the same way, for example
   * getSecondaryTitle and getRightTabTitle both return wgHdrData.
   */
  public String getSecondaryTitle() {
    return wgHdrData;
  }

  public String getSecondaryDescription() {
    return wgLgndData;
  }

  public List<LegendEntry> getSecondaryEntries() {
    return wgData;
  }

  public String getLeftTabTitle() {
    return wwHdrData;
  }

  public String getLeftTabHtml() {
    return wwLgndData;
  }

  public String getRightTabTitle() {
    return wgHdrData;
  }

  public String getRightTabHtml() {
    return wgLgndData;
  }

  public List<LeadShipProject> getProjects() {
    return projectData;
  }

  /**
   * Returns the legendData list, not a string.
   */
  public List<Legend> getLegendText() {
    return legendData;
  }

  /**
   * Returns the same map as getLegendDataMap, including any map set through setLegendDataMap.
   */
  public HashMap<String, Legend> getManagerMap() {
    return legendDataMap;
  }

  public String getNotesHtml() {
    return bigIdeasNotes;
  }
}
