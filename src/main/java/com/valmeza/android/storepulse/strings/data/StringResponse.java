package com.valmeza.android.storepulse.strings.data;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

import java.util.HashMap;

/**
 * Gson maps the JSON "response" object into this key-to-text map.
 */
public class StringResponse extends ApiResponse {
    @SerializedName("response")
    private HashMap<String , String> values;

    /**
     * Null when the response carried no "response" field.
     */
    public HashMap<String, String> getValues() {
        return values;
    }
}
