/*
 * Keeps a status, type, date and tab-item selection per key in a static map, returning the same
 * FilterState for a key on every call. The constructor and reset set empty strings, null dates and
 * option, an inactive state and an empty item list.
 */
package com.valmeza.android.storepulse.model.selection;

import com.valmeza.android.storepulse.project.entity.TabItem;
import com.valmeza.android.storepulse.project.walk.FormModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FilterState {
    private static HashMap<String, FilterState> instances = new HashMap<>();
    public String statusValue;
    public String startDate;
    public String endDate;
    public String typeValue;
    public FormModel option;
    public Date fromDate;
    public Date toDate;
    public boolean active;
    public String label;
    public ArrayList<TabItem> items;

    private FilterState() {
        reset();
    }

    public static FilterState getState(String key) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        if (!instances.containsKey(key) || instances.get(key) == null) {
            instances.put(key, new FilterState());
        }
        return instances.get(key);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * items gets a new list instead of being cleared, so lists already handed out keep their
     * contents.
     */
    public void reset() {
        endDate = "";
        statusValue = "";
        startDate = "";
        typeValue = "";
        fromDate = null;
        toDate = null;
        label = "";
        active = false;
        option = null;
        items = new ArrayList<TabItem>(0);
    }

}
