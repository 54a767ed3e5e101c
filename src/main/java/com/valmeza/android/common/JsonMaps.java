/*
 * Turns parts of the app's cached settings JSON into lookup maps. getDepartments reads the shared
 * AppState.jsonCache object; every other method parses the JSON string it is given and pulls out
 * one key. Each method starts from an empty map and returns it unchanged when the key is absent or
 * JSON null. Any exception is logged through EssLog, and the method returns whatever it has built
 * so far instead of throwing.
 */
package com.valmeza.android.common;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.valmeza.android.rws.ess.advancetimecard.model.Accrual;
import com.valmeza.android.rws.ess.advancetimecard.model.ActivityCode;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonMaps {

    private static final String TAG = "$" + JsonMaps.class.getSimpleName() + "$";

    /**
     * Maps each deptId to its deptName, so a later entry with the same deptId overwrites an
     * earlier one. If the cache is null, an element is not an object, or a key is missing, the
     * method ends through the catch and keeps the entries already added.
     */
    public static HashMap<String, String> getDepartments() {
        HashMap<String, String> result = new HashMap<>();
        try {
            JSONObject settings = AppState.jsonCache;
            if (!settings.isNull("departments")) {
                JSONArray jsonArray = settings.getJSONArray("departments");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String key = jsonObject.getString("deptId");
                    String value = jsonObject.getString("deptName");
                    result.put(key, value);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return result;
    }

    /**
     * Gson replaces the empty HashMap with the map it builds from the nested object. The empty map
     * is returned only when the key is absent or parsing fails.
     */
    public static Map<String, String> getPunchReasonMap(String jsonCache) {
        Map<String, String> result = new HashMap<>();
        try {
            JSONObject cache = new JSONObject(jsonCache);
            if (!cache.isNull("punchReasonCodeDescriptionMap")) {
                JSONObject punchReasonCodeDescriptionMap = cache.getJSONObject("punchReasonCodeDescriptionMap");
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic Map<String, String> type,
                // which a plain class literal would lose.
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                result = gson.fromJson(punchReasonCodeDescriptionMap.toString(), type);
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return result;
    }

    /**
     * Uses the same steps as getPunchReasonMap, applied to the specialPayReasonCodeDescriptionMap
     * key.
     */
    public static Map<String, String> getSpecialPayReasonMap(String jsonCache) {
        Map<String, String> result = new HashMap<>();
        try {
            JSONObject cache = new JSONObject(jsonCache);
            if (!cache.isNull("specialPayReasonCodeDescriptionMap")) {
                JSONObject specialPayReasonCodeDescriptionMap = cache.getJSONObject("specialPayReasonCodeDescriptionMap");
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                result = gson.fromJson(specialPayReasonCodeDescriptionMap.toString(), type);
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return result;
    }

    /**
     * Keys become Integers, so the TreeMap sorts them by number, e.g. "10", "2" and "3" come out
     * as 2, 3, 10. A key that is not a number makes Integer.valueOf throw, which ends the loop and
     * keeps the entries added so far.
     */
    public static TreeMap<Integer, String> getTransactionTypeMap(String jsonCache, Context context) {
        TreeMap<Integer, String> result = new TreeMap<>();
        try {
            JSONObject cache = new JSONObject(jsonCache);
            if (!cache.isNull("transactionTypeDescriptionMap")) {
                JSONObject transactionTypeDescriptionMap = cache.getJSONObject("transactionTypeDescriptionMap");
                Iterator<String> keys = transactionTypeDescriptionMap.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String v;
                    try {
                        // getJSONObject throws for a value that is not an object, and the catch
                        // then reads the value as a string; an object value is kept as its JSON
                        // text.
                        JSONObject value = transactionTypeDescriptionMap.getJSONObject(key);
                        v = value.toString();
                    } catch (Exception e0) {
                        v = transactionTypeDescriptionMap.getString(key);
                    }
                    // Codes 1 and 2 always show the localized shift start and shift end labels,
                    // whatever the cache holds.
                    if (key.equals("1")) {
                        v = context.getResources().getString(R.string.ess_shift_start);
                    } else if (key.equals("2")) {
                        v = context.getResources().getString(R.string.ess_shift_end);
                    }
                    // Codes 101, 5 and 6 never appear in the result.
                    if (!key.equals("101") && !key.equals("5") && !key.equals("6"))
                        result.put(Integer.valueOf(key), v);
                }
            }

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return result;
    }

    /**
     * Gson parses the whole array into ActivityCode objects, which are then keyed by
     * getActivityCode(); when codes repeat, the last one wins.
     */
    public static Map<String, ActivityCode> getActivityCodes(String jsonCache) {
        Map<String, ActivityCode> result = new HashMap<>();
        try {
            JSONObject cache = new JSONObject(jsonCache);
            if (!cache.isNull("activityCodes")) {
                JSONArray activityCodeArray = cache.getJSONArray("activityCodes");
                Gson gson = new Gson();
                Type type = new TypeToken<List<ActivityCode>>() {
                }.getType();
                List<ActivityCode> activityCodes = gson.fromJson(activityCodeArray.toString(), type);
                for (ActivityCode activityCode : activityCodes) {
                    result.put(activityCode.getActivityCode(), activityCode);
                }

            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return result;
    }

    /**
     * Works like getActivityCodes but keys each Accrual by getAccrualType().
     */
    public static Map<String, Accrual> getAccrualTypes(String jsonCache) {
        Map<String, Accrual> result = new HashMap<>();
        try {
            JSONObject cache = new JSONObject(jsonCache);
            if (!cache.isNull("accrualTypes")) {
                JSONArray accrualTypeArray = cache.getJSONArray("accrualTypes");
                Gson gson = new Gson();
                Type type = new TypeToken<List<Accrual>>() {
                }.getType();
                List<Accrual> accrualTypes = gson.fromJson(accrualTypeArray.toString(), type);
                for (Accrual accrualType : accrualTypes) {
                    result.put(accrualType.getAccrualType(), accrualType);
                }

            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return result;
    }

    /**
     * Uses the same steps as getPunchReasonMap, applied to the accrualUnitsDescMap key.
     */
    public static Map<String, String> getAccrualUnitsDescMap(String jsonCache) {
        Map<String, String> result = new HashMap<>();
        try {
            JSONObject cache = new JSONObject(jsonCache);
            if (!cache.isNull("accrualUnitsDescMap")) {
                JSONObject accrualUnitsDescMap = cache.getJSONObject("accrualUnitsDescMap");
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                result = gson.fromJson(accrualUnitsDescMap.toString(), type);
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return result;
    }
}
