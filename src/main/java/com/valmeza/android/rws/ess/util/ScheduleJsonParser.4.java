package com.valmeza.android.rws.ess.util;

import android.content.Context;
import android.util.Log;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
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
import com.valmeza.android.rws.ess.model.TextRun;
import com.valmeza.android.rws.ess.model.VacationDetail;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Maps JSON from the schedule service onto the shared model types. Field names in the JSON often
 * differ from the setter they feed, so each mapping below is the contract with the server. Change
 * a key and its setter together.
 */
public class ScheduleJsonParser extends FieldFactory {
	private static final String TAG;

	/**
	 * Each element is parsed on its own. An element missing a required key or holding a wrong type
	 * is logged and dropped, and the rest are still returned. An empty array gives an empty list,
	 * never null.
	 */
	private ArrayList<TextRun> parseTasks(JSONArray jsonTaskList, Context context) {
		ArrayList<TextRun> taskRecordList = new ArrayList<TextRun>();

		for (int i = 0; i < jsonTaskList.length(); i++) {
			try {
				JSONObject taskRecordJson = jsonTaskList.getJSONObject(i);

				TextRun taskRecord = new TextRun();

				// getInt accepts numbers and numeric strings, and drops any fraction (for example
				// "90" or 90.7 both give 90).
				taskRecord.setStartOffset(taskRecordJson.getInt("taskId"));
				taskRecord.setText(taskRecordJson.getString("activityType"));
				taskRecord.setLength(taskRecordJson.getInt("startTime"));

				taskRecord.setEndOffset(taskRecordJson.getInt("duration"));
				taskRecord.setStyle(taskRecordJson.getString("staffGroupId"));

				taskRecordList.add(taskRecord);
			} catch (JSONException e) {
				Log.e("JSONParsing", e.getMessage(), e);
				EssLog.warnException(TAG, e);
			}
		}

		return taskRecordList;
	}

	@Override
	public StatusListResponse parseStatusList(String fieldRawValue, Context context) {
        StatusListResponse statusListResponse = new StatusListResponse();
		ArrayList<StatusFlags> statusFlags = new ArrayList<StatusFlags>();

        JSONArray jsonArray;
		try {
            // Peeks at the first token so that a JSON object, a scalar or an empty string leaves
            // the list empty instead of throwing.
            Object json = new JSONTokener(fieldRawValue).nextValue();
            if (json instanceof JSONArray) {
                // you have an array
                jsonArray = new JSONArray(fieldRawValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    StatusFlags flag = new StatusFlags();
                    // startDate, dayOff and timeOff are required. If any of them is missing, the
                    // JSONException ends the whole loop, and the response holds only the flags
                    // parsed before it.
                    flag.setLevel(jsonObject
                        .getInt("startDate"));
                    flag.setActive(jsonObject
                        .getBoolean("dayOff"));
                    flag.setVisible(jsonObject
                        .getBoolean("timeOff"));
                    if(jsonObject.has("isSchedulePublished"))
                        flag.setSubmitted(jsonObject
                            .getBoolean("isSchedulePublished"));
                    if(jsonObject.has("schedule"))
                        flag.setEnabled(jsonObject
                            .getBoolean("schedule"));
                    // Title and subtitle are set only as a pair. A unit id without a name leaves
                    // both unset.
                    if(jsonObject.has("unitId") && jsonObject.has("unitName")) {
                        flag.setTitle(jsonObject
                            .getString("unitId"));
                        flag.setSubtitle(jsonObject
                            .getString("unitName"));
                    }
                    if(jsonObject.has("advertisedShiftRequests"))
                        flag.setLocked(jsonObject
                            .getBoolean("advertisedShiftRequests"));
                    if(jsonObject.has("extraWorkRequests"))
                        flag.setArchived(jsonObject
                            .getBoolean("extraWorkRequests"));
                    if(jsonObject.has("responsesToAvailableShifts"))
                        flag.setDeleted(jsonObject
                            .getBoolean("responsesToAvailableShifts"));
                    if(jsonObject.has("responsesToAdvertisedShifts"))
                        flag.setPinned(jsonObject
                            .getBoolean("responsesToAdvertisedShifts"));
                    if(jsonObject.has("responsesToExtraWorkRequests"))
                        flag.setHidden(jsonObject
                            .getBoolean("responsesToExtraWorkRequests"));
                    if(jsonObject.has("responsesToSwapShiftRequests"))
                        flag.setReadOnly(jsonObject
                            .getBoolean("responsesToSwapShiftRequests"));
                    if(jsonObject.has("swapShiftRequests"))
                        flag.setApproved(jsonObject
                            .getBoolean("swapShiftRequests"));
                    // Unlike the other optional flags, finalized is written on every flag,
                    // defaulting to false when isReleased is absent.
                    if(jsonObject.has("isReleased"))
                        flag.setFinalized(jsonObject
                            .getBoolean("isReleased"));
                    else
                        flag.setFinalized(false);

                    if(jsonObject.has("schedulePublishTime"))
                        flag.setFooter(jsonObject
                            .getString("schedulePublishTime"));

                    statusFlags.add(flag);
                }
            }
        } catch (JSONException e) {
			Log.e("JSONParsing", e.getMessage(), e);
			EssLog.warnException(TAG, e);
		}
        // Returned even after a parse error, so callers get a response object holding the flags
        // parsed up to the failure.
        statusListResponse.setStatuses(statusFlags);
		return statusListResponse;
	}

