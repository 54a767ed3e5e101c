/*
 * Converts JSON text from the server into the app's model objects through the FieldFactory factory
 * methods, one public method per response type. Each public method builds an org.json tree from
 * the raw string and fills a model. Nested arrays, objects or JSON text go to private or public
 * helpers that build the smaller model types the caller attaches. The only shared inputs are the
 * TAG log tag and AppState's date format and dayStart value, so the methods can be called in any
 * order. Some public methods feed nested text back into other public parsers here, so their null
 * and partial-result rules carry over.
 */
package com.valmeza.android.rws.ess.util;

import android.content.Context;
import android.util.Log;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.AppConfig;
import com.valmeza.android.rws.ess.model.ItemList;
import com.valmeza.android.rws.ess.model.LocationFix;
import com.valmeza.android.rws.ess.model.RequestList;
import com.valmeza.android.rws.ess.model.LeaveRequest;
import com.valmeza.android.rws.ess.model.ResponseStatus;
import com.valmeza.android.rws.ess.model.ScheduleDay;
import com.valmeza.android.rws.ess.model.ScheduleShift;
import com.valmeza.android.rws.ess.model.WeekSchedule;
import com.valmeza.android.rws.ess.model.DateRangeInfo;
import com.valmeza.android.rws.ess.timecard.model.TimecardDay;
import com.valmeza.android.rws.ess.timecard.model.TimecardEntry;
import com.valmeza.android.rws.ess.timecard.model.TimecardResponse;
import com.valmeza.android.rws.ess.model.ShiftEntry;
import com.valmeza.android.rws.ess.model.ShiftListResponse;
import com.valmeza.android.rws.ess.timecard.model.TimecardCount;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunchGroup;
import com.valmeza.android.rws.ess.timecard.model.TimecardSummary;
import com.valmeza.android.rws.ess.timecard.model.TimecardTotals;
import com.valmeza.android.rws.ess.timecard.model.TimecardWarning;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.model.AuthResponse;
import com.valmeza.android.rws.ess.model.CertificationDescription;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.ContactDetails;
import com.valmeza.android.rws.ess.model.DisplayOptions;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.model.MonthData;
import com.valmeza.android.rws.ess.model.PlanDetail;
import com.valmeza.android.rws.ess.model.PlanResponse;
import com.valmeza.android.rws.ess.model.ProfileEntry;
import com.valmeza.android.rws.ess.model.ProfileListResponse;
import com.valmeza.android.rws.ess.model.ScheduleListResponse2;
import com.valmeza.android.rws.ess.model.TextRun;
import com.valmeza.android.rws.ess.model.CodeRecord;
import com.valmeza.android.rws.ess.model.PeriodRecord;
import com.valmeza.android.rws.ess.model.ReleaseTarget;
import com.valmeza.android.rws.ess.model.ScheduleData2;
import com.valmeza.android.rws.ess.model.ScheduleListResponse;
import com.valmeza.android.rws.ess.model.ShiftNote;
import com.valmeza.android.rws.ess.model.SliderConfig;
import com.valmeza.android.rws.ess.model.SliderConfigMap;
import com.valmeza.android.rws.ess.model.StatusFlags;
import com.valmeza.android.rws.ess.model.StatusListResponse;
import com.valmeza.android.rws.ess.model.TableCell;
import com.valmeza.android.rws.ess.model.VacationDetail;
import com.valmeza.android.rws.ess.model.AddressMapResponse;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.ContentItem;
import com.valmeza.android.rws.ess.model.ImageMetadata;
import com.valmeza.android.rws.ess.model.ItemListResponse2;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.OptionItem;
import com.valmeza.android.rws.ess.model.ScheduleInfo;
import com.valmeza.android.rws.ess.model.ShiftRequest;
import com.valmeza.android.rws.ess.model.ShiftRequestLists;
import com.valmeza.android.rws.ess.model.ShiftResponse;
import com.valmeza.android.rws.ess.model.ShiftResponseList;
import com.valmeza.android.rws.ess.model.UnitInfo;
import com.valmeza.android.rws.ess.model.UnitList;
import com.valmeza.android.rws.ess.model.ProductInfo;
import com.valmeza.android.rws.ess.model.Employee;
import com.valmeza.android.rws.ess.model.PersonsInfo;
import com.valmeza.android.rws.ess.model.DayContext;
import com.valmeza.android.rws.ess.model.EmployeeRoster;
import com.valmeza.android.rws.ess.model.DayStatus;
import com.valmeza.android.rws.ess.model.GeneratedShift;
import com.valmeza.android.rws.ess.model.ItemListResponse;
import com.valmeza.android.rws.ess.model.KeyValue;
import com.valmeza.android.rws.ess.model.KeyValueMap;
import com.valmeza.android.rws.ess.model.NestedMapResponse;
import com.valmeza.android.rws.ess.model.VacationSlot;
import com.valmeza.android.rws.ess.model.SlotResponse;
import com.valmeza.android.rws.ess.model.BalanceResponse;
import com.valmeza.android.rws.ess.model.ConfigEntry;
import com.valmeza.android.rws.ess.model.ConfigSettings;
import com.valmeza.android.rws.ess.model.FeatureToggle;
import com.valmeza.android.rws.ess.model.Identity;
import com.valmeza.android.rws.ess.model.IdentityMapResponse;
import com.valmeza.android.rws.ess.model.LocationInfo;
import com.valmeza.android.rws.ess.model.RangeRecord;
import com.valmeza.android.rws.ess.model.ScheduleBundle;
import com.valmeza.android.rws.ess.model.ScheduleData;
import com.valmeza.android.rws.ess.model.ScheduleSlot;
import com.valmeza.android.rws.ess.model.ServerEndpoint;
import com.valmeza.android.rws.ess.model.TextPair;
import com.valmeza.android.rws.ess.model.UnitDetailsResponse;
import com.valmeza.android.rws.ess.model.BidDates;
import com.valmeza.android.rws.ess.model.ChapterGroup;
import com.valmeza.android.rws.ess.model.ContactEntry;
import com.valmeza.android.rws.ess.model.ContactInfo;
import com.valmeza.android.rws.ess.model.DetailResponse;
import com.valmeza.android.rws.ess.model.Envelope;
import com.valmeza.android.rws.ess.model.JobAssignment;
import com.valmeza.android.rws.ess.model.PlanDetails;
import com.valmeza.android.rws.ess.model.ProfileRecord;
import com.valmeza.android.rws.ess.model.VacationPlanData;
import com.valmeza.android.rws.ess.model.VacationRequest;
import com.valmeza.android.rws.ess.model.VacationResponse;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.List;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.HashSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns server JSON into model objects. A field is set only when its key is present and non-null,
 * so absent or null keys leave the model's default value in place.
 *
 * Turns schedule JSON into model objects. The methods differ on failure: some return null and some
 * return an empty or partly filled object, as noted on each.
 *
 * Maps JSON from the schedule service onto the shared model types. Field names in the JSON often
 * differ from the setter they feed, so each mapping below is the contract with the server. Change
 * a key and its setter together.
 *
 * Turns JSON responses for shift requests, responses, units and contact details into model objects.
 *
 * Turns server JSON text into ESS model objects. The list parsers return null on blank, "NC",
 * empty or malformed input. The map parsers differ in how they treat a bad entry: some drop the
 * whole result, others store null for that entry.
 *
 * Turns server JSON text into model objects for the FieldFactory parse methods. Blank input and
 * the literal "NC" yield null from the public methods. Nested values are fetched as strings and
 * parsed again by helpers, which catch their own JSON errors.
 *
 * Builds the model objects for the schedule screens from JSON response text. The factory methods
 * return null when the text is blank or an empty object. A parse error partway through is logged,
 * and the object filled so far is returned.
 */
public class ScheduleJsonParser extends FieldFactory {

    /**
     * Log tag passed to the EssLog calls in this class, so their lines can be filtered together;
     * the Android Log.e calls use their own "JSONParsing" tag instead.
     */
    private static final String TAG = "ScheduleJsonParser";

    
    /**
     * Reads the flat app configuration object. Nothing is set unless WEEK_START is present, so an
     * object without it yields a default AppConfig. Once WEEK_START exists, MDM_MANAGED,
     * VERSION_ESS, RTM_APPURL, RTM_USERID and RTM_PASSWORD are required. If any one is missing,
     * JSONException is thrown and the method returns a fresh AppConfig, so the values set before
     * it are discarded.
     */
    @Override
    public AppConfig createAppConfig(String json, @SuppressWarnings("unused") Context context) {
        AppConfig mAppConfig = new AppConfig();


        try
        {
            // Malformed text makes this constructor throw, and the outer catch turns that into a
            // default AppConfig.
            JSONObject mJson = new JSONObject(json);

            if (mJson.has("WEEK_START")) {
                try {
                    // Both numbers are fetched as text and parsed inside one try, so 7 and "7" are
                    // both accepted, and a bad SESSION_TIMEOUT also resets WEEK_START. Example:
                    // WEEK_START "1" with SESSION_TIMEOUT "x" first sets week start to 1, then the
                    // NumberFormatException path sets both values to 0.
                    mAppConfig.setWeekStart(Integer.parseInt(mJson
                            .getString("WEEK_START")));
                    // A missing SESSION_TIMEOUT throws JSONException rather than
                    // NumberFormatException, so it passes the inner catch and the outer one
                    // returns a new AppConfig.
                    mAppConfig.setSessionTimeout(Integer.parseInt(mJson
                                    .getString("SESSION_TIMEOUT"))
                    );
                } catch (NumberFormatException e) { // May happen on invalid config parsing
                    EssLog.infoException(TAG, e);
                    mAppConfig.setWeekStart(0);
                    mAppConfig.setSessionTimeout( 0);
                }
                mAppConfig.setMdmManaged(mJson.getString("MDM_MANAGED"));
                mAppConfig.setEssVersion(mJson.getString("VERSION_ESS"));
                mAppConfig.setRtmAppUrl(mJson.getString("RTM_APPURL"));
                mAppConfig.setRtmUserId(mJson.getString("RTM_USERID"));
                mAppConfig.setRtmPassword(mJson.getString("RTM_PASSWORD"));
            }
        } catch (JSONException e) {
            EssLog.infoException(TAG, e);
            // A new instance is returned rather than mAppConfig, so fields set before the failing
            // key do not reach the caller.
            return new AppConfig();
        }

        return mAppConfig;

    }

    /**
     * Builds one LeaveRequest per element of a top-level JSON array. Keys read with getString or
     * getInt and no has() check are required: a missing one throws JSONException and the whole
     * method returns null. Dates arrive as yyyyMMdd keys and are reformatted with
     * AppState.dateFormatWeekdayMonthDay. A value that does not parse that way raises
     * ParseException, which stops the loop but still returns the requests added before it. Numeric
     * fields with their own try fall back to 0 instead of failing.
     */
    @Override
    public RequestList createRequestList(String json, @SuppressWarnings("unused") Context context) {
        RequestList mRequestList = new RequestList();
        JSONObject mJson;
        JSONArray mJsonArray;

        try {
            // The text must be a JSON array; an object, blank text or malformed text throws here,
            // and the method returns null.
            mJsonArray = new JSONArray(json);



            // Requests are appended in array order. The list object exists before the loop, which
            // is why a ParseException can still return the requests added earlier.
            for (int i = 0; i < mJsonArray.length(); i++) {
                LeaveRequest mLeaveRequest = new LeaveRequest();
                mJson = mJsonArray.getJSONObject(i);
                mLeaveRequest.setAvailabilityCode(mJson.getString("availCd"));
                // effDateSkey is read twice: here as text for the display date, and further down
                // as an int for the numeric key. Both come from the same JSON value.
                mLeaveRequest.setEffDate(new SimpleDateFormat(
                        AppState.dateFormatWeekdayMonthDay, Locale
                        .getDefault()).format(
                        new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                                .parse(mJson.getString("effDateSkey"))));                                // effDate

                // endDateSkey is reformatted the same way. A value that is not yyyyMMdd throws
                // after the effective date was set, and that request is never added to the list.
                mLeaveRequest.setEndDate(new SimpleDateFormat(
                                AppState.dateFormatWeekdayMonthDay, Locale
                                .getDefault()).format(
                                new SimpleDateFormat("yyyyMMdd",
                                        Locale.getDefault()).parse(mJson
                                        .getString("endDateSkey")))
                );                          // endDate
                // setTimeOffCode takes the availCd value as well, so it equals the availability
                // code set above.
                mLeaveRequest.setTimeOffCode(mJson.getString("availCd"));
                mLeaveRequest.setReasonCode(mJson.getString("reasonCd"));                                         // reasonCd
                mLeaveRequest.setPaidFlag(mJson.getString("paidFlag"));
                mLeaveRequest.setStatusCode(mJson.getString("reqStatusCd"));
                mLeaveRequest.setEmployeeComment(mJson.getString("empComment"));                               // Comment

                // mgrComment is optional; without it the manager comment keeps the LeaveRequest
                // default.
                if(mJson.has("mgrComment"))
                {
                    mLeaveRequest.setManagerComment(mJson.getString("mgrComment"));                              // Comment
                }
                // leaveReqId, apprDecBy and requestedBy are required; if any of them is missing,
                // the whole list becomes null.
                mLeaveRequest.setLeaveRequestId(mJson.getInt("leaveReqId"));
                mLeaveRequest.setDecidedBy(mJson.getString("apprDecBy"));
                mLeaveRequest.setRequestedBy(mJson.getString("requestedBy"));
                String startTime = mJson.getString("startTime");
                String endTime = mJson.getString("endTime");
                String diff="";
                mLeaveRequest.setStartTime(startTime);                                         // start Time
                mLeaveRequest.setEndTime(endTime);                                         // end Time
                // The times are minute counts. When the start is later than the end the range
                // crosses midnight, so 1440 is added. Example: start 1320 and end 120 give 120 -
                // 1320 + 1440 = 240. Equal values take the else branch and give 0.
                if (Integer.parseInt(startTime) > Integer.parseInt(endTime)) {
                    diff = "" + (Integer.parseInt(endTime) - Integer.parseInt(startTime) + 1440);
                }
                else
                {
                    diff = "" + (Integer.parseInt(endTime) - Integer.parseInt(startTime));
                }
                mLeaveRequest.setDurationMinutes(diff);                                         // duration in minutes, wrapping past midnight
                mLeaveRequest.setSelected(false);

                // dueByDateSkey, requestedOn, effDateSkey and endDateSkey each have their own try,
                // so a missing or non-numeric value logs and stores 0 instead of failing the whole
                // request.
                try {
                    mLeaveRequest.setDueByDateKey(mJson.getInt("dueByDateSkey"));
                } catch (Exception ex) {
                    mLeaveRequest.setDueByDateKey(0);
                    EssLog.infoException(TAG, ex);
                }

                // isNull is true both for an absent key and for a JSON null, so either case stores
                // 0 without reaching getLong.
                if(!mJson.isNull("apprDecOn")){
                    try {
                        mLeaveRequest.setDecidedOn(mJson.getLong("apprDecOn"));
                    } catch (Exception ex) {
                        mLeaveRequest.setDecidedOn(0L);
                        EssLog.infoException(TAG, ex);
                    }
                } else {
                    mLeaveRequest.setDecidedOn(0L);
                }

                try {
                    mLeaveRequest.setRequestedOn(mJson.getLong("requestedOn"));
                } catch (Exception ex) {
                    mLeaveRequest.setRequestedOn(0L);
                    EssLog.infoException(TAG, ex);
                }

                try {
                    mLeaveRequest.setEffDateKey(mJson.getInt("effDateSkey"));
                } catch (Exception ex) {
                    mLeaveRequest.setEffDateKey(0);
                    EssLog.infoException(TAG, ex);
                }

                try {
                    mLeaveRequest.setEndDateKey(mJson.getInt("endDateSkey"));
                } catch (Exception ex) {
                    mLeaveRequest.setEndDateKey( 0);
                    EssLog.infoException(TAG, ex);
                }


                // employeeAvailableHoursDetail is required and is fetched as text for
                // parseLeaveRecords to parse again. A JSONException from that call reaches the
                // catch below and makes the whole list null.
                mLeaveRequest.setHoursDetails(parseLeaveRecords(mJson.getString("employeeAvailableHoursDetail"), context));

                mRequestList.addRequest(mLeaveRequest);
            }

        } catch (JSONException e) {
            EssLog.infoException(TAG, e);
            return null;
        } catch (ParseException e) {
            // After a ParseException the method falls through and returns the requests added so
            // far instead of null.
            EssLog.infoException(TAG, e);
        }

        return mRequestList;
    }
    /**
     * Turns the hours detail text into one DateRangeInfo per array element. Blank text and an
     * empty array both return null rather than an empty list. Text that is not a JSON array throws
     * JSONException to the caller. Each element must carry leaveReqId, leaveDate, leaveDateSkey
     * and hours. An element missing one is logged and left out, so the result can be shorter than
     * the input.
     */
    public ArrayList<DateRangeInfo> parseLeaveRecords(String recordsSection,@SuppressWarnings("unused") Context context) throws JSONException {

        if(ViewUtils.isBlank(recordsSection))
            return null;
            JSONArray recordJsonArray = null;

                recordJsonArray = new JSONArray(recordsSection);

            if (recordJsonArray == null || recordJsonArray.length() <= 0)
                return null;
        ArrayList<DateRangeInfo> leaveRequestDateRangeInfo = new ArrayList<DateRangeInfo>();
        for (int j = 0; j < recordJsonArray.length(); j++) {
            try {

                JSONObject recObj = null;
                    recObj = recordJsonArray.getJSONObject(j);

                DateRangeInfo dateRange = new DateRangeInfo();
                // All four values are stored through getString, so numeric ones such as leaveReqId
                // become their text, although createRequestList reads the request's own leaveReqId
                // as an int.
                dateRange.setLeaveRequestId(recObj.getString("leaveReqId"));
                dateRange.setLeaveDate(recObj.getString("leaveDate"));
                dateRange.setLeaveDateKey(recObj.getString("leaveDateSkey"));
                dateRange.setHours(recObj.getString("hours"));
                leaveRequestDateRangeInfo.add(dateRange);

            } catch (JSONException e) {
                // The failure is logged twice, to the Android log and through EssLog, and the loop
                // moves on to the next element.
                Log.e("JSONParsing", e.getMessage(), e);
                EssLog.warnException(TAG, e);

            }
        }
        return leaveRequestDateRangeInfo;

    }
    /**
     * Builds an ItemList of LocationFix balances from a top-level array, with every field
     * optional. has() alone lets a JSON null through to the typed getters. There getString turns
     * it into the text "null", while getDouble throws and the whole list becomes null. The
     * nextAwardDate test also excludes JSON null, so a null award date simply stays unset.
     */
    @Override
    public ItemList createItemList(String json, @SuppressWarnings("unused") Context context) {

        ItemList mItemList = new ItemList();

        try {

            if(ViewUtils.isBlank(json))
                return null;

            if(!ViewUtils.isBlank(json) && json.equals("NC"))
                return null;

            JSONArray mJsonArray = new JSONArray(json);

            if (mJsonArray == null || mJsonArray.length() <= 0)
                return null;

            ArrayList<LocationFix> mAwsUtilMapList = new ArrayList<LocationFix>();

            // Elements must be objects; getJSONObject throws on anything else and the whole result
            // becomes null.
            for (int i = 0; i < mJsonArray.length(); i++) {

                JSONObject mJson = mJsonArray.getJSONObject(i);

                LocationFix mLocationFix = new LocationFix();

                if(mJson.has("entType"))
                    mLocationFix.setEntType(mJson.getString("entType"));
                if(mJson.has("total"))
                    mLocationFix.setTotal(mJson.getDouble("total"));
                if(mJson.has("used"))
                    mLocationFix.setUsed(mJson.getDouble("used"));
                if(mJson.has("balance"))
                    mLocationFix.setBalance(mJson.getDouble("balance"));
                if(mJson.has("tmoffCd"))
                    mLocationFix.setTimeOffCode(mJson.getString("tmoffCd"));
                if(mJson.has("tmoffCdDesc"))
                    mLocationFix.setTimeOffDescription(mJson.getString("tmoffCdDesc"));
                if(mJson.has("nextAwardDate") && !mJson.isNull("nextAwardDate"))
                    mLocationFix.setNextAwardDate( mJson.getLong("nextAwardDate"));
                if(mJson.has("unitUsage"))
                    mLocationFix.setUnitUsage(mJson.getString("unitUsage"));
                // effDate is stored on the ItemList, not on the item, so each element overwrites
                // it and the last element that carries effDate wins.
                if(mJson.has("effDate"))
                    mItemList.setEffDate(mJson.getString("effDate"));
                mAwsUtilMapList.add(mLocationFix);
            }

            // Items are attached only after the loop finishes, and a failure mid-loop returns
            // null, so the caller never receives a partial list.
            mItemList.setItems(mAwsUtilMapList);

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        }

        return mItemList;
    }

    /**
     * Reads a status object in one of two shapes. A success reply carries message and statusCode.
     * When either is missing, or statusCode is not numeric, the text is parsed again: its err key
     * becomes the message and success is false. If err is also missing, or the text is not an
     * object, a default ResponseStatus is returned. Example: {"err":"denied"} fails on message,
     * then gets message "denied" and success false.
     */
    @Override
    public ResponseStatus createResponseStatus(String json, @SuppressWarnings("unused") Context context) {

        ResponseStatus mResponseStatus = new ResponseStatus();

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
            // getString returns a numeric message as text, but statusCode must be readable by
            // getInt.
            mResponseStatus.setMessage(jsonObject.getString("message"));
            mResponseStatus.setStatusCode(jsonObject.getInt("statusCode"));
            // success is set only after both keys are read, so a reply missing either key never
            // reports success true.
            mResponseStatus.setSuccess(true);

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);

