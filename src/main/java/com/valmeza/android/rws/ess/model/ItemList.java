/*
 * Carries an effective date string and a list of LocationFix items; getItems returns the stored
 * list itself, null until set.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class ItemList extends BaseResponse {
    private String effDate;
    private ArrayList<LocationFix> items;

    public void setEffDate(String effDate) {
        this.effDate = effDate;
    }

    public ArrayList<LocationFix> getItems() {
        return items;
    }

    public void setItems(ArrayList<LocationFix> items) {
        this.items = items;
    }
}
