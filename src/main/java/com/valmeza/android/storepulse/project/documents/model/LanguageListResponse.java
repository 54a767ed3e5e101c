/*
 * Models an API reply whose response array is the list of languages; DocumentUpload.selectLanguage
 * reads it from preferences and searches it by key.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

import java.util.ArrayList;

public class LanguageListResponse extends ApiResponse {
    @SerializedName("response")
    ArrayList<KeyValuePair> languages;

    public ArrayList<KeyValuePair> getLanguages() {
        return languages;
    }
}
