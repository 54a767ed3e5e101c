/*
 * Gson wrapper for a JSON object whose storeDetails array becomes a list of StoreDetail.
 * StoreRepository.syncUnits parses the server's unitData into it before saving the stores.
 */
package com.valmeza.android.storepulse.project.model;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model2.StoreDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreDetailsList implements Serializable{

    @SerializedName(value = "storeDetails")
    private ArrayList<StoreDetail> storeDetails;

    public ArrayList<StoreDetail> getStoreDetails() {
        return storeDetails;
    }
}
