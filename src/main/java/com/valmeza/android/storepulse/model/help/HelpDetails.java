/*
 * Holds the list of feed items that Gson reads from the howDetails key; getDetails and getItems
 * both return that same list reference.
 */
package com.valmeza.android.storepulse.model.help;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model2.PulseFeed;

import java.util.ArrayList;

public class HelpDetails {
    @SerializedName("howDetails")
    private ArrayList<PulseFeed> details;

    public ArrayList<PulseFeed> getDetails() { return details;}

    public ArrayList<PulseFeed> getItems() {
        return details;
    }
}
