/*
 * Holds the list of perspective items that Gson reads from the perspectiveData key;
 * getPerspectives and getItems return the same list.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PerspectiveData {

    @SerializedName("perspectiveData")
    private ArrayList<PerspectiveItem> perspectives;

    public ArrayList<PerspectiveItem> getPerspectives() {
        return perspectives;
    }

    public ArrayList<PerspectiveItem> getItems() {
        return perspectives;
    }
}
