package com.valmeza.android.rws.ess.util;

import android.content.Context;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.BalanceResponse;
import com.valmeza.android.rws.ess.model.ConfigEntry;
import com.valmeza.android.rws.ess.model.ConfigSettings;
import com.valmeza.android.rws.ess.model.FeatureToggle;
import com.valmeza.android.rws.ess.model.Identity;
import com.valmeza.android.rws.ess.model.IdentityMapResponse;
import com.valmeza.android.rws.ess.model.ItemListResponse2;
import com.valmeza.android.rws.ess.model.LocationFix;
import com.valmeza.android.rws.ess.model.LocationInfo;
import com.valmeza.android.rws.ess.model.OptionItem;
import com.valmeza.android.rws.ess.model.RangeRecord;
import com.valmeza.android.rws.ess.model.ScheduleBundle;
import com.valmeza.android.rws.ess.model.ScheduleData;
import com.valmeza.android.rws.ess.model.ScheduleSlot;
import com.valmeza.android.rws.ess.model.ServerEndpoint;
import com.valmeza.android.rws.ess.model.TextPair;
import com.valmeza.android.rws.ess.model.UnitDetailsResponse;
import com.valmeza.android.rws.ess.model.UnitInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON text into model objects for the FieldFactory parse methods. Blank input and
 * the literal "NC" yield null from the public methods. Nested values are fetched as strings and
 * parsed again by helpers, which catch their own JSON errors.
 */
public class ScheduleJsonParser extends FieldFactory {

    private static final String TAG = ScheduleJsonParser.class.getSimpleName();

