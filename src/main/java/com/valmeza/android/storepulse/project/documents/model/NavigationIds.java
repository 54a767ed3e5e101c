/*
 * Holds the integer id lists that a navigation reply carries under the content and dir keys; each
 * is null when its key is missing.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NavigationIds {
    @SerializedName("content")
    ArrayList<Integer> contents;
    @SerializedName("dir")
    ArrayList<Integer> directories;

    public ArrayList<Integer> getContents() {
        return contents;
    }

    public ArrayList<Integer> getDirectories() {
        return directories;
    }
}
