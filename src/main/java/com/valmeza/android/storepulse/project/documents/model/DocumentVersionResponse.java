/*
 * Models an API reply whose response array becomes the list of a document's versions; the list is
 * null when the key is missing.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

import java.util.ArrayList;

public class DocumentVersionResponse extends ApiResponse {
    @SerializedName("response")
    private ArrayList<DocumentVersion> versions;

    public ArrayList<DocumentVersion> getVersions() {
        return versions;
    }
}
