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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleJsonParser extends FieldFactory {

    private static final String TAG = "i";

    
    @Override
    public AppConfig parseAppConfig(String json, @SuppressWarnings("unused") Context context) {
        // A fresh AppConfig is returned on JSON failure instead of this partly filled one.
        AppConfig mAppConfig = new AppConfig();


        try
        {
            JSONObject mJson = new JSONObject(json);

            // Every other key is read only when WEEK_START is present. Without it the result is a
            // default AppConfig, and if any required key is missing the JSONException path
            // discards everything parsed so far.
            if (mJson.has("WEEK_START")) {
                try {
                    mAppConfig.setWeekStart(Integer.parseInt(mJson
                            .getString("WEEK_START")));
                    // Week start is set before the session timeout is parsed, so if only the
                    // timeout is not a number the catch below still resets both values to 0.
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
            return new AppConfig();
        }

        return mAppConfig;

    }

    @Override
    public RequestList parseLeaveRequests(String json, @SuppressWarnings("unused") Context context) {
        RequestList mRequestList = new RequestList();
        JSONObject mJson;
        JSONArray mJsonArray;

        try {
            mJsonArray = new JSONArray(json);



            for (int i = 0; i < mJsonArray.length(); i++) {
                LeaveRequest mLeaveRequest = new LeaveRequest();
                mJson = mJsonArray.getJSONObject(i);
                mLeaveRequest.setAvailabilityCode(mJson.getString("availCd"));
                // effDateSkey is read here as a yyyyMMdd string for display and again below as an
                // int key. Both reads must agree on the same field.
                mLeaveRequest.setEffDate(new SimpleDateFormat(
                        AppState.dateFormatWeekdayMonthDay, Locale
                        .getDefault()).format(
                        new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                                .parse(mJson.getString("effDateSkey"))));                                // effDate

                mLeaveRequest.setEndDate(new SimpleDateFormat(
                                AppState.dateFormatWeekdayMonthDay, Locale
                                .getDefault()).format(
                                new SimpleDateFormat("yyyyMMdd",
                                        Locale.getDefault()).parse(mJson
                                        .getString("endDateSkey")))
                );                          // endDate
                mLeaveRequest.setTimeOffCode(mJson.getString("availCd"));
                mLeaveRequest.setReasonCode(mJson.getString("reasonCd"));                                         // reasonCd
                mLeaveRequest.setPaidFlag(mJson.getString("paidFlag"));
                mLeaveRequest.setStatusCode(mJson.getString("reqStatusCd"));
                mLeaveRequest.setEmployeeComment(mJson.getString("empComment"));                               // Comment

                // mgrComment is optional here, unlike empComment, which must be present or the
                // whole list fails.
                if(mJson.has("mgrComment"))
                {
                    mLeaveRequest.setManagerComment(mJson.getString("mgrComment"));                              // Comment
                }
                mLeaveRequest.setLeaveRequestId(mJson.getInt("leaveReqId"));
                mLeaveRequest.setDecidedBy(mJson.getString("apprDecBy"));
                mLeaveRequest.setRequestedBy(mJson.getString("requestedBy"));
                String startTime = mJson.getString("startTime");
                String endTime = mJson.getString("endTime");
                String diff="";
                mLeaveRequest.setStartTime(startTime);                                         // start Time
                mLeaveRequest.setEndTime(endTime);                                         // end Time
                // Times are treated as minutes of the day, and an end earlier than the start is
                // read as crossing midnight, so 1440 is added: start 1320, end 120 gives 120 -
                // 1320 + 1440 = 240. Equal times give 0, not a full day.
                if (Integer.parseInt(startTime) > Integer.parseInt(endTime)) {
                    diff = "" + (Integer.parseInt(endTime) - Integer.parseInt(startTime) + 1440);
                }
                else
                {
                    diff = "" + (Integer.parseInt(endTime) - Integer.parseInt(startTime));
                }
                mLeaveRequest.setDurationMinutes(diff);                                         // duration in minutes, wrapping past midnight
                mLeaveRequest.setSelected(false);

                // These keys are optional per request. A missing or non-numeric value becomes 0
                // instead of failing the whole list.
                try {
                    mLeaveRequest.setDueByDateKey(mJson.getInt("dueByDateSkey"));
                } catch (Exception ex) {
                    mLeaveRequest.setDueByDateKey(0);
                    EssLog.infoException(TAG, ex);
                }

                // apprDecOn is null until a decision exists, so null maps to 0 just as an
                // unreadable value does.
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


                // parseLeaveRecords rethrows a malformed array as JSONException, which ends the
                // whole loop. Blank or empty details leave the hours details as null rather than
                // an empty list.
                mLeaveRequest.setHoursDetails(parseLeaveRecords(mJson.getString("employeeAvailableHoursDetail"), context));

                mRequestList.addRequest(mLeaveRequest);
            }

        } catch (JSONException e) {
            EssLog.infoException(TAG, e);
            return null;
        } catch (ParseException e) {
            EssLog.infoException(TAG, e);
        }

        return mRequestList;
    }
    public ArrayList<DateRangeInfo> parseLeaveRecords(String recordsSection,@SuppressWarnings("unused") Context context) throws JSONException {

        // Blank input and an empty array both give null, so callers must handle null rather than
        // an empty list.
        if(ViewUtils.isBlank(recordsSection))
            return null;
            JSONArray recordJsonArray = null;

                recordJsonArray = new JSONArray(recordsSection);

            if (recordJsonArray == null || recordJsonArray.length() <= 0)
                return null;
        ArrayList<DateRangeInfo> leaveRequestDateRangeInfo = new ArrayList<DateRangeInfo>();
        for (int j = 0; j < recordJsonArray.length(); j++) {
            // A record with a missing key is logged and skipped. The remaining records are still
            // returned, so the result can be shorter than the input array.
            try {

                JSONObject recObj = null;
                    recObj = recordJsonArray.getJSONObject(j);

                DateRangeInfo dateRange = new DateRangeInfo();
                dateRange.setLeaveRequestId(recObj.getString("leaveReqId"));
                dateRange.setLeaveDate(recObj.getString("leaveDate"));
                dateRange.setLeaveDateKey(recObj.getString("leaveDateSkey"));
                dateRange.setHours(recObj.getString("hours"));
                leaveRequestDateRangeInfo.add(dateRange);

            } catch (JSONException e) {
                Log.e("JSONParsing", e.getMessage(), e);
                EssLog.warnException(TAG, e);

            }
        }
        return leaveRequestDateRangeInfo;

    }
    @Override
    public ItemList parseLeaveBalances(String json, @SuppressWarnings("unused") Context context) {

        ItemList mItemList = new ItemList();

        try {

            if(ViewUtils.isBlank(json))
                return null;

            // The literal "NC" is handled like blank input and yields null, not an empty ItemList.
            if(!ViewUtils.isBlank(json) && json.equals("NC"))
                return null;

            JSONArray mJsonArray = new JSONArray(json);

            if (mJsonArray == null || mJsonArray.length() <= 0)
                return null;

            ArrayList<LocationFix> mAwsUtilMapList = new ArrayList<LocationFix>();

            for (int i = 0; i < mJsonArray.length(); i++) {

                JSONObject mJson = mJsonArray.getJSONObject(i);

                LocationFix mLocationFix = new LocationFix();

                // Every balance field is optional, and absent keys leave the LocationFix defaults
                // in place.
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
                // nextAwardDate may be present but JSON null, and getLong would throw on it. That
                // case is skipped so the balance still parses.
                if(mJson.has("nextAwardDate") && !mJson.isNull("nextAwardDate"))
                    mLocationFix.setNextAwardDate( mJson.getLong("nextAwardDate"));
                if(mJson.has("unitUsage"))
                    mLocationFix.setUnitUsage(mJson.getString("unitUsage"));
                // effDate belongs to the list, not to each item, so when several entries carry it
                // the last one read wins.
                if(mJson.has("effDate"))
                    mItemList.setEffDate(mJson.getString("effDate"));
                mAwsUtilMapList.add(mLocationFix);
            }

            mItemList.setItems(mAwsUtilMapList);

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        }

        return mItemList;
    }

    @Override
    public ResponseStatus parseResponseStatus(String json, @SuppressWarnings("unused") Context context) {

        ResponseStatus mResponseStatus = new ResponseStatus();

        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);
            // The message is set before statusCode is read. If statusCode is missing, the catch
            // either overwrites the message from "err" or replaces the whole object.
            mResponseStatus.setMessage(jsonObject.getString("message"));
            mResponseStatus.setStatusCode(jsonObject.getInt("statusCode"));
            mResponseStatus.setSuccess(true);

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);

            // The payload is parsed again to look for an error body. A message with "err" gives
            // success false with no status code set. A payload with neither shape gives a default
            // ResponseStatus.
            try {
                jsonObject = new JSONObject(json);
                mResponseStatus.setMessage(jsonObject.getString("err"));
                mResponseStatus.setSuccess(false);
            } catch (JSONException e1) {
                EssLog.warnException(TAG, e);
                mResponseStatus = new ResponseStatus();
            }
        }

        return mResponseStatus;
    }

    @Override
    public WeekSchedule parseSchedule(String json, @SuppressWarnings("unused") Context context) {
        // Callers always get a WeekSchedule back, never null, and failures yield an empty one.
        WeekSchedule weekSchedule = new WeekSchedule();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // Only the first element of "data" is used, and any further elements are ignored.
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

                // A day's shifts are parsed before its own date and times, so a bad shift drops
                // the whole schedule even if the day fields are valid.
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

    @Override
    public TimecardResponse createTimecardFieldAlt(String json,
                                                   @SuppressWarnings("unused") Context context) {
        // Callers always get a TimecardResponse back. On failure it carries only defaults.
        TimecardResponse task = new TimecardResponse();

        JSONObject mJsonObj;

        try {
            mJsonObj = new JSONObject(json);
            // Each section is applied only when present and not JSON null. A JSONException from
            // any section resets the response to a default TimecardResponse, discarding the
            // sections already set.
            if (mJsonObj.has("lastUpdateTime") && !mJsonObj.isNull("lastUpdateTime")) {
                task.setLastUpdateTime(mJsonObj.getLong("lastUpdateTime"));
            }

            if (mJsonObj.has("shifts") && !mJsonObj.isNull("shifts")) {
                JSONArray mJsonArray = mJsonObj.getJSONArray("shifts");
                task.setShifts(parseShifts(mJsonArray, context));
            }

            if (mJsonObj.has("periodStartDate") && !mJsonObj.isNull("periodStartDate")) {
                // periodStartDate arrives as an int but is stored as its decimal string.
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
            // lastUpdateTime is read a second time here without the null check above. An explicit
            // JSON null therefore reaches getLong.
            if (mJsonObj.has("lastUpdateTime"))
                task.setLastUpdateTime( mJsonObj.getLong("lastUpdateTime"));

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            task = new TimecardResponse();
        }

        return task;
    }





    /**
     * Builds one TimecardDay per audit element, with every key optional and JSON null treated as
     * absent.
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

                // Nested details are parsed by parseTimecardAuditDetails, which catches its own
                // per-entry errors. A bad detail therefore does not blank this day.
                if (mJsonObj.has("auditDetails") && !mJsonObj.isNull("auditDetails")) {
                    JSONArray  mJsonD = mJsonObj.getJSONArray("auditDetails");
                    mDay.setAuditDetails(parseTimecardAuditDetails(mJsonD, context));
                }


            } catch (JSONException e) {
                EssLog.warnException(TAG, e);

                mDay = new TimecardDay();
            }

            mDays.add(mDay);
        }
        return mDays;
    }

    /**
     * Builds one TimecardEntry per detail element. Fields ending in P and N are read
     * independently, so either one of a pair may be set while the other keeps its default.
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

                // eeReviewTime is read as an int, while other time fields in this entry use
                // getLong.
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

}
