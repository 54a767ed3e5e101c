/*
 * Carries a list of OptionItem items; getItems returns the stored list itself.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class ItemListResponse2 extends BaseResponse {
    private ArrayList<OptionItem> items;

    public ArrayList<OptionItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<OptionItem> items) {
        this.items = items;
    }
}
