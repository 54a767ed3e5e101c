/*
 * Carries a reply's transaction ids, departments, activity codes and a String-to-String feature
 * map, which callers can read raw or with its boolean-looking values converted. Unlike the other
 * fields, the map is merged rather than replaced: each setFeatureMap call adds its entries to
 * whatever earlier calls stored.
 */
package com.valmeza.android.rws.ess.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailResponse extends BaseResponse {
    private List<Integer> txnIds;
    private List<ContactInfo> departments;
    private Map<String, String> featureMap;
    private List<ContactEntry> activityCodes;

    public List<Integer> getIds() {
        return txnIds;
    }

    public void setTxnIds(List<Integer> txnIds) {
        this.txnIds = txnIds;
    }

    public List<ContactInfo> getLaborDepartments() {
        return departments;
    }

    public void setDepartments(List<ContactInfo> departments) {
        this.departments = departments;
    }

    /**
     * getLabels and getSettings both return the same live map, null before the first
     * setFeatureMap.
     */
    public Map<String, String> getLabels() {
        return featureMap;
    }

    public Map<String, String> getSettings() {
        return featureMap;
    }

    /** The reply's product features, then its clock options (Boolean values): both are kept. */
    public void setFeatureMap(Map<String, String> featureMap) {
        // The map is created on first use, so a second call merges into it instead of replacing
        // it, and on a shared key the later value wins.
        if (this.featureMap == null) {
            this.featureMap = new HashMap<String, String>();
        }
        // HashMap.putAll throws NullPointerException when given null.
        this.featureMap.putAll(featureMap);
    }

    public List<ContactEntry> getActivityCodes() {
        return activityCodes;
    }

    public void setActivityCodes(List<ContactEntry> activityCodes) {
        this.activityCodes = activityCodes;
    }

    /**
     * The feature map with "true"/"false" values as Boolean, the other values as they came.
     */
    public Map<String, Object> getFlags() {
        // A fresh map is built on each call, so edits to the result never reach featureMap.
        Map<String, Object> flags = new HashMap<String, Object>();
        if (featureMap != null) {
            for (Map.Entry<String, ?> entry : featureMap.entrySet()) {
                Object value = entry.getValue();
                // For example, TRUE becomes Boolean.TRUE, False becomes Boolean.FALSE and yes
                // stays the string yes; a null value turns into the text null for the test,
                // matches neither word and stays null.
                flags.put(entry.getKey(), "true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value)) ? (Object) Boolean.valueOf(String.valueOf(value)) : value);
            }
        }
        return flags;
    }
}
