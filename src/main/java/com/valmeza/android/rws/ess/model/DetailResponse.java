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

    public Map<String, String> getLabels() {
        return featureMap;
    }

    public Map<String, String> getSettings() {
        return featureMap;
    }

    public void setFeatureMap(Map<String, String> featureMap) {
        this.featureMap = featureMap;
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
        Map<String, Object> flags = new HashMap<String, Object>();
        if (featureMap != null) {
            for (Map.Entry<String, String> entry : featureMap.entrySet()) {
                String value = entry.getValue();
                flags.put(entry.getKey(), "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) ? (Object) Boolean.valueOf(value) : value);
            }
        }
        return flags;
    }
}
