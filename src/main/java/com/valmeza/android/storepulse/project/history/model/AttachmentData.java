/*
 * Gson-mapped attachment record holding a file key, its data and a type; being Serializable lets
 * it travel in Intent extras or Bundles.
 */
package com.valmeza.android.storepulse.project.history.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AttachmentData implements Serializable {

    /**
     * No setter exists for this key, so only Gson deserialization fills it.
     */
    @SerializedName("fileKey")
    private String fileKey;

    @SerializedName("data")
    private String data;

    @SerializedName("type")
    private String type;

    public void setData(String data){
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
