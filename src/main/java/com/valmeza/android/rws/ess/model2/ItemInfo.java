package com.valmeza.android.rws.ess.model2;

import java.io.Serializable;

/**
 * Time-off row: itemId is the status icon theme attribute, itemName the date, itemDesc the time range.
 */
public class ItemInfo extends BaseInfo implements Serializable {
    private int itemId;
    private String itemName;
    private String itemDesc;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }
}
