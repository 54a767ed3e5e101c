/*
 * Unwraps project types from the "response" object of an API reply.
 */
package com.valmeza.android.storepulse.model.pulse.items;

import java.util.ArrayList;

import com.valmeza.android.storepulse.model.ApiResponse;

/**
 * Object class to project type response*.
 */
public class ProjectTypeResponse extends ApiResponse {

    @com.google.gson.annotations.SerializedName("response")
    private ProjectTypeList data;

    public ArrayList<ProjectType> getProjectTypes() {
        // A missing "response" yields an empty list, but a present one without "projectTypes"
        // still returns null.
        if (data != null) {
            return data.getProjectTypes();
        } else {
            return new ArrayList<>(0);
        }
    }
}