    @Override
    public ScheduleBundle parseDelegations(String val, Context ctx) {

        ScheduleBundle bundle = new ScheduleBundle();

        try {

            // Blank input and "NC" return null before any parsing. Later failures return the
            // bundle, with whatever it holds at that point.
            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONArray array = new JSONArray(val);

            // Both an empty top-level array and a non-array payload lead to null or an empty
            // bundle, never an exception to the caller.
            if (array == null || array.length() <= 0) {
                return null;
            }

            for (int i = 0; i < array.length(); i++) {

                Object ob = array.get(i);


                if (ob instanceof JSONArray) {

                    JSONArray ja = new JSONArray(ob.toString());

                    // An empty inner array makes the whole call return null, even if earlier
                    // elements already filled the bundle.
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
                        // getString on a nested array returns its JSON text. parseDelegatees
                        // parses that text again.
                        if (jsonObject.has("delegateeDetails"))
                            slot.setSlots(parseDelegatees(jsonObject.getString("delegateeDetails")));

                        delegates.add(slot);
                    }

                    // Each inner array replaces the schedules set before it, so only the last
                    // array element's slots are kept.
                    bundle.setSchedules(delegates);

                } else if (ob instanceof JSONObject) {

                    JSONObject jObject = new JSONObject(ob.toString());

                    HashMap<String, String> labels = new HashMap<String, String>();
                    if (jObject != null && jObject.length() > 0) {
                        Iterator<?> keys = jObject.keys();

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            labels.put(key, jObject.getString(key));
                        }
                    }
                    // Every value is read with getString, so nested objects and numbers are kept
                    // as their JSON text.
                    bundle.setLabels(labels);
                }
            }
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }

        return bundle;

    }

    /**
     * A parse error stops the loop. The endpoints read before it are returned, so the list can be
     * partial.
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

    @Override
    public FeatureToggle parseFeatureToggle(String val, Context ctx) {

        FeatureToggle featureToggle = new FeatureToggle();

        try {
            // The parsed object is discarded. Only well-formed object text sets enabled; malformed
            // text leaves the toggle at its default.
            new JSONObject(val);
            featureToggle.setEnabled(true);

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
        }

        return featureToggle;
    }

    @Override
    public UnitDetailsResponse parseUnitDetails(String val, Context ctx) {

        if (ViewUtils.isBlank(val)) return null;

        if (!ViewUtils.isBlank(val) && val.equals("NC")) {
            return null;
        }

        // Sections that are absent or fail to parse stay unset. Parse errors inside a section are
        // handled by its helper and never void the whole response.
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

    private HashMap<String, UnitInfo> parseUnitContactInfo(String val, Context ctx) {

        HashMap<String, UnitInfo> items = new HashMap<String, UnitInfo>();

        try {

            if (!ViewUtils.isBlank(val)) {

                JSONObject jObject = new JSONObject(val);

                Iterator<?> keys = jObject.keys();

                // Each value is expected as an object. Its text is parsed again, and the outer key
                // becomes the map key. A failure partway returns the entries read so far.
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

    private HashMap<String, LocationInfo> parseUnitLocations(String val, Context ctx) {

        HashMap<String, LocationInfo> items = new HashMap<String, LocationInfo>();

        try {

            if (!ViewUtils.isBlank(val)) {

                JSONObject jObject = new JSONObject(val);

                Iterator<?> keys = jObject.keys();

                // Same layout as the contact info map. A value without latitude or longitude
                // leaves that coordinate at its default.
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

    @Override
    public ConfigSettings parseFunctionSettings(String val, Context ctx) {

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
                // An entry without functionId is stored under the empty key. Duplicate keys keep
                // the last entry.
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

    @Override
    public ItemListResponse2 parseEmployeeOptions(String val, Context ctx) {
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
                    // The keys id, empId and dispName are required. A missing key throws, and the
                    // whole method returns null.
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

    @Override
    public ScheduleData parseScheduleData(String val, Context ctx) {

        ScheduleData scheduleData = new ScheduleData();

        try {

            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONObject jObject = new JSONObject(val);

            if (jObject.has("blackoutDates"))
                scheduleData.setBlackoutDates(parseDates(jObject.getString("blackoutDates"), ctx));
            if (jObject.has("specialDates"))
                scheduleData.setSpecialDates(parseDates(jObject.getString("specialDates"), ctx));
            if (jObject.has("meetingDetails"))
                scheduleData.setMeetingDetails(parseMeetingDetails(jObject.getString("meetingDetails"), ctx));
            // The nested text goes through the public parseUnitDetails, so "NC" or blank there
            // sets a null value rather than failing.
            if (jObject.has("sharedUnitIdUnitDetailsMap"))
                scheduleData.setSharedUnitDetails(parseUnitDetails(jObject.getString("sharedUnitIdUnitDetailsMap"), ctx));
            if (jObject.has("unitEvents"))
                scheduleData.setUnitEvents(parseUnitEvents(jObject.getString("unitEvents"), ctx));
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

    private HashSet<String> parsePreferredStores(String val, Context ctx) {
        HashSet<String> locations = new HashSet<String>();

        try {

            // Blank, "NC", an empty array and malformed text all give null. Duplicate locations
            // collapse because the result is a set.
            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONArray array = new JSONArray(val);

            if (array != null && array.length() > 0) {

                for (int i = 0; i < array.length(); i++) {
                    // A non-string element throws ClassCastException, not JSONException. It
                    // escapes this catch and reaches the catch-all in parseScheduleData, which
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

    @Override
    public IdentityMapResponse parseLeaveReasonCodeMap(String val, Context ctx) {

        IdentityMapResponse identityMapResponse = new IdentityMapResponse();

        try {

            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONArray array = new JSONArray(val);

            // An empty array counts as no data and returns null, as does any entry missing
            // requestTypeCode, category or requestTypeName.
            if (array != null && array.length() > 0) {

                HashMap<String, Identity> reasonCodes = new HashMap<String, Identity>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Identity identity = new Identity();
                    String reasonCode = obj.getString("requestTypeCode");
                    identity.setThird(obj.getString("category"));
                    identity.setFirst(reasonCode);
                    identity.setSecond(obj.getString("requestTypeName"));

                    // The first entry for a code is stored as is. A repeat replaces it with the
                    // newer entry, whose category list puts the newer category first: categories
                    // "A" then "B" for one code end as "B,A", and a third "C" gives "C,B,A". Name
                    // and code come from the newest entry.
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

    @Override
    public BalanceResponse parseLeaveBalance(String val, Context ctx) {

        BalanceResponse balanceResponse = new BalanceResponse();

        try {

            if (ViewUtils.isBlank(val)) return null;

            if (!ViewUtils.isBlank(val) && val.equals("NC")) {
                return null;
            }

            JSONObject jObject = new JSONObject(val);

            // The helpers catch their own errors, so the catch below mostly sees the outer parse
            // failing or totalLeaveDays being unreadable as an int.
            if (jObject.has("rwsLeaveReasonCodes"))
                balanceResponse.setLeaveReasonCodes(parseLeaveReasonCodeMap(jObject.getString("rwsLeaveReasonCodes"), ctx));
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

    private ArrayList<LocationFix> parseAccrualBalances(String val, Context ctx) {

        ArrayList<LocationFix> fixes = new ArrayList<LocationFix>();
        try {

            if (ViewUtils.isBlank(val)) return null;

            // no content
            if ("null".equals(val) || "[null]".equals(val)) {
                return null;
            }

            JSONArray array = new JSONArray(val);

            // An empty array gives null, while malformed entries give a partial or empty list.
            // Callers have to handle both.
            if (array == null || array.length() <= 0) {
                return null;
            }

            for (int i = 0; i < array.length(); i++) {

                JSONObject jsonObject = array.getJSONObject(i);

                LocationFix accrualBalance = new LocationFix();

                if (jsonObject.has("entType"))
                    accrualBalance.setId(jsonObject.getString("entType"));
                if (jsonObject.has("total"))
                    accrualBalance.setLatitude(jsonObject.getDouble("total"));
                if (jsonObject.has("used"))
                    accrualBalance.setLongitude(jsonObject.getDouble("used"));
                if (jsonObject.has("balance"))
                    accrualBalance.setAltitude(jsonObject.getDouble("balance"));
                if (jsonObject.has("tmoffCd"))
                    accrualBalance.setCity(jsonObject.getString("tmoffCd"));
                if (jsonObject.has("tmoffCdDesc"))
                    accrualBalance.setRegion(jsonObject.getString("tmoffCdDesc"));
                // getLong throws on JSON null, so an explicit null leaves the timestamp unset
                // rather than failing the rest of the list.
                if (jsonObject.has("nextAwardDate") && !jsonObject.isNull("nextAwardDate"))
                    accrualBalance.setTimestamp(jsonObject.getLong("nextAwardDate"));
                if (jsonObject.has("unitUsage"))
                    accrualBalance.setPostalCode(jsonObject.getString("unitUsage"));

                fixes.add(accrualBalance);
            }

        } catch (JSONException e) {
            EssLog.infoException(TAG, e);
        }

        return fixes;
    }

    private ArrayList<String> parseLeaveReasonCodes(String val, Context ctx) {

        ArrayList<String> reasonCodes = new ArrayList<String>();

        try {

            if (ViewUtils.isBlank(val)) return null;

            JSONArray array = new JSONArray(val);

            // An empty array returns null, but malformed text returns an empty list. Non-string
            // elements throw ClassCastException, which is not caught here.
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

    private ArrayList<RangeRecord> parseShiftConflicts(String val, Context ctx) {

        ArrayList<RangeRecord> shiftConflicts = new ArrayList<RangeRecord>();

        try {

            if (ViewUtils.isBlank(val)) return null;

            JSONArray array = new JSONArray(val);

            // Empty means null. A parse error returns the conflicts read before it, logged at info
            // level.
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

    private ArrayList<TextPair> parseAvpConflicts(String val, Context ctx) {

        ArrayList<TextPair> avpConflicts = new ArrayList<TextPair>();

        try {

            if (ViewUtils.isBlank(val)) return null;

            JSONArray array = new JSONArray(val);

            // Empty means null. A missing first or second leaves that side unset rather than
            // skipping the pair.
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

}
