/*
 * Leaf node of the report tree: one report's name, path, parent folder name and parameter list,
 * read from JSON. selectedWalkTypeId is the only field with a setter, so callers can change it
 * after deserialization. reportParams starts as an empty list, so it stays non-null when its key
 * is missing.
 */
package com.valmeza.android.storepulse.model.report;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReportItem implements ReportNode {

    @SerializedName("name")
    private String name;

    @SerializedName("path")
    private String path;

    @SerializedName("parentFolderName")
    private String parentFolderName;

    @SerializedName("selectedWalkTypeId")
    private String selectedWalkTypeId;

    @SerializedName("reportParams")
    private List<String> reportParams = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getParentFolderName() {
        return parentFolderName;
    }

    public String getSelectedWalkTypeId() {
        return selectedWalkTypeId;
    }

    public void setSelectedWalkTypeId(String selectedWalkTypeId) {
        this.selectedWalkTypeId = selectedWalkTypeId;
    }

    public List<String> getReportParams() {
        return reportParams;
    }
}
