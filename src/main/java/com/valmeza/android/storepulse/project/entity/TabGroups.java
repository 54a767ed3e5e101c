package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

import java.util.ArrayList;

/**
 * Splits tabs into two lists read from the JSON keys R and C, exposed as read tabs and created
 * tabs; either list is null when its key is absent.
 */
public class TabGroups extends ApiResponse {
    @SerializedName("R")
    ArrayList<TabItem> readTabs;
    @SerializedName("C")
    ArrayList<TabItem> createdTabs;

    public ArrayList<TabItem> getReadTabs() {
        return readTabs;
    }

    public ArrayList<TabItem> getCreatedTabs() {
        return createdTabs;
    }
}
