/*
 * Serializable Gson model for report settings: report folders, run and view options, a run URL, an
 * auth value and string parameter lists. The list fields start as empty ArrayLists, and Gson
 * builds the object through its no-argument constructor, so a key missing from the JSON leaves an
 * empty list rather than null. The other fields are plain strings that stay null when absent.
 */
package com.valmeza.android.storepulse.model.report;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportConfig implements Serializable {

    @SerializedName("weekParamName")
    private List<String> weekParamName = new ArrayList<>();

    @SerializedName("reportList")
    private List<ReportFolder> reportList = new ArrayList<>();

    @SerializedName("runUrl")
    private String runUrl;

    @SerializedName("rarAuth")
    private String rarAuth;

    @SerializedName("viewOption")
    private String viewOption;

    @SerializedName("runOption")
    private String runOption;

    @SerializedName("unitParamValue")
    private List<String> unitParamValue = new ArrayList<>();


    public List<ReportFolder> getReportList() {
        return reportList;
    }

    public String getRunUrl() {
        return runUrl;
    }

    public String getRarAuth() {
        return rarAuth;
    }

    public String getViewOption() {
        return viewOption;
    }

    public List<String> getUnitParamValue() {
        return unitParamValue;
    }

    public String getRunOption() {
        return runOption;
    }
}
