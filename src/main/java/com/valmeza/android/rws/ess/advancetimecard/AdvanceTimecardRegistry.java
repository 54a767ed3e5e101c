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
    public static List<ActivityCode> activityCodes = new ArrayList<>();
    public static Map<String, String> reasonDescriptions = new HashMap<>();
    public static Map<String, String> auditTypeDescriptions = new HashMap<>();
    public static Map<String, String> auditActionDescriptions = new HashMap<>();
    public static AssociateDetails associateDetails = new AssociateDetails();
    public static Map<String, PayCode> payCodes = new HashMap<>();

    public static List<ActivityCode> getActivityCodes() {
        return activityCodes;
    }

    /**
     * Linear search by activity code. It returns null when nothing matches, when the list is
     * empty, or when code is null, because the exception thrown by null is caught.
     */
    public static ActivityCode findActivityCode(String code) {
        try {
            if (!activityCodes.isEmpty()) {
                for (ActivityCode activityCode : activityCodes) {
                    if (code.equals(activityCode.getActivityCode()))
                        return activityCode;
                }
            }
        } catch (Exception exception) {
            EssLog.infoException(logTag, exception);
        }
        return null;
    }


    public static Map<String, String> getReasonDescriptions() {
        return reasonDescriptions;
    }

    /**
     * Returns null for an unknown reason code.
     */
    public static String getReasonDescription(String reasonCode) {
        return reasonDescriptions.get(reasonCode);
    }

    public static Map<String, String> getAuditTypeDescriptions() {
        return auditTypeDescriptions;
    }

    public static Map<String, String> getAuditActionDescriptions() {
        return auditActionDescriptions;
    }

    public static AssociateDetails getAssociateDetails() {
        return associateDetails;
    }

    /**
     * Returns null for an unknown code; callers check the code is non-blank but not that it is
     * known.
     */
    public static String getPayCodeDescription(String code) {
        PayCode payCode = payCodes.get(code);
        return payCode == null ? null : payCode.getDescription();
    }
}
