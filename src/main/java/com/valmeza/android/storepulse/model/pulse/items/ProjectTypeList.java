/*
 * Carries the "projectTypes" array from a reply and returns the ArrayList Gson built as is, with
 * no copy.
 */
package com.valmeza.android.storepulse.model.pulse.items;

import java.util.ArrayList;

/**
 * Object class to project type list*.
 */
public class ProjectTypeList {
    @com.google.gson.annotations.SerializedName("projectTypes")
    private ArrayList<ProjectType> projectTypes;

    public ArrayList<ProjectType> getProjectTypes() {
        return projectTypes;
    }
}
