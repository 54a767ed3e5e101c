/*
 * Keeps the service reply as a raw JSON string and parses it on demand into a list of OptionEntry
 * pairs.
 */
package com.valmeza.android.storepulse.project.panel;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ServiceResponse {
    @SerializedName("serviceResponse")
    private String rawJson;

    private ArrayList<OptionEntry> options;

    public String getRawJson() {
        return rawJson;
    }
    public ArrayList<OptionEntry> getOptions(){
        // Parsing runs once and the result is cached. An empty string or one starting with "ER" is
        // never parsed, so getOptions returns null.
        if(options == null &&
                !TextUtils.isEmpty(rawJson) &&
                !rawJson.startsWith("ER")){
            Type type =  new TypeToken<ArrayList<OptionEntry>>() {}.getType();
            Gson gson = new Gson();
            options = gson.fromJson(rawJson,type);
        }
        return options;
    }
}
