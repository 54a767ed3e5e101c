/*
 * Gson-mapped integer range read from the minVal, currVal and maxVal keys; missing keys leave 0,
 * and nothing here checks their order.
 */
package com.valmeza.android.storepulse.project.schedule2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValueRange implements Serializable {
    @SerializedName("minVal")
    private int minVal;

    @SerializedName("currVal")
    private int currVal;

    @SerializedName("maxVal")
    private int maxVal;

    public int getMinVal() {
        return minVal;
    }

    public int getCurrVal() {
        return currVal;
    }

    public int getMaxVal() {
        return maxVal;
    }
}
