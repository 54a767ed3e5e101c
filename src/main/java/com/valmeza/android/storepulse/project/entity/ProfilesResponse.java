package com.valmeza.android.storepulse.project.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.model.ApiResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the response field as a raw JSON string and turns it into department profiles only when
 * asked. getProfiles reads the DATA array out of that string, hands it to the Gson built by
 * StorePulseUtils and keeps the result in profiles for later calls.
 */
public class ProfilesResponse extends ApiResponse {
    @SerializedName("response")
    private String responseJson;
    /**
     * Has no SerializedName and is set by getProfiles.
     */
    private ArrayList<DepartmentProfile> profiles;

    // Parses the "DATA" array of the raw response on first access
    public ArrayList<DepartmentProfile> getProfiles() {
        // When the string is empty or an earlier parse left profiles null, this check runs again
        // on each call, and the method returns null.
        if (profiles == null && !TextUtils.isEmpty(responseJson)) {
            try {

                JSONObject jsonObject = new JSONObject(responseJson);
                // The array is turned back into text so Gson can read it as a list of
                // DepartmentProfile. Only JSONException is caught, for example when DATA is
                // missing or not an array, and profiles then stays null; errors raised by Gson are
                // not caught here.
                profiles = StorePulseUtils.createGson().fromJson(jsonObject.getJSONArray("DATA").toString(), new TypeToken<ArrayList<DepartmentProfile>>() {
                }.getType());

            } catch (JSONException e) {

            }
        }
        return profiles;
    }
}
