package com.valmeza.android.rws.ess.advancetimecard;

import com.valmeza.android.rws.ess.advancetimecard.model.ActivityCode;
import com.valmeza.android.rws.ess.advancetimecard.model.PayCode;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.AssociateDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static lookup tables for timecard codes, shared by every screen. The lookups below read them
 * without copying.
 */
public class AdvanceTimecardRegistry {
    private static final String logTag = "$" + AdvanceTimecardRegistry.class.getSimpleName() + "$";
    public static List<ActivityCode> entries = new ArrayList<>();
    public static Map<String, String> valueMap = new HashMap<>();
    public static Map<String, String> codeMap = new HashMap<>();
    public static Map<String, String> labelMap = new HashMap<>();
    public static AssociateDetails dataStore = new AssociateDetails();
    public static Map<String, PayCode> infoMap = new HashMap<>();

    public static List<ActivityCode> getEntries() {
        return entries;
    }

    /**
     * Linear search by activity code. It returns null when nothing matches, when the list is
     * empty, or when uuid is null, because the exception thrown by null is caught.
     */
    public static ActivityCode findEntry(String uuid) {
        try {
            if (!entries.isEmpty()) {
                for (ActivityCode activityCode : entries) {
                    if (uuid.equals(activityCode.getActivityCode()))
                        return activityCode;
                }
            }
        } catch (Exception exception) {
            EssLog.infoException(logTag, exception);
        }
        return null;
    }


    public static Map<String, String> getValueMap() {
        return valueMap;
    }

    /**
     * Returns null for an unknown activity.
     */
    public static String getValue(String activity) {
        return valueMap.get(activity);
    }

    public static Map<String, String> getCodeMap() {
        return codeMap;
    }

    public static Map<String, String> getLabelMap() {
        return labelMap;
    }

    public static AssociateDetails getDataStore() {
        return dataStore;
    }

    /**
     * Returns null for an unknown code; callers check the code is non-blank but not that it is
     * known.
     */
    public static String getInfoValue(String code) {
        PayCode payCode = infoMap.get(code);
        return payCode == null ? null : payCode.getDescription();
    }
}
