package com.valmeza.android.storepulse.model.pulse.notice;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON a feed description may hold: a type ("FILE" for a server file, else inline content),
 * its value (the file path or the HTML) and the key of the file on the server.
 */
public class PulseFileRef {

    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private String value;

    @SerializedName("fileKey")
    private String fileKey;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getFileKey() {
        return fileKey;
    }
}
