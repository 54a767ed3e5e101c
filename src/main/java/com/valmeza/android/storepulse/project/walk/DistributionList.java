/*
 * Wraps the array found under the JSON key distributionList. getDistributions returns that live
 * list, or null when the key was absent.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DistributionList {

    @SerializedName("distributionList")
    ArrayList<DistributionItem> distributions;

    public DistributionList() {
    }

    public ArrayList<DistributionItem> getDistributions() {
        return distributions;
    }
}
