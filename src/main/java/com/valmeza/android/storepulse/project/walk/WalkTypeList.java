/*
 * Gson model holding the JSON walkTypeList array as a list of FormModel entries.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WalkTypeList {
    @SerializedName("walkTypeList")
    ArrayList<FormModel> walkTypes;

    public ArrayList<FormModel> getWalkTypes() {
        return walkTypes;
    }
}
