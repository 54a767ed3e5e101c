package com.valmeza.android.rws.ess.util;

import android.content.Context;
import android.util.Log;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ProductInfo;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.Employee;
import com.valmeza.android.rws.ess.model.PersonsInfo;
import com.valmeza.android.rws.ess.model.DayContext;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.model.EmployeeRoster;
import com.valmeza.android.rws.ess.model.DayStatus;
import com.valmeza.android.rws.ess.model.GeneratedShift;
import com.valmeza.android.rws.ess.model.ShiftNote;
import com.valmeza.android.rws.ess.model.ItemListResponse;
import com.valmeza.android.rws.ess.model.KeyValue;
import com.valmeza.android.rws.ess.model.KeyValueMap;
import com.valmeza.android.rws.ess.model.NestedMapResponse;
import com.valmeza.android.rws.ess.model.CodeRecord;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.VacationSlot;
import com.valmeza.android.rws.ess.model.SlotResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns server JSON text into ESS model objects. The list parsers return null on blank, "NC",
 * empty or malformed input. The map parsers differ in how they treat a bad entry: some drop the
 * whole result, others store null for that entry.
 */
public class ScheduleJsonParser extends FieldFactory {
    private static final String TAG = ScheduleJsonParser.class.getSimpleName();

    @Override
    public PersonsInfo parsePersonsInfo(String jsonResponse, Context context) {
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

    @Override
    public SlotResponse parseSlotResponse(String jsonResponse, Context context) {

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
                // Each field is read only when present and not JSON null, so absent values keep
                // the VacationSlot defaults. A value of the wrong type still throws and nulls the
                // whole response.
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
                    vSlot.setDayIndex(slotJson.getInt("fromDateSkey"));
                }

                if (slotJson.has("toDateSkey") && !slotJson.isNull("toDateSkey")) {
                    vSlot.setSeatCount(slotJson.getInt("toDateSkey"));
                }

                if (slotJson.has("category") && !slotJson.isNull("category")) {
                    vSlot.setShiftName(slotJson.getString("category"));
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
        // Reached only when every element parsed; slots keep the array's order.
        slotResponse.setSlots(slots);
        return slotResponse;
    }

    @Override
    public NestedMapResponse parseScheduleGroups(String jsonResponseStr, Context context) {

        if (jsonResponseStr != null) {
            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(jsonResponseStr);
                Iterator<String> keyIterator = jsonResponse.keys();
                NestedMapResponse response = new NestedMapResponse();
                HashMap<String, KeyValueMap> groups = new HashMap<String, KeyValueMap>();
                while (keyIterator.hasNext()) {
                    String emsTimeKey = keyIterator.next();
                    // Each value is turned back into text with getString and parsed again as an
                    // object. A group that fails to parse is stored as a null value under its key,
                    // so callers must expect null entries. Keys land in a HashMap, so the server's
                    // key order is not kept.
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
                    // Same rule one level down: a slot that lacks "startTime" or "duration", or
                    // isn't an object, becomes a null entry instead of failing the group.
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
     * "startTime" and "duration" must be present as ints. "data" is kept as whatever JSON value it
     * holds (object, array, string, number or JSONObject.NULL), so readers must check its type.
     */
    private KeyValue parseShiftSlot(String shiftIntervalStr, Context context) {
        KeyValue kv = new KeyValue();
        try {
            JSONObject shiftIntervalJson = new JSONObject(shiftIntervalStr);
            kv.setIndex(shiftIntervalJson.getInt("startTime"));
            kv.setCount(shiftIntervalJson.getInt("duration"));
            kv.setValue(shiftIntervalJson.get("data"));

            return kv;
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }
        return null;
    }

    public HashMap<String, ProductInfo> parseAvailabilityMap(String jsonResponseStr, Context context) {

        // Null input returns null, and so does text whose top level isn't a JSON object.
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
                        JSONObject availInfoJson = new JSONObject(jsonResponse.getString(dateSkey));
                        // has() is also true for a key holding JSON null; getInt, getDouble or
                        // getLong then throws, which ends in a null map as well. These checks
                        // don't add isNull as the slot parser does.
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
                            info.setSummary(availInfoJson.getString("description"));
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
                            info.setNote(availInfoJson.getString("blackOut"));
                        }
                        availabilityMap.put(dateSkey, info);
                    } catch (JSONException e) {
                        EssLog.warnException(TAG, e);
                        // One malformed entry discards the whole map. This differs from
                        // parseScheduleGroups, which stores null for a bad group and keeps going.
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


    @Override
    public EmployeeRoster parseEmployeeRoster(String jsonResponse, Context context) {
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
     * Returns null only for blank input or the exact text "{}". "{ }" with a space goes on to be
     * parsed and yields a DayContext without day info, and so does a missing "dayinfo" key.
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
            // The partly built DayContext is still returned on failure. dayInfo is set only after
            // every day has parsed, so one bad day entry leaves it unset for all days.
            EssLog.warnException(TAG, e);
        }
        return dayContext;
    }

    /**
     * Fields are filled in order and any JSONException is logged and swallowed, so the result is
     * never null. After a failure it holds whatever was set before the bad field. For example, a
     * malformed "timeoffDetails" leaves both status strings set and the release units unset.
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
                // get() throws on a missing key rather than returning null, so the real filter
                // here is the text check. A value whose string form is "null" clears the time-off
                // record instead of being parsed as an array.
                if (obj != null && !dayStatusJson.getString("timeoffDetails").equals("null")) {

                    JSONArray toArr = new JSONArray(dayStatusJson.getString("timeoffDetails"));

                    // Only the first element becomes the time-off record and later ones are
                    // ignored. An empty array throws here; the catch below swallows it, and the
                    // DayStatus comes back with only the fields set so far.
                    JSONObject timeOffjson = toArr.getJSONObject(0);
                    CodeRecord cr = parseTimeOff(timeOffjson, context);
                    ds.setTimeoffDetails(cr);
                } else {
                    ds.setTimeoffDetails((CodeRecord) null);
                }
            }
            if (dayStatusJson.has("releaseUnits")) {
                String releaseUnitsStr = dayStatusJson.getString("releaseUnits");

                if (ViewUtils.isBlank(releaseUnitsStr)) {
                    ds.setReleaseUnits((ArrayList<AddressRecord>) null);
                } else {
                    // Peeking at the first value decides the type without throwing. An object,
                    // string or number here yields null release units rather than aborting the
                    // whole day status.
                    JSONTokener tokener = new JSONTokener(releaseUnitsStr);
                    Object json = tokener.nextValue();
                    if (json instanceof JSONArray) {
                        JSONArray unitsArr = new JSONArray(releaseUnitsStr);


                        // An empty array is stored as null, not as an empty list, so callers see
                        // the same value as when the key is absent or blank.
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

    @Override
    public GeneratedShift parseGeneratedShift(String sbResponse, Context context) {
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
                // "openShifts" and "declineShifts" are kept as raw JSON values and
                // "scheduleStatusInfoMap" as its text form; nothing here parses them further.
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
     * An element that throws JSONException is logged and skipped. The list can then be shorter
     * than the array, and its positions need not match the array indexes.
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

    @Override
    public ItemListResponse parseShiftNotes(String jsonResponse, Context context) {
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

}
