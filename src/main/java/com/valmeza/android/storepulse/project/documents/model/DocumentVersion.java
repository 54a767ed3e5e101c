/*
 * Models one entry of a document's version history as Gson reads it: a description, an upload date
 * and an uploader as strings, and the version number. It is read-only, and a missing fileVersion
 * reads as 0.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocumentVersion implements Serializable {
    @SerializedName("versionDescription")
    private String versionDescription;
    @SerializedName("uploadDate")
    private String uploadDate;
    @SerializedName("uploadedBy")
    private String uploadedBy;
    @SerializedName("fileVersion")
    private int fileVersion;

    public String getVersionDescription() {
        return versionDescription;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public String getUploadDate() {
        return uploadDate;
    }
}
