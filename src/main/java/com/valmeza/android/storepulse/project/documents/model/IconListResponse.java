/*
 * Models an API reply whose response array Gson reads into the icon list, which stays null when
 * the key is absent.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

import java.util.ArrayList;

public class IconListResponse extends ApiResponse {
    @SerializedName("response")
    ArrayList<IconInfo> icons;

    public ArrayList<IconInfo> getIcons() {
        return icons;
    }

}
