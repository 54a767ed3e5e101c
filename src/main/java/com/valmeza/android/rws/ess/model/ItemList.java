package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class ItemList extends BaseResponse {
    private String effDate;
    private ArrayList<LocationFix> items;

    public String getEffDate() {
        return effDate;
    }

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
