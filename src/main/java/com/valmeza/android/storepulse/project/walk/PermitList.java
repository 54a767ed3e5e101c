/*
 * Wraps the array under the JSON key walkPermitList. The getter hands back the live list, which
 * stays null if the key is absent.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PermitList {

    @SerializedName("walkPermitList")
    ArrayList<PermitItem> walkPermitList;

    public PermitList() {
    }

    public ArrayList<PermitItem> getWalkPermitList() {
        return walkPermitList;
    }
}
