package com.valmeza.android.rws.ess.util;

import android.content.Context;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ShiftEntry;
import com.valmeza.android.rws.ess.model.ShiftListResponse;
import com.valmeza.android.rws.ess.timecard.model.TimecardCount;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunchGroup;
import com.valmeza.android.rws.ess.timecard.model.TimecardSummary;
import com.valmeza.android.rws.ess.timecard.model.TimecardTotals;
import com.valmeza.android.rws.ess.timecard.model.TimecardWarning;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON into model objects. A field is set only when its key is present and non-null,
 * so absent or null keys leave the model's default value in place.
 */
public class ScheduleJsonParser extends FieldFactory {


	/**
	 * The log tag is taken from the class's simple name, so it follows a rename.
	 */
	private static final String TAG = ScheduleJsonParser.class.getSimpleName();

	/**
	 * Returns one summary per array element, in array order. If an element fails to parse, a blank
	 * summary takes its place, so the result always has the same length as the input and indexes
	 * line up.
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
				// Drops the partly filled summary so callers never get half an entry. The blank
				// still fills this index.
				timecardSummary = new TimecardSummary();
				EssLog.warnException(TAG, ex);
			}

			summaryList.add(timecardSummary);

		}
		return summaryList;
	}

	/**
	 * Same contract as parseTimecardSegments: one TimecardTotals per element, a blank one on
	 * failure, and output length equal to input length.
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
				// Partial data is replaced by a blank so the slot keeps its index.
				timecardPayLine = new TimecardTotals();
				EssLog.warnException(TAG, ex);
			}

			payLineList.add(timecardPayLine);

		}
		return payLineList;
	}

	/**
	 * Unlike the other list parsers, this one filters. An element that fails to parse is dropped
	 * rather than replaced, so the output can be shorter than the input and indexes do not line up
	 * with it.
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
				// No blank is added here, so the failing element is skipped.
				EssLog.warnException(TAG, ex);
			}
		}
		return errorList;
	}

	/**
	 * Returns one group per element and a blank group on failure, so output length equals input
	 * length.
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

				// shiftDate is read again here with getInt for the punch date fallback. When
				// punches are present but shiftDate is missing or null, this throws, and the whole
				// shift is replaced by a blank group.
				if (jObject.has("punches") && !jObject.isNull("punches")) {
					timecardShift.setPunches(parsePunches(jObject.getJSONArray("punches"),
							jObject.getInt("shiftDate"), context));
				}

			} catch (JSONException ex) {
				// The blank group keeps this index in the list even though every field parsed so
				// far is lost.
				timecardShift = new TimecardPunchGroup();
				EssLog.warnException(TAG, ex);
			}

			shiftList.add(timecardShift);

		}
		return shiftList;
	}

	/**
	 * date is the enclosing shift's date, used only for punches whose punchDate is still 0 after
	 * parsing. Returns one punch per element and a blank punch on failure. A blank punch does not
	 * get the shift date, because the fallback sits inside the try.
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

				// Nested audits and warnings have their own per-element error handling, so a bad
				// nested entry only shortens that list. If the value is not an array, getJSONArray
				// throws and the whole punch becomes blank.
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
	 * The add happens inside the try, so an element that fails is dropped and the output can be
	 * shorter than the input.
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
	 * Elements that are not integers are logged and skipped. For example, [3, "x", 5] gives [3,
	 * 5].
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
	 * Returns null for a blank body, for the literal "NC", for an empty array and for any parse
	 * error. Otherwise it returns a response whose entries follow the array order. One malformed
	 * element fails the whole list, unlike the timecard parsers, which tolerate bad elements.
	 */
	@Override
	public ShiftListResponse parseShiftList(String json, Context context) {
		ShiftListResponse shiftListResponse = new ShiftListResponse();
		ArrayList<ShiftEntry> shiftEntryList = new ArrayList<ShiftEntry>();
		JSONObject jObject;
		try {

			if (ViewUtils.isBlank(json)) {
				return null;
			}

			// The literal "NC" is treated the same as an empty body.
			if (!ViewUtils.isBlank(json) && json.equals("NC")) {
				return null;
			}

			// Throws JSONException when the body is not a JSON array, for example a JSON object.
			// The catch below turns that into null.
			JSONArray shiftArray = new JSONArray(json);

			if (shiftArray == null || shiftArray.length() <= 0) {
				return null;
			}

			ShiftEntry shiftEntry;
			for (int i = 0; i < shiftArray.length(); i++) {
				// getJSONObject throws if an element is not an object, which aborts the whole
				// list.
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
			// Entries collected before the error are discarded along with the response.
			EssLog.warnException(TAG, ex);
			return null;
		}
		shiftListResponse.setEntries(shiftEntryList);
		return shiftListResponse;
	}

}
