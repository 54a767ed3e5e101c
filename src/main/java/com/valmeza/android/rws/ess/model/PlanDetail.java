package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * An availability plan (one rotation): title the status, subtitle permanent or temporary,
 * totalUnits the rotation value, summary the request date, sortOrder the request number,
 * startYear and endYear the effective and end dates, remarks the reason, items the seven days and
 * flags the non-working days.
 */
public class PlanDetail implements Serializable {
    private String title;
    private String subtitle;
    private int totalUnits;
    private String summary;
    private int sortOrder;
    private int startYear;
    private int endYear;
    private String remarks;
    private List<ContactDetails> items;
    private HashMap<Integer, Boolean> flags;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getTotalUnits() {
        return totalUnits;
    }

    public String getSummary() {
        return summary;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getEndYear() {
        return endYear;
    }

    public String getRemarks() {
        return remarks;
    }

    public List<ContactDetails> getItems() {
        return items;
    }

    public HashMap<Integer, Boolean> getFlags() {
        return flags;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public void setTotalUnits(int value) {
        this.totalUnits = value;
    }

    public void setSummary(String value) {
        this.summary = value;
    }

    public void setSortOrder(int value) {
        this.sortOrder = value;
    }

    public void setStartYear(int value) {
        this.startYear = value;
    }

    public void setEndYear(int value) {
        this.endYear = value;
    }

    public void setRemarks(String value) {
        this.remarks = value;
    }

    public void setItems(List<ContactDetails> value) {
        this.items = value;
    }

    public void setFlags(HashMap<Integer, Boolean> value) {
        this.flags = value;
    }
}
