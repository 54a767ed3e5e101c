/*
 * Turns the server's setup response into stored preferences and reads them back for the rest of
 * the app. applySetup unwraps a JSON envelope, parses a JSON array held inside a string, and sends
 * each key/value entry to a branch that writes one or more AppPreferences entries. The
 * MOBILE_ATTRIBUTES entry holds a second array that applyMobileAttributes walks, passing theme
 * colours and feature lists to helper methods. The getters below read those same preference keys,
 * with their own defaults for settings that were never written. loadSettings reapplies the stored
 * log level through AppLogger.
 */
package com.valmeza.android.storepulse.project.settings;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.storepulse.model.pulse.notice.Notice;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SetupParser {

    /**
     * Created lazily by getInstance; the class holds no other state, so every reader and writer
     * shares the preferences store instead.
     */
    private static SetupParser instance;

    private SetupParser() {
        // Singleton
    }

    /**
     * synchronized so two threads calling this at the same moment cannot each build a separate
     * instance.
     */
    public static synchronized SetupParser getInstance() {
        if (instance == null) {
            instance = new SetupParser();
        }
        return instance;
    }

    /**
     * Applies the stored setup that is not read on demand: the log level chosen by the server.
     */
    public void loadSettings() {
        AppLogger.reconfigure();
    }

    /**
     * Processes nothing unless the envelope has a "response" object and its status is not "ER".
     * PULSE_SETUP is a string that must itself parse as a JSON array, so a malformed value throws
     * JSONException to the caller. Entries are applied in array order, so when two entries write
     * the same preference the later one wins.
     */
    public void applySetup(final String setup) throws JSONException {
        final JSONObject setJsonObj = new JSONObject(setup);
        if (setJsonObj.has("response") && !"ER".equals(setJsonObj.optString("status"))) {
            final JSONObject response = setJsonObj.getJSONObject("response");
            if (response.has("PULSE_SETUP")) {
                final String pulseSetup = response.getString("PULSE_SETUP");
                // An empty PULSE_SETUP string leaves every stored setting as it was.
                if (StorePulseUtils.isEmptyString(pulseSetup)) {
                    return;
                }
                final JSONArray setupJsonArray = new JSONArray(pulseSetup);
                for (int i = 0; i < setupJsonArray.length(); i++) {
                    // Each entry has its own try block. A bad entry, such as one that is not an
                    // object, has no "key", or has a non-numeric timeout, is logged and skipped,
                    // and the entries after it are still applied.
                    try {
                        if (!setupJsonArray.isNull(i)) {
                            final JSONObject jsonObject = (JSONObject) setupJsonArray.get(i);
                            String key = jsonObject.getString("key");
                            switch (key) {
                                case "PRIORITY":
                                    // The value is itself a JSON array, encoded as a string, of
                                    // Notice JSON strings. Only notices with show == 1 are kept in
                                    // the stored list. Each notice whose default flag is FLAG_YES
                                    // overwrites the default priority, so the last such notice
                                    // wins.
                                    final String mValue = jsonObject.getString("value");
                                    if (!StorePulseUtils.isEmptyString(mValue)) {
                                        final List<Notice> noticeList = new ArrayList<>(0);
                                        try {
                                            final JSONArray priorityArray = new JSONArray(mValue);
                                            for (int j = 0; j < priorityArray.length(); j++) {
                                                final Notice notice = new Gson().fromJson(priorityArray.getString(j), Notice.class);
                                                if (notice.getShow() == 1) {
                                                    noticeList.add(notice);
                                                }
                                                if (notice.getDefaultFlag().equalsIgnoreCase(Constants.FLAG_YES)) {
                                                    AppPreferences.getInstance().putInt("16", notice.getPriority());
                                                }
                                            }
                                            AppPreferences.getInstance().putObject("14", noticeList);
                                        } catch (JSONException e) {
                                            AppLogger.logException(SetupParser.class.getSimpleName(), e);
                                            AppPreferences.getInstance().putObject("14", new ArrayList<Notice>(1));
                                            AppPreferences.getInstance().putInt("16", Constants.ERROR_CODE);
                                        }
                                    }
                                    break;
                                case "BROADCAST_MESSAGE":
                                    final String broadCast = jsonObject.getString("value");
                                    if (!StorePulseUtils.isEmptyString(broadCast)) {
                                        // The value must be a JSON object string. A missing
                                        // refreshRate field stores 300.
                                        final JSONObject broadCastJsonObject = new JSONObject(broadCast);
                                        AppPreferences.getInstance().putInt("79", broadCastJsonObject.optInt(
                                                "refreshRate", 300));
                                    }
                                    break;
                                case "CALENDAR_TYPE":
                                    final String calendarType = jsonObject.getString("value");
                                    if (!StorePulseUtils.isEmptyString(calendarType)) {
                                        // Only "F" (any case) stores true. Any other non-empty
                                        // value stores false, and an empty value leaves the stored
                                        // flag unchanged.
                                        AppPreferences.getInstance().putBoolean("76", "F".equalsIgnoreCase(calendarType));
                                    }
                                    break;
                                case "SHOW_FEED_DUE_BY":
                                    // True only for "Y" in any case. A missing value throws from
                                    // getString, and the outer catch leaves the stored flag
                                    // unchanged.
                                    AppPreferences.getInstance().putBoolean("21", "Y".equalsIgnoreCase(jsonObject
                                            .getString("value")));
                                    break;
                                case "COMMENT_READ_ON_VIEW":
                                    // Inverted test: every value except "N" stores true, which
                                    // matches the true default in isCommentReadOnView.
                                    AppPreferences.getInstance().putBoolean("23", !"N".equalsIgnoreCase(jsonObject
                                            .getString("value")));
                                    break;
                                case "FETCH_BY_START_DATE":
                                    // optString returns "" for a missing value, so a missing value
                                    // stores false and does not throw.
                                    AppPreferences.getInstance().putBoolean("24", "Y"
                                            .equalsIgnoreCase(jsonObject.optString("value")));
                                    break;
                                case "SESSION_TIMEOUT":
                                    // A non-numeric value throws NumberFormatException, which the
                                    // per-entry catch logs. The mobile attribute "sessionTimeOut"
                                    // writes the same preference, so whichever is processed later
                                    // wins.
                                    if (jsonObject.has("value")) {
                                        AppPreferences.getInstance().putInt("12", Integer.parseInt(jsonObject.getString
                                                ("value")));
                                    }
                                    break;
                                case "DATE_RANGE":
                                    final int dateRangeInt = StorePulseUtils.parseIntOrDefault(jsonObject.getString("value"));
                                    // Values outside 1..30 fall back to 6, and the stored value is
                                    // one more than the chosen range. For example, "10" stores 11,
                                    // while "0" or "45" stores 7, which matches getDateRange's
                                    // default.
                                    final int dateRange = (dateRangeInt > 0 && dateRangeInt <= 30)
                                            ? dateRangeInt : 6;
                                    AppPreferences.getInstance().putInt("50", dateRange + 1);
                                    break;
                                case "MOBILE_ATTRIBUTES":
                                    // A JSONException from anywhere in the attributes array ends
                                    // that method early and is logged by the per-entry catch.
                                    // Attributes after the failing one are not applied, and the
                                    // attachment-size default is not written.
                                    applyMobileAttributes(jsonObject.optString("value", ""));
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(SetupParser.class.getSimpleName(), e);
                    }
                }
            }
        }
    }

    /**
     * Walks an array of objects keyed by "id". Objects without "id" and unknown ids are skipped.
     * isAttachmentSizeSet tracks whether a valid ATTACHMENT_SIZE was seen so the default can be
     * written after the loop.
     */
    private void applyMobileAttributes(final String response) throws JSONException {
        if (!TextUtils.isEmpty(response)) {
            final JSONArray jsonArray = new JSONArray(response);
            boolean isAttachmentSizeSet = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws JSONException for any element that is not an object, which
                // stops the whole loop.
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("id")) {
                    switch (jsonObject.getString("id")) {
                        case "EXT_ANDROID_APPID":
                            // Both "value" and "name" are required. If "name" is missing, the id
                            // has already been stored and the name has not.
                            AppPreferences.getInstance().putString("86", jsonObject.getString("value"));
                            AppPreferences.getInstance().putString("87", jsonObject.getString("name"));
                            break;
                        case "sessionTimeOut":
                            AppPreferences.getInstance().putInt("12", Integer.parseInt(jsonObject.getString
                                    ("value")));
                            break;
                        case "AUTO_REFRESH_TIME":
                            AppPreferences.getInstance().putInt("82", StorePulseUtils.parseIntOrDefault(jsonObject
                                    .getString("value")));
                            break;
                        case "GEO_FENCE_TIMEOUT":
                            AppPreferences.getInstance().putInt("81", StorePulseUtils.parseIntOrDefault(jsonObject
                                    .getString("value")));
                            break;
                        case "ENABLE_ERICA":
                            AppPreferences.getInstance().putBoolean("105", "Y".equalsIgnoreCase(jsonObject.getString
                                    ("value")));
                            break;
                        case "DISABLE_TRAY":
                            AppPreferences.getInstance().putBoolean("84", "Y".equalsIgnoreCase(jsonObject.getString
                                    ("value")));
                            break;
                        case "ENABLE_GEO_FENCE":
                            AppPreferences.getInstance().putBoolean("85", "Y".equalsIgnoreCase(jsonObject.getString
                                    ("value")));
                            break;
                        case "ALLOWED_DOMAIN_LIST":
                            // Joins the array's strings with commas and then drops the trailing
                            // comma. For example, ["a.com","b.com"] becomes "a.com,b.com" and an
                            // empty array stores "". A value that is not an array throws from
                            // getJSONArray.
                            final JSONArray tempArray = jsonObject.getJSONArray("value");
                            StringBuilder domainList = new StringBuilder();
                            if (tempArray != null) {
                                for (int j = 0; j < tempArray.length(); j++) {
                                    domainList.append(tempArray.getString(j)).append(",");
                                }

                                if (!TextUtils.isEmpty(domainList.toString())) {
                                    domainList = new StringBuilder(domainList.substring(0,
                                            domainList.length() - 1));
                                }
                            }
                            AppPreferences.getInstance().putString("83", domainList.toString());
                            break;
                        case "ALLOW_WITHOUT_GPS":
                            AppPreferences.getInstance().putBoolean("80", "Y".equalsIgnoreCase(jsonObject
                                    .getString("value")));
                            break;
                        case "DISABLE_PHOTO_LIBRARY":
                            // Delegates to applyEnabledFeatures, which only ever sets feature
                            // flags to true.
                            applyEnabledFeatures(jsonObject);
                            break;
                        case "APP_WATERMARK":
                            // Presence alone turns this on; the entry's value is not read.
                            AppPreferences.getInstance().putBoolean("95", true);
                            break;
                        case "DEF_TEMP_UNIT":
                            AppPreferences.getInstance().putString("98", jsonObject.optString("value"));
                            break;
                        case "ATTACHMENT_SIZE":
                            try {
                                // The value is parsed as an int and widened to long. A non-numeric
                                // or empty value clears isAttachmentSizeSet, so the default is
                                // written after the loop even if an earlier ATTACHMENT_SIZE entry
                                // was valid.
                                AppPreferences.getInstance().putLong("108",
                                        (long) Integer.valueOf(jsonObject.optString("value")));
                                isAttachmentSizeSet = true;
                            } catch (NumberFormatException e) {
                                isAttachmentSizeSet = false;
                            }
                            break;
                        case "ALLOW_TEMP_UNIT_CONTROL":
                            // Uses org.json optBoolean, which accepts a JSON boolean or the string
                            // "true" in any case, unlike the "Y" test used by the other flags. A
                            // missing or unparseable value stores false.
                            AppPreferences.getInstance().putBoolean("97", jsonObject.optBoolean("value"));
                            break;
                        case "ENABLE_TOUCH_ID":
                            AppPreferences.getInstance().putBoolean("100", "Y".equalsIgnoreCase(jsonObject.getString
                                    ("value")));
                            break;
                        case "ENABLE_APP_PERSISTENCE":
                            AppPreferences.getInstance().putBoolean("101",
                                    "Y".equalsIgnoreCase(jsonObject.getString("value")));
                            break;
                        case "ENABLE_SCREENSHOT":
                            AppPreferences.getInstance().putBoolean("102",
                                    "Y".equalsIgnoreCase(jsonObject.getString("value")));
                            break;
                        case "THEME_COLOR":
                            applyThemeColor(jsonObject);
                            break;
                        case "LOG_LEVEL":
                            final String logLevel = jsonObject.optString("value");
                            // Only ERROR, DEBUG and VERBOSE, matched exactly, are mapped to
                            // android.util.Log levels. Other values leave the stored level
                            // unchanged, but the logger still reloads it below.
                            switch (logLevel) {
                                case "ERROR":
                                    AppPreferences.getInstance().putInt("88", Log.ERROR);
                                    break;
                                case "DEBUG":
                                    AppPreferences.getInstance().putInt("88", Log.DEBUG);
                                    break;
                                case "VERBOSE":
                                    AppPreferences.getInstance().putInt("88", Log.VERBOSE);
                                    break;
                                default:
                                    break;
                            }
                            AppLogger.reloadLogLevel();
                            break;
                        case "SUPPORTED_VERSION":
                            AppPreferences.getInstance().putString("110", jsonObject.getString("value"));
                            break;
                        case "ENABLE_ANDROID_PULL_NOTIFICATION":
                            AppPreferences.getInstance().putBoolean("111",
                                    "Y".equalsIgnoreCase(jsonObject.getString("value")));
                            break;
                        default:
                            break;
                    }
                }
            }
            // Runs only after the loop has finished normally, so a valid ATTACHMENT_SIZE keeps its
            // value and any other outcome stores the default.
            if (!isAttachmentSizeSet) {
                // Default attachment size: 1 MB
                AppPreferences.getInstance().putLong("108", 1048576L);
            }
        }
    }

    /**
     * Merges the key/value pairs of every object in the "value" array into one map, and a later
     * object's key replaces an earlier one's. The theme is applied even when the map is empty, for
     * example when "value" is missing or is not an array. A non-string colour that getString
     * cannot convert throws JSONException to the caller.
     */
    private void applyThemeColor(final JSONObject jsonObject) throws JSONException {
        final Map<String, String> map = new HashMap<>(0);
        if (jsonObject != null) {
            final JSONArray valuesArray = jsonObject.optJSONArray("value");
            if (valuesArray != null && valuesArray.length() > 0) {
                for (int i = 0; i < valuesArray.length(); i++) {
                    final JSONObject colorObject = valuesArray.optJSONObject(i);
                    if (colorObject != null) {
                        final Iterator<String> iterator = colorObject.keys();
                        while (iterator.hasNext()) {
                            final String colorKey = iterator.next();
                            final String colorValue = colorObject.getString(colorKey);
                            map.put(colorKey, colorValue);
                        }
                    }
                }
            }
        }
        StyleHelper.getInstance().applyTheme(ValmezaApplication.getInstance(), map);
        AppLogger.log("", "");
    }

    /**
     * Accepts only an array value. A scalar or empty array changes nothing, and a missing "value"
     * makes get throw, which is logged here. Each listed name sets its flag to true, unknown names
     * are ignored, and flags for names not listed are never cleared.
     */
    private void applyEnabledFeatures(final JSONObject jsonObject) {
        try {
            JSONArray options = null;
            if (jsonObject.get("value") instanceof JSONArray) {
                options = jsonObject.optJSONArray("value");
            }
            if (options == null || options.length() == 0) {
                return;
            }
            for (int i = 0; i < options.length(); i++) {
                switch (options.getString(i)) {
                    case "ADDTASK":
                        AppPreferences.getInstance().putBoolean("89", true);
                        break;
                    case "STOREWALK":
                        AppPreferences.getInstance().putBoolean("90", true);
                        break;
                    case "FORMS":
                        AppPreferences.getInstance().putBoolean("91", true);
                        break;
                    case "PRJ_CMT":
                        AppPreferences.getInstance().putBoolean("92", true);
                        break;
                    case "FORM_CMT":
                        AppPreferences.getInstance().putBoolean("93", true);
                        break;
                    case "BOX_FORM":
                        AppPreferences.getInstance().putBoolean("94", true);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(SetupParser.class.getSimpleName(), e);
        }
    }

    /**
     * Returns whatever SESSION_TIMEOUT or the mobile attribute "sessionTimeOut" stored last, with
     * no default passed here.
     */
    public int getSessionTimeout() {
        return AppPreferences.getInstance().getInt("12");
    }

    /**
     * The default 7 equals the stored value for the fallback range of 6 plus one.
     */
    public int getDateRange() {
        return AppPreferences.getInstance().getInt("50", 7);
    }

    public boolean isShowFeedDueBy() {
        return AppPreferences.getInstance().getBoolean("21");
    }

    /**
     * Defaults to true, matching applySetup, which stores true for every value except "N".
     */
    public boolean isCommentReadOnView() {
        return AppPreferences.getInstance().getBoolean("23", true);
    }

    public boolean isFetchByStartDate() {
        return AppPreferences.getInstance().getBoolean("24");
    }

    public int getAutoRefreshTime() {
        return AppPreferences.getInstance().getInt("82");
    }

    public int getDefaultPriority() {
        return AppPreferences.getInstance().getInt("16");
    }

    public boolean isFixedCalendar() {
        return AppPreferences.getInstance().getBoolean("76");
    }

    public boolean isTrayDisabled() {
        return AppPreferences.getInstance().getBoolean("84");
    }

    /**
     * Returns the broadcast refreshRate stored by applySetup, which is 300 when the object omits
     * that field. No default is passed here for a message that was never received.
     */
    public int getBroadcastRefreshRate() {
        return AppPreferences.getInstance().getInt("79");
    }

    /**
     * Defaults to true, so GPS is not required until ALLOW_WITHOUT_GPS has been received.
     */
    public boolean isAllowedWithoutGps() {
        return AppPreferences.getInstance().getBoolean("80", true);
    }

    public int getGeoFenceTimeout() {
        return AppPreferences.getInstance().getInt("81");
    }

    public String getExternalAppId() {
        return AppPreferences.getInstance().getString("86");
    }

    public String getExternalAppName() {
        return AppPreferences.getInstance().getString("87");
    }

    /**
     * Returns the comma-joined list built in applyMobileAttributes, for example "a.com,b.com".
     */
    public String getAllowedDomains() {
        return AppPreferences.getInstance().getString("83");
    }

    public boolean isGeoFenceEnabled() {
        return AppPreferences.getInstance().getBoolean("85");
    }

    /**
     * True once any APP_WATERMARK attribute has been seen, whatever its value, because
     * applyMobileAttributes never writes false here.
     */
    public boolean isWatermarkEnabled() {
        return AppPreferences.getInstance().getBoolean("95");
    }

    public boolean isTouchIdEnabled() {
        return AppPreferences.getInstance().getBoolean("100", false);
    }

    public boolean isTempUnitControlAllowed() {
        return AppPreferences.getInstance().getBoolean("97", false);
    }

    /**
     * Returns the default temperature unit from the setup.
     */
    public String getDefaultTempUnit() {
        return AppPreferences.getInstance().getString("98");
    }

    public boolean isEricaEnabled() {
        return AppPreferences.getInstance().getBoolean("105", false);
    }

    /**
     * Holds the parsed ATTACHMENT_SIZE, or 1048576 when the attributes array gave no valid size.
     * Before any attributes are applied, the value depends on the store's own default.
     */
    public long getAttachmentSize() {
        return AppPreferences.getInstance().getLong("108");
    }
}