	@Override
	public SliderConfigMap parseSliderConfigMap(String fieldRawValue, Context context) {
		// Null input gives null. Malformed JSON also gives null, not an empty map.
		if(fieldRawValue != null) {
            try {
                JSONObject json = new JSONObject(fieldRawValue);
                Iterator<String> iter = json.keys();
                SliderConfigMap data = new SliderConfigMap();
                HashMap<String, SliderConfig> configs = new HashMap<String, SliderConfig>();

                while (iter.hasNext()) {
                    String key = iter.next();
                    // getString returns a nested object as its JSON text, which parsePreAssignment
                    // parses again. An entry that fails there is stored under its key as a null
                    // value and does not abort the map.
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
	 * Every key is optional. An object with none of them yields a SliderConfig with only defaults,
	 * while unparsable text or a wrongly typed value yields null.
	 */
	private SliderConfig parsePreAssignment(String fieldVal, Context context) {
		SliderConfig data = new SliderConfig();

		try {
			JSONObject jsonData = new JSONObject(fieldVal);

			if (jsonData.has("preAsgnId")) {
                data.setRowIndex(jsonData.getInt("preAsgnId"));
			}

			if (jsonData.has("preAsgnName")) {
                data.setLabel(jsonData.getString("preAsgnName"));
			}

			if (jsonData.has("effDate")) {
                data.setMinValue(jsonData.getInt("effDate"));
			}

			if (jsonData.has("endDate")) {
                data.setMaxValue(jsonData.getInt("endDate"));
			}

			if (jsonData.has("frequency")) {
                data.setDefaultValue(jsonData.getInt("frequency"));
			}

			if (jsonData.has("startTime")) {
                data.setStep(jsonData.getInt("startTime"));
			}

			if (jsonData.has("duration")) {
                data.setPrecision(jsonData.getInt("duration"));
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

	@Override
	public ScheduleListResponse parseScheduleList(String fieldRawValue, Context context) {
        ScheduleListResponse scheduleListResponse = new ScheduleListResponse();
		ArrayList<ScheduleData2> schedules = new ArrayList<ScheduleData2>();

        JSONArray jsonArray;
		try {
            // A blank body and the literal "NC" both mean "no schedules" and return null rather
            // than an empty response.
            if(ViewUtils.isBlank(fieldRawValue))
                return null;
            else if (!ViewUtils.isBlank(fieldRawValue) && fieldRawValue.equals("NC"))
                return null;
            jsonArray = new JSONArray(fieldRawValue);
            // An empty array also returns null, so callers see null for every no-data case and a
            // response only when at least one entry was present.
            if(jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ScheduleData2 scheduleData = new ScheduleData2();
                    scheduleData
                        .setIndex(jsonObject.getInt("startDate"));
                    scheduleData
                        .setTotalCount(jsonObject.getInt("genShiftId"));
                    if(jsonObject.has("releasedToStoreList")) {
                        JSONArray jsonArray2 = jsonObject
                            .getJSONArray("releasedToStoreList");
                        HashMap<String, ReleaseTarget> unitRelease = new HashMap<String, ReleaseTarget>();
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            // A non-object element raises ClassCastException, which the
                            // JSONException handler below does not catch.
                            JSONObject jsonElement = (JSONObject) jsonArray2.get(j);
                            ReleaseTarget releaseTarget = new ReleaseTarget();
                            String unitId = jsonElement.getString("unitId");
                            releaseTarget.setUnitId(unitId);
                            releaseTarget.setUnitName(jsonElement.getString("unitName"));
                            releaseTarget.setReleased(jsonElement
                                .getBoolean("isReleased"));
                            // Keyed by unitId, so a repeated unit keeps only its last entry.
                            unitRelease.put(unitId, releaseTarget);
                        }
                        scheduleData.setGroups(unitRelease);
                    }
                    scheduleData.setDirty(jsonObject.getBoolean("dayOff"));
                    // timeOff must be present as an object, but an empty {} becomes a null header
                    // (see parseTimeOff).
                    scheduleData.setHeader(parseTimeOff(jsonObject.getJSONObject("timeOff"), context));
                    if(jsonObject.has("isSchedulePublished"))
                        scheduleData.setVisible(jsonObject
                            .getBoolean("isSchedulePublished"));
                    if(jsonObject.has("schedule"))
                        scheduleData.setEnabled(jsonObject.getBoolean("schedule"));
                    if(jsonObject.has("advertisedShiftRequests"))
                        scheduleData.setAlerts(parseSwapRequests(jsonObject
                            .getJSONArray("advertisedShiftRequests"), context));
                    if(jsonObject.has("extraWorkRequests"))
                        scheduleData.setPendingItems(parseExtraWorkRequests(jsonObject
                            .getJSONArray("extraWorkRequests"), context));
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
                    // Locked is derived rather than read: true only when releasedToStoreList held
                    // at least one unit. An empty or absent list gives false.
                    if(scheduleData.getGroups() != null && scheduleData.getGroups().size() > 0)
                        scheduleData.setLocked(true);
                    else
                        scheduleData.setLocked(false);
                    if(jsonObject.has("transferUnit"))
                        scheduleData.setLabel(jsonObject.getString("transferUnit"));
                    // When notes is present but not an object of arrays, the whole call returns
                    // null and drops every schedule already parsed. A failure elsewhere in the
                    // entry only stops the loop.
                    if(jsonObject.has("notes"))
                    {
                        try{
                            JSONObject jsonObjectTasks = jsonObject
                                    .getJSONObject("notes");
                            Iterator<String> jsonKeysIter = jsonObjectTasks.keys();
                            while(jsonKeysIter.hasNext()) {
                                String key = jsonKeysIter.next();
                                JSONArray jsA = jsonObjectTasks.getJSONArray(key);
                                scheduleData.setTasks(parseShiftNotes(jsA, context));
                            }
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
        scheduleListResponse.setSchedules(schedules);
		return scheduleListResponse;
	}

        /**
         * Returns null for an empty {} object and also when any present field has the wrong type.
         * Any other object yields a record, even one holding none of the known keys.
         */
        public CodeRecord parseTimeOff(JSONObject json, Context context) {
            CodeRecord data = new CodeRecord();
            CodeRecord result = null;
            try {
                // Compares the serialized text, so only an object with no keys at all counts as
                // empty.
                if(!json.toString().equals("{}")){
                    if (json.has("startTime")) {
                        data.setCode(json.getInt("startTime"));
                    }
                    if (json.has("endTime")) {
                        data.setKind(json.getInt("endTime"));
                    }
                    if (json.has("duration")) {
                        data.setLevel(json.getInt("duration"));
                    }
                    if (json.has("reason")) {
                        data.setText(json.getString("reason"));
                    }
                    result = data;
                }
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }

            return result;
        }

	/**
	 * startTime, duration, requestNo, shiftSequenceNo, requestType, requestorNotes, endTime and
	 * numResponses are required. An element lacking one is logged and skipped, and the other
	 * elements are still returned.
	 */
	public ArrayList<PeriodRecord> parseShiftRequests(JSONArray jsonArray, Context context) {
		ArrayList<PeriodRecord> amRecords = new ArrayList<PeriodRecord>();

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonData = jsonArray.getJSONObject(i);

				PeriodRecord amRecord = new PeriodRecord();
				amRecord.setSlotCount(jsonData.getInt("startTime"));
				amRecord.setLockedSlots(jsonData.getInt("duration"));
				amRecord.setClosedSlots(jsonData.getInt("requestNo"));
				amRecord.setWeekIndex(jsonData.getInt("shiftSequenceNo"));
				amRecord.setPeriodName(jsonData.getString("requestType"));
				amRecord.setNote(jsonData.getString("requestorNotes"));
				amRecord.setOpenSlots(jsonData.getInt("endTime"));
				amRecord.setPriority(jsonData.getInt("numResponses"));

				if(jsonData.has("requestorName")) {
					amRecord.setStartLabel(jsonData.getString("requestorName"));
				} 

				if(jsonData.has("requestorId")) {
					amRecord.setRank(jsonData.getInt("requestorId"));
				}

				if(jsonData.has("requestorShiftStartDate")) {
					// Read as long, since this value and requestedOn may exceed the int range that
					// the other fields use.
					amRecord.setPeriodId(jsonData.getLong("requestorShiftStartDate"));
				} 

				if(jsonData.has("requestedOn")) {
					amRecord.setDeadline(jsonData.getLong("requestedOn"));
				} 

				if(jsonData.has("requestorTasks")) {
					// Nested tasks go through parseRequestTasks. An exception from that call drops
					// this whole request.
					amRecord.setDays(parseRequestTasks(jsonData.getJSONArray("requestorTasks"), context));
				}

				if(jsonData.has("requestorShiftStartTime")) {
					amRecord.setMaxDays(jsonData.getInt("requestorShiftStartTime"));
				}

				if(jsonData.has("requestorShiftDuration")) {
					amRecord.setMinDays(jsonData.getInt("requestorShiftDuration"));
				}

				if(jsonData.has("requestorStaffGroup")) {
					amRecord.setPeriodCode(jsonData.getString("requestorStaffGroup"));
				}

				if(jsonData.has("requestorDepartment")) {
					amRecord.setEndLabel(jsonData.getString("requestorDepartment"));
				}

				amRecords.add(amRecord);
			} catch (JSONException e) {
				EssLog.warnException(TAG, e);
			}
		}

		return amRecords;
	}

	/**
	 * Shares the required keys of parseShiftRequests but keeps only the requestor name, id and
	 * request time among the optional ones. A bad element is logged and skipped.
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
	 * requestNo, shiftSequenceNo, requestType, numResponses and requestorNotes are required, and
	 * every other key is optional. Elements are skipped one at a time on error, as in the other
	 * list parsers.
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
					// Read as long, like requestedOn. A value beyond the int range would fail in
					// the int getters.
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
					amountLimit.setDayPlans(parseRequestTasks(jsonData.getJSONArray("otherPersonTasks"), context));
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
	 * Returns null for null or empty input and for any parse failure. A single bad note therefore
	 * discards the whole list, unlike the per-element skipping in the request parsers.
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
                // A non-object element throws ClassCastException, which escapes the JSONException
                // handler.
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
}
