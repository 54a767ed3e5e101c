/*
 * Carries a list of ShiftNote items; getItems returns the stored list itself.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class ItemListResponse extends BaseResponse {
    private ArrayList<ShiftNote> items;

    public ArrayList<ShiftNote> getItems() {
        return items;
    }

    public void setItems(ArrayList<ShiftNote> items) {
        this.items = items;
    }
}