            try {
                jsonObject = new JSONObject(json);
                mResponseStatus.setMessage(jsonObject.getString("err"));
                mResponseStatus.setSuccess(false);
            } catch (JSONException e1) {
                EssLog.warnException(TAG, e);
                // The instance is replaced, so a message set by the first attempt does not
                // survive.
                mResponseStatus = new ResponseStatus();
            }
        }

        return mResponseStatus;
    }

    /**
     * Reads a week schedule from an object whose data array holds the week; only the first data
     * element is read. Each entry of schd becomes a ScheduleDay, and its shiftDiv tasks become
     * ScheduleShift items. Every key is read with a plain getter. Any missing key, an empty data
     * array or a missing shiftDiv throws, and the method returns an empty WeekSchedule, dropping
     * the days parsed so far.
     */
    @Override
    public WeekSchedule createFieldType6Response(String json, @SuppressWarnings("unused") Context context) {
        WeekSchedule weekSchedule = new WeekSchedule();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // getJSONArray and getJSONObject(0) throw when data is missing, is not an array or is
            // empty, which leads to the empty WeekSchedule below.
            jsonObject = jsonObject.getJSONArray("data").getJSONObject(0);
            weekSchedule.setDates(jsonObject.getString("dates"));
            JSONArray schdArr = jsonObject.getJSONArray("schd");
            ArrayList<ScheduleDay> scheduleDays = new ArrayList<ScheduleDay>();

            for (int j = 0; j < schdArr.length(); j++) {
                JSONObject schdObj = schdArr.getJSONObject(j);

                ScheduleDay scheduleDay = new ScheduleDay();

                JSONArray tasksArr = schdObj.getJSONArray("shiftDiv");
                ArrayList<ScheduleShift> shifts = new ArrayList<ScheduleShift>();
                for (int k = 0; k < tasksArr.length(); k++) {
                    JSONObject taskObj = tasksArr.getJSONObject(k);
                    ScheduleShift shift = new ScheduleShift();
                    shift.setStart(taskObj.getString("start"));
                    shift.setTask(taskObj.getString("task"));
                    shift.setDept(taskObj.getString("dept"));
                    shift.setTaskType(taskObj.getString("tasktype"));
                    shift.setTaskDuration(taskObj.getString("taskDuration"));
                    shifts.add(shift);
                }

                scheduleDay.setDate(schdObj.getString("date"));
                scheduleDay.setShiftTime(schdObj.getString("shiftTime"));
                scheduleDay.setShiftDuration(schdObj.getString("shiftDuration"));

                scheduleDay.setShifts(shifts);
                scheduleDays.add(scheduleDay);
            }

            weekSchedule.setDays(scheduleDays);

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            weekSchedule = new WeekSchedule();
        }

        return (weekSchedule);
    }

    /**
     * Assembles a TimecardResponse from a timecard object. The nested arrays shifts, specialPays,
     * audit, warnings and payDetails go to private helpers that handle errors per element, so a
     * bad entry there does not fail the timecard. A JSONException at this level, such as a key
     * holding the wrong type, replaces the whole result with an empty TimecardResponse. Array keys
     * are checked with isNull as well as has, because getJSONArray throws on a JSON null.
     */
    @Override
    public TimecardResponse createTimecardFieldAlt(String json,
                                                   @SuppressWarnings("unused") Context context) {
        TimecardResponse task = new TimecardResponse();

        JSONObject mJsonObj;

        try {
            mJsonObj = new JSONObject(json);
            if (mJsonObj.has("lastUpdateTime") && !mJsonObj.isNull("lastUpdateTime")) {
                task.setLastUpdateTime(mJsonObj.getLong("lastUpdateTime"));
            }

            if (mJsonObj.has("shifts") && !mJsonObj.isNull("shifts")) {
                JSONArray mJsonArray = mJsonObj.getJSONArray("shifts");
                task.setShifts(parseShifts(mJsonArray, context));
            }

            if (mJsonObj.has("periodStartDate") && !mJsonObj.isNull("periodStartDate")) {
                // The number is stored as its decimal text. A value getInt cannot read empties the
                // whole response through the catch below.
                task.setPeriodStartDate(String.valueOf(mJsonObj
                        .getInt("periodStartDate")));
            }

            if (mJsonObj.has("specialPays") && !mJsonObj.isNull("specialPays")) {
                JSONArray mJsonArray3 = mJsonObj.getJSONArray("specialPays");
                task.setSpecialPays(parsePayLines(mJsonArray3, context));
            }

            if (mJsonObj.has("audit") && !mJsonObj.isNull("audit")) {
                JSONArray  mJsonArray = mJsonObj.getJSONArray("audit");
                task.setAudits(parseTimecardAudits(mJsonArray,context));
            }

            if (mJsonObj.has("warnings") && !mJsonObj.isNull("warnings")) {
                task.setWarnings(parseTimecardErrors(mJsonObj
                        .getJSONArray("warnings"),context));
            }

            if (mJsonObj.has("payDetails") && !mJsonObj.isNull("payDetails")) {
                JSONArray  mJsonArray = mJsonObj.getJSONArray("payDetails");
                task.setPayDetails(parseTimecardSegments(mJsonArray,context));
            }

            // From here on the checks use has() alone. A JSON null under timecardId, released,
            // editable or payrollReleased throws and empties the response. Under signed or
            // otherSigned it becomes the text "null".
            if (mJsonObj.has("timecardId"))
                task.setTimecardId(mJsonObj.getInt("timecardId"));
            if (mJsonObj.has("signed"))
                task.setSigned(mJsonObj.getString("signed"));
            if (mJsonObj.has("otherSigned"))
                task.setOtherSigned(mJsonObj.getString("otherSigned"));
            if (mJsonObj.has("released"))
                task.setReleased( mJsonObj.getBoolean("released"));
            if (mJsonObj.has("editable"))
                task.setEditable( mJsonObj.getBoolean("editable"));
            if (mJsonObj.has("payrollReleased"))
                task.setPayrollReleased(mJsonObj.getBoolean("payrollReleased"));
            // lastUpdateTime is read a second time here with the same null check as above.
            if (mJsonObj.has("lastUpdateTime") && !mJsonObj.isNull("lastUpdateTime"))
                task.setLastUpdateTime( mJsonObj.getLong("lastUpdateTime"));

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            // A fresh instance, so fields filled before the failure are dropped together.
            task = new TimecardResponse();
        }

        return task;
    }





    /**
     * Turns the audit array into TimecardDay records, one per element in input order, each key
     * optional and skipped when null. An element that is not an object, or has a mistyped value,
     * is replaced by an empty TimecardDay rather than dropped. As a result the list always has the
     * same length as the input array.
     */
    private ArrayList<TimecardDay> parseTimecardAudits( JSONArray mJsonArray2,@SuppressWarnings("unused")  Context context) {
        ArrayList<TimecardDay> mDays = new ArrayList<TimecardDay>();


        for (int i = 0; i < mJsonArray2.length(); i++) {

            TimecardDay mDay = new TimecardDay();

            try {
                JSONObject mJsonObj = mJsonArray2.getJSONObject(i);

                if (mJsonObj.has("timeCardId") && !mJsonObj.isNull("timeCardId")) {
                    mDay.setTimecardId(mJsonObj.getInt("timeCardId"));
                }

                if (mJsonObj.has("personId") && !mJsonObj.isNull("personId")) {
                    mDay.setPersonId(mJsonObj.getInt("personId"));
                }

                if (mJsonObj.has("auditTime") && !mJsonObj.isNull("auditTime")) {
                    mDay.setAuditTime(mJsonObj.getLong("auditTime"));
                }

                if (mJsonObj.has("auditUser") && !mJsonObj.isNull("auditUser")) {
                    mDay.setAuditUser(mJsonObj.getString("auditUser"));
                }

                if (mJsonObj.has("auditUserName") && !mJsonObj.isNull("auditUserName")) {
                    mDay.setAuditUserName(mJsonObj.getString("auditUserName"));
                }

                if (mJsonObj.has("auditUserProfileId") && !mJsonObj.isNull("auditUserProfileId")) {
                    mDay.setAuditUserProfileId(mJsonObj.getString("auditUserProfileId"));
                }

                if (mJsonObj.has("auditId") && !mJsonObj.isNull("auditId")) {
                    mDay.setAuditId(mJsonObj.getInt("auditId"));
                }

                if (mJsonObj.has("auditSource") && !mJsonObj.isNull("auditSource")) {
                    mDay.setAuditSource(mJsonObj.getString("auditSource"));
                }

                if (mJsonObj.has("approvalStatus") && !mJsonObj.isNull("approvalStatus")) {
                    mDay.setApprovalStatus(mJsonObj.getString("approvalStatus"));
                }

                if (mJsonObj.has("tcStartDate") && !mJsonObj.isNull("tcStartDate")) {
                    mDay.setTcStartDate( mJsonObj.getInt("tcStartDate"));
                }

                // A non-array auditDetails value throws here and blanks this audit. Failures in
                // single detail rows stay inside parseTimecardAuditDetails.
                if (mJsonObj.has("auditDetails") && !mJsonObj.isNull("auditDetails")) {
                    JSONArray  mJsonD = mJsonObj.getJSONArray("auditDetails");
                    mDay.setAuditDetails(parseTimecardAuditDetails(mJsonD, context));
                }


            } catch (JSONException e) {
                EssLog.warnException(TAG, e);

                // The half-filled record is discarded and a blank one takes its slot, keeping
                // positions aligned with the input.
                mDay = new TimecardDay();
            }

            // The add sits outside the try, so each input element yields exactly one entry whether
            // or not it parsed.
            mDays.add(mDay);
        }
        return mDays;
    }

    /**
     * Converts one audit's detail array into TimecardEntry items. Keys come in pairs ending in P
     * and N, which fill the matching setters; the code reads both and does not compare them. As in
     * parseTimecardAudits, an element that fails becomes an empty TimecardEntry, so the output
     * length equals the input length.
     */
    private ArrayList<TimecardEntry> parseTimecardAuditDetails( JSONArray mJsonDetail,@SuppressWarnings("unused") Context context){
        ArrayList<TimecardEntry> mEntries = new ArrayList<TimecardEntry>();


        for (int j = 0; j < mJsonDetail.length(); j++) {

            TimecardEntry mEntry = new TimecardEntry();

            try {
                JSONObject mJsonObj = mJsonDetail.getJSONObject(j);

                if (mJsonObj.has("auditId")&& !mJsonObj.isNull("auditId")) {
                    mEntry.setAuditId( mJsonObj.getInt("auditId"));
                }

                if (mJsonObj.has("seqNo")&& !mJsonObj.isNull("seqNo")) {
                    mEntry.setSeqNo( mJsonObj.getInt("seqNo"));
                }

                if (mJsonObj.has("changeType")&& !mJsonObj.isNull("changeType")) {
                    mEntry.setChangeType(mJsonObj
                            .getString("changeType"));
                }

                if (mJsonObj.has("actionType")&& !mJsonObj.isNull("actionType")) {
                    mEntry.setActionType(mJsonObj.getString("actionType"));
                }

                if (mJsonObj.has("timeSegmentId")&& !mJsonObj.isNull("timeSegmentId")) {
                    mEntry.setTimeSegmentId(mJsonObj
                            .getInt("timeSegmentId"));
                }

                if (mJsonObj.has("adjStartPunchId")&& !mJsonObj.isNull("adjStartPunchId")) {
                    mEntry.setAdjStartPunchId(mJsonObj.getInt("adjStartPunchId"));
                }

                if (mJsonObj.has("adjEndPunchId")&& !mJsonObj.isNull("adjEndPunchId")) {
                    mEntry.setAdjEndPunchId( mJsonObj.getInt("adjEndPunchId"));
                }

                if (mJsonObj.has("segmentDateP")&& !mJsonObj.isNull("segmentDateP")) {
                    mEntry.setSegmentDateP( mJsonObj
                            .getInt("segmentDateP"));
                }

                if (mJsonObj.has("segmentDateN")&& !mJsonObj.isNull("segmentDateN")) {
                    mEntry.setSegmentDateN( mJsonObj.getInt("segmentDateN"));
                }

                if (mJsonObj.has("startTypeP")&& !mJsonObj.isNull("startTypeP")) {
                    mEntry.setStartTypeP( mJsonObj
                            .getString("startTypeP"));
                }

                if (mJsonObj.has("startTypeN")&& !mJsonObj.isNull("startTypeN")) {
                    mEntry.setStartTypeN(mJsonObj.getString("startTypeN"));
                }

                if (mJsonObj.has("errorCode")&& !mJsonObj.isNull("errorCode")) {
                    mEntry.setErrorCode( mJsonObj.getInt("errorCode"));
                }

                if (mJsonObj.has("adjStartTimeP")&& !mJsonObj.isNull("adjStartTimeP")) {
                    mEntry.setAdjStartTimeP( mJsonObj
                            .getLong("adjStartTimeP"));
                }

                if (mJsonObj.has("adjStartTimeN")&& !mJsonObj.isNull("adjStartTimeN")) {
                    mEntry.setAdjStartTimeN( mJsonObj.getLong("adjStartTimeN"));
                }

                if (mJsonObj.has("payCodeP")&& !mJsonObj.isNull("payCodeP")) {
                    mEntry.setPayCodeP( mJsonObj
                            .getString("payCodeP"));
                }

                if (mJsonObj.has("payCodeN")&& !mJsonObj.isNull("payCodeN")) {
                    mEntry.setPayCodeN( mJsonObj.getString("payCodeN"));
                }

                if (mJsonObj.has("amountP")&& !mJsonObj.isNull("amountP")) {
                    mEntry.setAmountP( mJsonObj
                            .getDouble("amountP"));
                }

                if (mJsonObj.has("amountN")&& !mJsonObj.isNull("amountN")) {
                    mEntry.setAmountN( mJsonObj
                            .getDouble("amountN"));
                }

                if (mJsonObj.has("unitIdP")&& !mJsonObj.isNull("unitIdP")) {
                    mEntry.setUnitIdP( mJsonObj
                            .getString("unitIdP"));
                }

                if (mJsonObj.has("unitIdN")&& !mJsonObj.isNull("unitIdN")) {
                    mEntry.setUnitIdN( mJsonObj
                            .getString("unitIdN"));
                }

                if (mJsonObj.has("deptIdP")&& !mJsonObj.isNull("deptIdP")) {
                    mEntry.setDeptIdP( mJsonObj
                            .getString("deptIdP"));
                }

                if (mJsonObj.has("deptIdN")&& !mJsonObj.isNull("deptIdN")) {
                    mEntry.setDeptIdN( mJsonObj
                            .getString("deptIdN"));
                }

                if (mJsonObj.has("reasonCodeP")&& !mJsonObj.isNull("reasonCodeP")) {
                    mEntry.setReasonCodeP( mJsonObj
                            .getString("reasonCodeP"));
                }

                if (mJsonObj.has("reasonCodeN")&& !mJsonObj.isNull("reasonCodeN")) {
                    mEntry.setReasonCodeN( mJsonObj
                            .getString("reasonCodeN"));
                }

                if (mJsonObj.has("tcStartDate")&& !mJsonObj.isNull("tcStartDate")) {
                    mEntry.setTcStartDate( mJsonObj.getInt("tcStartDate"));
                }

                if (mJsonObj.has("activityCodeP")&& !mJsonObj.isNull("activityCodeP")) {
                    mEntry.setActivityCodeP( mJsonObj
                            .getString("activityCodeP"));
                }

                if (mJsonObj.has("activityCodeN")&& !mJsonObj.isNull("activityCodeN")) {
                    mEntry.setActivityCodeN( mJsonObj
                            .getString("activityCodeN"));
                }

                if (mJsonObj.has("eeReviewStatus")&& !mJsonObj.isNull("eeReviewStatus")) {
                    mEntry.setEeReviewStatus( mJsonObj
                            .getString("eeReviewStatus"));
                }

                if (mJsonObj.has("eeReviewTime")&& !mJsonObj.isNull("eeReviewTime")) {
                    mEntry.setEeReviewTime( mJsonObj.getInt("eeReviewTime"));
                }


            } catch (JSONException e) {
                EssLog.warnException(TAG, e);

                mEntry = new TimecardEntry();
            }

            mEntries.add(mEntry);

        }
        return mEntries;
    }





	/**
	 * Builds one TimecardSummary per payDetails element. An element that fails is replaced by an
	 * empty summary, so the list length matches the input. Several values are read with getInt and
	 * then widened. startTime, endTime and payStartTime become long, and unitsUsed and cost become
	 * double, so those keys must hold values getInt accepts.
	 */
	private ArrayList<TimecardSummary> parseTimecardSegments(JSONArray json, Context context) {
		ArrayList<TimecardSummary> summaryList = new ArrayList<TimecardSummary>();
		JSONObject jObject;
		TimecardSummary timecardSummary;
		for (int i = 0; i < json.length(); i++) {
			timecardSummary = new TimecardSummary();
			try {
				jObject = json.getJSONObject(i);

				if (jObject.has("segmentDate") && !jObject.isNull("segmentDate"))
					timecardSummary.setSegmentDate(jObject.getInt("segmentDate"));

				if (jObject.has("startTime") && !jObject.isNull("startTime"))
					timecardSummary.setStartTime((long) jObject.getInt("startTime"));

				if (jObject.has("endTime") && !jObject.isNull("endTime"))
					timecardSummary.setEndTime((long) jObject.getInt("endTime"));

				if (jObject.has("payStartTime") && !jObject.isNull("payStartTime"))
					timecardSummary.setPayStartTime((long) jObject.getInt("payStartTime"));

				if (jObject.has("payEndTime") && !jObject.isNull("payEndTime"))
					timecardSummary.setPayEndTime(jObject.getInt("payEndTime"));

				if (jObject.has("payCode") && !jObject.isNull("payCode"))
					timecardSummary.setPayCode(jObject.getString("payCode"));

				if (jObject.has("unitsUsed") && !jObject.isNull("unitsUsed"))
					timecardSummary.setUnitsUsed((double) jObject.getInt("unitsUsed"));

				if (jObject.has("unitId") && !jObject.isNull("unitId"))
					timecardSummary.setUnitId(jObject.getString("unitId"));

				if (jObject.has("deptId") && !jObject.isNull("deptId"))
					timecardSummary.setDeptId(jObject.getString("deptId"));

				if (jObject.has("jobCode") && !jObject.isNull("jobCode"))
					timecardSummary.setJobCode(jObject.getString("jobCode"));

				if (jObject.has("workDuration") && !jObject.isNull("workDuration"))
					timecardSummary.setWorkDuration(jObject.getInt("workDuration"));

				if (jObject.has("workDurationDec") && !jObject.isNull("workDurationDec")) {
					timecardSummary.setWorkDurationDec(jObject.getDouble("workDurationDec"));
				}

				if (jObject.has("payDuration") && !jObject.isNull("payDuration")) {
					timecardSummary.setPayDuration(jObject.getInt("payDuration"));
				}

				if (jObject.has("payDurationDec") && !jObject.isNull("payDurationDec")) {
					timecardSummary.setPayDurationDec(jObject.getDouble("payDurationDec"));
				}

				if (jObject.has("cost") && !jObject.isNull("cost"))
					timecardSummary.setCost((double) jObject.getInt("cost"));

				if (jObject.has("empBaseRate") && !jObject.isNull("empBaseRate"))
					timecardSummary.setEmpBaseRate(jObject.getInt("empBaseRate"));

				if (jObject.has("payCategory") && !jObject.isNull("payCategory"))
					timecardSummary.setPayCategory(jObject.getString("payCategory"));

				if (jObject.has("earningCode") && !jObject.isNull("earningCode"))
					timecardSummary.setEarningCode(jObject.getString("earningCode"));

				if (jObject.has("payFactorAttr1") && !jObject.isNull("payFactorAttr1"))
					timecardSummary.setPayFactorAttr1(jObject.getInt("payFactorAttr1"));

				if (jObject.has("ratePaid") && !jObject.isNull("ratePaid"))
					timecardSummary.setRatePaid(jObject.getInt("ratePaid"));

				if (jObject.has("activityCode") && !jObject.isNull("activityCode"))
					timecardSummary.setActivityCode(jObject.getString("activityCode"));

				if (jObject.has("unitUsage") && !jObject.isNull("unitUsage"))
					timecardSummary.setUnitUsage(jObject.getString("unitUsage"));

				if (jObject.has("workedUnitId") && !jObject.isNull("workedUnitId"))
					timecardSummary.setWorkedUnitId(jObject.getString("workedUnitId"));

				if (jObject.has("workedDeptId") && !jObject.isNull("workedDeptId"))
					timecardSummary.setWorkedDeptId(jObject.getString("workedDeptId"));

				if (jObject.has("homeUnitId") && !jObject.isNull("homeUnitId"))
					timecardSummary.setHomeUnitId(jObject.getString("homeUnitId"));

			} catch (JSONException ex) {
				// The blank summary is still appended after the catch, so indexes keep matching
				// the payDetails array.
				timecardSummary = new TimecardSummary();
				EssLog.warnException(TAG, ex);
			}

			summaryList.add(timecardSummary);

		}
		return summaryList;
	}

	/**
	 * Builds TimecardTotals from the specialPays array, one per element, with every key optional
	 * and null-checked. As in parseTimecardSegments, a failing element becomes an empty
	 * TimecardTotals rather than being skipped.
	 */
	private ArrayList<TimecardTotals> parsePayLines(JSONArray json, Context context) {
		ArrayList<TimecardTotals> payLineList = new ArrayList<TimecardTotals>();
		JSONObject jObject;
		TimecardTotals timecardPayLine;
		for (int i = 0; i < json.length(); i++) {
			timecardPayLine = new TimecardTotals();
			try {
				jObject = json.getJSONObject(i);

				if (jObject.has("timeSegmentId") && !jObject.isNull("timeSegmentId"))
					timecardPayLine.setTimeSegmentId(jObject.getInt("timeSegmentId"));

				if (jObject.has("personId") && !jObject.isNull("personId"))
					timecardPayLine.setPersonId(jObject.getInt("personId"));

				if (jObject.has("timecardId") && !jObject.isNull("timecardId"))
					timecardPayLine.setTimecardId(jObject.getInt("timecardId"));

				if (jObject.has("segmentDate") && !jObject.isNull("segmentDate"))
					timecardPayLine.setSegmentDate(jObject.getInt("segmentDate"));

				if (jObject.has("unitId") && !jObject.isNull("unitId"))
					timecardPayLine.setUnitId(jObject.getString("unitId"));

				if (jObject.has("deptId") && !jObject.isNull("deptId"))
					timecardPayLine.setDeptId(jObject.getString("deptId"));

				if (jObject.has("payCode") && !jObject.isNull("payCode"))
					timecardPayLine.setPayCode(jObject.getString("payCode"));

				if (jObject.has("amount") && !jObject.isNull("amount"))
					timecardPayLine.setAmount(jObject.getDouble("amount"));

				if (jObject.has("unitUsage") && !jObject.isNull("unitUsage"))
					timecardPayLine.setUnitUsage(jObject.getString("unitUsage"));

				if (jObject.has("reasonCode") && !jObject.isNull("reasonCode"))
					timecardPayLine.setReasonCode(jObject.getString("reasonCode"));

			} catch (JSONException ex) {
				timecardPayLine = new TimecardTotals();
				EssLog.warnException(TAG, ex);
			}

			payLineList.add(timecardPayLine);

		}
		return payLineList;
	}

	/**
	 * Filters the warnings array down to entries whose errorType is "W". Unlike the sibling
	 * helpers, an element that throws is dropped rather than replaced, and entries of other types
	 * are left out too. The result can therefore be shorter than the input, or empty.
	 */
	private ArrayList<TimecardWarning> parseTimecardErrors(JSONArray json, Context context) {
		ArrayList<TimecardWarning> errorList = new ArrayList<TimecardWarning>();
		JSONObject jObject;
		TimecardWarning timecardError;
		for (int i = 0; i < json.length(); i++) {
			timecardError = new TimecardWarning();

			try {
				jObject = json.getJSONObject(i);

				if (jObject.has("errorTime") && !jObject.isNull("errorTime"))
					timecardError.setErrorTime(jObject.getLong("errorTime"));

				if (jObject.has("errorCode") && !jObject.isNull("errorCode"))
					timecardError.setErrorCode(jObject.getString("errorCode"));

				if (jObject.has("errorType") && !jObject.isNull("errorType"))
					timecardError.setErrorType(jObject.getString("errorType"));

				if (jObject.has("reviewReason") && !jObject.isNull("reviewReason"))
					timecardError.setReviewReason(jObject.getString("reviewReason"));

				if (jObject.has("reviewStatus") && !jObject.isNull("reviewStatus"))
					timecardError.setReviewStatus(jObject.getString("reviewStatus"));

				if (jObject.has("reviewTime") && !jObject.isNull("reviewTime"))
					timecardError.setReviewTime(jObject.getLong("reviewTime"));

				if (jObject.has("reviewerId") && !jObject.isNull("reviewerId"))
					timecardError.setReviewerId(jObject.getString("reviewerId"));

				if (jObject.has("reviewerName") && !jObject.isNull("reviewerName"))
					timecardError.setReviewerName(jObject.getString("reviewerName"));

				if (jObject.has("unitId") && !jObject.isNull("unitId"))
					timecardError.setUnitId(jObject.getString("unitId"));

				if (jObject.has("deptId") && !jObject.isNull("deptId"))
					timecardError.setDeptId(jObject.getString("deptId"));

				if (jObject.has("actionSetCode") && !jObject.isNull("actionSetCode"))
					timecardError.setActionSetCode(jObject.getString("actionSetCode"));

				if (jObject.has("adjPunchId") && !jObject.isNull("adjPunchId"))
					timecardError.setAdjPunchId(jObject.getInt("adjPunchId"));

				if (jObject.has("timecardId") && !jObject.isNull("timecardId"))
					timecardError.setTimecardId(jObject.getInt("timecardId"));

				if (jObject.has("seqNo") && !jObject.isNull("seqNo"))
					timecardError.setSeqNo(jObject.getInt("seqNo"));

				if (jObject.has("txnTypeId") && !jObject.isNull("txnTypeId"))
					timecardError.setTxnTypeId(jObject.getInt("txnTypeId"));

				if (jObject.has("personId") && !jObject.isNull("personId"))
					timecardError.setPersonId(jObject.getInt("personId"));

				if (jObject.has("errorDate") && !jObject.isNull("errorDate"))
					timecardError.setErrorDate(jObject.getInt("errorDate"));

				if (jObject.has("shiftSeqNo") && !jObject.isNull("shiftSeqNo"))
					timecardError.setShiftSeqNo(jObject.getInt("shiftSeqNo"));

				if (jObject.has("iterationType") && !jObject.isNull("iterationType"))
					timecardError.setIterationType(jObject.getInt("iterationType"));

				if (jObject.has("weekInd") && !jObject.isNull("weekInd"))
					timecardError.setWeekInd(jObject.getInt("weekInd"));

				if (jObject.has("genShiftId") && !jObject.isNull("genShiftId"))
					timecardError.setGenShiftId(jObject.getInt("genShiftId"));

				if (jObject.has("category") && !jObject.isNull("category"))
					timecardError.setCategory(jObject.getString("category"));

				// Only entries of error type "W" (warnings) are kept
				if (timecardError.getErrorType().equals("W")) {
					errorList.add(timecardError);
				}

			} catch (JSONException ex) {
				EssLog.warnException(TAG, ex);
			}
		}
		return errorList;
	}

	/**
	 * Builds one TimecardPunchGroup per shift element, keeping failures as empty groups so the
	 * list length equals the input. The punches array is parsed last. It receives the shift's
	 * shiftDate as the fallback date for punches that lack their own.
	 */
	private ArrayList<TimecardPunchGroup> parseShifts(JSONArray json, Context context) {
		ArrayList<TimecardPunchGroup> shiftList = new ArrayList<TimecardPunchGroup>();
		JSONObject jObject;
		TimecardPunchGroup timecardShift;
		for (int i = 0; i < json.length(); i++) {
			timecardShift = new TimecardPunchGroup();
			try {
				jObject = json.getJSONObject(i);

				if (jObject.has("shiftDate") && !jObject.isNull("shiftDate"))
					timecardShift.setShiftDate(jObject.getInt("shiftDate"));

				if (jObject.has("scheduleDuration") && !jObject.isNull("scheduleDuration"))
					timecardShift.setScheduleDuration(jObject.getInt("scheduleDuration"));

				if (jObject.has("actualDuration") && !jObject.isNull("actualDuration"))
					timecardShift.setActualDuration(jObject.getInt("actualDuration"));

				if (jObject.has("hasNotes") && !jObject.isNull("hasNotes"))
					timecardShift.setHasNotes(jObject.getBoolean("hasNotes"));

				if (jObject.has("locked") && !jObject.isNull("locked"))
					timecardShift.setLocked(jObject.getBoolean("locked"));

				if (jObject.has("shiftStatus") && !jObject.isNull("shiftStatus"))
					timecardShift.setShiftStatus(jObject.getString("shiftStatus"));

				// shiftDate is read again with getInt here without a has check. A shift with
				// punches but no shiftDate therefore throws, and the whole shift is replaced by an
				// empty group, losing the fields set above.
				if (jObject.has("punches") && !jObject.isNull("punches")) {
					timecardShift.setPunches(parsePunches(jObject.getJSONArray("punches"),
							jObject.getInt("shiftDate"), context));
				}

			} catch (JSONException ex) {
				// Fields set before the failure are discarded with the old object.
				timecardShift = new TimecardPunchGroup();
				EssLog.warnException(TAG, ex);
			}

			shiftList.add(timecardShift);

		}
		return shiftList;
	}

	/**
	 * Builds one TimecardPunch per element. date is the owning shift's shiftDate; it fills only
	 * punches whose punchDate is still 0 after the keys are read. A failing element becomes an
	 * empty TimecardPunch. That blank punch skips the fallback step, because the catch runs
	 * instead of it.
	 */
	private ArrayList<TimecardPunch> parsePunches(JSONArray json, int date, Context context) {
		ArrayList<TimecardPunch> punchArrayList = new ArrayList<TimecardPunch>();
		JSONObject jObject;
		TimecardPunch punch;
		for (int i = 0; i < json.length(); i++) {
			punch = new TimecardPunch();
			try {
				jObject = json.getJSONObject(i);

				if (jObject.has("transactionType") && !jObject.isNull("transactionType"))
					punch.setTransactionType(jObject.getInt("transactionType"));

				if (jObject.has("punchDate") && !jObject.isNull("punchDate"))
					punch.setPunchDate(jObject.getInt("punchDate"));

				if (jObject.has("actualTime") && !jObject.isNull("actualTime"))
					punch.setActualTime(Long.valueOf(jObject.getLong("actualTime")));

				if (jObject.has("unitId") && !jObject.isNull("unitId"))
					punch.setUnitId(jObject.getString("unitId"));

				if (jObject.has("deptId") && !jObject.isNull("deptId"))
					punch.setDeptId(jObject.getString("deptId"));

				if (jObject.has("reasonCode") && !jObject.isNull("reasonCode"))
					punch.setReasonCode(jObject.getString("reasonCode"));

				if (jObject.has("activityCode") && !jObject.isNull("activityCode"))
					punch.setActivityCode(jObject.getString("activityCode"));

				if (jObject.has("adjPunchId") && !jObject.isNull("adjPunchId"))
					punch.setAdjPunchId(jObject.getInt("adjPunchId"));

				if (jObject.has("scheduleTime") && !jObject.isNull("scheduleTime"))
					punch.setScheduleTime(Long.valueOf(jObject.getLong("scheduleTime")));

				if (jObject.has("warningReviewStatus") && !jObject.isNull("warningReviewStatus"))
					punch.setWarningReviewStatus(jObject.getString("warningReviewStatus"));

				if (jObject.has("duration") && !jObject.isNull("duration"))
					punch.setDuration(jObject.getInt("duration"));

				if (jObject.has("prevNextDay") && !jObject.isNull("prevNextDay"))
					punch.setPrevNextDay(jObject.getString("prevNextDay"));

				if (jObject.has("utcTime") && !jObject.isNull("utcTime"))
					punch.setUtcTime((long) jObject.getInt("utcTime"));

				if (jObject.has("audits") && !jObject.isNull("audits"))
					punch.setAudits((List) parseAudits(jObject.getJSONArray("audits"), context));

				if (jObject.has("warnings") && !jObject.isNull("warnings"))
					punch.setWarnings(parseWarnings(jObject.getJSONArray("warnings"), context));

				if (jObject.has("systemGenerated") && !jObject.isNull("systemGenerated"))
					punch.setSystemGenerated(jObject.getBoolean("systemGenerated"));

				if (jObject.has("missedPunch") && !jObject.isNull("missedPunch"))
					punch.setMissedPunch(jObject.getBoolean("missedPunch"));

				// Punches without their own date take the shift's date
				if (punch.getPunchDate() == 0)
					punch.setPunchDate(date);

			} catch (JSONException ex) {
				punch = new TimecardPunch();
				EssLog.warnException(TAG, ex);
			}

			punchArrayList.add(punch);

		}
		return punchArrayList;
	}

	/**
	 * Reads seqNo and auditId pairs. The add is inside the try, so an element that fails is
	 * dropped, not replaced, and the output can be shorter than the input.
	 */
	private ArrayList<TimecardCount> parseAudits(JSONArray json, Context context) {
		ArrayList<TimecardCount> auditArrayList = new ArrayList<TimecardCount>();
		JSONObject jObject;
		TimecardCount timecardAudit;
		for (int i = 0; i < json.length(); i++) {
			timecardAudit = new TimecardCount();
			try {
				jObject = json.getJSONObject(i);

				if (jObject.has("seqNo") && !jObject.isNull("seqNo"))
					timecardAudit.setSeqNo(jObject.getInt("seqNo"));

				if (jObject.has("auditId") && !jObject.isNull("auditId"))
					timecardAudit.setAuditId(jObject.getInt("auditId"));

				auditArrayList.add(timecardAudit);

			} catch (JSONException ex) {
				EssLog.warnException(TAG, ex);
			}

		}
		return auditArrayList;
	}

	/**
	 * Collects the warnings array as integers. getInt also accepts numeric strings; an element it
	 * cannot read is logged and skipped.
	 */
	private ArrayList<Integer> parseWarnings(JSONArray json, Context context) {
		ArrayList<Integer> warnings = new ArrayList<Integer>();
		for (int i = 0; i < json.length(); i++) {
			try {
				warnings.add(json.getInt(i));
			} catch (JSONException ex) {
				EssLog.warnException(TAG, ex);
			}
		}
		return warnings;
	}

	/**
	 * Maps a top-level array to ShiftEntry records, with every key optional and null-checked. The
	 * method returns null on blank text, "NC", an empty array or any JSONException. A caller
	 * therefore never receives a partly filled list.
	 */
	@Override
	public ShiftListResponse createShiftListResponse(String json, Context context) {
		ShiftListResponse shiftListResponse = new ShiftListResponse();
		ArrayList<ShiftEntry> shiftEntryList = new ArrayList<ShiftEntry>();
		JSONObject jObject;
		try {

			if (ViewUtils.isBlank(json)) {
				return null;
			}

			if (!ViewUtils.isBlank(json) && json.equals("NC")) {
				return null;
			}

			JSONArray shiftArray = new JSONArray(json);

			if (shiftArray == null || shiftArray.length() <= 0) {
				return null;
			}

			ShiftEntry shiftEntry;
			for (int i = 0; i < shiftArray.length(); i++) {
				jObject = shiftArray.getJSONObject(i);

				shiftEntry = new ShiftEntry();
				if (jObject.has("effDateSkey") && !jObject.isNull("effDateSkey"))
					shiftEntry.setEffDateSkey(jObject.getInt("effDateSkey"));

				if (jObject.has("endDateSkey") && !jObject.isNull("endDateSkey"))
					shiftEntry.setEndDateSkey(jObject.getInt("endDateSkey"));

				if (jObject.has("permTempInd") && !jObject.isNull("permTempInd"))
					shiftEntry.setPermTempInd(jObject.getString("permTempInd"));

				if (jObject.has("rotationValue") && !jObject.isNull("rotationValue"))
					shiftEntry.setRotationValue(jObject.getInt("rotationValue"));

				if (jObject.has("reqStatusCd") && !jObject.isNull("reqStatusCd"))
					shiftEntry.setReqStatusCd(jObject.getString("reqStatusCd"));

				if (jObject.has("lastUser") && !jObject.isNull("lastUser"))
					shiftEntry.setLastUser(jObject.getString("lastUser"));

				if (jObject.has("requestedOn") && !jObject.isNull("requestedOn"))
					shiftEntry.setRequestedOn(jObject.getString("requestedOn"));

				shiftEntryList.add(shiftEntry);
			}

		} catch (JSONException ex) {
			EssLog.warnException(TAG, ex);
			return null;
		}
		// Entries are attached after the loop, so the returned object holds the complete list.
		shiftListResponse.setEntries(shiftEntryList);
		return shiftListResponse;
	}




    /**
     * Groups the rows of a top-level array into PlanDetail objects keyed by requestedOn and
     * rotationValue. The first row for a key creates the plan with its title, dates and seven day
     * slots with non-working flags. Every row for that key, the first included, then has its day
     * times written onto those same slots by applyDayTimes. Example: two rows with requestedOn "A"
     * and rotationValue 2, one with basePrefOcInd BA and one with PR, share key "A_2" and fill
     * different fields of one plan. Plans come out in the order their keys first appear, because
     * the map is a LinkedHashMap.
     */
    @Override
    public PlanResponse createPlanResponse(String response, Context context) {

        PlanResponse planResponse = new PlanResponse();
        List<PlanDetail> planDetails = new ArrayList<>(7);
        Map<String, PlanDetail> scheduleDetailsMap = new LinkedHashMap<>();

        try {
            if (ViewUtils.isBlank(response))
                return null;

            if (!ViewUtils.isBlank(response) && response.equals("NC"))
                return null;

            JSONArray array = new JSONArray(response);
            // A parse failure does not return null here. The catch-all logs it, and the method
            // returns a PlanResponse with an empty plan list, because the map is copied into the
            // list only after the loop completes.
            if (array != null && array.length() > 0) {

                JSONObject jsonObject = null;
                PlanDetail planDetail = null;
                String key = null;
                for (int i = 0, size = array.length(); i < size; i++) {
                    jsonObject = array.getJSONObject(i);

                    // requestedOn and rotationValue are required on every row because they form
                    // the grouping key; a row missing either ends parsing.
                    String token = jsonObject.getString("requestedOn");
                    int totalUnits = jsonObject.getInt("rotationValue");

                    key = token + "_" + totalUnits; // requestedOn + "_" + rotationValue

                    // Rows after the first for a key skip the header fields, so their reqStatusCd,
                    // permTempInd, requestNo, dates, reasonCd and nonWorkDay flags are ignored.
                    if (scheduleDetailsMap.get(key) != null) {
                        planDetail = scheduleDetailsMap.get(key);
                    } else {
                        planDetail = new PlanDetail();
                        planDetail.setTitle(jsonObject.getString("reqStatusCd"));
                        planDetail.setSubtitle(jsonObject.getString("permTempInd"));
                        planDetail.setTotalUnits(totalUnits);
                        planDetail.setSummary(token);

                        // requestNo, effDateSkey, endDateSkey and reasonCd are required on the
                        // first row of a key; a missing one ends parsing through the catch-all.
                        planDetail.setSortOrder(jsonObject.getInt("requestNo"));

                        planDetail.setStartYear(jsonObject.getInt("effDateSkey"));
                        planDetail.setEndYear(jsonObject.getInt("endDateSkey"));
                        planDetail.setRemarks(jsonObject.getString("reasonCd"));

                        // One entry per day of the week, plus its non-working flag
                        List<ContactDetails> daysList = new ArrayList<>();
                        HashMap<Integer, Boolean> daysOfWeek = new HashMap<>();
                        // x runs from 1 to 7 over slot positions, and appIndex is the day digit
                        // used in the JSON keys, rotated so that slot 1 maps to AppState.dayStart
                        // and the count wraps back to 1. Example with dayStart 3: x = 1 to 5 give
                        // 3 to 7, x = 6 gives (3 + 6) % 8 = 1, and x = 7 gives 2. With dayStart 1
                        // the mapping is the identity.
                        for (int x = 1; x <= 7; x++) {
                            daysList.add(new ContactDetails());
                            int appIndex = 0;
                            if (x - 1 + AppState.dayStart >= 8) {
                                appIndex = (AppState.dayStart + x) % 8;
                            } else {
                                appIndex = x + AppState.dayStart - 1;
                            }
                            boolean flag = false;
                            // The key is "nonWorkDay0" plus the digit, for example nonWorkDay03. A
                            // missing key leaves that day flagged false.
                            if (jsonObject.has("nonWorkDay0" + appIndex)) {
                                flag = jsonObject.getBoolean("nonWorkDay0" + appIndex);
                            }
                            // Flags are keyed by the slot position x, not by appIndex, so they
                            // line up with the daysList entries.
                            daysOfWeek.put(x, flag);
                        }
                        planDetail.setItems(daysList);
                        planDetail.setFlags(daysOfWeek);
                    }

                    // applyDayTimes runs for every row, including the one that just created the
                    // plan, and writes onto the plan's existing items.
                    planDetail.setItems(applyDayTimes(planDetail.getItems(), jsonObject, context));

                    scheduleDetailsMap.put(key, planDetail);
                }

                // Convert to List
                for (Map.Entry<String, PlanDetail> entry : scheduleDetailsMap.entrySet()) {
                    PlanDetail value = entry.getValue();
                    planDetails.add(value);
                }
            } else {
                return null;
            }
        } catch (Exception ex) {
            EssLog.warnException(TAG, ex);
        }

        planResponse.setPlans(planDetails);
        return planResponse;
    }


    /**
     * Writes up to two time ranges per day onto the seven ContactDetails slots. For day digit d it
     * reads start0d1, duration0d1, start0d2 and duration0d2. Each range is stored as start and end
     * text, where end is start plus duration; a range whose duration is 0 or less stays unset.
     * basePrefOcInd picks the setters that receive the ranges: BA the name and email fields, PR
     * the phone, mobile, fax and street fields, OC the city, state, zip and country fields. Any
     * other value writes nothing. The list is changed in place and also returned.
     */
    public List<ContactDetails> applyDayTimes(List<ContactDetails> list, JSONObject jsonObject, Context context) {

        try {
            // basePrefOcInd is required; without it the catch-all logs and returns the list
            // unchanged. A missing start or duration key stops the loop at that day and keeps the
            // days already written.
            String basePrefOcInd = jsonObject.getString("basePrefOcInd");

            for (int x = 1; x <= 7; x++) {
                // The list must hold at least seven items; createPlanResponse provides exactly
                // seven.
                ContactDetails item = list.get(x - 1);
                int appIndex = 0;

                // Same rotation as in createPlanResponse. The two must stay identical, or day
                // times land on a different slot than the non-working flags.
                if (x - 1 + AppState.dayStart >= 8) {
                    appIndex = (AppState.dayStart + x) % 8;
                } else {
                    appIndex = x + AppState.dayStart - 1;
                }

                if ("BA".equals(basePrefOcInd)) {
                    // Example for day digit 2 with BA: start021 480 and duration021 510 store
                    // "480" as the first name and "990" as the last name. With duration022 0 the
                    // second range stays empty.
                    final int start1 = jsonObject.getInt("start0" + appIndex + "1");
                    final int start2 = jsonObject.getInt("start0" + appIndex + "2");
                    final int duration1 = jsonObject.getInt("duration0" + appIndex + "1");
                    final int duration2 = jsonObject.getInt("duration0" + appIndex + "2");

                    if (duration1 > 0) {
                        item.setFirstName(String.valueOf(start1 + ""));
                        item.setLastName(String.valueOf((start1 + duration1) + ""));
                    }
                    if (duration2 > 0) {
                        item.setMiddleName(String.valueOf(start2 + ""));
                        item.setEmail(String.valueOf((start2 + duration2) + ""));
                    }
                } else if ("PR".equals(basePrefOcInd)) {
                    final int start1 = jsonObject.getInt("start0" + appIndex + "1");
                    final int start2 = jsonObject.getInt("start0" + appIndex + "2");
                    final int duration1 = jsonObject.getInt("duration0" + appIndex + "1");
                    final int duration2 = jsonObject.getInt("duration0" + appIndex + "2");

                    if (duration1 > 0) {
                        item.setPhone(String.valueOf(start1 + ""));
                        item.setMobile(String.valueOf((start1 + duration1) + ""));
                    }
                    if (duration2 > 0) {
                        item.setFax(String.valueOf(start2 + ""));
                        item.setStreet(String.valueOf((start2 + duration2) + ""));
                    }
                } else if ("OC".equals(basePrefOcInd)) {
                    final int start1 = jsonObject.getInt("start0" + appIndex + "1");
                    final int start2 = jsonObject.getInt("start0" + appIndex + "2");
                    final int duration1 = jsonObject.getInt("duration0" + appIndex + "1");
                    final int duration2 = jsonObject.getInt("duration0" + appIndex + "2");

                    if (duration1 > 0) {
                        item.setCity(String.valueOf(start1 + ""));
                        item.setState(String.valueOf((start1 + duration1) + ""));
                    }
                    if (duration2 > 0) {
                        item.setZipCode(String.valueOf(start2 + ""));
                        item.setCountry(String.valueOf((start2 + duration2) + ""));
                    }
                }
            }
        } catch (Exception ex) {
            EssLog.warnException(TAG, ex);
        }

        return list;
    }


    /**
     * Turns each row into a DisplayOptions and derives the day of week and week of month from its
     * yyyyMMdd startDate. Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
     * WEEK_OF_MONTH depends on the default Calendar's first-day-of-week setting for the device
     * locale. The base, preferred, oncall and dayOff booleans are required and are stored through
     * setters with other names: active, expired, locked and visible.
     */
    @Override
    public ScheduleListResponse2 createScheduleListResponse2(String response, Context context) {

        ScheduleListResponse2 scheduleListResponse = new ScheduleListResponse2();
        ArrayList<DisplayOptions> scheduleList = new ArrayList<>();

        try {
            if (ViewUtils.isBlank(response))
                return null;

            if (!ViewUtils.isBlank(response) && response.equals("NC"))
                return null;

            // Unlike createPlanResponse, any failure from here on returns null for the whole
            // response.
            JSONArray array = new JSONArray(response);
            if (array != null && array.length() > 0) {

                JSONObject jsonObject = null;
                DisplayOptions rowItem = null;

                // One Calendar is reused across rows. Each row calls setTime before reading it, so
                // no value carries over between rows.
                Calendar cal = Calendar.getInstance();

                for (int i = 0, size = array.length(); i < size; i++) {
                    jsonObject = array.getJSONObject(i);
                    rowItem = new DisplayOptions();

                    String effectiveDate = jsonObject.getString("startDate"); //effectivedate (yyyymmdd)
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    Date date2 = sdf.parse(effectiveDate);
                    cal.setTime(date2);
                    rowItem.setLabel(effectiveDate);
                    rowItem.setCount(cal.get(Calendar.DAY_OF_WEEK)); //dayofweek
                    rowItem.setPriority(cal.get(Calendar.WEEK_OF_MONTH)); //weekofmonth

                    rowItem.setToken(jsonObject.getString("permTempInd")); //perm/temp_ind
                    rowItem.setActive(jsonObject.getBoolean("base")); //base_ind
                    rowItem.setExpired(jsonObject.getBoolean("preferred")); //preferred_ind
                    rowItem.setLocked(jsonObject.getBoolean("oncall")); //oncall_ind
                    rowItem.setVisible(jsonObject.getBoolean("dayOff")); //day_off_ind
                    // nonWorkingDay counts as true only for the exact text "Y". When the key is
                    // absent, the selected flag keeps its default.
                    if (jsonObject.has("nonWorkingDay")) {
                        rowItem.setSelected("Y".equals(jsonObject.getString("nonWorkingDay"))); //nonworkingday_ind
                    }

                    scheduleList.add(rowItem);
                }
            } else {
                return null;
            }
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
            return null;
        }

        scheduleListResponse.setScheduleItems(scheduleList);
        return scheduleListResponse;
    }

    /**
     * Builds one ProfileEntry per row using opt getters, which return "" or 0 for a missing key
     * instead of throwing. startDateSkey is still required in practice, because it is parsed as
     * yyyyMMdd. A missing or malformed value throws ParseException, and the catch-all returns null
     * for the whole response. The date itself is kept only as text, in the description.
     */
    @Override
    public ProfileListResponse createProfileListResponse(String response, Context context) {

        ProfileListResponse reasonsListResponse = new ProfileListResponse();
        ArrayList<ProfileEntry> reasonsList = new ArrayList<>();

        try {
            if (ViewUtils.isBlank(response))
                return null;

            if (!ViewUtils.isBlank(response) && response.equals("NC"))
                return null;

            JSONArray array = new JSONArray(response);
            if (array != null && array.length() > 0) {

                Calendar cal = Calendar.getInstance();

                for (int i = 0, arrayLen = array.length(); i < arrayLen; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    ProfileEntry reasonEntry = new ProfileEntry();

                    String effectiveDate = jsonObject.optString("startDateSkey"); //effectivedate (yyyymmdd)
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    Date date2 = sdf.parse(effectiveDate);
                    cal.setTime(date2);
                    reasonEntry.setWeight(jsonObject.optInt("duration"));
                    reasonEntry.setCode(jsonObject.optString("employeeHomeDeptId"));
                    reasonEntry.setName(jsonObject.optString("employeeName"));
                    reasonEntry.setReference(jsonObject.optString("endDateSkey"));
                    reasonEntry.setRank(jsonObject.optInt("endTime"));
                    reasonEntry.setEntryId(jsonObject.optInt("personId"));
                    reasonEntry.setSortOrder(jsonObject.optInt("requestNo"));

                    reasonEntry.setCategory(jsonObject.optString("requestStatus"));
                    reasonEntry.setType(jsonObject.optString("requestType"));
                    reasonEntry.setDescription(jsonObject.optString("startDateSkey")); //effectivedate
                    reasonEntry.setLevel(jsonObject.optInt("startTime"));
                    reasonEntry.setLabel(jsonObject.optString("reason"));

                    reasonsList.add(reasonEntry);
                }
            } else {
                return null;
            }
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
            return null;
        }

        reasonsListResponse.setEntries(reasonsList);
        return reasonsListResponse;
    }

    /**
     * Fills an AssociateDetails from one object, with every key optional. Three things throw: a
     * present key of the wrong type, a non-empty manager lacking its fields, and a bad
     * certification entry. In each case the catch-all returns null instead of a partial object.
     */
    @Override
    public AssociateDetails createAssociateDetails(String response, Context context) {
        AssociateDetails associate = new AssociateDetails();

        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("personId")) associate.setPersonId(jsonObject.getInt("personId"));
            if (jsonObject.has("employeeId")) associate.setEmployeeId(jsonObject.getString("employeeId"));
            if (jsonObject.has("lastName")) associate.setLastName(jsonObject.getString("lastName"));
            if (jsonObject.has("firstName")) associate.setFirstName(jsonObject.getString("firstName"));
            if (jsonObject.has("middleName")) associate.setMiddleName(jsonObject.getString("middleName"));
            if (jsonObject.has("displayName")) associate.setDisplayName(jsonObject.getString("displayName"));
            if (jsonObject.has("homeUnitId")) associate.setHomeUnitId(jsonObject.getString("homeUnitId"));
            if (jsonObject.has("homeDeptId")) associate.setHomeDeptId(jsonObject.getString("homeDeptId"));
            if (jsonObject.has("emailId")) associate.setEmailId(jsonObject.getString("emailId"));
            if (jsonObject.has("altEmailId")) associate.setAltEmailId(jsonObject.getString("altEmailId"));
            if (jsonObject.has("homePhone")) associate.setHomePhone(jsonObject.getString("homePhone"));
            if (jsonObject.has("mobilePhone")) associate.setMobilePhone(jsonObject.getString("mobilePhone"));
            if (jsonObject.has("workPhone")) associate.setWorkPhone(jsonObject.getString("workPhone"));
            if (jsonObject.has("streetAddress1")) associate.setStreetAddress1(jsonObject.getString("streetAddress1"));
            if (jsonObject.has("streetAddress2")) associate.setStreetAddress2(jsonObject.getString("streetAddress2"));
            if (jsonObject.has("city")) associate.setCity(jsonObject.getString("city"));
            if (jsonObject.has("stateCd")) associate.setStateCd(jsonObject.getString("stateCd"));
            if (jsonObject.has("zipCd")) associate.setZipCd(jsonObject.getString("zipCd"));
            if (jsonObject.has("countryCd")) associate.setCountryCd(jsonObject.getString("countryCd"));

            // get() plus "" accepts a number or a string and stores its text: 7.5 becomes "7.5",
            // and a JSON null becomes "null".
            if (jsonObject.has("minNormalHours")) associate.setMinNormalHours(jsonObject.get("minNormalHours") + "");
            if (jsonObject.has("maxNormalHours")) associate.setMaxNormalHours(jsonObject.get("maxNormalHours") + "");
            if (jsonObject.has("minDailyHours")) associate.setMinDailyHours(jsonObject.get("minDailyHours") + "");
            if (jsonObject.has("maxDailyHours")) associate.setMaxDailyHours(jsonObject.get("maxDailyHours") + "");
            // maxWorkingDays goes through getInt instead, so a fractional value loses its fraction
            // and a non-numeric one fails the whole parse.
            if (jsonObject.has("maxWorkingDays")) associate.setMaxWorkingDays(jsonObject.getInt("maxWorkingDays") + "");

            // A JSON null is read as JSONObject.NULL, whose text is "null"
            if (jsonObject.has("dateOfHire"))
                associate.setDateOfHire(jsonObject.get("dateOfHire") != null && !"null".equals(String.valueOf(jsonObject.get("dateOfHire"))) ? jsonObject.getLong("dateOfHire") : 0);
            // Same rule as dateOfHire: a JSON null stores 0, and any other value must be readable
            // by getLong.
            if (jsonObject.has("dateOfBirth"))
                associate.setDateOfBirth(jsonObject.get("dateOfBirth") != null && !"null".equals(String.valueOf(jsonObject.get("dateOfBirth"))) ? jsonObject.getLong("dateOfBirth") : 0);

            if (jsonObject.has("formattedDateOfBirth"))
                associate.setFormattedDateOfBirth(jsonObject.getString("formattedDateOfBirth"));

            // The getString test turns a JSON null into "null", so a null certifications value is
            // skipped instead of reaching getJSONArray.
            if (jsonObject.has("certifications") && jsonObject.get("certifications") != null && !"null".equals(jsonObject.getString("certifications")))
                associate.setCertifications(parseCertifications(jsonObject.getJSONArray("certifications")));

            if (jsonObject.has("manager")) {
                // A JSON null or another non-object manager value clears the manager. An object
                // goes to parseUser, which also returns null for an empty object.
                if (jsonObject.get("manager") instanceof JSONObject) {
                    associate.setManager(parseUser(jsonObject.getJSONObject("manager")));
                } else {
                    associate.setManager(null);
                }
            }

            if (jsonObject.has("profileImageURL"))
                associate.setProfileImageUrl(jsonObject.getString("profileImageURL"));
            if (jsonObject.has("primaryStaffGroupId"))
                associate.setPrimaryStaffGroupId(jsonObject.getString("primaryStaffGroupId"));
            if (jsonObject.has("genderCd"))
                associate.setGenderCd(jsonObject.getString("genderCd"));
            if (jsonObject.has("commPref"))
                associate.setCommPref(jsonObject.getString("commPref"));


        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
            return null;
        }

        return associate;
    }



    private CertificationDescription[] parseCertifications(JSONArray jArray) throws Exception {
        // An empty array yields null, not an empty array. Any failure below propagates and makes
        // createAssociateDetails return null.
        if (jArray == null || jArray.length() <= 0)
            return null;

        // The array has one slot per element. personId and awardType are required ints in each
        // one.
        CertificationDescription[] certifications = new CertificationDescription[jArray.length()];

        for (int i = 0, arrayLen = jArray.length(); i < arrayLen; i++) {
            certifications[i] = new CertificationDescription();
            certifications[i].setPersonId(jArray.getJSONObject(i).getInt("personId"));
            certifications[i].setAwardType(jArray.getJSONObject(i).getInt("awardType"));
        }
        return certifications;
    }


    private AuthResponse parseUser(JSONObject userJson) throws Exception {
        // An empty object counts as no manager. A non-empty object must carry userId, userName and
        // emailId, or createAssociateDetails returns null.
        if (userJson == null || userJson.length() <= 0) {
            return null;
        }

        AuthResponse user = new AuthResponse();

        user.setUserId(userJson.getString("userId"));
        user.setUserName(userJson.getString("userName"));
        user.setEmailId(userJson.getString("emailId"));

        return user;
    }



    /**
     * Reads a Month label and an MData array of flat objects, copying each object's entries into a
     * HashMap of strings. On any failure the method returns a new empty MonthData instead of the
     * rows read so far.
     */
    @Override
    public MonthData createFieldType12Response(String response, Context context) {
        MonthData organization = new MonthData();
        try {
            JSONObject jsonObject = new JSONObject(response);
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            HashMap<String, String> item = null;

            organization.setMonth(jsonObject.getString("Month"));
            JSONArray jArray = jsonObject.getJSONArray("MData");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json1 = jArray.getJSONObject(i);
                item = new HashMap<>();

                // Every value is read with getString, so numbers and booleans become their text,
                // nested objects become JSON text and a JSON null becomes "null". The HashMap does
                // not keep the source key order.
                Iterator<String> keys1 = json1.keys();
                while (keys1.hasNext()) {
                    String key = keys1.next();
                    String value = json1.getString(key);
                    item.put(key, value);
                }

                list.add(item);
            }

            organization.setMonthData(list);
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
            organization = new MonthData();
        }
        return organization;
    }


    /**
     * Reads an object whose keys each map to an array of shifts, and keeps one ChapterSection per
     * non-empty array. parseShift returns null for a shift it cannot parse, and that null is added
     * to the list as is. A failure here, such as a value that is not an array, is logged. The
     * MediaList is then returned without entries, since setEntries runs only after the loop.
     */
    @Override
    public MediaList createMediaList(String response, Context context) {

        MediaList mediaList = new MediaList();
        ArrayList<ChapterSection> entriesList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = null;
            Iterator<String> keys = jsonObject.keys();

            // Only the first shift under each key is taken
            while (keys.hasNext()) {
                String key = keys.next();

                // Each value must be an array; any other type ends the loop through the catch.
                jsonArray = jsonObject.getJSONArray(key);
                if (jsonArray.length() == 0)
                    continue;

                ChapterSection entrySection = parseShift(jsonArray.getJSONObject(0), context);
                entriesList.add(entrySection);
            }

            mediaList.setEntries(entriesList);
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }

        return mediaList;
    }



    /**
     * Array form of createMediaList: every element goes through parseShift, not just the first.
     * Blank text, "NC" and an empty array return null. A JSONException, such as a non-object
     * element, instead returns the MediaList with no entries set.
     */
    @Override
    public MediaList createMediaListAlt(String response, Context context) {

        MediaList mediaList = new MediaList();
        ArrayList<ChapterSection> entriesList = new ArrayList<>();

        try {
            if (ViewUtils.isBlank(response))
                return null;

            if (!ViewUtils.isBlank(response) && response.equals("NC"))
                return null;

            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray != null && jsonArray.length() > 0) {

                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    ChapterSection item = parseShift(jsonObject, context);
                    entriesList.add(item);
                }

                mediaList.setEntries(entriesList);
            } else {
                return null;
            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }
        return mediaList;
    }



    /**
     * Maps one shift object onto a ChapterSection, with each key optional. The keys feed setters
     * with other names, such as staffGroupId as the title and startDate as the start page. A
     * present key of the wrong type returns null for the whole shift rather than a partial one.
     * Callers such as createMediaList and parseShifts2 add that null to their lists.
     */
    public ChapterSection parseShift(JSONObject json, Context context) {
        ChapterSection shift = new ChapterSection();

        try {
            if (json.has("staffGroupId")) shift.setTitle(json.getString("staffGroupId"));
            if (json.has("startDate")) shift.setStartPage(json.getInt("startDate"));
            if (json.has("startTime")) shift.setEndPage(json.getInt("startTime"));
            if (json.has("duration")) shift.setLineCount(json.getInt("duration"));
            if (json.has("assignedTo")) shift.setDepth(json.getInt("assignedTo"));
            if (json.has("shiftSource")) shift.setHtml(json.getString("shiftSource"));

            if (json.has("unitSkey")) shift.setWordCount(json.getInt("unitSkey"));
            if (json.has("genShiftId")) shift.setCharCount(json.getInt("genShiftId"));
            if (json.has("weekInd")) shift.setImageCount(json.getInt("weekInd"));
            if (json.has("iterationType")) shift.setLinkCount(json.getInt("iterationType"));
            if (json.has("shiftSeqNo")) shift.setTableCount(json.getInt("shiftSeqNo"));
            if (json.has("alertCount")) shift.setFootnoteCount(json.getInt("alertCount"));
            if (json.has("noteCount")) shift.setListCount(json.getInt("noteCount"));

            if (json.has("effectiveDuration")) shift.setHeadingLevel(json.getInt("effectiveDuration"));
            if (json.has("effectiveStaffGroupId")) shift.setAnchor(json.getString("effectiveStaffGroupId"));

            if (json.has("preassignmentShift")) shift.setHidden(json.getBoolean("preassignmentShift"));
            if (json.has("unitId")) shift.setSourceUrl(json.getString("unitId"));
            if (json.has("numOfResponses")) shift.setRevision(json.getInt("numOfResponses"));

            // "wtasks" holds the tasks as a JSON array in text form
            if (json.has("wtasks")) {
                // getString works for a real array and for a string holding one, because an
                // array's getString is its JSON text, which is then parsed again. Blank text or an
                // empty array sets null paragraphs rather than an empty list.
                if (ViewUtils.isBlank(json.getString("wtasks"))) {
                    shift.setParagraphs((ArrayList<TextRun>) null);
                } else {
                    JSONArray jArray = new JSONArray(json.getString("wtasks"));
                    if (jArray == null || jArray.length() <= 0) {
                        shift.setParagraphs((ArrayList<TextRun>) null);
                    } else {
                        shift.setParagraphs(parseTasks(jArray, context));
                    }
                }
            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            shift = null;
        }
        return shift;
    }


    /**
     * Maps each task object to a TextRun with optional keys. A non-object element or a mistyped
     * value is logged and skipped, so the list can be shorter than the input. JSONException does
     * not escape this method.
     */
    private ArrayList<TextRun> parseTasks(JSONArray jsonArray, Context context) {

        ArrayList<TextRun> taskItems = new ArrayList<>();

        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                TextRun item = new TextRun();

                if (json.has("taskId")) item.setStartOffset(json.getInt("taskId"));
                if (json.has("activityType")) item.setText(json.getString("activityType"));
                if (json.has("startTime")) item.setLength(json.getInt("startTime"));
                if (json.has("duration")) item.setEndOffset(json.getInt("duration"));
                if (json.has("staffGroupId")) item.setStyle(json.getString("staffGroupId"));
                if (json.has("unitSkey")) item.setFontSize(json.getInt("unitSkey"));
                if (json.has("genShiftId")) item.setWeight(json.getInt("genShiftId"));
                if (json.has("shiftSeqNo")) item.setAlignment(json.getInt("shiftSeqNo"));
                if (json.has("weekInd")) item.setIndent(json.getInt("weekInd"));
                if (json.has("iterationType")) item.setSpacing(json.getInt("iterationType"));

                // Add to list
                taskItems.add(item);
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }
        }

        return taskItems;
    }


    /**
     * Strict counterpart of parseShift for a single shift. staffGroupId, startDate, startTime,
     * duration, assignedTo, shiftSource and wtasks are all required, and any one missing returns
     * null. wtasks must be a real JSON array here; a string holding array text, which parseShift
     * accepts, fails getJSONArray.
     */
    @Override
    public ChapterSection createChapterSection(String response, Context context) {

        ChapterSection shift = new ChapterSection();

        try {
            JSONObject json = new JSONObject(response);

            shift.setTitle(json.getString("staffGroupId"));
            shift.setStartPage(json.getInt("startDate"));
            shift.setEndPage(json.getInt("startTime"));
            shift.setLineCount(json.getInt("duration"));
            shift.setDepth(json.getInt("assignedTo"));
            shift.setHtml(json.getString("shiftSource"));
            shift.setParagraphs(parseTasks(json.getJSONArray("wtasks"), context));

            return shift;
        } catch (JSONException e) {
            Log.e("JSONParsing", e.getMessage(), e);
            EssLog.warnException(TAG, e);

            return null;
        }
    }



	/**
	 * Uses JSONTokener to check that the first JSON value is an array. An object or scalar leaves
	 * the status list empty rather than failing. Each element needs startDate, dayOff and timeOff;
	 * the other flags are optional. A JSONException stops the loop, and the flags parsed before it
	 * are still returned. A StatusListResponse is returned in both cases.
	 */
	@Override
	public StatusListResponse createStatusListResponse(String fieldRawValue, Context context) {
        StatusListResponse statusListResponse = new StatusListResponse();
		ArrayList<StatusFlags> statusFlags = new ArrayList<StatusFlags>();

        JSONArray jsonArray;
		try {
            Object json = new JSONTokener(fieldRawValue).nextValue();
            if (json instanceof JSONArray) {
                // you have an array
                jsonArray = new JSONArray(fieldRawValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    StatusFlags flag = new StatusFlags();
                    flag.setStartDate(jsonObject
                        .getInt("startDate"));
                    flag.setDayOff(jsonObject
                        .getBoolean("dayOff"));
                    flag.setTimeOff(jsonObject
                        .getBoolean("timeOff"));
                    if(jsonObject.has("isSchedulePublished"))
                        flag.setSchedulePublished(jsonObject
                            .getBoolean("isSchedulePublished"));
                    if(jsonObject.has("schedule"))
                        flag.setScheduled(jsonObject
                            .getBoolean("schedule"));
                    // The unit id and name are set only as a pair. A unit id without a name
                    // leaves both unset.
                    if(jsonObject.has("unitId") && jsonObject.has("unitName")) {
                        flag.setUnitId(jsonObject
                            .getString("unitId"));
                        flag.setUnitName(jsonObject
                            .getString("unitName"));
                    }
                    if(jsonObject.has("advertisedShiftRequests"))
                        flag.setAdvertisedShiftRequests(jsonObject
                            .getBoolean("advertisedShiftRequests"));
                    if(jsonObject.has("extraWorkRequests"))
                        flag.setExtraWorkRequests(jsonObject
                            .getBoolean("extraWorkRequests"));
                    if(jsonObject.has("responsesToAvailableShifts"))
                        flag.setResponsesToAvailableShifts(jsonObject
                            .getBoolean("responsesToAvailableShifts"));
                    if(jsonObject.has("responsesToAdvertisedShifts"))
                        flag.setResponsesToAdvertisedShifts(jsonObject
                            .getBoolean("responsesToAdvertisedShifts"));
                    if(jsonObject.has("responsesToExtraWorkRequests"))
                        flag.setResponsesToExtraWorkRequests(jsonObject
                            .getBoolean("responsesToExtraWorkRequests"));
                    if(jsonObject.has("responsesToSwapShiftRequests"))
                        flag.setResponsesToSwapShiftRequests(jsonObject
                            .getBoolean("responsesToSwapShiftRequests"));
                    if(jsonObject.has("swapShiftRequests"))
                        flag.setSwapShiftRequests(jsonObject
                            .getBoolean("swapShiftRequests"));
                    // Unlike the other optional flags, released is written on every flag,
                    // defaulting to false when isReleased is absent.
                    if(jsonObject.has("isReleased"))
                        flag.setReleased(jsonObject
                            .getBoolean("isReleased"));
                    else
                        flag.setReleased(false);

                    if(jsonObject.has("schedulePublishTime"))
                        flag.setSchedulePublishTime(jsonObject
                            .getString("schedulePublishTime"));

                    statusFlags.add(flag);
                }
            }
        } catch (JSONException e) {
			Log.e("JSONParsing", e.getMessage(), e);
			EssLog.warnException(TAG, e);
		}
        statusListResponse.setStatuses(statusFlags);
		return statusListResponse;
	}

	/**
	 * Reads an object whose values are assignment objects and maps them by key. A value that
	 * parsePreAssignment rejects is stored as a null entry, so the map can hold nulls. Only null
	 * input or a failure at the top level returns null.
	 */
	@Override
	public SliderConfigMap createSliderConfigMap(String fieldRawValue, Context context) {
		if(fieldRawValue != null) {
            try {
                JSONObject json = new JSONObject(fieldRawValue);
                Iterator<String> iter = json.keys();
                SliderConfigMap data = new SliderConfigMap();
                HashMap<String, SliderConfig> configs = new HashMap<String, SliderConfig>();

                while (iter.hasNext()) {
                    String key = iter.next();
                    // getString hands over the nested object as JSON text, which
                    // parsePreAssignment parses again.
                    configs.put(key, parsePreAssignment(json.getString(key), context));
                }
                data.setConfigs(configs);
                System.out.println(data);
                return data;
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
                return null;
            }
		} else {
			return null;
		}

	}

	/**
	 * Maps one assignment object onto a SliderConfig, with every key optional. The keys feed
	 * setters with other names: preAsgnName goes to label, billableInd to unit, entityType to
	 * format, personIds to prefix and unitId to suffix. personIds is read as text, so an array
	 * there is kept as its JSON text. Any JSONException returns null for this entry.
	 */
	private SliderConfig parsePreAssignment(String fieldVal, Context context) {
		SliderConfig data = new SliderConfig();

		try {
			JSONObject jsonData = new JSONObject(fieldVal);

			if (jsonData.has("preAsgnId")) {
                data.setAssignmentId(jsonData.getInt("preAsgnId"));
			}

			if (jsonData.has("preAsgnName")) {
                data.setLabel(jsonData.getString("preAsgnName"));
			}

			if (jsonData.has("effDate")) {
                data.setEffDate(jsonData.getInt("effDate"));
			}

			if (jsonData.has("endDate")) {
                data.setEndDate(jsonData.getInt("endDate"));
			}

			if (jsonData.has("frequency")) {
                data.setFrequency(jsonData.getInt("frequency"));
			}

			if (jsonData.has("startTime")) {
                data.setStartTime(jsonData.getInt("startTime"));
			}

			if (jsonData.has("duration")) {
                data.setDuration(jsonData.getInt("duration"));
			}

			if (jsonData.has("billableInd")) {
                data.setUnit(jsonData.getString("billableInd"));
			}

			if (jsonData.has("entityType")) {
                data.setFormat(jsonData.getString("entityType"));
			}

			if (jsonData.has("personIds")) {
                data.setPrefix(jsonData.getString("personIds"));
			}

			if (jsonData.has("unitId")) {
                data.setSuffix(jsonData.getString("unitId"));
			}
		} catch (JSONException e) {
			EssLog.warnException(TAG, e);
			return null;
		}

		return data;
	}

	/**
	 * Builds a ScheduleData2 per day element of a top-level array. startDate, genShiftId, dayOff
	 * and timeOff are required. Optional request arrays go to parseSwapRequests,
	 * parseExtraWorkRequests and parseShiftRequests, and optional notes are merged from all their
	 * keys. A JSONException in a day stops the loop but still returns the days parsed before it. A
	 * failure inside the notes block returns null for the whole response.
	 */
	@Override
	public ScheduleListResponse createScheduleListResponse(String fieldRawValue, Context context) {
        ScheduleListResponse scheduleListResponse = new ScheduleListResponse();
		ArrayList<ScheduleData2> schedules = new ArrayList<ScheduleData2>();

        JSONArray jsonArray;
		try {
            if(ViewUtils.isBlank(fieldRawValue))
                return null;
            else if (!ViewUtils.isBlank(fieldRawValue) && fieldRawValue.equals("NC"))
                return null;
            jsonArray = new JSONArray(fieldRawValue);
            if(jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ScheduleData2 scheduleData = new ScheduleData2();
                    scheduleData
                        .setIndex(jsonObject.getInt("startDate"));
                    scheduleData
                        .setTotalCount(jsonObject.getInt("genShiftId"));
                    // Release targets are keyed by unitId, so a repeated unit keeps only its last
                    // entry. Each element must be an object with unitId, unitName and isReleased.
                    if(jsonObject.has("releasedToStoreList")) {
                        JSONArray jsonArray2 = jsonObject
                            .getJSONArray("releasedToStoreList");
                        HashMap<String, ReleaseTarget> unitRelease = new HashMap<String, ReleaseTarget>();
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            JSONObject jsonElement = (JSONObject) jsonArray2.get(j);
                            ReleaseTarget releaseTarget = new ReleaseTarget();
                            String unitId = jsonElement.getString("unitId");
                            releaseTarget.setUnitId(unitId);
                            releaseTarget.setUnitName(jsonElement.getString("unitName"));
                            releaseTarget.setReleased(jsonElement
                                .getBoolean("isReleased"));
                            unitRelease.put(unitId, releaseTarget);
                        }
                        scheduleData.setGroups(unitRelease);
                    }
                    // dayOff is required and is stored through setDirty.
                    scheduleData.setDirty(jsonObject.getBoolean("dayOff"));
                    // timeOff must be an object; parseTimeOff turns an empty one into a null
                    // header.
                    scheduleData.setHeader(parseTimeOff(jsonObject.getJSONObject("timeOff"), context));
                    if(jsonObject.has("isSchedulePublished"))
                        scheduleData.setVisible(jsonObject
                            .getBoolean("isSchedulePublished"));
                    if(jsonObject.has("schedule"))
                        scheduleData.setEnabled(jsonObject.getBoolean("schedule"));
                    // Advertised and swap requests both go through parseSwapRequests, into alerts
                    // and warnings. Extra-work requests and the responses to them both use
                    // parseExtraWorkRequests.
                    if(jsonObject.has("advertisedShiftRequests"))
                        scheduleData.setAlerts(parseSwapRequests(jsonObject
                            .getJSONArray("advertisedShiftRequests"), context));
                    if(jsonObject.has("extraWorkRequests"))
                        scheduleData.setPendingItems(parseExtraWorkRequests(jsonObject
                            .getJSONArray("extraWorkRequests"), context));
                    // responsesToAvailableShifts and responsesToAdvertisedShifts are stored as raw
                    // JSONArrays, while the other request lists are converted first.
                    if(jsonObject.has("responsesToAvailableShifts"))
                        scheduleData.setRows(jsonObject
                            .getJSONArray("responsesToAvailableShifts"));
                    if(jsonObject.has("responsesToAdvertisedShifts"))
                        scheduleData.setColumns(jsonObject
                            .getJSONArray("responsesToAdvertisedShifts"));
                    if(jsonObject.has("responsesToExtraWorkRequests"))
                        scheduleData.setItems(parseExtraWorkRequests(jsonObject
                            .getJSONArray("responsesToExtraWorkRequests"), context));
                    if(jsonObject.has("availableShifts"))
                        scheduleData.setPageSize(jsonObject
                            .getInt("availableShifts"));
                    if(jsonObject.has("othersAdvertisedShiftRequests"))
                        scheduleData.setCount(jsonObject
                            .getInt("othersAdvertisedShiftRequests"));
                    if(jsonObject.has("othersExtraWorkRequests"))
                        scheduleData.setVersion(jsonObject
                            .getInt("othersExtraWorkRequests"));
                    if(jsonObject.has("swapShiftRequests"))
                        scheduleData.setWarnings(parseSwapRequests(jsonObject
                            .getJSONArray("swapShiftRequests"), context));
                    if(jsonObject.has("schedulePublishTime"))
                        scheduleData.setFooter(jsonObject
                            .getString("schedulePublishTime"));
                    if(jsonObject.has("responsesToSwapShiftRequests"))
                        scheduleData.setPeriods(parseShiftRequests(jsonObject
                            .getJSONArray("responsesToSwapShiftRequests"), context));
                    if(jsonObject.has("unitId"))
                        scheduleData.setTitle(jsonObject.getString("unitId"));
                    if(jsonObject.has("unitName"))
                        scheduleData.setSubtitle(jsonObject.getString("unitName"));
                    if(jsonObject.has("employeeStatus"))
                        scheduleData.setNote(jsonObject.getString("employeeStatus"));
                    // A day is locked exactly when at least one release target was read.
                    if(scheduleData.getGroups() != null && scheduleData.getGroups().size() > 0)
                        scheduleData.setLocked(true);
                    else
                        scheduleData.setLocked(false);
                    if(jsonObject.has("transferUnit"))
                        scheduleData.setLabel(jsonObject.getString("transferUnit"));
                    if(jsonObject.has("notes"))
                    {
                        // Notes come as an object of arrays, and every key's notes are appended to
                        // one list in key-iteration order. A key whose array is empty, or fails in
                        // parseShiftNotes, adds nothing. If no key adds anything, tasks stay null
                        // rather than an empty list.
                        try{
                            JSONObject jsonObjectTasks = jsonObject
                                    .getJSONObject("notes");
                            Iterator<String> jsonKeysIter = jsonObjectTasks.keys();
                            ArrayList<ShiftNote> allNotes = null;
                            while(jsonKeysIter.hasNext()) {
                                String key = jsonKeysIter.next();
                                JSONArray jsA = jsonObjectTasks.getJSONArray(key);
                                ArrayList<ShiftNote> keyNotes = parseShiftNotes(jsA, context);
                                if (keyNotes != null) {
                                    if (allNotes == null)
                                        allNotes = new ArrayList<ShiftNote>();
                                    allNotes.addAll(keyNotes);
                                }
                            }
                            scheduleData.setTasks(allNotes);
                        }
                        catch (JSONException e) {
                            EssLog.warnException(TAG, e);
                            return null;
                        }
                    }
                    else
                        scheduleData.setTasks(null);
                    schedules.add(scheduleData);
                }
            } else
                return null;
		} catch (JSONException e) {
			Log.e("JSONParsing", e.getMessage(), e);
			EssLog.warnException(TAG, e);
		}
        // Also reached after a JSONException, so a failing day returns the days before it rather
        // than null.
        scheduleListResponse.setSchedules(schedules);
		return scheduleListResponse;
	}

        /**
         * Reads an optional time-off object into a CodeRecord. An empty object gives null, and so
         * does a JSON error, because result is assigned only after every present key has been
         * read. Example: {"startTime":480,"duration":60} yields a record with start 480 and
         * duration 60, and no end time or reason.
         */
        public CodeRecord parseTimeOff(JSONObject json, Context context) {
            CodeRecord data = new CodeRecord();
            CodeRecord result = null;
            try {
                // The check compares the serialised text, so only an object with no keys at all
                // counts as empty.
                if(!json.toString().equals("{}")){
                    if (json.has("startTime")) {
                        data.setStartTime(json.getInt("startTime"));
                    }
                    if (json.has("endTime")) {
                        data.setEndTime(json.getInt("endTime"));
                    }
                    if (json.has("duration")) {
                        data.setDuration(json.getInt("duration"));
                    }
                    if (json.has("reason")) {
                        data.setReasonCode(json.getString("reason"));
                    }
                    result = data;
                }
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }

            return result;
        }

	/**
	 * Builds a PeriodRecord per request. startTime, duration, requestNo, shiftSequenceNo,
	 * requestType, requestorNotes, endTime and numResponses are required. An element missing one,
	 * or holding a mistyped optional value, is logged and left out, so the result can be shorter
	 * than the input.
	 */
	public ArrayList<PeriodRecord> parseShiftRequests(JSONArray jsonArray, Context context) {
		ArrayList<PeriodRecord> amRecords = new ArrayList<PeriodRecord>();

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonData = jsonArray.getJSONObject(i);

				PeriodRecord amRecord = new PeriodRecord();
				amRecord.setStartTime(jsonData.getInt("startTime"));
				amRecord.setDuration(jsonData.getInt("duration"));
				amRecord.setRequestNo(jsonData.getInt("requestNo"));
				amRecord.setShiftSequenceNo(jsonData.getInt("shiftSequenceNo"));
				amRecord.setRequestType(jsonData.getString("requestType"));
				amRecord.setRequestorNotes(jsonData.getString("requestorNotes"));
				amRecord.setEndTime(jsonData.getInt("endTime"));
				amRecord.setNumResponses(jsonData.getInt("numResponses"));

				if(jsonData.has("requestorName")) {
					amRecord.setRequestorName(jsonData.getString("requestorName"));
				} 

				if(jsonData.has("requestorId")) {
					amRecord.setRequestorId(jsonData.getInt("requestorId"));
				}

				if(jsonData.has("requestorShiftStartDate")) {
					amRecord.setRequestorShiftStartDate(jsonData.getLong("requestorShiftStartDate"));
				} 

				if(jsonData.has("requestedOn")) {
					amRecord.setRequestedOn(jsonData.getLong("requestedOn"));
				} 

				if(jsonData.has("requestorTasks")) {
					// Nested tasks go through parseTasks. An exception from that call drops
					// this whole request.
					amRecord.setRequestorTasks(parseTasks(jsonData.getJSONArray("requestorTasks"), context));
				}

				if(jsonData.has("requestorShiftStartTime")) {
					amRecord.setRequestorShiftStartTime(jsonData.getInt("requestorShiftStartTime"));
				}

				if(jsonData.has("requestorShiftDuration")) {
					amRecord.setRequestorShiftDuration(jsonData.getInt("requestorShiftDuration"));
				}

				if(jsonData.has("requestorStaffGroup")) {
					amRecord.setRequestorStaffGroup(jsonData.getString("requestorStaffGroup"));
				}

				if(jsonData.has("requestorDepartment")) {
					amRecord.setRequestorDepartment(jsonData.getString("requestorDepartment"));
				}

				// The add comes after every read, so no half-built record enters the list.
				amRecords.add(amRecord);
			} catch (JSONException e) {
				EssLog.warnException(TAG, e);
			}
		}

		return amRecords;
	}

	/**
	 * Reads the same request shape as parseShiftRequests, but into TableCell, where the required
	 * keys land in unrelated setters. startTime goes to start row, duration to start column,
	 * requestNo to end row, shiftSequenceNo to end column, endTime to sequence and numResponses to
	 * level. Only requestorName, requestorId and requestedOn are optional, and a failing element
	 * is skipped.
	 */
	public ArrayList<TableCell> parseExtraWorkRequests(JSONArray jsonArray, Context context) {
		ArrayList<TableCell> tableCellData = new ArrayList<TableCell>();

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonData = jsonArray.getJSONObject(i);

				TableCell tableCell = new TableCell();
				tableCell.setStartRow(jsonData.getInt("startTime"));
				tableCell.setStartColumn(jsonData.getInt("duration"));
				tableCell.setEndRow(jsonData.getInt("requestNo"));
				tableCell.setEndColumn(jsonData.getInt("shiftSequenceNo"));
				tableCell.setCaption(jsonData.getString("requestType"));
				tableCell.setLabel(jsonData.getString("requestorNotes"));
				tableCell.setSequence(jsonData.getInt("endTime"));
				tableCell.setLevel(jsonData.getInt("numResponses"));

				if(jsonData.has("requestorName")) {
					tableCell.setComment(jsonData.getString("requestorName"));
				} 

				if(jsonData.has("requestorId")) {
					tableCell.setFlags(jsonData.getInt("requestorId"));
				}

				if(jsonData.has("requestedOn")) {
					tableCell.setExpiresAt(jsonData.getLong("requestedOn"));
				} 

				tableCellData.add(tableCell);
			} catch (JSONException e) {
				Log.e("JSONParsing", e.getMessage(), e);
				EssLog.warnException(TAG, e);
			}
		}

		return tableCellData;
	}

	/**
	 * Reads advertised and swap requests into VacationDetail. requestNo, shiftSequenceNo,
	 * requestType, numResponses and requestorNotes are required. The preferred and other-person
	 * fields are optional and land in unrelated setters, for example otherPersonId in max units.
	 * otherPersonTasks goes through parseTasks. A failing element is logged to both logs and
	 * skipped.
	 */
	public ArrayList<VacationDetail> parseSwapRequests(JSONArray jsonArray, Context context) {
		ArrayList<VacationDetail> vacationData = new ArrayList<VacationDetail>();

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonData = jsonArray.getJSONObject(i);

				VacationDetail amountLimit = new VacationDetail();
				amountLimit.setRank(jsonData.getInt("requestNo"));
				amountLimit.setUnits(jsonData.getInt("shiftSequenceNo"));
				amountLimit.setSlotType(jsonData.getString("requestType"));
				amountLimit.setPlanId(jsonData.getInt("numResponses"));
				amountLimit.setStatus(jsonData.getString("requestorNotes"));

				if(jsonData.has("requestorName")) {
					amountLimit.setReason(jsonData.getString("requestorName"));
				}

				if(jsonData.has("requestorId")) {
					amountLimit.setMktUnit(jsonData.getInt("requestorId"));
				}

				if(jsonData.has("requestedOn")) {
					amountLimit.setLastUpdate(jsonData.getLong("requestedOn"));
				}

				if(jsonData.has("preferredMinDuration")) {
					amountLimit.setWeekStart(jsonData.getInt("preferredMinDuration"));
				}
				if(jsonData.has("preferredMaxDuration")) {
					amountLimit.setStartSkey(jsonData.getInt("preferredMaxDuration"));
				}
				if(jsonData.has("preferredShiftStartTime"))
				{
					amountLimit.setEndSkey(jsonData.getInt("preferredShiftStartTime"));
				}
				if(jsonData.has("preferredShiftEndTime"))
				{
					amountLimit.setPersonId(jsonData.getInt("preferredShiftEndTime"));
				}
				if(jsonData.has("shiftDays"))
				{
					amountLimit.setClientName(jsonData.getString("shiftDays"));
				}
				if(jsonData.has("otherPersonStaffGroup"))
				{
					amountLimit.setOwnerName(jsonData.getString("otherPersonStaffGroup"));
				}
				if(jsonData.has("otherPersonDepartment"))
				{
					amountLimit.setComment(jsonData.getString("otherPersonDepartment"));
				}
				if(jsonData.has("otherPersonShiftStartTime"))
				{
					amountLimit.setPlanYear(jsonData.getInt("otherPersonShiftStartTime"));
				}
				if(jsonData.has("otherPersonShiftDuration"))
				{
					amountLimit.setSlotCount(jsonData.getInt("otherPersonShiftDuration"));
				}
				if(jsonData.has("otherPersonShiftStartDate"))
				{
					amountLimit.setOwnerId(jsonData.getLong("otherPersonShiftStartDate"));
				}
				if(jsonData.has("otherPersonId"))
				{
					amountLimit.setMaxUnits(jsonData.getInt("otherPersonId"));
				}
				if(jsonData.has("otherPersonName"))
				{
					amountLimit.setAwardCode(jsonData.getString("otherPersonName"));
				}
				if(jsonData.has("otherPersonTasks"))
				{
					amountLimit.setDayPlans(parseTasks(jsonData.getJSONArray("otherPersonTasks"), context));
				}

				vacationData.add(amountLimit);
			} catch (JSONException e) {
				Log.e("JSONParsing", e.getMessage(), e);
				EssLog.warnException(TAG, e);
			}
		}

		return vacationData;
	}
	/**
	 * Reads one notes array into ShiftNote objects, with every key optional. Null or an empty
	 * array returns null. A failure on any element also returns null and discards the notes parsed
	 * before it; createScheduleListResponse then treats that key as having no notes.
	 */
	private ArrayList<ShiftNote> parseShiftNotes(JSONArray json, Context context) {
        if (null == json || json.length() <= 0) {
            return null;  //validate empty or null input
        }
        ArrayList<ShiftNote> sn = new ArrayList<ShiftNote>();
        try {
            JSONObject jsonObj;
            for (int i = 0; i < json.length(); i++) {
                ShiftNote note = new ShiftNote();
                jsonObj = (JSONObject) json.get(i);

                if(jsonObj.has("genShiftId"))
                    note.setGenShiftId(jsonObj
                        .getInt("genShiftId"));

                if(jsonObj.has("weekInd"))
                    note.setWeekInd(jsonObj
                        .getInt("weekInd"));

                if(jsonObj.has("iterationType"))
                    note.setIterationType(jsonObj
                        .getInt("iterationType"));

                if(jsonObj.has("ownerId"))
                    note.setOwnerId(jsonObj
                        .getInt("ownerId"));

                if(jsonObj.has("noteId"))
                    note.setNoteId(jsonObj
                        .getInt("noteId"));

                if(jsonObj.has("noteTypeId"))
                    note.setNoteTypeId(jsonObj
                        .getInt("noteTypeId"));

                if(jsonObj.has("noteText"))
                    note.setNoteText(jsonObj
                        .getString("noteText"));

                if(jsonObj.has("postedBy"))
                    note.setPostedBy(jsonObj
                        .getString("postedBy"));

                if(jsonObj.has("noteType"))
                    note.setNoteType(jsonObj
                        .getString("noteType"));

                if(jsonObj.has("lastUser"))
                    note.setLastUser(jsonObj
                        .getString("lastUser"));

                if(jsonObj.has("unitId"))
                    note.setUnitId(jsonObj
                        .getString("unitId"));

                if(jsonObj.has("lastUpdateTime"))
                    note.setLastUpdateTime(jsonObj
                        .getLong("lastUpdateTime"));

                if(jsonObj.has("noteDay"))
                    note.setNoteDay(jsonObj
                        .getLong("noteDay"));

                sn.add(note);
            }
            return sn;

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        }
    }


	/**
	 * Reads an object with up to four request arrays under the keys AD, AV, EW and SW, each turned
	 * into its own list by parseRequests. A missing key leaves that list at its default. Malformed
	 * text, or one of these keys holding a non-array, returns null.
	 */
	@Override
	public ShiftRequestLists createFieldType13Response(String content, Context context)
	{
		ShiftRequestLists res = new ShiftRequestLists();
		try
		{
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.has("AD"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("AD");
				res.setAdRequests(parseRequests(jsonArray, context));
			}
			if (jsonObject.has("AV"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("AV");
				res.setAvRequests(parseRequests(jsonArray, context));
			}
			if (jsonObject.has("EW"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("EW");
				res.setEwRequests(parseRequests(jsonArray, context));
			}
			if (jsonObject.has("SW"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("SW");
				res.setSwRequests(parseRequests(jsonArray, context));
			}

		} catch (JSONException e)
		{
			res = null;
			EssLog.warnException(TAG, e);
		}

		return res;
	}

	/**
	 * Builds a ShiftRequest per element. Nearly every scalar key is required, and so are
	 * loggedInUserResponseObj and requestDetails. Those two are fetched as text and parsed again
	 * by helpers that return null on their own errors. An element missing a required key is logged
	 * and left out, and each request added starts with selected false.
	 */
	private List<ShiftRequest> parseRequests(JSONArray jsonArray, Context context)
	{
		List<ShiftRequest> list = new ArrayList<ShiftRequest>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			ShiftRequest group = null;
			try
			{
				JSONObject object = jsonArray.getJSONObject(i);
				group = new ShiftRequest();
				group.setShiftDate(object.getInt("shiftDate"));
				group.setStartTime(object.getInt("startTime"));
				group.setEndTime(object.getInt("endTime"));
				group.setDuration(object.getInt("duration"));
				group.setRequestorNotes(object.getString("requestorNotes"));
				group.setApproverNotes(object.getString("approverNotes"));
				group.setShiftNoteCount(object.getInt("shiftNoteCount"));
				group.setRequestNo(object.getInt("requestNo"));
				group.setUnitSkey(object.getInt("unitSkey"));
				group.setUnitId(object.getString("unitId"));
				group.setIterationType(object.getInt("iterationType"));
				group.setWeekInd(object.getInt("weekInd"));
				group.setShiftSeqNo(object.getInt("shiftSeqNo"));
				group.setRequestType(object.getString("requestType"));
				group.setRequestorId(object.getInt("requestorId"));
				group.setRequestorName(object.getString("requestorName"));
				group.setRequestDate(object.getLong("requestDate"));
				group.setRequestStatus(object.getString("requestStatus"));
				group.setNumResponses(object.getInt("numResponses"));
				group.setActionFlag(object.getString("actionFlag"));
				group.setIsDerived(object.getString("isDerived"));
				group.setStaffGrpId(object.getString("staffGrpId"));

				// Blank response text leaves the logged-in response unset. Non-blank text that
				// fails to parse stores null through parseLoggedInResponse.
				if (!ViewUtils.isBlank(object.getString("loggedInUserResponseObj")))
				{
					ImageMetadata logrespobj = parseLoggedInResponse(object.getString("loggedInUserResponseObj"), context);
					group.setLoggedInUserResponse(logrespobj);
				}
				if (!ViewUtils.isBlank(object.getString("requestDetails")))
				{
					ScheduleInfo reqdetails = parseRequestDetails(object.getString("requestDetails"), context);
					group.setRequestDetails(reqdetails);
				}
				// taskList is optional. Its getString text is checked for blankness first, then
				// getJSONArray reads it, so the value must be a real array; a string holding array
				// text makes the element fail.
				if(object.has("taskList") && (!ViewUtils.isBlank(object.getString("taskList"))))
				{
					ArrayList<TextRun> tasks  = parseTasks(object.getJSONArray("taskList"), context);
					group.setTaskList(tasks);
				}

				group.setSelected(false);
				list.add(group);

			} catch (JSONException e)
			{
				Log.e("JSONParsing", e.getMessage(), e);
				EssLog.warnException(TAG, e);
			}
		}

		return list;
	}

	/**
	 * Parses the responder's record from JSON text. All nineteen keys are required, and any
	 * missing or mistyped key logs and returns null instead of a partial object.
	 */
	private ImageMetadata parseLoggedInResponse(String responses, Context context)
	{

		try
		{
			JSONObject object = new JSONObject(responses);
			ImageMetadata loginresp = new ImageMetadata();
			loginresp.setRequestNo(object.getInt("requestNo"));
			loginresp.setResponderId(object.getInt("responderId"));
			loginresp.setResponderName(object.getString("responderName"));
			loginresp.setResponseDate(object.getLong("responseDate"));
			loginresp.setResponseDateSkey(object.getInt("responseDateSkey"));
			loginresp.setResponseTimeInMins(object.getInt("responseTimeInMins"));
			loginresp.setResponseStatus(object.getString("responseStatus"));
			loginresp.setResponderNotes(object.getString("responderNotes"));
			loginresp.setUnitSkey(object.getInt("unitSkey"));
			loginresp.setUnitId(object.getString("unitId"));
			loginresp.setIterationType(object.getInt("iterationType"));
			loginresp.setWeekInd(object.getInt("weekInd"));
			loginresp.setShiftDate(object.getInt("shiftDate"));
			loginresp.setShiftDateSkey(object.getInt("shiftDateSkey"));
			loginresp.setShiftSeqNo(object.getInt("shiftSeqNo"));
			loginresp.setStartTime(object.getInt("startTime"));
			loginresp.setEndTime(object.getInt("endTime"));
			loginresp.setDuration(object.getInt("duration"));
			loginresp.setGenShiftId(object.getInt("genShiftId"));
			return loginresp;
		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
		}

		return null;

	}

	/**
	 * Same contract as parseLoggedInResponse for the request details text: all eleven keys are
	 * required and any failure gives null.
	 */
	private ScheduleInfo parseRequestDetails(String requests, Context context)
	{

		try
		{
			JSONObject object = new JSONObject(requests);
			ScheduleInfo request = new ScheduleInfo();

			request.setRequestNo(object.getInt("requestNo"));
			request.setPersonId(object.getInt("personId"));
			request.setShiftStartTime(object.getInt("shiftStartTime"));
			request.setShiftEndTime(object.getInt("shiftEndTime"));
			request.setMinDuration(object.getInt("minDuration"));
			request.setMaxDuration(object.getInt("maxDuration"));
			request.setShiftDays(object.getString("shiftDays"));
			request.setIterationType(object.getInt("iterationType"));
			request.setWeekInd(object.getInt("weekInd"));
			request.setShiftSeqNo(object.getInt("shiftSeqNo"));
			request.setHome(object.getString("home"));
			return request;

		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
		}

		return null;
	}


	// service request parsers
	@Override
	public ItemListResponse2 createItemListResponse2(String content, Context context)
	{
		// Reads the EMPLOYEES array of an object into OptionItems with id, empId and dispName, all
		// required. Any failure returns null, so a caller gets the full list or nothing.
		// createItemListResponse2Alt reads the same three keys from a bare array into different
		// setters.
		ItemListResponse2 res = new ItemListResponse2();
		ArrayList<OptionItem> skills = new ArrayList<OptionItem>();

		try
		{
			JSONObject jsonObject = new JSONObject(content);
			JSONArray jarray = null;
			JSONObject jobject = null;
			jarray = jsonObject.getJSONArray("EMPLOYEES");
			for (int i = 0; i < jarray.length(); i++)
			{
				jobject = jarray.getJSONObject(i);
				OptionItem skillCategory = new OptionItem();
				skillCategory.setId(jobject.getString("id"));
				skillCategory.setEmpId(jobject.getString("empId"));
				skillCategory.setDispName(jobject.getString("dispName"));
				skills.add(skillCategory);

			}
			res.setItems(skills);
			return res;
		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
			return null;
		}

	}

	/**
	 * Reads an object whose values are unit objects and lists one UnitInfo per value, ignoring the
	 * keys themselves. All eighteen fields are required, with unitSkey and userFld3 read as ints,
	 * so a single incomplete unit returns null for the whole list. parseUnitContactInfo reads a
	 * similar shape with every key optional.
	 */
	@Override
	public UnitList createFieldType21Response(String content, Context context)
	{
		UnitList res = new UnitList();
		ArrayList<UnitInfo> unitsatsro = new ArrayList<UnitInfo>();
		try
		{
			JSONObject obj = new JSONObject(content);

			JSONObject jobject = null;
			Iterator<String> iter = obj.keys();
			while (iter.hasNext())
			{
				String key = iter.next();

				jobject = new JSONObject();
				jobject = obj.getJSONObject(key);

				UnitInfo units = new UnitInfo();
				units.setUnitSkey(jobject.getInt("unitSkey"));
				units.setUnitId(jobject.getString("unitId"));
				units.setUnitName(jobject.getString("unitName"));
				units.setLocation(jobject.getString("location"));
				units.setCountryCode(jobject.getString("countryCode"));
				units.setStreet(jobject.getString("street"));
				units.setCity(jobject.getString("city"));
				units.setStateCode(jobject.getString("stateCode"));
				units.setZipCode(jobject.getString("zipCode"));
				units.setContactPerson(jobject.getString("contactPerson"));
				units.setJobTitle(jobject.getString("jobTitle"));
				units.setEmailId(jobject.getString("emailId"));
				units.setTelNo(jobject.getString("telNo"));
				units.setFaxNo(jobject.getString("faxNo"));
				units.setUserFld1(jobject.getString("userFld1"));
				units.setUserFld2(jobject.getString("userFld2"));
				units.setUserFld3(jobject.getInt("userFld3"));
				units.setCounty(jobject.getString("county"));
				unitsatsro.add(units);

			}
			res.setUnits(unitsatsro);
			return res;

		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
			return null;
		}
	}

	/**
	 * Reads statusCode and message, both required. statusCode is taken with getString, so a
	 * numeric code such as 200 becomes the text "200". Any failure returns null.
	 */
	@Override
	public LabeledResponse createLabeledResponse(String content, Context context)
	{
		LabeledResponse res = new LabeledResponse();
		try
		{
			JSONObject jobject = new JSONObject(content);
			res.setStatusCode(jobject.getString("statusCode"));
			res.setMessage(jobject.getString("message"));
			return res;

		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
			return null;
		}

	}

	/**
	 * Maps each element's unitId to an AddressRecord holding unitName, parentUnitId and unitSkey,
	 * all required. A repeated unitId keeps the last element. Blank text, "NC" and an empty array
	 * give null. A JSONException, even on the first element, instead returns the response with no
	 * map set, because setUnitMap runs only after the loop.
	 */
	@Override
	public AddressMapResponse createAddressMapResponse(String content, Context context)
	{
		AddressMapResponse res = new AddressMapResponse();
		JSONArray jarry = null;
		JSONObject jObject = null;
		HashMap<String, AddressRecord> map = new HashMap<String, AddressRecord>();
		try
		{

			if (ViewUtils.isBlank(content))
			{
				return null;
			}
			else if (!ViewUtils.isBlank(content) && content.equals("NC"))
			{
				return null;
			}
			jarry = new JSONArray(content);
			if (jarry != null && jarry.length() > 0)
			{

				for (int i = 0; i < jarry.length(); i++)
				{
					jObject = jarry.getJSONObject(i);
					AddressRecord units = new AddressRecord();
					// unitId serves both as the map key and as the record's own id.
					String key = jObject.getString("unitId");
					units.setUnitId(key);
					units.setUnitName(jObject.getString("unitName"));
					units.setParentUnitId(jObject.getString("parentUnitId"));
					units.setUnitSkey(jObject.getInt("unitSkey"));
					map.put(key, units);
				}

				res.setUnitMap(map);
			}
			else
			{
				return null;
			}

		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
		}
		return res;
	}

	/**
	 * Reads an object of objects and copies contact fields from every inner object onto one
	 * ContentItem, so when two inner objects carry the same key the later one wins. The ec1 and
	 * ec2 keys fill two parallel sets of contact fields. imId, commPref, pager, ec1Pager, ec2Pager
	 * and localeCode pass the raw value from get(), which may be a number, a string or
	 * JSONObject.NULL. A failure stops reading but keeps the fields already set.
	 */
	@Override
	public ContentItem createContentItem(String content, Context context)
	{
		ContentItem res = new ContentItem();
		try
		{
			JSONObject jsonArray = new JSONObject(content);
			JSONObject jsonObject = null;
			Iterator<String> itr = jsonArray.keys();
			while (itr.hasNext())
			{
				// Each top-level value must be an object; any other type ends reading at that key.
				jsonObject = jsonArray.getJSONObject(itr.next());
				if (jsonObject.has("personId"))
					res.setPersonId(jsonObject.getInt("personId"));
				if (jsonObject.has("emailId"))
					res.setEmailId(jsonObject.getString("emailId"));
				if (jsonObject.has("mobilePhone"))
					res.setMobilePhone(jsonObject.getString("mobilePhone"));
				if (jsonObject.has("homePhone"))
					res.setHomePhone(jsonObject.getString("homePhone"));
				if (jsonObject.has("workPhone"))
					res.setWorkPhone(jsonObject.getString("workPhone"));
				if (jsonObject.has("streetAdrs1"))
					res.setStreetAdrs1(jsonObject.getString("streetAdrs1"));
				if (jsonObject.has("streetAdrs2"))
					res.setStreetAdrs2(jsonObject.getString("streetAdrs2"));
				if (jsonObject.has("city"))
					res.setCity(jsonObject.getString("city"));
				if (jsonObject.has("stateCd"))
					res.setStateCd(jsonObject.getString("stateCd"));
				if (jsonObject.has("zipCd"))
					res.setZipCd(jsonObject.getString("zipCd"));
				if (jsonObject.has("countryCd"))
					res.setCountryCd(jsonObject.getString("countryCd"));
				if (jsonObject.has("mobileCarrier"))
					res.setMobileCarrier(jsonObject.getString("mobileCarrier"));
				if (jsonObject.has("altEmailId"))
					res.setAltEmailId(jsonObject.getString("altEmailId"));
				if (jsonObject.has("imId"))
					res.setImId(jsonObject.get("imId"));
				if (jsonObject.has("commPref"))
					res.setCommPref(jsonObject.get("commPref"));
				if (jsonObject.has("ownerId"))
					res.setOwnerId(jsonObject.getInt("ownerId"));
				if (jsonObject.has("clientId"))
					res.setClientId(jsonObject.getString("clientId"));
				if (jsonObject.has("pager"))
					res.setPager(jsonObject.get("pager"));
				if (jsonObject.has("altPhone"))
					res.setAltPhone(jsonObject.getString("altPhone"));
				if (jsonObject.has("notes"))
					res.setNotes(jsonObject.getString("notes"));
				if (jsonObject.has("ec1Name"))
					res.setEc1Name(jsonObject.getString("ec1Name"));
				if (jsonObject.has("ec1Relationship"))
					res.setEc1Relationship(jsonObject.getString("ec1Relationship"));
				if (jsonObject.has("ec1HomePhone"))
					res.setEc1HomePhone(jsonObject.getString("ec1HomePhone"));
				if (jsonObject.has("ec1MobilePhone"))
					res.setEc1MobilePhone(jsonObject.getString("ec1MobilePhone"));
				if (jsonObject.has("ec1WorkPhone"))
					res.setEc1WorkPhone(jsonObject.getString("ec1WorkPhone"));
				if (jsonObject.has("ec1Pager"))
					res.setEc1Pager(jsonObject.get("ec1Pager"));
				if (jsonObject.has("ec1AltPhone"))
					res.setEc1AltPhone(jsonObject.getString("ec1AltPhone"));
				if (jsonObject.has("ec1EmailId"))
					res.setEc1EmailId(jsonObject.getString("ec1EmailId"));
				if (jsonObject.has("ec1StreetAdrs1"))
					res.setEc1StreetAdrs1(jsonObject.getString("ec1StreetAdrs1"));
				if (jsonObject.has("ec1StreetAdrs2"))
					res.setEc1StreetAdrs2(jsonObject.getString("ec1StreetAdrs2"));
				if (jsonObject.has("ec1City"))
					res.setEc1City(jsonObject.getString("ec1City"));
				if (jsonObject.has("ec1StateCd"))
					res.setEc1StateCd(jsonObject.getString("ec1StateCd"));
				if (jsonObject.has("ec1ZipCd"))
					res.setEc1ZipCd(jsonObject.getString("ec1ZipCd"));
				if (jsonObject.has("ec1CountryCd"))
					res.setEc1CountryCd(jsonObject.getString("ec1CountryCd"));
				if (jsonObject.has("ec2Name"))
					res.setEc2Name(jsonObject.getString("ec2Name"));
				if (jsonObject.has("ec2Relationship"))
					res.setEc2Relationship(jsonObject.getString("ec2Relationship"));
				if (jsonObject.has("ec2HomePhone"))
					res.setEc2HomePhone(jsonObject.getString("ec2HomePhone"));
				if (jsonObject.has("ec2MobilePhone"))
					res.setEc2MobilePhone(jsonObject.getString("ec2MobilePhone"));
				if (jsonObject.has("ec2WorkPhone"))
					res.setEc2WorkPhone(jsonObject.getString("ec2WorkPhone"));
				if (jsonObject.has("ec2AltPhone"))
					res.setEc2AltPhone(jsonObject.getString("ec2AltPhone"));
				if (jsonObject.has("ec2Pager"))
					res.setEc2Pager(jsonObject.get("ec2Pager"));
				if (jsonObject.has("ec2EmailId"))
					res.setEc2EmailId(jsonObject.getString("ec2EmailId"));
				if (jsonObject.has("ec2StreetAdrs1"))
					res.setEc2StreetAdrs1(jsonObject.getString("ec2StreetAdrs1"));
				if (jsonObject.has("ec2StreetAdrs2"))
					res.setEc2StreetAdrs2(jsonObject.getString("ec2StreetAdrs2"));
				if (jsonObject.has("ec2City"))
					res.setEc2City(jsonObject.getString("ec2City"));
				if (jsonObject.has("ec2StateCd"))
					res.setEc2StateCd(jsonObject.getString("ec2StateCd"));
				if (jsonObject.has("ec2ZipCd"))
					res.setEc2ZipCd(jsonObject.getString("ec2ZipCd"));
				if (jsonObject.has("ec2CountryCd"))
					res.setEc2CountryCd(jsonObject.getString("ec2CountryCd"));
				if (jsonObject.has("lastUpdateTime"))
					res.setLastUpdateTime(jsonObject.getLong("lastUpdateTime"));
				if (jsonObject.has("lastUser"))
					res.setLastUser(jsonObject.getString("lastUser"));
				if (jsonObject.has("localeCode"))
					res.setLocaleCode(jsonObject.get("localeCode"));

			}
		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
		}
		return res;
	}

	// common parsers

	@Override
	public ShiftResponseList createFieldType27Response(String content, Context context)
	{
		// Parses an array of responses to a shift request. As in createAddressMapResponse, blank content, "NC"
		// or an empty array give null.
		ShiftResponseList shiftResponseList = new ShiftResponseList();
		try
		{

			// Every field except responsePreference is optional and null-checked. Any
			// JSONException returns null, so no partial list is returned.
			ArrayList<ShiftResponse> list = new ArrayList<ShiftResponse>();
			JSONArray jarry = null;
			JSONObject jObject = null;
			if (ViewUtils.isBlank(content))
			{
				return null;
			}
			else if (!ViewUtils.isBlank(content) && content.equals("NC"))
			{
				return null;
			}
			jarry = new JSONArray(content);
			if (jarry != null && jarry.length() > 0)
			{

				for (int i = 0; i < jarry.length(); i++)
				{
					jObject = jarry.getJSONObject(i);
					ShiftResponse vsr = new ShiftResponse();
					if (jObject.has("personId") && !jObject.isNull("personId"))
					{
						vsr.setPersonId(jObject.getInt("personId"));
					}
					if (jObject.has("unitSkey") && !jObject.isNull("unitSkey"))
					{
						vsr.setUnitSkey(jObject.getInt("unitSkey"));
					}
					if (jObject.has("requestNo") && !jObject.isNull("requestNo"))
					{
						vsr.setRequestNo(jObject.getInt("requestNo"));
					}
					if (jObject.has("iterationType") && !jObject.isNull("iterationType"))
					{
						vsr.setIterationType(jObject.getInt("iterationType"));
					}
					if (jObject.has("shiftSeqNo") && !jObject.isNull("shiftSeqNo"))
					{
						vsr.setShiftSeqNo(jObject.getInt("shiftSeqNo"));
					}
					if (jObject.has("weekInd") && !jObject.isNull("weekInd"))
					{
						vsr.setWeekInd(jObject.getInt("weekInd"));
					}
					if (jObject.has("shiftDate") && !jObject.isNull("shiftDate"))
					{
						vsr.setShiftDate(jObject.getLong("shiftDate"));
					}
					if (jObject.has("startTime") && !jObject.isNull("startTime"))
					{
						vsr.setStartTime(jObject.getInt("startTime"));
					}
					if (jObject.has("endTime") && !jObject.isNull("endTime"))
					{
						vsr.setEndTime(jObject.getInt("endTime"));
					}
					if (jObject.has("duration") && !jObject.isNull("duration"))
					{
						vsr.setDuration(jObject.getInt("duration"));
					}
					if (jObject.has("responderName") && !jObject.isNull("responderName"))
					{
						vsr.setResponderName(jObject.getString("responderName"));
					}
					if (jObject.has("status") && !jObject.isNull("status"))
					{
						vsr.setStatus(jObject.getString("status"));
					}
					if (jObject.has("responseDateTime") && !jObject.isNull("responseDateTime"))
					{
						vsr.setResponseDateTime(jObject.getLong("responseDateTime"));
					}
					if (jObject.has("responderNotes") && !jObject.isNull("responderNotes"))
					{
						vsr.setResponderNotes(jObject.getString("responderNotes"));
					}
					// responsePreference has no isNull test, so a JSON null there is stored as the
					// text "null".
					if (jObject.has("responsePreference"))
					{
						vsr.setResponsePreference(jObject.getString("responsePreference"));
					}
					list.add(vsr);
				}
				shiftResponseList.setResponses(list);
			}
			else
			{
				return null;
			}
		} catch (JSONException e)
		{
			Log.e("JSONParsing", e.getMessage(), e);
			EssLog.warnException(TAG, e);
			return null;
		}

		return shiftResponseList;
	}


    /**
     * Builds one Employee per element. personId is optional, but the ten string fields from
     * employeeId to genderCd are required, and one missing on any element returns null for the
     * whole result. A JSON null in those fields is stored as the text "null".
     */
    @Override
    public PersonsInfo createPersonsInfo(String jsonResponse, Context context) {
        PersonsInfo personInfo = new PersonsInfo();
        ArrayList<Employee> employees = new ArrayList<Employee>();
        try {
            if (ViewUtils.isBlank(jsonResponse)) {
                return null;
            }
            if (!ViewUtils.isBlank(jsonResponse) && jsonResponse.equals("NC")) {
                return null;
            }
            JSONArray personDetails = new JSONArray(jsonResponse);
            if (personDetails == null || personDetails.length() <= 0) {
                return null;
            }
            for (int i = 0; i < personDetails.length(); i++) {
                JSONObject empJson = personDetails.getJSONObject(i);
                Employee emp = new Employee();
                if (empJson.has("personId") && !empJson.isNull("personId")) {
                    emp.setPersonId(empJson.getInt("personId"));
                }

                emp.setEmployeeId(empJson.getString("employeeId"));
                emp.setLastName(empJson.getString("lastName"));
                emp.setFirstName(empJson.getString("firstName"));
                emp.setMiddleName(empJson.getString("middleName"));
                emp.setDisplayName(empJson.getString("displayName"));
                emp.setHomeUnitId(empJson.getString("homeUnitId"));
                emp.setHomeDeptId(empJson.getString("homeDeptId"));
                emp.setProfileImageUrl(empJson.getString("profileImageURL"));
                emp.setPrimaryStaffGroupId(empJson.getString("primaryStaffGroupId"));
                emp.setGenderCd(empJson.getString("genderCd"));
                employees.add(emp);

            }
        } catch (JSONException e) {
            Log.e("JSONParsing", e.getMessage(), e);
            EssLog.warnException(TAG, e);
            return null;
        }
        personInfo.setEmployees(employees);
        return personInfo;
    }

    /**
     * Builds a VacationSlot per element, with every key optional and null-checked. The keys map
     * onto differently named setters: ownerId to slot id, clientId to label, unitId to code, year
     * to capacity, fromDate and toDate to start and end time, lastUser to note and lastUpdateTime
     * to created-at. createScheduleData also calls this for nested blackout and special dates
     * text.
     */
    @Override
    public SlotResponse createSlotResponse(String jsonResponse, Context context) {

        SlotResponse slotResponse = new SlotResponse();
        ArrayList<VacationSlot> slots = new ArrayList<VacationSlot>();
        try {
            if (ViewUtils.isBlank(jsonResponse)) {
                return null;
            }
            if (!ViewUtils.isBlank(jsonResponse) && jsonResponse.equals("NC")) {
                return null;
            }
            JSONArray slotDetails = new JSONArray(jsonResponse);
            if (slotDetails == null || slotDetails.length() <= 0) {
                return null;
            }
            for (int i = 0; i < slotDetails.length(); i++) {
                JSONObject slotJson = slotDetails.getJSONObject(i);
                VacationSlot vSlot = new VacationSlot();
                if (slotJson.has("ownerId") && !slotJson.isNull("ownerId")) {
                    vSlot.setSlotId(slotJson.getInt("ownerId"));
                }
                if (slotJson.has("clientId") && !slotJson.isNull("clientId")) {
                    vSlot.setLabel(slotJson.getString("clientId"));
                }

                if (slotJson.has("unitId") && !slotJson.isNull("unitId")) {
                    vSlot.setCode(slotJson.getString("unitId"));
                }

                if (slotJson.has("year") && !slotJson.isNull("year")) {
                    vSlot.setCapacity(slotJson.getInt("year"));
                }

                if (slotJson.has("fromDate") && !slotJson.isNull("fromDate")) {
                    vSlot.setStartTime(slotJson.getLong("fromDate"));
                }

                if (slotJson.has("toDate") && !slotJson.isNull("toDate")) {
                    vSlot.setEndTime(slotJson.getLong("toDate"));
                }

                if (slotJson.has("fromDateSkey") && !slotJson.isNull("fromDateSkey")) {
                    vSlot.setStartDateKey(slotJson.getInt("fromDateSkey"));
                }

                if (slotJson.has("toDateSkey") && !slotJson.isNull("toDateSkey")) {
                    vSlot.setEndDateKey(slotJson.getInt("toDateSkey"));
                }

                if (slotJson.has("category") && !slotJson.isNull("category")) {
                    vSlot.setCategory(slotJson.getString("category"));
                }

                if (slotJson.has("lastUser") && !slotJson.isNull("lastUser")) {
                    vSlot.setNote(slotJson.getString("lastUser"));
                }

                if (slotJson.has("lastUpdateTime") && !slotJson.isNull("lastUpdateTime")) {
                    vSlot.setCreatedAt(slotJson.getLong("lastUpdateTime"));
                }

                slots.add(vSlot);

            }
        } catch (JSONException e) {
            Log.e("JSONParsing", e.getMessage(), e);
            EssLog.warnException(TAG, e);
            return null;
        }
        slotResponse.setSlots(slots);
        return slotResponse;
    }

    /**
     * Reads three levels of objects: top key, then group key, then a slot object with startTime,
     * duration and data. Each level is passed down as JSON text and parsed again. A group that
     * parseScheduleGroup cannot read is stored as null, and a slot that parseShiftSlot cannot read
     * is stored as null inside its group, so the maps can hold nulls. Null input or malformed
     * top-level text returns null.
     */
    @Override
    public NestedMapResponse createNestedMapResponse(String jsonResponseStr, Context context) {

        if (jsonResponseStr != null) {
            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(jsonResponseStr);
                Iterator<String> keyIterator = jsonResponse.keys();
                NestedMapResponse response = new NestedMapResponse();
                HashMap<String, KeyValueMap> groups = new HashMap<String, KeyValueMap>();
                while (keyIterator.hasNext()) {
                    String emsTimeKey = keyIterator.next();
                    // Each helper catches its own JSONException, so a bad group becomes a null
                    // entry instead of ending this loop.
                    KeyValueMap keyValueMap = parseScheduleGroup(jsonResponse.getString(emsTimeKey), context);
                    groups.put(emsTimeKey, keyValueMap);
                }
                response.setGroups(groups);
                System.out.println(response);
                return response;
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }
        }
        return null;
    }

    /**
     * Returns null for null text or a malformed group; otherwise it returns an entry for every
     * key, each value from parseShiftSlot.
     */
    private KeyValueMap parseScheduleGroup(String scheduleGroupStr, Context context) {
        JSONObject scheduleGroupJson;
        if (scheduleGroupStr != null) {
            try {
                scheduleGroupJson = new JSONObject(scheduleGroupStr);
                Iterator<String> keyIterator = scheduleGroupJson.keys();
                KeyValueMap keyValueMap = new KeyValueMap();
                HashMap<String, KeyValue> entries = new HashMap<String, KeyValue>();
                while (keyIterator.hasNext()) {
                    String scheduleGroupKey = keyIterator.next();
                    KeyValue kv = parseShiftSlot(scheduleGroupJson.getString(scheduleGroupKey), context);
                    entries.put(scheduleGroupKey, kv);
                }
                keyValueMap.setEntries(entries);
                System.out.println(keyValueMap);
                return keyValueMap;
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }
        }
        return null;
    }


    /**
     * startTime, duration and data are all required, and a missing one returns null. data keeps
     * whatever JSON value it holds, whether object, array, string or number, without conversion.
     */
    private KeyValue parseShiftSlot(String shiftIntervalStr, Context context) {
        KeyValue kv = new KeyValue();
        try {
            JSONObject shiftIntervalJson = new JSONObject(shiftIntervalStr);
            kv.setStartTime(shiftIntervalJson.getInt("startTime"));
            kv.setDuration(shiftIntervalJson.getInt("duration"));
            kv.setValue(shiftIntervalJson.get("data"));

            return kv;
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }
        return null;
    }

    /**
     * Maps each date key to a ProductInfo, with every inner key optional. The inner keys feed
     * setters with other names: ownerId to code, clientId to title, category to subtitle,
     * percAvail to weight, lastUpdateTime to timestamp, lastUser to unit and colorCode to
     * currency. Null input returns null.
     */
    public HashMap<String, ProductInfo> parseAvailabilityMap(String jsonResponseStr, Context context) {

        if (jsonResponseStr != null) {
            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(jsonResponseStr);
                Iterator<String> keyIterator = jsonResponse.keys();
                HashMap<String, ProductInfo> availabilityMap = new HashMap<String, ProductInfo>();
                while (keyIterator.hasNext()) {
                    String dateSkey = keyIterator.next();
                    ProductInfo info = new ProductInfo();
                    try {
                        // Each date value is fetched as text and parsed as an object. A non-object
                        // value throws into the inner catch.
                        JSONObject availInfoJson = new JSONObject(jsonResponse.getString(dateSkey));
                        if (availInfoJson.has("ownerId")) {
                            info.setCode(availInfoJson.getInt("ownerId"));
                        }
                        if (availInfoJson.has("clientId")) {
                            info.setTitle(availInfoJson.getString("clientId"));
                        }
                        if (availInfoJson.has("category")) {
                            info.setSubtitle(availInfoJson.getString("category"));
                        }
                        if (availInfoJson.has("description")) {
                            info.setDescription(availInfoJson.getString("description"));
                        }
                        if (availInfoJson.has("percAvail")) {
                            info.setWeight(availInfoJson.getDouble("percAvail"));
                        }
                        if (availInfoJson.has("lastUpdateTime")) {
                            info.setTimestamp(availInfoJson.getLong("lastUpdateTime"));
                        }
                        if (availInfoJson.has("lastUser")) {
                            info.setUnit(availInfoJson.getString("lastUser"));
                        }
                        if (availInfoJson.has("colorCode")) {
                            info.setCurrency(availInfoJson.getString("colorCode"));
                        }
                        if (availInfoJson.has("blackOut")) {
                            info.setBlackOut(availInfoJson.getString("blackOut"));
                        }
                        availabilityMap.put(dateSkey, info);
                    } catch (JSONException e) {
                        EssLog.warnException(TAG, e);
                        // One malformed entry discards the whole map. This differs from
                        // createNestedMapResponse, which stores null for a bad group and keeps going.
                        return null;
                    }

                }

                return availabilityMap;

            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }

        }
        return null;
    }


    /**
     * Builds an AssociateDetails per element, every key optional, reading fewer fields than
     * createAssociateDetails. contextinfo is fetched as text and parsed by parseDayContext. A
     * present key of the wrong type fails the whole roster, which then returns null.
     */
    @Override
    public EmployeeRoster createEmployeeRoster(String jsonResponse, Context context) {
        EmployeeRoster empRoster = new EmployeeRoster();
        ArrayList<AssociateDetails> associates = new ArrayList<AssociateDetails>();
        try {
            if (ViewUtils.isBlank(jsonResponse)) {
                return null;
            }
            if (!ViewUtils.isBlank(jsonResponse) && jsonResponse.equals("NC")) {
                return null;
            }
            JSONArray empDetails = new JSONArray(jsonResponse);
            if (empDetails == null || empDetails.length() <= 0) {
                return null;
            }
            for (int i = 0; i < empDetails.length(); i++) {
                JSONObject empjson = empDetails.getJSONObject(i);
                AssociateDetails assocDetails = new AssociateDetails();
                if (empjson.has("personId") && !empjson.isNull("personId")) {
                    assocDetails.setPersonId(empjson.getInt("personId"));
                }

                if (empjson.has("employeeId")) {
                    assocDetails.setEmployeeId(empjson.getString("employeeId"));
                }
                if (empjson.has("lastName")) {
                    assocDetails.setLastName(empjson.getString("lastName"));
                }
                if (empjson.has("firstName")) {
                    assocDetails.setFirstName(empjson.getString("firstName"));
                }
                if (empjson.has("middleName")) {
                    assocDetails.setMiddleName(empjson.getString("middleName"));
                }
                if (empjson.has("displayName")) {
                    assocDetails.setDisplayName(empjson.getString("displayName"));
                }
                if (empjson.has("profileImageURL")) {
                    assocDetails.setProfileImageUrl(empjson.getString("profileImageURL"));
                }
                if (empjson.has("primaryStaffGroupId")) {
                    assocDetails.setPrimaryStaffGroupId(empjson.getString("primaryStaffGroupId"));
                }
                if (empjson.has("empType")) {
                    assocDetails.setEmpType(empjson.getString("empType"));
                }
                if (empjson.has("jobTitle")) {
                    assocDetails.setJobTitle(empjson.getString("jobTitle"));
                }
                if (empjson.has("jobCode")) {
                    assocDetails.setJobCode(empjson.getString("jobCode"));
                }
                if (empjson.has("systemUserId")) {
                    assocDetails.setSystemUserId(empjson.getString("systemUserId"));
                }
                if (empjson.has("homeUnitId")) {
                    assocDetails.setHomeUnitId(empjson.getString("homeUnitId"));
                }
                if (empjson.has("homeDeptId")) {
                    assocDetails.setHomeDeptId(empjson.getString("homeDeptId"));
                }
                if (empjson.has("staffGroup")) {
                    assocDetails.setStaffGroup(empjson.getString("staffGroup"));
                }
                if (empjson.has("department")) {
                    assocDetails.setDepartment(empjson.getString("department"));
                }
                if (empjson.has("genderCd")) {
                    assocDetails.setGenderCd(empjson.getString("genderCd"));
                }
                if (empjson.has("contextinfo")) {
                    assocDetails.setContextInfo(parseDayContext(empjson.getString("contextinfo"), context));
                }

                associates.add(assocDetails);

            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        }
        empRoster.setAssociates(associates);
        return empRoster;
    }

    /**
     * Returns null for blank text or the literal "{}". Otherwise it returns a DayContext whose
     * dayInfo is filled only when that key is present; its value is an object of date keys, each
     * parsed by parseDayStatus. A JSONException is logged and the DayContext is returned as filled
     * so far, and dayInfo stays unset because the map is attached after its loop.
     */
    private DayContext parseDayContext(String dayContextStr, Context context) {
        DayContext dayContext = new DayContext();

        JSONObject dayContextJson;
        try {

            if (ViewUtils.isBlank(dayContextStr)) {
                dayContext = null;
            } else if (!ViewUtils.isBlank(dayContextStr) && dayContextStr.equals("{}")) {
                dayContext = null;
            } else {
                dayContextJson = new JSONObject(dayContextStr);
                if (dayContextJson.has("dayinfo")) {

                    String dayInfoStr = dayContextJson.getString("dayinfo");
                    JSONObject dayInfoJson = new JSONObject(dayInfoStr);
                    Iterator<String> dayDtItr = dayInfoJson.keys();
                    HashMap<String, DayStatus> dayInfoMap = new HashMap<String, DayStatus>();
                    while (dayDtItr.hasNext()) {
                        String dayDt = dayDtItr.next();
                        DayStatus dayStatus = parseDayStatus(dayInfoJson.getString(dayDt), context);

                        dayInfoMap.put(dayDt, dayStatus);
                    }
                    dayContext.setDayInfo(dayInfoMap);
                }
            }

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }
        return dayContext;
    }

    /**
     * Reads a day's availability status, employee status, time-off details and release units.
     * timeoffDetails is expected as an array, and only its first element is read, through
     * parseTimeOff, so an empty object there gives null details. An empty timeoffDetails array
     * throws on getJSONObject(0). The catch logs it and the DayStatus is returned with release
     * units left at their default.
     */
    private DayStatus parseDayStatus(String dayStatusStr, Context context) {
        JSONObject dayStatusJson;
        DayStatus ds = new DayStatus();
        try {
            dayStatusJson = new JSONObject(dayStatusStr);
            if (dayStatusJson.has("availabilityStatus")) {
                ds.setAvailabilityStatus(dayStatusJson.getString("availabilityStatus"));
            }
            if (dayStatusJson.has("employeeStatus")) {
                ds.setEmployeeStatus(dayStatusJson.getString("employeeStatus"));
            }
            if (dayStatusJson.has("timeoffDetails")) {
                Object obj = dayStatusJson.get("timeoffDetails");
                // The comparison against "null" catches a JSON null, since getString turns it into
                // that text.
                if (obj != null && !dayStatusJson.getString("timeoffDetails").equals("null")) {

                    JSONArray toArr = new JSONArray(dayStatusJson.getString("timeoffDetails"));

                    JSONObject timeOffjson = toArr.getJSONObject(0);
                    CodeRecord cr = parseTimeOff(timeOffjson, context);
                    ds.setTimeoffDetails(cr);
                } else {
                    ds.setTimeoffDetails((CodeRecord) null);
                }
            }
            // Release units are set to null when the key is absent, blank, not an array or an
            // empty array. Otherwise each element becomes an AddressRecord, with unitId in street,
            // unitName in state, unitSkey in zip code and parentUnitId in city.
            if (dayStatusJson.has("releaseUnits")) {
                String releaseUnitsStr = dayStatusJson.getString("releaseUnits");

                if (ViewUtils.isBlank(releaseUnitsStr)) {
                    ds.setReleaseUnits((ArrayList<AddressRecord>) null);
                } else {
                    JSONTokener tokener = new JSONTokener(releaseUnitsStr);
                    Object json = tokener.nextValue();
                    if (json instanceof JSONArray) {
                        JSONArray unitsArr = new JSONArray(releaseUnitsStr);


                        if (unitsArr != null && unitsArr.length() > 0) {
                            ArrayList<AddressRecord> releaseUnits = new ArrayList<AddressRecord>();
                            for (int i = 0; i < unitsArr.length(); i++) {
                                JSONObject unitJson = unitsArr.getJSONObject(i);
                                AddressRecord releaseUnit = new AddressRecord();
                                if (unitJson.has("unitId")) {
                                    releaseUnit.setStreet(unitJson.getString("unitId"));
                                }
                                if (unitJson.has("unitName")) {
                                    releaseUnit.setState(unitJson.getString("unitName"));
                                }
                                if (unitJson.has("unitSkey")) {
                                    releaseUnit.setZipCode(unitJson.getInt("unitSkey"));
                                }
                                if (unitJson.has("parentUnitId")) {
                                    releaseUnit.setCity(unitJson.getString("parentUnitId"));
                                }
                                releaseUnits.add(releaseUnit);
                            }
                            ds.setReleaseUnits(releaseUnits);
                        } else {
                            ds.setReleaseUnits((ArrayList<AddressRecord>) null);
                        }
                    } else {
                        ds.setReleaseUnits((ArrayList<AddressRecord>) null);
                    }
                }

            } else {
                ds.setReleaseUnits((ArrayList<AddressRecord>) null);
            }

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }
        return ds;
    }

    /**
     * Fills a GeneratedShift from one object, with every key optional. openShifts and
     * declineShifts keep their raw JSON value, scheduleStatusInfoMap is kept as text and the
     * shifts array goes through parseShifts2. A value of the wrong type stops reading and returns
     * what was set before it.
     */
    @Override
    public GeneratedShift createFieldType32Response(String sbResponse, Context context) {
        GeneratedShift generatedShift = new GeneratedShift();
        try {
            JSONObject shiftJson = new JSONObject(sbResponse);
            if (shiftJson.has("unitSkey")) {
                generatedShift.setUnitSkey(shiftJson.getInt("unitSkey"));
            }
            if (shiftJson.has("genShiftId")) {
                generatedShift.setGenShiftId(shiftJson.getInt("genShiftId"));
            }
            if (shiftJson.has("weekInd")) {
                generatedShift.setWeekInd(shiftJson.getInt("weekInd"));
            }
            if (shiftJson.has("iterationType")) {
                generatedShift.setIterationType(shiftJson.getInt("iterationType"));
            }
            if (shiftJson.has("effDate")) {
                generatedShift.setEffDate(shiftJson.getLong("effDate"));
            }
            if (shiftJson.has("endDate")) {
                generatedShift.setEndDate(shiftJson.getLong("endDate"));
            }
            if (shiftJson.has("description")) {
                generatedShift.setDescription(shiftJson.getString("description"));
            }
            if (shiftJson.has("shiftType")) {
                generatedShift.setShiftType(shiftJson.getString("shiftType"));
            }
            if (shiftJson.has("status")) {
                generatedShift.setStatus(shiftJson.getString("status"));
            }
            if (shiftJson.has("lastUpdateTime")) {
                generatedShift.setLastUpdateTime(shiftJson.getLong("lastUpdateTime"));
            }
            if (shiftJson.has("openShifts")) {
                generatedShift.setOpenShifts(shiftJson.get("openShifts"));
            }
            if (shiftJson.has("declineShifts")) {
                generatedShift.setDeclineShifts(shiftJson.get("declineShifts"));
            }
            if (shiftJson.has("scheduleStatusInfoMap")) {
                generatedShift.setScheduleStatusInfo(shiftJson.getString("scheduleStatusInfoMap"));
            }
            if (shiftJson.has("shifts")) {
                generatedShift.setShifts(parseShifts2(shiftJson.getJSONArray("shifts"), context));
            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }
        return generatedShift;
    }

    /**
     * Each element goes through parseShift. A non-object element is skipped, while a shift that
     * parseShift rejects is added as null.
     */
    private ArrayList<ChapterSection> parseShifts2(JSONArray shiftArr, Context context) {
        ArrayList<ChapterSection> chapterSections = new ArrayList<ChapterSection>();
        for (int i = 0; i < shiftArr.length(); i++) {
            try {
                JSONObject shiftObj = shiftArr.getJSONObject(i);
                chapterSections.add(parseShift(shiftObj, context));
            } catch (JSONException e) {
                Log.e("JSONParsing", e.getMessage(), e);
                EssLog.warnException(TAG, e);
            }
        }
        return chapterSections;
    }

    /**
     * Top-level counterpart of parseShiftNotes that reads the same note keys. It returns null on
     * blank text, "NC", an empty array or any failing element, so a caller gets the full list or
     * nothing.
     */
    @Override
    public ItemListResponse createItemListResponse(String jsonResponse, Context context) {
        ItemListResponse response = new ItemListResponse();

        ArrayList<ShiftNote> notes = new ArrayList<ShiftNote>();

        if (ViewUtils.isBlank(jsonResponse)) {
            return null;
        }
        if (!ViewUtils.isBlank(jsonResponse) && jsonResponse.equals("NC")) {
            return null;
        }
        JSONArray notesArray;
        try {
            notesArray = new JSONArray(jsonResponse);

            if (notesArray == null || notesArray.length() <= 0) {
                return null;
            }
            for (int i = 0; i < notesArray.length(); i++) {
                ShiftNote note = new ShiftNote();
                JSONObject noteJson = (JSONObject) notesArray.get(i);

                if (noteJson.has("genShiftId")) {
                    note.setGenShiftId(noteJson.getInt("genShiftId"));
                }
                if (noteJson.has("weekInd")) {
                    note.setWeekInd(noteJson.getInt("weekInd"));
                }
                if (noteJson.has("iterationType")) {
                    note.setIterationType(noteJson.getInt("iterationType"));
                }
                if (noteJson.has("ownerId")) {
                    note.setOwnerId(noteJson.getInt("ownerId"));
                }
                if (noteJson.has("noteId")) {
                    note.setNoteId(noteJson.getInt("noteId"));
                }
                if (noteJson.has("noteTypeId")) {
                    note.setNoteTypeId(noteJson.getInt("noteTypeId"));
                }
                if (noteJson.has("noteText")) {
                    note.setNoteText(noteJson.getString("noteText"));
                }
                if (noteJson.has("postedBy")) {
                    note.setPostedBy(noteJson.getString("postedBy"));
                }
                if (noteJson.has("noteType")) {
                    note.setNoteType(noteJson.getString("noteType"));
                }
                if (noteJson.has("lastUser")) {
                    note.setLastUser(noteJson.getString("lastUser"));
                }
                if (noteJson.has("unitId")) {
                    note.setUnitId(noteJson.getString("unitId"));
                }
                if (noteJson.has("lastUpdateTime")) {
                    note.setLastUpdateTime(noteJson.getLong("lastUpdateTime"));
                }
                if (noteJson.has("noteDay")) {
                    note.setNoteDay(noteJson.getLong("noteDay"));
                }
                notes.add(note);
            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        }

        response.setItems(notes);
        return response;
    }



    /**
     * Reads an array that mixes two kinds of element: an inner array of delegations becomes the
     * schedule list, and an object becomes a string label map. A later element of the same kind
     * replaces the earlier result, because its setter is called again. An empty inner array
     * returns null for the whole bundle. A JSONException returns the bundle as filled so far.
     */
    @Override
    public ScheduleBundle createScheduleBundle(String val, Context ctx) {

        ScheduleBundle bundle = new ScheduleBundle();

        try {

            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONArray array = new JSONArray(val);

            if (array == null || array.length() <= 0) {
                return null;
            }

            for (int i = 0; i < array.length(); i++) {

                Object ob = array.get(i);


                if (ob instanceof JSONArray) {

                    JSONArray ja = new JSONArray(ob.toString());

                    if (ja == null || ja.length() <= 0) {
                        return null;
                    }

                    ArrayList<ScheduleSlot> delegates = new ArrayList<ScheduleSlot>();
                    for (int j = 0; j < ja.length(); j++) {

                        JSONObject jsonObject = (JSONObject) ja.get(j);

                        ScheduleSlot slot = new ScheduleSlot();

                        if (jsonObject.has("employeeId"))
                            slot.setReason(jsonObject.getString("employeeId"));
                        if (jsonObject.has("effectiveDate"))
                            slot.setStartTime((long) jsonObject.getInt("effectiveDate"));
                        if (jsonObject.has("endDate"))
                            slot.setEndTime(jsonObject.getInt("endDate"));
                        if (jsonObject.has("delegate"))
                            slot.setActive(jsonObject.getBoolean("delegate"));
                        if (jsonObject.has("reason"))
                            slot.setLabel(jsonObject.getString("reason"));
                        if (jsonObject.has("delegationInstanceNo"))
                            slot.setPriority(jsonObject.getInt("delegationInstanceNo"));
                        if (jsonObject.has("notes"))
                            slot.setNote(jsonObject.getString("notes"));
                        if (jsonObject.has("delegateLevel"))
                            slot.setCode(jsonObject.getString("delegateLevel"));
                        if (jsonObject.has("createdOn"))
                            slot.setCreatedAt(jsonObject.getLong("createdOn"));
                        if (jsonObject.has("updatedOn"))
                            slot.setUpdatedAt(jsonObject.getLong("updatedOn"));
                        // delegateeDetails is fetched as text and parsed again by parseDelegatees,
                        // which keeps the delegatees read before a failure.
                        if (jsonObject.has("delegateeDetails"))
                            slot.setSlots(parseDelegatees(jsonObject.getString("delegateeDetails")));

                        delegates.add(slot);
                    }

                    bundle.setSchedules(delegates);

                } else if (ob instanceof JSONObject) {

                    JSONObject jObject = new JSONObject(ob.toString());

                    HashMap<String, String> labels = new HashMap<String, String>();
                    // An empty object still sets a label map, one with no entries.
                    if (jObject != null && jObject.length() > 0) {
                        Iterator<?> keys = jObject.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            labels.put(key, jObject.getString(key));
                        }
                    }
                    bundle.setLabels(labels);
                }
            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }

        return bundle;

    }

    /**
     * Maps delegatee objects onto ServerEndpoint, whose setters carry unrelated names. delegateeId
     * goes to protocol, delegate to secure, delegateeType to host, functionId to path, employeeId
     * to username, unitId to password and delegationInstanceNo to port. A failure stops the loop
     * and returns the items collected so far rather than null.
     */
    private ArrayList<ServerEndpoint> parseDelegatees(String val) {
        ArrayList<ServerEndpoint> items = new ArrayList<ServerEndpoint>();

        try {

            JSONArray array = new JSONArray(val);

            for (int i = 0; i < array.length(); i++) {
                ServerEndpoint ep = new ServerEndpoint();
                JSONObject jsonObject = (JSONObject) array.get(i);

                if (jsonObject.has("delegateeId"))
                    ep.setProtocol(jsonObject.getString("delegateeId"));
                if (jsonObject.has("delegate"))
                    ep.setSecure(jsonObject.getBoolean("delegate"));
                if (jsonObject.has("delegateeType"))
                    ep.setHost(jsonObject.getString("delegateeType"));
                if (jsonObject.has("functionId"))
                    ep.setPath(jsonObject.getString("functionId"));
                if (jsonObject.has("employeeId"))
                    ep.setUsername(jsonObject.getString("employeeId"));
                if (jsonObject.has("unitId"))
                    ep.setPassword(jsonObject.getString("unitId"));
                if (jsonObject.has("delegationInstanceNo"))
                    ep.setPort(jsonObject.getInt("delegationInstanceNo"));

                items.add(ep);
            }

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }

        return items;
    }

    /**
     * Marks the toggle enabled when the text parses as a JSON object; the object's keys are not
     * read. Text that is not an object, such as an array, leaves enabled at its default.
     */
    @Override
    public FeatureToggle createFeatureToggle(String val, Context ctx) {

        FeatureToggle featureToggle = new FeatureToggle();

        try {
            new JSONObject(val);
            featureToggle.setEnabled(true);

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }

        return featureToggle;
    }

    /**
     * Returns null for blank text or "NC". Otherwise it reads the optional
     * unitContactInfoDetailsMap and unitDetailsMap. Each is fetched as text and parsed by its
     * helper into a map keyed like the source object. Malformed top-level text returns an empty
     * UnitDetailsResponse, not null.
     */
    @Override
    public UnitDetailsResponse createFieldType36Response(String val, Context ctx) {

        if (ViewUtils.isBlank(val)) return null;

        if (!ViewUtils.isBlank(val) && val.equals("NC")) {
            return null;
        }

        UnitDetailsResponse scheduleBundle = new UnitDetailsResponse();

        try {

            JSONObject jObject = new JSONObject(val);

            if (jObject.has("unitContactInfoDetailsMap"))
                scheduleBundle.setUnitContactInfo(parseUnitContactInfo(jObject.getString("unitContactInfoDetailsMap"), ctx));
            if (jObject.has("unitDetailsMap"))
                scheduleBundle.setUnitDetails(parseUnitLocations(jObject.getString("unitDetailsMap"), ctx));

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }

        return scheduleBundle;
    }

    /**
     * Parses an object of unit objects into UnitInfo by key, with every inner key optional. Blank
     * text gives an empty map, not null. A failure stops the loop and keeps the units already
     * added.
     */
    private HashMap<String, UnitInfo> parseUnitContactInfo(String val, Context ctx) {

        HashMap<String, UnitInfo> items = new HashMap<String, UnitInfo>();

        try {

            if (!ViewUtils.isBlank(val)) {

                JSONObject jObject = new JSONObject(val);

                Iterator<?> keys = jObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String jsonStringValue = jObject.getString(key);
                    JSONObject jSubObject = new JSONObject(jsonStringValue);
                    UnitInfo unitInfo = new UnitInfo();
                    if (jSubObject.has("unitSkey"))
                        unitInfo.setUnitSkey(jSubObject.getInt("unitSkey"));
                    if (jSubObject.has("unitId"))
                        unitInfo.setUnitId(jSubObject.getString("unitId"));
                    if (jSubObject.has("unitName"))
                        unitInfo.setUnitName(jSubObject.getString("unitName"));
                    if (jSubObject.has("location"))
                        unitInfo.setLocation(jSubObject.getString("location"));
                    if (jSubObject.has("countryCode"))
                        unitInfo.setCountryCode(jSubObject.getString("countryCode"));
                    if (jSubObject.has("street"))
                        unitInfo.setStreet(jSubObject.getString("street"));
                    if (jSubObject.has("city"))
                        unitInfo.setCity(jSubObject.getString("city"));
                    if (jSubObject.has("stateCode"))
                        unitInfo.setStateCode(jSubObject.getString("stateCode"));
                    if (jSubObject.has("zipCode"))
                        unitInfo.setZipCode(jSubObject.getString("zipCode"));
                    if (jSubObject.has("county"))
                        unitInfo.setCounty(jSubObject.getString("county"));
                    if (jSubObject.has("unitCompleteAddress"))
                        unitInfo.setUnitCompleteAddress(jSubObject.getString("unitCompleteAddress"));
                    items.put(key, unitInfo);
                }

            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }

        return items;
    }

    /**
     * Same shape and failure rules as parseUnitContactInfo. It keeps unitSkey, unitId, unitName
     * and the latitude and longitude doubles for each unit.
     */
    private HashMap<String, LocationInfo> parseUnitLocations(String val, Context ctx) {

        HashMap<String, LocationInfo> items = new HashMap<String, LocationInfo>();

        try {

            if (!ViewUtils.isBlank(val)) {

                JSONObject jObject = new JSONObject(val);

                Iterator<?> keys = jObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String jsonStringValue = jObject.getString(key);
                    JSONObject jSubObject = new JSONObject(jsonStringValue);
                    LocationInfo info = new LocationInfo();
                    if (jSubObject.has("unitSkey"))
                        info.setUnitSkey(jSubObject.getInt("unitSkey"));
                    if (jSubObject.has("unitId"))
                        info.setUnitId(jSubObject.getString("unitId"));
                    if (jSubObject.has("unitName"))
                        info.setUnitName(jSubObject.getString("unitName"));
                    if (jSubObject.has("latitude"))
                        info.setLatitude(jSubObject.getDouble("latitude"));
                    if (jSubObject.has("longitude"))
                        info.setLongitude(jSubObject.getDouble("longitude"));
                    items.put(key, info);
                }

            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }

        return items;
    }

    /**
     * Maps each element to a ConfigEntry keyed by functionId. An element without functionId keeps
     * the initial empty key, so such elements overwrite one another and the last wins. Blank text,
     * "NC" and an empty array give null. A JSONException returns ConfigSettings with no settings
     * map set.
     */
    @Override
    public ConfigSettings createConfigSettings(String val, Context ctx) {

        ConfigSettings configSettings = new ConfigSettings();

        try {

            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONArray array = new JSONArray(val);

            if (array == null || array.length() <= 0) {
                return null;
            }

            HashMap<String, ConfigEntry> settings = new HashMap<String, ConfigEntry>();

            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = (JSONObject) array.get(i);
                String key = "";

                ConfigEntry settingsObj = new ConfigEntry();
                if (jsonObject.has("functionId")) {
                    key = jsonObject.getString("functionId");
                    settingsObj.setKey(key);
                }
                if (jsonObject.has("description"))
                    settingsObj.setValue(jsonObject.getString("description"));
                if (jsonObject.has("active"))
                    settingsObj.setEnabled(jsonObject.getBoolean("active"));

                settings.put(key, settingsObj);
            }

            configSettings.setSettings(settings);


        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }

        return configSettings;
    }

    /**
     * Bare-array variant of createItemListResponse2: id goes to name, empId to code and dispName
     * to description, all required. Blank text, "NC", an empty array or any failure give null.
     */
    @Override
    public ItemListResponse2 createItemListResponse2Alt(String val, Context ctx) {
        ItemListResponse2 itemList = new ItemListResponse2();

        ArrayList<OptionItem> items = new ArrayList<OptionItem>();

        try {

            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONArray array = new JSONArray(val);

            if (array != null && array.length() > 0) {

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    OptionItem item = new OptionItem();
                    item.setName(obj.getString("id"));
                    item.setCode(obj.getString("empId"));
                    item.setDescription(obj.getString("dispName"));

                    items.add(item);
                }

                itemList.setItems(items);

            } else {
                return null;
            }

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        }

        return itemList;
    }

    /**
     * Combines several optional sections; each is fetched as text and handed to another parser in
     * this class. Blackout and special dates go to createSlotResponse, meetingDetails to
     * createSliderConfigMap, unitEvents to createNestedMapResponse, naTypeByCategoryMap to
     * parseAvailabilityMap and preferredStoreList to parsePreferredStores. Those parsers report
     * their own failures as null or partial values, so a bad section usually leaves a null field.
     * The catch-all returns null for anything they let escape and for malformed top-level text.
     */
    @Override
    public ScheduleData createScheduleData(String val, Context ctx) {

        ScheduleData scheduleData = new ScheduleData();

        try {

            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONObject jObject = new JSONObject(val);

            if (jObject.has("blackoutDates"))
                scheduleData.setBlackoutDates(createSlotResponse(jObject.getString("blackoutDates"), ctx));
            if (jObject.has("specialDates"))
                scheduleData.setSpecialDates(createSlotResponse(jObject.getString("specialDates"), ctx));
            if (jObject.has("meetingDetails"))
                scheduleData.setMeetingDetails(createSliderConfigMap(jObject.getString("meetingDetails"), ctx));
            // The nested text goes through the public createFieldType36Response, so "NC" or blank there
            // sets a null value rather than failing.
            if (jObject.has("sharedUnitIdUnitDetailsMap"))
                scheduleData.setSharedUnitDetails(createFieldType36Response(jObject.getString("sharedUnitIdUnitDetailsMap"), ctx));
            if (jObject.has("unitEvents"))
                scheduleData.setUnitEvents(createNestedMapResponse(jObject.getString("unitEvents"), ctx));
            if (jObject.has("naTypeByCategoryMap"))
                scheduleData.setNaTypes(parseAvailabilityMap(jObject.getString("naTypeByCategoryMap"), ctx));
            if (jObject.has("preferredStoreList"))
                scheduleData.setPreferredStores(parsePreferredStores(jObject.getString("preferredStoreList"), ctx));

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
            return null;
        }

        return scheduleData;
    }

    /**
     * Collects store ids into a set, so duplicates collapse and order is lost. Blank text, "NC",
     * an empty array or a JSON error give null rather than an empty set.
     */
    private HashSet<String> parsePreferredStores(String val, Context ctx) {
        HashSet<String> locations = new HashSet<String>();

        try {

            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONArray array = new JSONArray(val);

            if (array != null && array.length() > 0) {

                for (int i = 0; i < array.length(); i++) {
                    // A non-string element throws ClassCastException, not JSONException. It
                    // escapes this catch and reaches the catch-all in createScheduleData, which
                    // then returns null for the whole schedule.
                    locations.add((String) array.get(i));
                }

            } else {
                return null;
            }

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        }

        return locations;
    }

    /**
     * Maps each requestTypeCode to an Identity holding the code as first, requestTypeName as
     * second and category as third; all three are required. When a code repeats, the newer entry
     * replaces the older one, with its category put in front of the older categories. Example:
     * rows (L1, A), (L1, B), (L1, C) end as one entry with third "C,B,A" and the name from the
     * last row. Blank text, "NC", an empty array or any failure give null.
     */
    @Override
    public IdentityMapResponse createIdentityMapResponse(String val, Context ctx) {

        IdentityMapResponse identityMapResponse = new IdentityMapResponse();

        try {

            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONArray array = new JSONArray(val);

            if (array != null && array.length() > 0) {

                HashMap<String, Identity> reasonCodes = new HashMap<String, Identity>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Identity identity = new Identity();
                    String reasonCode = obj.getString("requestTypeCode");
                    identity.setThird(obj.getString("category"));
                    identity.setFirst(reasonCode);
                    identity.setSecond(obj.getString("requestTypeName"));

                    // The empty-map branch and the not-yet-seen branch both simply insert; only a
                    // repeated code takes the merge path.
                    if (reasonCodes.size() == 0)
                        reasonCodes.put(reasonCode, identity);
                    else {

                        // the same reason code in several categories: join the categories
                        if (reasonCodes.containsKey(reasonCode)) {
                            Identity existingObj = reasonCodes.get(reasonCode);
                            String existingCatg = existingObj.getThird();
                            String newCatg = identity.getThird();
                            identity.setThird(newCatg + "," + existingCatg);
                            reasonCodes.remove(reasonCode);
                            reasonCodes.put(reasonCode, identity);
                        } else {
                            reasonCodes.put(reasonCode, identity);
                        }
                    }
                }
                identityMapResponse.setIdentities(reasonCodes);
            } else {
                return null;
            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        }

        return identityMapResponse;
    }

    /**
     * Reads an object of balance sections, passing each as text to its parser. rwsLeaveReasonCodes
     * reuses createIdentityMapResponse, so its null for "NC" or a failure becomes a null field
     * here. totalLeaveDays is the one value read directly. Blank text, "NC" or a top-level
     * JSONException return null.
     */
    @Override
    public BalanceResponse createBalanceResponse(String val, Context ctx) {

        BalanceResponse balanceResponse = new BalanceResponse();

        try {

            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONObject jObject = new JSONObject(val);

            if (jObject.has("rwsLeaveReasonCodes"))
                balanceResponse.setLeaveReasonCodes(createIdentityMapResponse(jObject.getString("rwsLeaveReasonCodes"), ctx));
            if (jObject.has("employeeAccrualBalanceBO"))
                balanceResponse.setAccrualBalances(parseAccrualBalances(jObject.getString("employeeAccrualBalanceBO"), ctx));
            if (jObject.has("rtaLeaveReasonCodes"))
                balanceResponse.setRtaLeaveReasonCodes(parseLeaveReasonCodes(jObject.getString("rtaLeaveReasonCodes"), ctx));
            if (jObject.has("totalLeaveDays"))
                balanceResponse.setTotalLeaveDays(jObject.getInt("totalLeaveDays"));
            if (jObject.has("shiftConflicts"))
                balanceResponse.setShiftConflicts(parseShiftConflicts(jObject.getString("shiftConflicts"), ctx));
            if (jObject.has("avpConflicts"))
                balanceResponse.setAvpConflicts(parseAvpConflicts(jObject.getString("avpConflicts"), ctx));

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        }

        return balanceResponse;
    }

    /**
     * Same per-item mapping as createItemList, without the list-level effDate. Blank text, the
     * texts "null" and "[null]", and an empty array give null. A failure mid-array returns the
     * balances read so far.
     */
    private ArrayList<LocationFix> parseAccrualBalances(String val, Context ctx) {

        ArrayList<LocationFix> fixes = new ArrayList<LocationFix>();
        try {

            if (ViewUtils.isBlank(val)) return null;

            // no content
            if ("null".equals(val) || "[null]".equals(val)) {
                return null;
            }

            JSONArray array = new JSONArray(val);

            if (array == null || array.length() <= 0) {
                return null;
            }

            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);

                LocationFix accrualBalance = new LocationFix();

                if (jsonObject.has("entType"))
                    accrualBalance.setEntType(jsonObject.getString("entType"));
                if (jsonObject.has("total"))
                    accrualBalance.setTotal(jsonObject.getDouble("total"));
                if (jsonObject.has("used"))
                    accrualBalance.setUsed(jsonObject.getDouble("used"));
                if (jsonObject.has("balance"))
                    accrualBalance.setBalance(jsonObject.getDouble("balance"));
                if (jsonObject.has("tmoffCd"))
                    accrualBalance.setTimeOffCode(jsonObject.getString("tmoffCd"));
                if (jsonObject.has("tmoffCdDesc"))
                    accrualBalance.setTimeOffDescription(jsonObject.getString("tmoffCdDesc"));
                if (jsonObject.has("nextAwardDate") && !jsonObject.isNull("nextAwardDate"))
                    accrualBalance.setNextAwardDate(jsonObject.getLong("nextAwardDate"));
                if (jsonObject.has("unitUsage"))
                    accrualBalance.setUnitUsage(jsonObject.getString("unitUsage"));

                fixes.add(accrualBalance);
            }

        } catch (JSONException e) {
            EssLog.infoException(TAG, e);
        }

        return fixes;
    }

    /**
     * Reads an array of code strings, casting each element to String. Blank text or an empty array
     * gives null, while a JSON parse error gives the empty list created at the top.
     */
    private ArrayList<String> parseLeaveReasonCodes(String val, Context ctx) {

        ArrayList<String> reasonCodes = new ArrayList<String>();

        try {

            if (ViewUtils.isBlank(val)) return null;

            JSONArray array = new JSONArray(val);

            if (array == null || array.length() <= 0) {
                return null;
            }

            if (array != null && array.length() > 0) {

                reasonCodes = new ArrayList<String>();

                for (int j = 0; j < array.length(); j++) {
                    reasonCodes.add((String) array.get(j));
                }
            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }

        return reasonCodes;
    }

    /**
     * Maps startTime to min value, duration to max value and startDate to timestamp, each
     * optional. Blank text or an empty array gives null, and a failure returns the conflicts read
     * so far.
     */
    private ArrayList<RangeRecord> parseShiftConflicts(String val, Context ctx) {

        ArrayList<RangeRecord> shiftConflicts = new ArrayList<RangeRecord>();

        try {

            if (ViewUtils.isBlank(val)) return null;

            JSONArray array = new JSONArray(val);

            if (array == null || array.length() <= 0) {
                return null;
            }

            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);

                RangeRecord shiftConflict = new RangeRecord();

                if (jsonObject.has("startTime"))
                    shiftConflict.setMinValue(jsonObject.getInt("startTime"));
                if (jsonObject.has("duration"))
                    shiftConflict.setMaxValue(jsonObject.getInt("duration"));
                if (jsonObject.has("startDate"))
                    shiftConflict.setTimestamp(jsonObject.getLong("startDate"));

                shiftConflicts.add(shiftConflict);
            }

        } catch (JSONException e) {
            EssLog.infoException(TAG, e);
        }

        return shiftConflicts;
    }

    /**
     * Keeps the first and second strings of each conflict pair, both optional. Null and failure
     * rules match parseShiftConflicts.
     */
    private ArrayList<TextPair> parseAvpConflicts(String val, Context ctx) {

        ArrayList<TextPair> avpConflicts = new ArrayList<TextPair>();

        try {

            if (ViewUtils.isBlank(val)) return null;

            JSONArray array = new JSONArray(val);

            if (array == null || array.length() <= 0) {
                return null;
            }

            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);

                TextPair avpConflict = new TextPair();

                if (jsonObject.has("first"))
                    avpConflict.setFirst(jsonObject.getString("first"));
                if (jsonObject.has("second"))
                    avpConflict.setSecond(jsonObject.getString("second"));

                avpConflicts.add(avpConflict);
            }

        } catch (JSONException e) {
            EssLog.infoException(TAG, e);
        }

        return avpConflicts;
    }




    /**
     * Reads txnIds, departments, productFeatures and uicMap, which are required, plus optional
     * activityCodes. Sections are set one by one, so a missing required section ends parsing
     * through the catch-all and returns the response with only the earlier sections. Blank text or
     * an empty object gives null.
     */
    @Override
    public DetailResponse createDetailResponse(String data, Context context) {
        DetailResponse detailResponse = new DetailResponse();
        try {
            if (ViewUtils.isBlank(data)) {
                return null;
            }
            JSONObject obj = new JSONObject(data);
            if (obj == null || obj.length() <= 0) {
                return null;
            }
            JSONArray lst = obj.getJSONArray("txnIds");
            List<Integer> txnId = new ArrayList<Integer>();
            for (int i = 0; i < lst.length(); i++) {
                txnId.add(lst.getInt(i));
            }
            detailResponse.setTxnIds(txnId);

            List<ContactInfo> contactInfo = new ArrayList<ContactInfo>();
            JSONArray recDetails = null;
            JSONObject rec = null;
            recDetails = obj.getJSONArray("departments");
            for (int i = 0; i < recDetails.length(); i++) {
                rec = recDetails.getJSONObject(i);
                ContactInfo obToAdd = new ContactInfo();
                if (rec.has("deptId") && !rec.isNull("deptId")) {
                    obToAdd.setDeptId(rec.getString("deptId"));
                }
                if (rec.has("deptType") && !rec.isNull("deptType")) {
                    obToAdd.setDeptType(rec.getString("deptType"));
                }
                if (rec.has("deptName") && !rec.isNull("deptName")) {
                    obToAdd.setDeptName(rec.getString("deptName"));
                }
                if (rec.has("parentDept") && !rec.isNull("parentDept")) {
                    obToAdd.setParentDept(rec.getString("parentDept"));
                }
                if (rec.has("deptLevel") && !rec.isNull("deptLevel")) {
                    obToAdd.setDeptLevel(rec.getString("deptLevel"));
                }
                contactInfo.add(obToAdd);
            }
            detailResponse.setDepartments(contactInfo);
            Map<String , String> productFeatures = new HashMap<>();
            // productFeatures values are copied as getString text, whatever their JSON type.
            JSONObject cobj = obj.getJSONObject("productFeatures");
            Iterator<String> keys = cobj.keys();
            while (keys.hasNext()){
                String key = keys.next();
                productFeatures.put(key, cobj.getString(key));
            }
            detailResponse.setFeatureMap(productFeatures);

            List<ContactEntry> contacts = new ArrayList<ContactEntry>();
            JSONArray contInfos = null;
            JSONObject contInfo = null;
            if (obj.has("activityCodes")) {
                contInfos = obj.getJSONArray("activityCodes");
                for (int i = 0; i < contInfos.length(); i++) {
                    contInfo = contInfos.getJSONObject(i);
                    ContactEntry contObj = new ContactEntry();
                    if (contInfo.has("activityCode") && !contInfo.isNull("activityCode")) {
                        contObj.setActivityCode(contInfo.getString("activityCode"));
                    }
                    if (contInfo.has("description") && !contInfo.isNull("description")) {
                        contObj.setDescription(contInfo.getString("description"));
                    }
                    if (contInfo.has("status") && !contInfo.isNull("status")) {
                        contObj.setStatus(contInfo.getString("status"));
                    }
                    if (contInfo.has("unitMapType") && !contInfo.isNull("unitMapType")) {
                        contObj.setUnitMapType(contInfo.getString("unitMapType"));
                    }
                    if (contInfo.has("unitId") && !contInfo.isNull("unitId")) {
                        contObj.setUnitId(contInfo.getString("unitId"));
                    }
                    if (contInfo.has("deptMapType") && !contInfo.isNull("deptMapType")) {
                        contObj.setDeptMapType(contInfo.getString("deptMapType"));
                    }
                    if (contInfo.has("deptId") && !contInfo.isNull("deptId")) {
                        contObj.setDeptId(contInfo.getString("deptId"));
                    }
                    contacts.add(contObj);
                }
                detailResponse.setActivityCodes(contacts);
            }

            // Only the clockUIOptions object inside uicMap is read: its boolean entries are copied
            // and the loop stops once it is found. Other keys in uicMap are passed over, and a
            // missing clockUIOptions leaves this map empty.
            Map<String , Boolean> uicMap = new HashMap<>();
            JSONObject uicmapObject = obj.getJSONObject("uicMap");
            Iterator<String> uicmapKeys = uicmapObject.keys();
            while (uicmapKeys.hasNext()){
                String key = uicmapKeys.next();
                if ("clockUIOptions".equals(key)){
                    JSONObject clockOptions = uicmapObject.getJSONObject("clockUIOptions");
                    Iterator<String> clockOptionsKeys = clockOptions.keys();
                    while (clockOptionsKeys.hasNext()){
                        String clockOptionkey = clockOptionsKeys.next();
                        uicMap.put(clockOptionkey, clockOptions.getBoolean(clockOptionkey));
                    }
                    break;
                }

            }

            detailResponse.setFeatureMap((Map) uicMap);
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

        return detailResponse;
    }

    /**
     * Starts with employeeEligible false and reads eligibility. Only for an eligible employee with
     * eligibleUnits does it then read the unit map and the share requests. Blank text or an empty
     * object gives null.
     */
    @Override
    public Envelope createEnvelope(String data, Context context) {
        Envelope share = new Envelope();
        try {
            if (ViewUtils.isBlank(data)) {
                return null;
            }
            JSONObject obj = new JSONObject(data);
            if (obj == null || obj.length() <= 0) {
                return null;
            }
            share.setEmployeeEligible(false);
            if (obj.has("employeeEligible")) {
                share.setEmployeeEligible(obj.getBoolean("employeeEligible"));
            }
            if (share.isEmployeeEligible() && obj.has("eligibleUnits")) {
                JSONObject eligibleUnitsObj = obj.getJSONObject("eligibleUnits");
                HashMap<String, String> eligibleUnits = new HashMap<>();
                Iterator<String> keys = eligibleUnitsObj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    eligibleUnits.put(key, eligibleUnitsObj.getString(key));
                }
                share.setEligibleUnits(eligibleUnits);
                // rwsEmployeeShareRequests is required once eligibleUnits was read; without it the
                // catch-all returns the envelope with units set but no share requests.
                share.setShareRequests(parseShareRequests(obj.getJSONArray("rwsEmployeeShareRequests"), context));

            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

        return share;
    }

    /**
     * Maps each share request to a ChapterGroup keyed by requestNo. A request without requestNo is
     * keyed 0, and a repeated key keeps the last group. Nested shareRequestDetails go to
     * parseShareDetails, and any JSONException returns null for the whole map.
     */
    public HashMap<Integer, ChapterGroup> parseShareRequests(JSONArray resultJsonArray,
                                                             Context context) {
        try {
            HashMap<Integer, ChapterGroup> result = new HashMap<Integer, ChapterGroup>();
            for (int i = 0; i < resultJsonArray.length(); i++) {
                JSONObject jsonObj = resultJsonArray.getJSONObject(i);
                ChapterGroup group = new ChapterGroup();
                int groupIndex = 0;
                if (jsonObj.has("requestNo")) {
                    groupIndex = jsonObj.getInt("requestNo");
                    group.setRequestNo(groupIndex);
                }
                if (jsonObj.has("shareGroupDesc")) {
                    group.setShareGroupDesc(jsonObj.getString("shareGroupDesc"));
                }
                if (jsonObj.has("personId")) {
                    group.setPersonId(jsonObj.getInt("personId"));
                }
                if (jsonObj.has("lastUpdateTime")) {
                    group.setLastUpdateTime(jsonObj.getLong("lastUpdateTime"));
                }
                if (jsonObj.has("lastUser")) {
                    group.setLastUser(jsonObj.getString("lastUser"));
                }
                if (jsonObj.has("homeUnitId")) {
                    group.setHomeUnitId(jsonObj.getString("homeUnitId"));
                }
                if (jsonObj.has("shareRequestDetails")) {
                    group.setShareRequestDetails(parseShareDetails(jsonObj.getJSONArray("shareRequestDetails"), context));
                }
                result.put(groupIndex, group);
            }
            return result;
        } catch (JSONException exp) {
            EssLog.warnException(TAG, exp);
        }
        return null;
    }

    /**
     * Maps detail rows to ProfileRecord keyed by unitId. A row without unitId keeps the initial
     * empty name, so rows sharing a key overwrite one another. Any JSONException returns null.
     */
    public HashMap<String, ProfileRecord> parseShareDetails(JSONArray detailsArray, Context context) {
        try {
            HashMap<String, ProfileRecord> result = new HashMap<String, ProfileRecord>();
            for (int i = 0; i < detailsArray.length(); i++) {
                JSONObject jsonObj = detailsArray.getJSONObject(i);
                ProfileRecord record = new ProfileRecord();
                // set the key
                String name = "";
                if (jsonObj.has("requestNo")) {
                    record.setRequestNo(jsonObj.getInt("requestNo"));
                }
                if (jsonObj.has("mappingNo")) {
                    record.setMappingNo(jsonObj.getInt("mappingNo"));
                }
                if (jsonObj.has("unitId")) {
                    name = jsonObj.getString("unitId");
                    record.setUnitId(name);
                }
                if (jsonObj.has("unitName")) {
                    record.setUnitName(jsonObj.getString("unitName"));
                }
                if (jsonObj.has("effDateSkey")) {
                    record.setEffDateSkey(jsonObj.getLong("effDateSkey"));
                }
                if (jsonObj.has("endDateSkey")) {
                    record.setEndDateSkey(jsonObj.getLong("endDateSkey"));
                }
                if (jsonObj.has("sourceStoreLastUpdateTime")) {
                    record.setSourceStoreLastUpdateTime(jsonObj.getLong("sourceStoreLastUpdateTime"));
                }
                if (jsonObj.has("destStoreLastUpdateTime")) {
                    record.setDestStoreLastUpdateTime(jsonObj.getLong("destStoreLastUpdateTime"));
                }
                if (jsonObj.has("sourceStoreStatus")) {
                    record.setSourceStoreStatus(jsonObj.getString("sourceStoreStatus"));
                }
                if (jsonObj.has("destStoreStatus")) {
                    record.setDestStoreStatus(jsonObj.getString("destStoreStatus"));
                }
                if (jsonObj.has("sourceStoreLastUser")) {
                    record.setSourceStoreLastUser(jsonObj.getString("sourceStoreLastUser"));
                }
                if (jsonObj.has("destStoreLastUser")) {
                    record.setDestStoreLastUser(jsonObj.getString("destStoreLastUser"));
                }
                if (jsonObj.has("empComment")) {
                    record.setEmpComment(jsonObj.getString("empComment"));
                }
                if (jsonObj.has("sourceStoreComment")) {
                    record.setSourceStoreComment(jsonObj.getString("sourceStoreComment"));
                }
                if (jsonObj.has("destStoreComment")) {
                    record.setDestStoreComment(jsonObj.getString("destStoreComment"));
                }
                result.put(name, record);
            }
            return result;
        } catch (JSONException exp) {
            EssLog.warnException(TAG, exp);
        }
        return null;
    }

    /**
     * Reads three optional sections: milestone dates per key, the associate's job code and person
     * id, and the list of vacation plans. A vacPlans value that is blank or an empty array returns
     * null for the whole result, discarding the milestones and wages already read. A JSONException
     * elsewhere returns what was set before it.
     */
    @Override
    public VacationPlanData createVacationPlanData(String data, Context context) {
        VacationPlanData planData = new VacationPlanData();
        try {
            if (ViewUtils.isBlank(data)) {
                return null;
            }
            JSONObject obj = new JSONObject(data);
            if (obj == null || obj.length() <= 0) {
                return null;
            }
            if (obj.has("vacPlanMileStones")) {
                JSONObject vacMilestonesObj = obj.getJSONObject("vacPlanMileStones");
                Map<String, BidDates> vacPlanMileStones = new HashMap<>();
                Iterator<String> keys = vacMilestonesObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = vacMilestonesObj.getString(key);
                    // Each milestone value is fetched as text and parsed as an object; its three
                    // timestamps are optional.
                    JSONObject  vacMilestonesJsonObj =  new JSONObject(value);
                    if (vacMilestonesJsonObj.length() >= 0) {
                        BidDates bidDate = new BidDates();
                        if (vacMilestonesJsonObj.has("VAC_BID_START")) {
                            bidDate.setVacBidStart(vacMilestonesJsonObj.getLong("VAC_BID_START"));
                        }
                        if (vacMilestonesJsonObj.has("VAC_BID_END")) {
                            bidDate.setVacBidEnd(vacMilestonesJsonObj.getLong("VAC_BID_END"));
                        }
                        if (vacMilestonesJsonObj.has("AWARD_ANNOUNCE")) {
                            bidDate.setAwardAnnounce(vacMilestonesJsonObj.getLong("AWARD_ANNOUNCE"));
                        }
                        vacPlanMileStones.put(key, bidDate);
                    }
                }
               planData.setVacPlanMileStones(vacPlanMileStones);
            }

            if (obj.has("associateWages")) {
                JSONObject associateObj = obj.getJSONObject("associateWages");
                JobAssignment job = new JobAssignment();
                if (associateObj.has("jobCode")) {
                    job.setJobCode(associateObj.getString("jobCode"));
                }
                if (associateObj.has("personId")) {
                    job.setPersonId(associateObj.getInt("personId"));
                }
                planData.setAssociateWages(job);
            }

            if (obj.has("vacPlans")) {
                // vacPlans is read as text, which accepts a real array or a string holding one.
                String vacplans = obj.getString("vacPlans");
                if (ViewUtils.isBlank(vacplans)) {
                    return null;
                }
                JSONArray lst = new JSONArray(vacplans);
                if (lst == null || lst.length() <= 0) {
                    return null;
                }
                List<PlanDetails> planDetails = new ArrayList<PlanDetails>();
                for (int i = 0; i < lst.length(); i++) {
                    JSONObject   details = lst.getJSONObject(i);
                    PlanDetails planDetail = new PlanDetails();
                    if (details.has("ownerId")) {
                        planDetail.setOwnerId(details.getInt("ownerId"));
                    }
                    if (details.has("clientId")) {
                        planDetail.setClientId(details.getString("clientId"));
                    }
                    if (details.has("planId")) {
                        planDetail.setPlanId(details.getInt("planId"));
                    }
                    if (details.has("lastUpdateTime")) {
                        planDetail.setLastUpdateTime(details.getLong("lastUpdateTime"));
                    }
                    if (details.has("lastUser")) {
                        planDetail.setLastUser(details.getString("lastUser"));
                    }
                    if (details.has("planName")) {
                        planDetail.setPlanName(details.getString("planName"));
                    }
                    if (details.has("planDesc")) {
                        planDetail.setPlanDesc(details.getString("planDesc"));
                    }
                    if (details.has("fiscalYear")) {
                        planDetail.setFiscalYear(details.getInt("fiscalYear"));
                    }
                    if (details.has("startDateSkey")) {
                        planDetail.setStartDateSkey(details.getInt("startDateSkey"));
                    }
                    if (details.has("endDateSkey")) {
                        planDetail.setEndDateSkey(details.getInt("endDateSkey"));
                    }
                    if (details.has("planStartWeekday")) {
                        planDetail.setPlanStartWeekday(details.getInt("planStartWeekday"));
                    }
                    if (details.has("maxConsecWeeks")) {
                        planDetail.setMaxConsecWeeks(details.getInt("maxConsecWeeks"));
                    }
                    if (details.has("minConsecWeeksWithApproval")) {
                        planDetail.setMinConsecWeeksWithApproval(details.getInt("minConsecWeeksWithApproval"));
                    }
                    if (details.has("requestTypeCd")) {
                        planDetail.setRequestTypeCd(details.getString("requestTypeCd"));
                    }
                    if (details.has("numCycles")) {
                        planDetail.setNumCycles(details.getInt("numCycles"));
                    }
                    if (details.has("seniorityOrder")) {
                        planDetail.setSeniorityOrder(details.getString("seniorityOrder"));
                    }
                    if (details.has("mktCanChangeInd")) {
                        planDetail.setMktCanChangeInd(details.getBoolean("mktCanChangeInd"));
                    }
                    if (details.has("planRefDocNm")) {
                        planDetail.setPlanRefDocNm(details.getString("planRefDocNm"));
                    }
                    if (details.has("planStatusCd")) {
                        planDetail.setPlanStatusCd(details.getString("planStatusCd"));
                    }
                    if (details.has("userFld1")) {
                        planDetail.setUserFld1(details.getString("userFld1"));
                    }
                    if (details.has("userFld2")) {
                        planDetail.setUserFld2(details.getString("userFld2"));
                    }
                    if (details.has("userFld3")) {
                        planDetail.setUserFld3(details.getString("userFld3"));
                    }
                    if (details.has("followFiscaLWeekCd")) {
                        planDetail.setFollowFiscalWeekCd(details.getString("followFiscaLWeekCd"));
                    }
                    planDetails.add(planDetail);
                }
                planData.setVacPlans(planDetails);
            }
        } catch (JSONException exp) {
            EssLog.warnException(TAG, exp);
        }
        return planData;
    }

    /**
     * Reads optional rankPrefs into VacationRequest objects, weekStarts as integers and totalSlots
     * as a string-to-int map. Blank text, "NC" or an empty object give null. A JSONException keeps
     * the sections parsed before it and returns the response. Each list is attached only after its
     * loop, so a section that fails midway stays unset.
     */
    @Override
    public VacationResponse createVacationResponse(String data, Context context) {
        VacationResponse vacResponse = new VacationResponse();
        try {
            if (ViewUtils.isBlank(data)) {
                return null;
            }
            if (!ViewUtils.isBlank(data) && data.equals("NC")) {
                return null;
            }
            JSONObject obj = new JSONObject(data);
            if (obj == null || obj.length() <= 0) {
                return null;
            }
            List<VacationRequest> rankPrefs = new ArrayList<>();
            if (obj.has("rankPrefs")) {
                JSONArray rankArr = obj.getJSONArray("rankPrefs");
                for (int i = 0; i < rankArr.length(); i++) {
                    JSONObject vacObj = rankArr.getJSONObject(i);
                    VacationRequest vacRequest = new VacationRequest();
                    if (vacObj.has("ownerId")) {
                        vacRequest.setOwnerId(vacObj.getLong("ownerId"));
                    }
                    if (vacObj.has("clientId")) {
                        vacRequest.setClientId(vacObj.getString("clientId"));
                    }
                    if (vacObj.has("planId")) {
                        vacRequest.setPlanId(vacObj.getInt("planId"));
                    }
                    if (vacObj.has("lastUpdateTime")) {
                        vacRequest.setLastUpdateTime(vacObj.getLong("lastUpdateTime"));
                    }
                    if (vacObj.has("lastUser")) {
                        vacRequest.setLastUser(vacObj.getString("lastUser"));
                    }
                    if (vacObj.has("personId")) {
                        vacRequest.setPersonId(vacObj.getInt("personId"));
                    }
                    if (vacObj.has("mktUnitSkey")) {
                        vacRequest.setMktUnitSkey(vacObj.getInt("mktUnitSkey"));
                    }
                    if (vacObj.has("vacationRank")) {
                        vacRequest.setVacationRank(vacObj.getInt("vacationRank"));
                    }
                    if (vacObj.has("weekStartDateSkey")) {
                        vacRequest.setWeekStartDateSkey(vacObj.getInt("weekStartDateSkey"));
                    }
                    if (vacObj.has("slotTypeCd")) {
                        vacRequest.setSlotTypeCd(vacObj.getString("slotTypeCd"));
                    }
                    if (vacObj.has("numUnits")) {
                        vacRequest.setNumUnits(vacObj.getInt("numUnits"));
                    }
                    if (vacObj.has("includeWeekendInd")) {
                        vacRequest.setIncludeWeekendInd(vacObj.getString("includeWeekendInd"));
                    }
                    if (vacObj.has("awardStatus")) {
                        vacRequest.setAwardStatus(vacObj.getString("awardStatus"));
                    }
                    if (vacObj.has("reasonCd")) {
                        vacRequest.setReasonCd(vacObj.getString("reasonCd"));
                    }
                    if (vacObj.has("remarks")) {
                        vacRequest.setRemarks(vacObj.getString("remarks"));
                    }
                    rankPrefs.add(vacRequest);
                }
                vacResponse.setRankPrefs(rankPrefs);
            }

            if (obj.has("weekStarts")) {
                JSONArray weekStarts = obj.getJSONArray("weekStarts");
                List<Integer> lst=new ArrayList<>();
                for (int i = 0; i < weekStarts.length(); i++) {
                    lst.add(weekStarts.getInt(i));
                }
                vacResponse.setWeekStarts(lst);
            }

            if (obj.has("totalSlots")) {
                JSONObject totalSlotsObj = obj.getJSONObject("totalSlots");
                Map<String, Integer> totalSlots=new HashMap<>();
                Iterator<String> keys = totalSlotsObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // totalSlots values must be readable by getInt; a non-numeric one ends parsing
                    // here and leaves totalSlots unset.
                    totalSlots.put(key, totalSlotsObj.getInt(key));
                }
                vacResponse.setTotalSlots(totalSlots);
            }

        } catch (JSONException exp) {
            EssLog.warnException(TAG, exp);
        }
        return vacResponse;
    }
}
