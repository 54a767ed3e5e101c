package com.valmeza.android.rws.ess.util;

import android.content.Context;
import android.util.Log;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns schedule JSON into model objects. The methods differ on failure: some return null and some
 * return an empty or partly filled object, as noted on each.
 */
public class ScheduleJsonParser extends FieldFactory {
    private static final String TAG = ScheduleJsonParser.class.getSimpleName();


    @Override
    public PlanResponse parseScheduleRequests(String response, Context context) {

        PlanResponse planResponse = new PlanResponse();
        List<PlanDetail> planDetails = new ArrayList<>(7);
        // Insertion order keeps the plans in the order their first row arrives.
        Map<String, PlanDetail> scheduleDetailsMap = new LinkedHashMap<>();

        try {
            if (ViewUtils.isBlank(response))
                return null;

            // "NC" is treated like blank input and gives no result.
            if (!ViewUtils.isBlank(response) && response.equals("NC"))
                return null;

            JSONArray array = new JSONArray(response);
            if (array != null && array.length() > 0) {

                JSONObject jsonObject = null;
                PlanDetail planDetail = null;
                String key = null;
                for (int i = 0, size = array.length(); i < size; i++) {
                    jsonObject = array.getJSONObject(i);

                    String token = jsonObject.getString("requestedOn");
                    int totalUnits = jsonObject.getInt("rotationValue");

                    key = token + "_" + totalUnits; // requestedOn + "_" + rotationValue

                    // Rows sharing requestedOn and rotationValue merge into one plan. Only the
                    // first row sets the title, dates and non-working flags. Every row, the first
                    // included, adds its day times to the same seven entries.
                    if (scheduleDetailsMap.get(key) != null) {
                        planDetail = scheduleDetailsMap.get(key);
                    } else {
                        planDetail = new PlanDetail();
                        planDetail.setTitle(jsonObject.getString("reqStatusCd"));
                        planDetail.setSubtitle(jsonObject.getString("permTempInd"));
                        planDetail.setTotalUnits(totalUnits);
                        planDetail.setSummary(token);

                        planDetail.setSortOrder(jsonObject.getInt("requestNo"));

                        planDetail.setStartYear(jsonObject.getInt("effDateSkey"));
                        planDetail.setEndYear(jsonObject.getInt("endDateSkey"));
                        planDetail.setRemarks(jsonObject.getString("reasonCd"));

                        // One entry per day of the week, plus its non-working flag
                        List<ContactDetails> daysList = new ArrayList<>();
                        HashMap<Integer, Boolean> daysOfWeek = new HashMap<>();
                        for (int x = 1; x <= 7; x++) {
                            daysList.add(new ContactDetails());
                            int appIndex = 0;
                            // Rotates the seven slots so that slot 1 reads suffix dayStart and the
                            // rest wrap within 1..7. With dayStart 3 the slots read 3,4,5,6,7,1,2:
                            // at x=6 the sum 5+3 reaches 8, and (3+6)%8 gives 1. The result stays
                            // in 1..7 only for dayStart 1..7.
                            if (x - 1 + AppState.dayStart >= 8) {
                                appIndex = (AppState.dayStart + x) % 8;
                            } else {
                                appIndex = x + AppState.dayStart - 1;
                            }
                            boolean flag = false;
                            if (jsonObject.has("nonWorkDay0" + appIndex)) {
                                flag = jsonObject.getBoolean("nonWorkDay0" + appIndex);
                            }
                            daysOfWeek.put(x, flag);
                        }
                        planDetail.setItems(daysList);
                        planDetail.setFlags(daysOfWeek);
                    }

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


    public List<ContactDetails> applyDayTimes(List<ContactDetails> list, JSONObject jsonObject, Context context) {

        try {
            String basePrefOcInd = jsonObject.getString("basePrefOcInd");

            for (int x = 1; x <= 7; x++) {
                // The list must hold seven entries. A shorter list, or a missing start or duration
                // key, throws and leaves the remaining days unfilled, while the list is still
                // returned.
                ContactDetails item = list.get(x - 1);
                int appIndex = 0;

                // Same rotation as in parseScheduleRequests. The two must stay identical, or day
                // times land on a different slot than the non-working flags.
                if (x - 1 + AppState.dayStart >= 8) {
                    appIndex = (AppState.dayStart + x) % 8;
                } else {
                    appIndex = x + AppState.dayStart - 1;
                }

                // The indicator picks which pair of fields a row fills, so one merged plan can
                // hold base, preferred and on-call times side by side on the same day entry. Any
                // other indicator leaves the entries untouched.
                if ("BA".equals(basePrefOcInd)) {
                    final int start1 = jsonObject.getInt("start0" + appIndex + "1");
                    final int start2 = jsonObject.getInt("start0" + appIndex + "2");
                    final int duration1 = jsonObject.getInt("duration0" + appIndex + "1");
                    final int duration2 = jsonObject.getInt("duration0" + appIndex + "2");

                    // Times are stored as start and end text, where end is start plus duration:
                    // start 540 with duration 480 gives "540" and "1020". A zero or negative
                    // duration leaves the slot as it was.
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


    @Override
    public ScheduleListResponse2 parseScheduleDays(String response, Context context) {

        ScheduleListResponse2 scheduleListResponse = new ScheduleListResponse2();
        ArrayList<DisplayOptions> scheduleList = new ArrayList<>();

        try {
            if (ViewUtils.isBlank(response))
                return null;

            if (!ViewUtils.isBlank(response) && response.equals("NC"))
                return null;

            // Unlike parseScheduleRequests, any failure from here on returns null for the whole
            // response.
            JSONArray array = new JSONArray(response);
            if (array != null && array.length() > 0) {

                JSONObject jsonObject = null;
                DisplayOptions rowItem = null;

                Calendar cal = Calendar.getInstance();

                for (int i = 0, size = array.length(); i < size; i++) {
                    jsonObject = array.getJSONObject(i);
                    rowItem = new DisplayOptions();

                    String effectiveDate = jsonObject.getString("startDate"); //effectivedate (yyyymmdd)
                    // The pattern is lenient by default, so an out-of-range day or month rolls
                    // over instead of failing. Text that cannot be parsed still throws, and the
                    // whole call then returns null.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    Date date2 = sdf.parse(effectiveDate);
                    cal.setTime(date2);
                    rowItem.setLabel(effectiveDate);
                    // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7. The week of month
                    // depends on the default locale's first day of week.
                    rowItem.setCount(cal.get(Calendar.DAY_OF_WEEK)); //dayofweek
                    rowItem.setPriority(cal.get(Calendar.WEEK_OF_MONTH)); //weekofmonth

                    rowItem.setToken(jsonObject.getString("permTempInd")); //perm/temp_ind
                    rowItem.setActive(jsonObject.getBoolean("base")); //base_ind
                    rowItem.setExpired(jsonObject.getBoolean("preferred")); //preferred_ind
                    rowItem.setLocked(jsonObject.getBoolean("oncall")); //oncall_ind
                    rowItem.setVisible(jsonObject.getBoolean("dayOff")); //day_off_ind
                    // Only "Y" marks a non-working day. A missing key leaves the item's default.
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

    @Override
    public ProfileListResponse parseEmployeeRequests(String response, Context context) {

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

                    // optString gives an empty string when the key is absent, and parsing that
                    // throws. Every row therefore needs startDateSkey, or the whole call returns
                    // null.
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

    @Override
    public AssociateDetails parseAssociateDetails(String response, Context context) {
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

            // Concatenation keeps the value whatever its JSON type, so 7.5 becomes "7.5" and a
            // JSON null becomes "null".
            if (jsonObject.has("minNormalHours")) associate.setMinNormalHours(jsonObject.get("minNormalHours") + "");
            if (jsonObject.has("maxNormalHours")) associate.setMaxNormalHours(jsonObject.get("maxNormalHours") + "");
            if (jsonObject.has("minDailyHours")) associate.setMinDailyHours(jsonObject.get("minDailyHours") + "");
            if (jsonObject.has("maxDailyHours")) associate.setMaxDailyHours(jsonObject.get("maxDailyHours") + "");
            // Unlike the hours above, this value must be numeric or numeric text; otherwise the
            // whole associate is dropped.
            if (jsonObject.has("maxWorkingDays")) associate.setMaxWorkingDays(jsonObject.getInt("maxWorkingDays") + "");

            // A JSON null is read as JSONObject.NULL, whose text is "null"
            if (jsonObject.has("dateOfHire"))
                associate.setDateOfHire(jsonObject.get("dateOfHire") != null && !"null".equals(String.valueOf(jsonObject.get("dateOfHire"))) ? jsonObject.getLong("dateOfHire") : 0);
            if (jsonObject.has("dateOfBirth"))
                associate.setDateOfBirth(jsonObject.get("dateOfBirth") != null && !"null".equals(String.valueOf(jsonObject.get("dateOfBirth"))) ? jsonObject.getLong("dateOfBirth") : 0);

            if (jsonObject.has("formattedDateOfBirth"))
                associate.setFormattedDateOfBirth(jsonObject.getString("formattedDateOfBirth"));

            // getString on an array returns its JSON text, so this check only filters out a JSON
            // null before the array is read.
            if (jsonObject.has("certifications") && jsonObject.get("certifications") != null && !"null".equals(jsonObject.getString("certifications")))
                associate.setCertifications(parseCertifications(jsonObject.getJSONArray("certifications")));

            if (jsonObject.has("manager")) {
                // A manager that is JSON null, or anything other than an object, clears the
                // manager instead of failing the parse.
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
            // Any field read with a get method that is missing or mistyped, including inside
            // certifications or the manager, discards the whole associate.
            EssLog.infoException(TAG, ex);
            return null;
        }

        return associate;
    }



    private CertificationDescription[] parseCertifications(JSONArray jArray) throws Exception {
        // An empty array yields null, not an empty array. Any failure below propagates and makes
        // parseAssociateDetails return null.
        if (jArray == null || jArray.length() <= 0)
            return null;

        CertificationDescription[] certifications = new CertificationDescription[jArray.length()];

        for (int i = 0, arrayLen = jArray.length(); i < arrayLen; i++) {
            certifications[i] = new CertificationDescription();
            certifications[i].setType(jArray.getJSONObject(i).getInt("personId"));
            certifications[i].setCertificationId(jArray.getJSONObject(i).getInt("awardType"));
        }
        return certifications;
    }


    private AuthResponse parseUser(JSONObject userJson) throws Exception {
        // An empty object counts as no manager. A non-empty object must carry userId, userName and
        // emailId, or parseAssociateDetails returns null.
        if (userJson == null || userJson.length() <= 0) {
            return null;
        }

        AuthResponse user = new AuthResponse();

        user.setRequestId(userJson.getString("userId"));
        user.setAccessToken(userJson.getString("userName"));
        user.setRefreshToken(userJson.getString("emailId"));

        return user;
    }



    @Override
    public MonthData parseMonthData(String response, Context context) {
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

                Iterator<String> keys1 = json1.keys();
                while (keys1.hasNext()) {
                    String key = keys1.next();
                    // getString turns numbers and booleans into text, so every value in the map is
                    // a string.
                    String value = json1.getString(key);
                    item.put(key, value);
                }

                list.add(item);
            }

            organization.setMonthData(list);
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
            // On failure an empty MonthData is returned, so this method never returns null.
            organization = new MonthData();
        }
        return organization;
    }


    @Override
    public MediaList parseShiftGroups(String response, Context context) {

        MediaList mediaList = new MediaList();
        ArrayList<ChapterSection> entriesList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = null;
            Iterator<String> keys = jsonObject.keys();

            // Only the first shift under each key is taken
            while (keys.hasNext()) {
                String key = keys.next();

                // Every value must be an array. A non-array throws, and the result then carries no
                // entries at all.
                jsonArray = jsonObject.getJSONArray(key);
                if (jsonArray.length() == 0)
                    continue;

                // parseShift returns null on a type mismatch, so the entries may contain null.
                ChapterSection entrySection = parseShift(jsonArray.getJSONObject(0), context);
                entriesList.add(entrySection);
            }

            mediaList.setEntries(entriesList);
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }

        return mediaList;
    }



    @Override
    public MediaList parseShiftList(String response, Context context) {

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
                // getString also returns the text of a real array, so both forms parse. Blank text
                // or an empty array leaves paragraphs null rather than an empty list.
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
            // A mistyped field drops the whole shift to null. Absent fields are simply skipped.
            EssLog.warnException(TAG, e);
            shift = null;
        }
        return shift;
    }


    private ArrayList<TextRun> parseTasks(JSONArray jsonArray, Context context) {

        ArrayList<TextRun> taskItems = new ArrayList<>();

        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            // The try sits inside the loop so that one bad task is skipped and the rest are kept.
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


    @Override
    public ChapterSection parseShiftDetail(String response, Context context) {

        ChapterSection shift = new ChapterSection();

        try {
            JSONObject json = new JSONObject(response);

            // Every field here is required, and wtasks must be a real array rather than the text
            // form that parseShift accepts. Any missing or mistyped field returns null.
            shift.setTitle(json.getString("staffGroupId"));
            shift.setStartPage(json.getInt("startDate"));
            shift.setEndPage(json.getInt("startTime"));
            shift.setLineCount(json.getInt("duration"));
            shift.setDepth(json.getInt("assignedTo"));
            shift.setHtml(json.getString("shiftSource"));
            shift.setParagraphs(parseTaskList(json.getJSONArray("wtasks"), context));

            return shift;
        } catch (JSONException e) {
            Log.e("JSONParsing", e.getMessage(), e);
            EssLog.warnException(TAG, e);

            return null;
        }
    }
}
