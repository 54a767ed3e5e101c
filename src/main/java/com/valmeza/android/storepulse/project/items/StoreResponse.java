/*
 * Gson model for a store list response: the DATA array maps to StoreEntry objects, each holding a
 * unit key and a store name.
 */
package com.valmeza.android.storepulse.project.items;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreResponse implements Serializable {

    @SerializedName("DATA")
    private ArrayList<StoreEntry> stores;

    public ArrayList<StoreEntry> getStores() {
        return stores;
    }

    /**
     * A non-static inner class, so each entry belongs to an enclosing StoreResponse instance.
     */
    public class StoreEntry implements Serializable {

        @SerializedName("unitSkey")
        private String unitSkey;
        @SerializedName("storeName")
        private String storeName;

        /**
         * Converts the stored HTML name to plain text on every call.
         */
        public String getStoreName() {
            return StorePulseUtils.htmlToText(storeName);
        }

        public String getUnitSkey() {
            return unitSkey;
        }

    }
}
