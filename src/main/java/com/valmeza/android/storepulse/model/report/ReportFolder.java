/*
 * Folder node of the report tree: a named, scoped group of ReportItem entries plus unit-detail and
 * walk-type tables, each table a list of string rows. It is filled by Gson, and its lists start
 * empty, so a key missing from the JSON leaves an empty list rather than null.
 */
package com.valmeza.android.storepulse.model.report;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReportFolder implements ReportNode {

    @SerializedName("folderName")
    private String folderName;

    @SerializedName("scopeName")
    private String scopeName;

    @SerializedName("reportList")
    private List<ReportItem> reportList = new ArrayList<>();

    @SerializedName("unitDetailList")
    private List<List<String>> unitDetailList = new ArrayList<>();

    @SerializedName("walkTypeList")
    private List<List<String>> walkTypeList = new ArrayList<>();


    public String getFolderName() {
        return folderName;
    }

    public String getScopeName() {
        return scopeName;
    }

    public List<ReportItem> getReportList() {
        return reportList;
    }

    public List<List<String>> getUnitDetailList() {
        return unitDetailList;
    }

    public List<List<String>> getWalkTypeList() {
        return walkTypeList;
    }
}
