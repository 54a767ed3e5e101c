/*
 * Holds app-wide mutable state as public static fields, so any class can read or overwrite them
 * without an instance. The fields cover configuration, session and store flags, cached JSON, the
 * selected leave request and timecard notes, and shared date-format patterns. Most object fields
 * stay null until some caller assigns them. The calendar code reads dayStart from here to place
 * the first day of each week.
 */
package com.valmeza.android.rws.ess.util;

import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.model.ConfigSettings;
import com.valmeza.android.rws.ess.model.DetailResponse;
import com.valmeza.android.rws.ess.model.ItemListResponse2;
import com.valmeza.android.rws.ess.model.LeaveRequest;
import com.valmeza.android.rws.ess.model.ReleaseTarget;
import com.valmeza.android.rws.ess.model.RequestList;
import com.valmeza.android.rws.ess.model.ServerEndpoint;
import com.valmeza.android.rws.ess.timecard.model.TimecardNote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class AppState {

    public static Properties properties = new Properties();

    public static ConfigSettings functionSettings;
    /**
     * Refers to the same Properties object as properties, so a change made through either name
     * shows in the other.
     */
    public static Properties appProperties = properties;
    public static ArrayList<LeaveRequest> requestItems;
    public static boolean weekSelectionMode;
    public static boolean storeSearchCompleted;
    public static boolean sharedStoreEnabled;
    public static boolean accrualRequestsEnabled;
    public static String punchManagerId;
    public static int dayStartMinutes;
    public static int dayFlipMode;
    public static int editableWeekLimit;
    public static int defaultShiftTime;
    public static int defaultTimeValue;
    public static int attributeStatus;
    public static JSONObject jsonCache;
    public static JSONObject jsonConfig;
    public static DetailResponse timeClockDetails;
    /**
     * Created here, unlike most object fields, so callers can put entries without a null check.
     */
    public static HashMap<String,String> stringCache = new HashMap<>();
    public static HashMap<String,ServerEndpoint> delegatees;

    public static ItemListResponse2 formDefinition;
    public static HashMap<String,ReleaseTarget> releasedToStores = new HashMap<>();

    public static LeaveRequest selectedRequest;
    public static RequestList requestList;
    public static AssociateDetails associateDetails;
    /**
     * Starts as an empty string rather than null, as does overrideDate below.
     */
    public static String overrideTime = "";
    public static String overrideDate = "";
    public static boolean withinStore;
    public static boolean mobileGeofencingEnabled;
    public static boolean reasonCodesEnabled;
    public static boolean isSessionActive;
    public static boolean isLoggedIn;
    public static boolean twoStepApprovalShare;

    public static ArrayList<TimecardNote> timecardNotes;
    public static ArrayList<LeaveRequest> leaveRequests;
    public static int intO = 4;
    public static String flagP = "Y";
    public static boolean rtaIntegration;
    public static String overrideData;
    public static String storeName;
    public static String storeId;
    public static String transferredToStore;
    public static String selectedDateYmd;
    public static TimecardNote currentNote;
    public static int dayFlipMinutes;
    public static boolean mobileClockEnabled;

    // Date and date-time format patterns
    public static String dateFormatWeekdayMonthLong = "EEE, MMM dd";
    public static String dateFormatMonthDayYear = "MMM dd yyyy";
    public static String dateFormatMonthDayCommaYear = "MMM dd, yyyy";
    public static String dateFormatSlashed = "MM/dd/yyyy";
    public static String dateFormatWeekdayMonthDay = "EEE, MMMM dd";
    public static String dateTimeFormat24 = "MM/dd/yyyy HH:mm";
    public static String dateTimeFormat12 = "MM/dd/yyyy hh:mm a";
    /**
     * Only the array reference is final; its seven entries can still be overwritten.
     */
    public final static String[] weekdayCodes = new String[]{"tsu","tmo","ttu","twe","tth","tfr","tsa"};
    /**
     * Holds the same pattern as dateTimeFormat12.
     */
    public static String dateTimeFormat12Alt = "MM/dd/yyyy hh:mm a";
    // first day of the week, as a Calendar.DAY_OF_WEEK value
    public static int dayStart = 1;
    public static int weekStart = 1;

}
