package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds two floats from Gson, the total points and the points scored, each 0 when absent; a caller
 * dividing one by the other must handle a total of 0.
 */
public class PointScore implements Serializable {

    @SerializedName("totalPoint")
    private float totalPoint;

    @SerializedName("pointScored")
    private float pointScored;

    public float getTotalPoint() {
        return totalPoint;
    }

    public float getPointScored() {
        return pointScored;
    }
}
