package com.valmeza.android.storepulse.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.BuildConfig;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.receivers.NotificationClickReceiver;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.broadcast.BroadcastDeserializer;
import com.valmeza.android.storepulse.broadcast.MessageList;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.deserializer.CalendarFeedDeserializer;
import com.valmeza.android.storepulse.deserializer.FeedDeserializer;
import com.valmeza.android.storepulse.deserializer.LeaderShipDeserializer;
import com.valmeza.android.storepulse.deserializer.PulseItemDeserializer;
import com.valmeza.android.storepulse.deserializer.PulseResponseDeserializer;
import com.valmeza.android.storepulse.deserializer.QuestionDeserializer;
import com.valmeza.android.storepulse.deserializer.SearchDataDeserializer;
import com.valmeza.android.storepulse.deserializer.StatusDataDeserializer;
import com.valmeza.android.storepulse.deserializer.SummaryDeserializer;
import com.valmeza.android.storepulse.deserializer.SurveyDataDeserializer;
import com.valmeza.android.storepulse.deserializer.SurveyModelDeserializer;
import com.valmeza.android.storepulse.deserializer.SurveyResponseDeserializer;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectTypeData;
import com.valmeza.android.storepulse.model.session.GenericResponse;
import com.valmeza.android.storepulse.model.session.MenuItem2;
import com.valmeza.android.storepulse.model.session.UserData;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.model.session.UserSessionResponse;
import com.valmeza.android.storepulse.model.help.HelpConfigResponse;
import com.valmeza.android.storepulse.model.help.HelpDetailsResponse;
import com.valmeza.android.storepulse.model.help.HelpTextResponse;
import com.valmeza.android.storepulse.model.pulse.AttachmentEntry;
import com.valmeza.android.storepulse.model.pulse.Feed;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.model.pulse.comment.CommentCodesEnvelope;
import com.valmeza.android.storepulse.model.pulse.comment.CommentDataEnvelope;
import com.valmeza.android.storepulse.model.pulse.event.EventPanelResponse;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonResponse;
import com.valmeza.android.storepulse.model.pulse.panel.FormOption;
import com.valmeza.android.storepulse.model.pulse.panel.PanelRefResponse;
import com.valmeza.android.storepulse.model.pulse.items.ProjectType;
import com.valmeza.android.storepulse.model.pulse.items.ProjectTypeResponse;
import com.valmeza.android.storepulse.model.pulse.search.SearchResponse;
import com.valmeza.android.storepulse.model.pulse.thread.ThreadEnvelope;
import com.valmeza.android.storepulse.model.report.ReportConfig;
import com.valmeza.android.storepulse.model.comment.CommentEnvelope;
import com.valmeza.android.storepulse.model.comment.ResponseEnvelope;
import com.valmeza.android.storepulse.model.access.Department;
import com.valmeza.android.storepulse.model.access.DepartmentEntry;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.project.document.deserializer.CategoryDeserializer;
import com.valmeza.android.storepulse.project.document.deserializer.DocumentMapDeserializer;
import com.valmeza.android.storepulse.project.documents.model.CategoryListResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentSetupResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentVersionResponse;
import com.valmeza.android.storepulse.project.documents.model.NavigationResponse;
import com.valmeza.android.storepulse.project.response.DateStatus;
import com.valmeza.android.storepulse.project.response.ReportResponse;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.project.history.model.HistoryResponse;
import com.valmeza.android.storepulse.project.walk.TaskListResponse;
import com.valmeza.android.storepulse.project.form.data.FormEnvelope;
import com.valmeza.android.storepulse.project.entity.ClusterListResponse;
import com.valmeza.android.storepulse.project.entity.FormResponse;
import com.valmeza.android.storepulse.project.entity.TabGroups;
import com.valmeza.android.storepulse.project.entity.TabGroupsResponse;
import com.valmeza.android.storepulse.project.entity.TabItem;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.entity.WalkResponse;
import com.valmeza.android.storepulse.project.entity.WalkSummary;
import com.valmeza.android.storepulse.theme.StyleHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.converter.GsonConverter;

public class StorePulseUtils {

    private static final String logTag = "StorePulseUtils";

    public static String getServerUrl(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String serverUrl = preferences.getString(context.getString(R.string.mwconfig_pref_server_url_key), "");
        return serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
    }

    public static String getVersionName(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(R.string.mwconfig_pref_version_name), "");
    }

    public static void saveVersionName(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String versionName = ESSApplication.appVersion;
        String nVname = versionName.substring(0, versionName.lastIndexOf("."));
        nVname = nVname.replaceAll("\\.", "");
        editor.putString(context.getString(R.string.mwconfig_pref_version_name), nVname);
        editor.apply();
    }

    public static void saveDocServerUrl(Context context, String docServerUrl) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.mwconfig_pref_doc_server_url_key), docServerUrl);
        editor.apply();
    }

    public static String getDocServerUrl(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String docServerUrl = preferences.getString(context.getString(R.string.mwconfig_pref_doc_server_url_key), "");
        if (StorePulseUtils.isEmptyString(docServerUrl)) {
            try {
                URL url = new URL(getServerUrl(context));
                docServerUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(),
                        "/RFLXDOCS").toString();
            } catch (Exception e) {
                AppLogger.logException(logTag, e);
                docServerUrl = getServerUrl(context);
            }
        }
        return docServerUrl.endsWith("/") ? docServerUrl.substring(0,
                docServerUrl.length() - 1) : docServerUrl;
    }

    public static String getCachedSetting107() {
        return AppPreferences.getInstance().getString("107");
    }

    public static String getKernelUrl(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String kernelUrl = preferences.getString(context.getString(R.string.mwconfig_pref_kernel_url_key), "");
        return kernelUrl.endsWith("/") ? kernelUrl.substring(0, kernelUrl.length() - 1) : kernelUrl;
    }

    public static void saveServerUrl(Context context, String serverUrl) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.mwconfig_pref_server_url_key), serverUrl);
        editor.apply();
    }

    public static boolean loadUrlConfig(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Properties properties = null;
        String serverUrl = null;
        boolean isDomainIdPresent = true;
        try {
            properties = loadProperties(context.getString(R.string.mwconfig_URL_FILE), context.getString(R.string.mwconfig_URL_FILE_DIR));
            if (properties != null && !isEmptyString(properties.getProperty(context.getString(R.string.mwconfig_url_file_url_key)))) {
                serverUrl = properties.getProperty(context.getString(R.string.mwconfig_url_file_url_key));
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            serverUrl = sharedPreferences.getString(context.getString(R.string.mwconfig_pref_server_url_key),
                    context.getString(R.string.RSP_DEFAULT_SERVER_URL));
        }

        String domainId = "";
        try {
            if (properties != null && !isEmptyString(properties.getProperty(context.getString(R.string.mwconfig_url_file_domain_key)))) {
                domainId = properties.getProperty(context.getString(R.string.mwconfig_url_file_domain_key));
                editor.putString(context.getString(R.string.mwconfig_pref_id_domain_key), domainId);
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            String domainIds = context.getString(R.string.DOMAIN_KEYS);
            String domainKeys[] = domainIds.split(",");

            if (domainKeys.length == 1) {
                domainId = sharedPreferences.getString(context.getString(R.string.mwconfig_pref_id_domain_key), domainKeys[0]);
                editor.putString(context.getString(R.string.mwconfig_pref_id_domain_key), domainId);
            } else {
                isDomainIdPresent = false;
            }
        }

        Boolean flag = false;
        try {
            if (properties != null && !isEmptyString(properties.getProperty(context.getString(R.string.mwconfig_url_file_sso_key)))) {
                flag = Boolean.valueOf(properties.getProperty(context.getString(R.string.mwconfig_url_file_sso_key)));
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            flag = sharedPreferences.getBoolean(context.getString(R.string.mwconfig_pref_id_SSO_ENABLE), false);
        }

        editor.putString(context.getString(R.string.mwconfig_pref_server_url_key), serverUrl);
        editor.putBoolean(context.getString(R.string.mwconfig_pref_id_SSO_ENABLE), flag);
        editor.apply();
        return isDomainIdPresent;
    }

    public static void saveProxyUrl(final Context context, final String url) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.mwconfig_pref_proxy_url_key), url);
        editor.apply();
    }

    public static void saveProxyPort(final Context context, final String port) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.mwconfig_pref_proxy_port_key), port);
        editor.apply();
    }

    public static String getProxyUrl(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(R.string.mwconfig_pref_proxy_url_key), "");
    }

    public static String getProxyPort(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(R.string.mwconfig_pref_proxy_port_key), "");
    }

    public static String getDomainId(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(R.string.mwconfig_pref_domain_id_key), "");
    }

    public static void saveDomainIdPref(Context context, String domainId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.mwconfig_pref_id_domain_key), domainId);
        editor.apply();
    }

    public static String getDomainKeyList(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("DomainKeyList", null);
    }

    public static void saveDomainKeyList(Context context, String domainId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("DomainKeyList", domainId);
        editor.apply();
    }

    public static String getDomainKey(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.mwconfig_pref_id_domain_key), null);
    }

    public static void saveDomainId(final Context context, final String domainId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.mwconfig_pref_domain_id_key), domainId);
        editor.apply();
    }

    public static boolean isEmptyString(final String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static boolean isEmptyList(final List<?> l) {
        return l == null || l.isEmpty();
    }


    public static boolean isEmptySet(final Set<?> l) {
        return l == null || l.isEmpty();
    }

    public static boolean isEmptyMap(final Map<?, ?> m) {
        return m == null || m.isEmpty();
    }


    @NonNull
    public static String joinStrings(@NonNull final String separator, @NonNull final Set<String> collection) {
        StringBuilder builder = new StringBuilder("");
        if (collection.size() > 0) {
            Iterator<String> iterator = collection.iterator();
            while (iterator.hasNext()) {
                builder.append(iterator.next());
                builder.append(separator);
            }
            int valueLength = builder.length();
            int separatorLength = separator.length();
            builder.setLength(Math.max(valueLength - separatorLength, 0));
        }
        return builder.toString();
    }


    @NonNull
    public static String joinIntegers(@NonNull final String separator, @NonNull final Set<Integer> collection) {
        StringBuilder builder = new StringBuilder("");
        if (collection.size() > 0) {
            Iterator<Integer> iterator = collection.iterator();
            while (iterator.hasNext()) {
                builder.append((iterator.next()).intValue());
                builder.append(separator);
            }
            int valueLength = builder.length();
            int separatorLength = separator.length();
            builder.setLength(Math.max(valueLength - separatorLength, 0));
        }
        return builder.toString();
    }

    @NonNull
    public static String toQueryString(final Map<String, String> stringMap) {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = stringMap.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<String, String> entry = (Map.Entry) iterator.next();
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }
        final String s = builder.toString();
        return s.substring(0, s.length() - 1);
    }

    public static String htmlToText(final String html) {
        return decodeText(html, true);
    }

    public static String decodeText(final String htmlTagText, final boolean removeHtmlTags) {

        if (isEmptyString(htmlTagText)) {
            return "";
        }
        String encoded = htmlTagText;
        try {
            encoded = URLDecoder.decode(htmlTagText, "UTF-8");
        } catch (Exception e) {
        }
        return removeHtmlTags ? Html.fromHtml(encoded).toString().trim() : encoded;
    }

    public static void showSnackbar(Context context, String text, int duration) {
        Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(
                android.R.id.content), text, duration);

        snackbar.show();
    }

    @Nullable
    public static Bitmap loadPriorityIcon(final Context context, @NonNull final String priority) {
        InputStream is = null;
        try {
            AssetManager manager = context.getAssets();
            is = manager.open("priority_icons/p" + priority + ".png");
            return BitmapFactory.decodeStream(is);

        } catch (IOException ex) {
            AppLogger.logDebug(logTag, ex.getMessage());
            try {
                is = context.getAssets().open("priority_icons/pu.png");
                return BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AppLogger.logDebug(logTag, e.getMessage());
                }
            }
        }
        return null;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }


    public static Properties loadProperties(String fileName, String mwconfig_URL_FILE_DIR) throws Exception {

        Properties response = null;
        InputStream inputStream = null;
        try {
            File sdcard = Environment.getExternalStorageDirectory();
            if (sdcard.exists()) {
                File urlFile = new File(sdcard.getAbsolutePath() + mwconfig_URL_FILE_DIR + fileName);
                if (urlFile != null && urlFile.exists()) {
                    inputStream = new FileInputStream(urlFile);
                    response = new Properties();
                    response.load(inputStream);
                } else {
                    throw new Exception(fileName + "not present Not Exist at" + mwconfig_URL_FILE_DIR);
                }
            } else {
                throw new Exception("External Directory Not Exist");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return response;
    }

    public static void setLanguage(Context context, String selectedLang) {
        if (isEmptyString(selectedLang)) {
            selectedLang = Locale.getDefault().toString();
            saveDefaultLang(context, selectedLang);
        }

        if (selectedLang.contains("_")) {
            Locale myLocale = null;
            try {
                myLocale = parseLocale(selectedLang);
                if (!isEmptyString(myLocale.getLanguage()) && myLocale.getLanguage().startsWith("en")) {
                    applyLocale(context, myLocale);
                } else {
                    applyLocale(context, myLocale);
                }
            } catch (Exception e) {
                AppLogger.logException(logTag, e);
            }
        }
    }

    private static void applyLocale(Context context, Locale myLocale) {
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static Locale parseLocale(String selectedLang) {
        Locale myLocale;
        final String[] langValues = selectedLang.split("_");
        String language = langValues[0];
        String region = (langValues.length == 2) ? langValues[1] : langValues[0];
        myLocale = new Locale(language, region);
        return myLocale;
    }

    public static void saveDefaultLang(final Context context, String lang) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("DEFAULT_LANG", lang);
        editor.apply();
    }

    public static String getDefaultLang(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("DEFAULT_LANG", "");
    }


    public static UserSession getSession() {
        return UserSession.getInstance();
    }

    public static String getAuthToken(Context context) {
        final SharedPreferences preferences = EncryptedSharedPreferences.open(context, UserSession.LOGIN_PREFERENCES);
        return preferences.getString(context.getString(R.string.mwconfig_mw_authToken), "");
    }

    private static String getDateTimeFormat(Context context) {
        final SharedPreferences preferences = EncryptedSharedPreferences.open(context, UserSession.LOGIN_PREFERENCES);
        return preferences.getString(context.getString(R.string.mwconfig_dateTimeFormat), "");
    }

    public static String getUnitId() {
        return getSession().getUserData().getUnitId();
    }

    public static String getUnitName() {
        return getSession().getUserData().getUnitName();
    }

    public static String getLoginAuthToken() {
        return getSession().getUserData().getLoginAuthToken();
    }

    public static String getProfileId() {
        return getSession().getUserData().getProfileId();
    }

    public static String getProfileName() {
        return getSession().getUserData().getProfileName();
    }

    public static String getDeptId() {
        return getSession().getUserData().getDeptId();
    }

    public static String getDeptName() {
        return getSession().getUserData().getDepartmentName();
    }

    public static void setUnitName(String departmentName) {
        final UserSession session = getSession();
        session.getUserData().setDepartmentName(departmentName);

        AppPreferences.getInstance().putObject("2", session);
        UserSession.reset();
    }

    public static void setUnitId(String deptid) {
        final UserSession session = getSession();
        session.getUserData().setDeptId(deptid);

        AppPreferences.getInstance().putObject("2", session);
        UserSession.reset();
    }

    public static String getUserId() {
        return AppPreferences.getInstance().getString("18");
    }

    public static String getUserName() {
        return AppPreferences.getInstance().getString("20");
    }


    public static String getTimeZoneShort() {
        return getSession().getUserData().getTimeZoneLong();
    }

    public static String getTimeZone() {
        return getSession().getUserData().getTimeZoneLong();
    }

    public static String getParentUnitId() {
        return getSession().getUserData().getParentUnitId();
    }

    public static String getUnitSKey() {
        return getSession().getUserData().getUnitSKey();
    }

    public static String getParentUnitSKey() {
        return getSession().getUserData().getParentUnitSKey();
    }

    public static String getUnitCategoryCode() {
        return getSession().getUserData().getUnitOrgLevel();
    }

    public static String getOrgLevel() {
        return String.valueOf(getSession().getUserData().getOrgLevel());
    }

    public static String getMaxOrgLevel() {
        return getSession().getUserData().getMaxOrgLevel();
    }

    public static String getUnitCategory() {
        return getSession().getUserData().getUnitCategory();
    }

    public static String getLangCode() {
        return getSession().getUserData().getLangCode();
    }

    public static String getCurrentLanguage(final Context context) {

        String s = "";
        if (UserSession.getInstance() != null && UserSession.getInstance().getUserData() != null)
            s = UserSession.getInstance().getUserData().getLangCode();

        if (isEmptyString(s)) {
            s = getDefaultLang(context);
        }

        if (isEmptyString(s)) {
            s = Locale.getDefault().toString();
        }

        return s;
    }

    public static String getDateFormatPattern() {
        if (isEmptyString(getSession().getUserData().getDateFormat())) {
            return "MM/dd/yyyy";
        } else {
            return getSession().getUserData().getDateFormat();
        }
    }


    public static boolean isEditableStatus(final String token) {
        return token.equalsIgnoreCase("F") || token.equalsIgnoreCase("E") || token.equalsIgnoreCase("C") || token.equalsIgnoreCase("I");
    }


    public static String getImageUrlForStatus(final Context context, final String messageType) {
        String buildUrl = buildMessageTypeImageUrl(context, messageType);

        final AppPreferences preferences = AppPreferences.getInstance();
        final Type type = new TypeToken<HashMap<String, Feed>>() {
        }.getType();
        HashMap<String, Feed> msgTypeAndFeedListMap = (HashMap<String, Feed>) preferences.getObject("11", type);
        if (msgTypeAndFeedListMap != null && !msgTypeAndFeedListMap.isEmpty() && msgTypeAndFeedListMap.containsKey(messageType)) {
            buildUrl = msgTypeAndFeedListMap.get(messageType).getImageUrl();
        }
        return buildUrl;
    }

    public static String buildMessageTypeImageUrl(Context context, String messageType) {
        List<String> list = new ArrayList<>();
        list.add(getDomainId(context));
        list.add("MESSAGE_TYPE");
        list.add(messageType);
        list.add(getAuthToken(context));
        String url = StorePulseUtils.replacePlaceholders("/appView/dvcImgProvider.jsp?domainId=$$&fileSource=$$&fileKey=$$&authToken=$$", list);
        return url;
    }

    public static String buildProjectTypeImageUrl(Context context, String messageType) {
        List<String> list = new ArrayList<>();
        list.add(getDomainId(context));
        list.add("PROJECT_TYPE");
        list.add(messageType);
        list.add(getAuthToken(context));
        String url = StorePulseUtils.replacePlaceholders("/appView/dvcImgProvider.jsp?domainId=$$&fileSource=$$&fileKey=$$&authToken=$$", list);
        return url;
    }

    public static String buildFormModelImageUrl(Context context, String typeCode) {
        List<String> list = new ArrayList<>();
        list.add(getDomainId(context));
        list.add("FORM-MODEL");
        list.add(typeCode);
        list.add(getAuthToken(context));
        String url = StorePulseUtils.replacePlaceholders("/appView/dvcImgProvider.jsp?domainId=$$&fileSource=$$&fileKey=$$&authToken=$$", list);
        return url;
    }

    @NonNull
    public static List<String> splitToList(final String stringValue) {
        String[] valuesSplit = null;
        if (!StorePulseUtils.isEmptyString(stringValue)) {
            valuesSplit = stringValue.split(";");
        }
        return valuesSplit != null ? new ArrayList<String>(Arrays.asList(valuesSplit)) : new ArrayList<String>();
    }

    @NonNull
    public static ArrayList<String> splitToArrayList(final String value) {
        return (ArrayList<String>) splitToList(value);
    }


    @NonNull
    public static ArrayList<FormOption> parseUnitList(final String source) {
        ArrayList<FormOption> formOptions = new ArrayList<>();
        if (!isEmptyString(source)) {
            String[] itemEntries = source.split("\\|");
            for (String itemEntry : itemEntries) {
                FormOption formOption = new FormOption();
                String[] itemId_ItemName = itemEntry.split("\\^");
                formOption.setOptionValue(itemId_ItemName[0]);
                formOption.setOptionCode(itemId_ItemName[1]);
                formOptions.add(formOption);
            }
        }
        return formOptions;
    }



    public static String getMimeType(String path) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path);
    }


    public static int statusToDrawable(final String stateOn) {

        int resId = R.drawable.reviewed;

        switch (stateOn) {

            case "R":
                resId = R.drawable.reviewed;
                break;

            case "P":
                resId = R.drawable.in_progress;
                break;

            case "C":
                resId = R.drawable.completed;
                break;

            case "O":
                resId = R.drawable.status_overdue;
                break;

            case "N":
                resId = R.drawable.ic_new;
                break;

            case "D":
            case "I":
            case "E":
            case "F":
                resId = R.drawable.status_forcecolsed;
                break;
        }

        return resId;
    }


    public static GsonConverter createGsonConverter(Context context, Class clazz) {

        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);


        if (clazz.equals(PulseFeed.class)) {
            PulseItemDeserializer mgson = new PulseItemDeserializer(context);
            builder.registerTypeAdapter(PulseFeed.class, mgson);

        } else if (clazz.equals(FeedResponse.class)) {
            FeedDeserializer mgson = new FeedDeserializer(context);
            builder.registerTypeAdapter(FeedResponse.class, mgson);

        } else if (clazz.equals(AttachmentEntry.class)) {
            CalendarFeedDeserializer mgson = new CalendarFeedDeserializer();
            builder.registerTypeAdapter(AttachmentEntry.class, mgson);

        } else if (clazz.equals(ReportResponse.class)) {
            LeaderShipDeserializer mgson = new LeaderShipDeserializer(context);
            builder.registerTypeAdapter(ReportResponse.class, mgson);

        } else if (clazz.equals(FormEnvelope.class)) {
            final QuestionDeserializer questionDeserializer = new QuestionDeserializer(context);
            builder.registerTypeAdapter(FormEnvelope.class, questionDeserializer);

        } else if (clazz.equals(Walk.class)) {
            final SurveyModelDeserializer questionDeserializer = new SurveyModelDeserializer();
            builder.registerTypeAdapter(Walk.class, questionDeserializer);

        } else if (clazz.equals(WalkSummary.class)) {
            final SurveyDataDeserializer questionDeserializer = new SurveyDataDeserializer();
            builder.registerTypeAdapter(WalkSummary.class, questionDeserializer);

        } else if (clazz.equals(SearchResponse.class)) {
            final SearchDataDeserializer questionDeserializer = new SearchDataDeserializer();
            builder.registerTypeAdapter(SearchResponse.class, questionDeserializer);

        } else if (clazz.equals(WalkResponse.class)) {
            final SurveyResponseDeserializer questionDeserializer = new SurveyResponseDeserializer();
            builder.registerTypeAdapter(WalkResponse.class, questionDeserializer);

        } else if (clazz.equals(MessageList.class)) {
            final BroadcastDeserializer broadcastDeserializer = new BroadcastDeserializer();
            builder.registerTypeAdapter(MessageList.class, broadcastDeserializer);

        } else if (clazz.equals(ResponseEnvelope.class)) {
            final StatusDataDeserializer statusDeserializer = new StatusDataDeserializer(context);
            builder.registerTypeAdapter(ResponseEnvelope.class, statusDeserializer);

        } else if (clazz.equals(CommentEnvelope.class)) {
            final SummaryDeserializer summaryDeserializer = new SummaryDeserializer(context);
            builder.registerTypeAdapter(CommentEnvelope.class, summaryDeserializer);

        } else if (clazz.equals(CategoryListResponse.class)) {
            final CategoryDeserializer categoryDeserializer = new CategoryDeserializer(context);
            builder.registerTypeAdapter(CategoryListResponse.class, categoryDeserializer);
        } else if (clazz.equals(NavigationResponse.class)) {
            final DocumentMapDeserializer categoryDeserializer = new DocumentMapDeserializer(context);
            builder.registerTypeAdapter(NavigationResponse.class, categoryDeserializer);
        } else {
            PulseResponseDeserializer deserializer = new PulseResponseDeserializer();
            if (clazz.equals(ThreadEnvelope.class)) {
                builder.registerTypeAdapter(ThreadEnvelope.class, deserializer);
            } else if (clazz.equals(TaskListResponse.class)) {
                builder.registerTypeAdapter(TaskListResponse.class, deserializer);
            } else if (clazz.equals(ClusterListResponse.class)) {
                builder.registerTypeAdapter(ClusterListResponse.class, deserializer);
            } else if (clazz.equals(FormResponse.class)) {
                builder.registerTypeAdapter(FormResponse.class, deserializer);
            } else if (clazz.equals(SimpleProjectTypeData.class)) {
                builder.registerTypeAdapter(SimpleProjectTypeData.class, deserializer);
            } else if (clazz.equals(HistoryResponse.class)) {
                builder.registerTypeAdapter(HistoryResponse.class, deserializer);
            } else if (clazz.equals(ReportConfig.class)) {
                builder.registerTypeAdapter(ReportConfig.class, deserializer);
            } else if (clazz.equals(ResponseEnvelope.class)) {
                builder.registerTypeAdapter(ResponseEnvelope.class, deserializer);
            } else if (clazz.equals(GenericResponse.class)) {
                builder.registerTypeAdapter(GenericResponse.class, deserializer);
            } else if (clazz.equals(CommentCodesEnvelope.class)) {
                builder.registerTypeAdapter(CommentCodesEnvelope.class, deserializer);
            } else if (clazz.equals(CommentDataEnvelope.class)) {
                builder.registerTypeAdapter(CommentDataEnvelope.class, deserializer);
            } else if (clazz.equals(DepartmentEntry.class)) {
                builder.registerTypeAdapter(DepartmentEntry.class, deserializer);
            } else if (clazz.equals(HelpTextResponse.class)) {
                builder.registerTypeAdapter(HelpTextResponse.class, deserializer);
            } else if (clazz.equals(EventPanelResponse.class)) {
                builder.registerTypeAdapter(EventPanelResponse.class, deserializer);
            } else if (clazz.equals(com.valmeza.android.storepulse.model.pulse.panel.FormResponse.class)) {
                builder.registerTypeAdapter(com.valmeza.android.storepulse.model.pulse.panel.FormResponse.class, deserializer);
            } else if (clazz.equals(ButtonResponse.class)) {
                builder.registerTypeAdapter(ButtonResponse.class, deserializer);
            } else if (clazz.equals(PanelRefResponse.class)) {
                builder.registerTypeAdapter(PanelRefResponse.class, deserializer);
            } else if (clazz.equals(ProjectTypeResponse.class)) {
                builder.registerTypeAdapter(ProjectTypeResponse.class, deserializer);
            } else if (clazz.equals(UserSessionResponse.class)) {
                builder.registerTypeAdapter(UserSessionResponse.class, deserializer);
            } else if (clazz.equals(HelpConfigResponse.class)) {
                builder.registerTypeAdapter(HelpConfigResponse.class, deserializer);
            } else if (clazz.equals(HelpDetailsResponse.class)) {
                builder.registerTypeAdapter(HelpDetailsResponse.class, deserializer);
            } else if (clazz.equals(DocumentSetupResponse.class)) {
                builder.registerTypeAdapter(DocumentSetupResponse.class, deserializer);
            } else if (clazz.equals(DocumentVersionResponse.class)) {
                builder.registerTypeAdapter(DocumentVersionResponse.class, deserializer);
            }
        }

        Gson gson = builder.create();
        return new GsonConverter(gson);
    }

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        return builder.create();
    }

    public static void storeAnalyticsParams(Context context) {
        final HashMap<String, String> paramStore = getAnalyticsParams();
        paramStore.put("authToken", getAuthToken(context));
        paramStore.put("deptId", getDeptId());
        paramStore.put("domainId", getDomainId(context));
        paramStore.put("timeZone", getTimeZone());
        paramStore.put("timeZoneLong", getTimeZoneShort());
        paramStore.put("userId", getUserId());
        paramStore.put("unitSKey", getUnitSKey());
        paramStore.put("loginAuthToken", getLoginAuthToken());
        paramStore.put("parentUnitId", getParentUnitId());
        paramStore.put("parentUnitSKey", getParentUnitSKey());
        paramStore.put("langCode", getLangCode());
        paramStore.put("unitId", getUnitId());
        paramStore.put("storeId", getUnitId());
        paramStore.put("userName", getUserName());
        paramStore.put("profileId", getProfileId());
        paramStore.put("profileName", getProfileName());
        paramStore.put("deptName", getDeptName());

        AppPreferences.getInstance().remove("13");
        AppPreferences.getInstance().putObject("13", paramStore);
    }

    public static String getAccessMode() {
        if (PermissionStore.getInstance().hasStoreView()) {
            return "SV";
        } else if (BuildConfig.DEBUG) {
            return "DV";
        }
        return "";
    }

    public static HashMap<String, String> getAnalyticsParams() {
        HashMap<String, String> paramStore = (HashMap<String, String>) AppPreferences.getInstance().getObject("13", new TypeToken<HashMap<String, String>>() {
        }.getType());
        if (isEmptyMap(paramStore)) {
            paramStore = new HashMap<>();
        }
        return paramStore;
    }


    public static void showConfirmDialog(final Context context, String title, String message, String positiveText, String negativeText,
                                         final DialogInterface.OnClickListener action, final DialogInterface.OnClickListener cancelAction, boolean isCancelable) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MWAppTheme_AppCompatAlertDialogStyle);

        if (!TextUtils.isEmpty(title)) {
            setColoredTitle(builder, title);
        }
        LinearLayout messageView = new LinearLayout(context);
        messageView.setOrientation(LinearLayout.VERTICAL);
        CustomTextView textView = new CustomTextView(context);
        textView.setHighlightColor(ContextCompat.getColor(context, R.color.gray_text));
        textView.setText(message);
        messageView.addView(textView);
        messageView.setPadding(StorePulseUtils.dpToPx(24), StorePulseUtils.dpToPx(20), StorePulseUtils.dpToPx(24), StorePulseUtils.dpToPx(20));

        positiveText = !TextUtils.isEmpty(positiveText) ? positiveText.toUpperCase() : positiveText;
        builder.setPositiveButton(positiveText, action);
        if (!TextUtils.isEmpty(negativeText)) {
            negativeText = negativeText.toUpperCase();
            builder.setNegativeButton(negativeText, cancelAction);
        }

        builder.setView(messageView);
        builder.setCancelable(isCancelable);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                {
                    Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(StyleHelper.getInstance().getColor("NEGATIVE_ACTION_COLOR"));
                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTextColor(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"));
                }
            }
        });
        dialog.show();
    }


    public static void showToast(final Context context, final String message) {
        Activity act = (Activity) context;
        if (!act.isFinishing()) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void showToastRes(final Context context, final int message) {
        Activity act = (Activity) context;
        if (!act.isFinishing()) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static List<String> lastDaysList(Date firstDate, int dayCount) {
        ArrayList<String> container = new ArrayList<>(dayCount);

        if (firstDate != null) {
            try {
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                gregorianCalendar.setTime(firstDate);
                for (int i = 0; i < dayCount; i++) {
                    container.add(simpleDateFormat.format(gregorianCalendar.getTime()));
                    gregorianCalendar.add(Calendar.DATE, -1);
                }
            } catch (Exception e) {
                return container;
            }
        }
        Collections.reverse(container);
        return container;
    }

    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

    }


    public static int dpToPx(int p) {
        return (int) (p * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String buildRedirectUrl(final Context context, String key, String type) {

        String baseUrl = getServerUrl(context);
        List<String> list = new ArrayList<>();
        list.add(key);
        list.add(type);
        list.add(getDomainId(context));
        return baseUrl + StorePulseUtils.replacePlaceholders("/service/redirect/redirectUrl?key=$$&type=$$&domainId=$$", list);
    }

    public static void saveSessionLists(final UserSession session) {

        if (session != null && session.getUserData() != null) {
            UserData data = session.getUserData();
            List<String> profileIds = Arrays.asList(data.getProfileId().split(","));
            List<String> profileNames = Arrays.asList(data.getProfileName().split(","));


            final Type type = new TypeToken<ArrayList<Department>>() {
            }.getType();
            ArrayList<Department> departmentList = (ArrayList<Department>) AppPreferences.getInstance().getObject("9", type);
            StringBuilder unitIds = new StringBuilder();
            StringBuilder unitNames = new StringBuilder();
            if(!StorePulseUtils.isEmptyList(departmentList)){
                for (int i = 0; i <  departmentList.size(); i++) {
                    Department department= departmentList.get(i);
                    unitIds.append(Department.collectIds(department));
                    unitNames.append(Department.collectNames(department));
                }
            }
            List<String> unitIdList = Arrays.asList(unitIds.toString().split(","));
            List<String> unitNameList = Arrays.asList(unitNames.toString().split(","));

            HashMap<String,String> profiles=new HashMap<String, String>(0);
            HashMap<String,String> units=new HashMap<String, String>(0);
            for (int i = 0; i < profileIds.size(); i++) {
                if(profileIds.size() == profileNames.size()){
                    profiles.put(profileIds.get(i), profileNames.get(i));
                }
            }

            for (int i = 0; i < unitIdList.size(); i++) {
                if(unitIdList.size() == unitNameList.size()){
                    units.put(unitIdList.get(i), unitNameList.get(i));
                }
            }

            AppPreferences.getInstance().putObject("36", profiles);
            AppPreferences.getInstance().putObject("37", units);
        }
    }

    public static void parseMessageTypes(String response, Context context) {
        if (!TextUtils.isEmpty(response) && response.contains("msgTypeList")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String msgTypesArray = jsonObject.getString("msgTypeList");

                Gson gson = StorePulseUtils.createGson();
                final Type type = new TypeToken<ArrayList<Feed>>() {
                }.getType();

                final ArrayList<Feed> feedList = gson.fromJson(msgTypesArray, type);

                if (!StorePulseUtils.isEmptyList(feedList)) {
                    HashMap<Object, Object> msgTypeAndFeedListMap = new HashMap<>(feedList.size());
                    for (int i = 0; i < feedList.size(); i++) {
                        try {
                            final Feed feed = feedList.get(i);
                            String url = StorePulseUtils.buildMessageTypeImageUrl(context, feed.getMessageType());
                            feed.setImageUrl(url);
                            msgTypeAndFeedListMap.put(feed.getMessageType(), feed);
                        } catch (Exception jsonException) {
                            AppLogger.logException("msgTypeList", jsonException);
                        }
                    }
                    AppPreferences.getInstance().putObject("11", msgTypeAndFeedListMap);
                }

            } catch (JSONException jsonException) {
                AppLogger.logException(logTag, jsonException);
            }
        }
    }


    public static void showFeedNotification(final Context context, final PulseFeed item) {
        if (item != null) {
            int notificationId = StorePulseUtils.parseIntOrDefault(item.getFeedKey());
            Intent intent = new Intent(context, NotificationClickReceiver.class);
            intent.putExtra("FromIntent", true);
            intent.putExtra("FeedDetail", item);
            intent.setAction("com.valmeza.android.storepulse.receivers.mywork.NotificationClickReceiver");

            Notification notification = NotificationHelper.buildPulseNotification(context, item)
                    .setContentIntent(PendingIntent.getBroadcast(context, StorePulseUtils.parseIntOrDefault(item.getFeedKey()),
                            intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();

            NotificationManager notificationManager = NotificationHelper.getNotificationManager(context);
            if (notificationManager != null && notification != null) {
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Get all date between start and end date
     *
     * @param startDate start date
     * @param endDate   end date
     * @return all dates between start and end date
     */
    public static List<String> dateRangeList(Date startDate, Date endDate) {

        if (startDate == null || endDate == null) {
            throw new RuntimeException("Dates should have valid values..");
        }

        ArrayList<String> dateRange = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DATE, -1);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        while (calendar.getTime().equals(endDate) || calendar.getTime().before(endDate)) {
            calendar.add(Calendar.DATE, 1);
            Date result = calendar.getTime();
            dateRange.add(simpleDateFormat.format(result));
        }

        if (dateRange.size() > 1) {
            dateRange.remove(dateRange.size() - 1);
        }

        return dateRange;
    }

    public static void saveBooleanPref(Context context, String pref, boolean value) {
        EncryptedSharedPreferences.open(context, MenuItem2.TEMP_USER_PERM).edit().putBoolean(pref, value).apply();
    }

    public static boolean getBooleanPref(String pref, Context context) {
        return EncryptedSharedPreferences.open(context, MenuItem2.TEMP_USER_PERM).getBoolean(pref, false);
    }


    public static String formatByteSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", byteSizeInUnits(bytes, si), pre);
    }


    public static double byteSizeInUnits(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes;
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        return bytes / Math.pow(unit, exp);
    }

    public static String joinItemNames(ArrayList<TabItem> collection) {
        if (collection.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < collection.size(); i++) {
                builder.append(collection.get(i).getKey());
                builder.append(",");
            }
            int valueLength = builder.length();
            return builder.substring(0, valueLength - 1);
        }

        return "";
    }

    public static Bitmap buildWatermarkBitmap(final Context context, final String watermarkText) {
        return buildWatermarkBitmap(context, watermarkText, 1);
    }

    private static Bitmap buildWatermarkBitmap(Context context, String watermarkText, int scaleFactor) {
        String watermarkStr = watermarkText;
        if (watermarkStr.contains("\"")) {
            watermarkStr = watermarkText.replaceAll("^\"|\"$", "");
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int viewWidth = displayMetrics.widthPixels;
        int viewHeight = displayMetrics.heightPixels / scaleFactor;
        return createWatermarkedBitmap(context, watermarkStr, viewWidth, viewHeight, scaleFactor);
    }

    public static Bitmap createWatermarkedBitmap(Context context, String text, int viewWidth, int viewHeight, int scaleFactor) {
        if (viewWidth > 0 && viewHeight > 0) {
            Bitmap sourceBmp, resultBmp;
            sourceBmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            resultBmp = Bitmap.createBitmap(sourceBmp.getWidth() - 1, sourceBmp.getHeight() - scaleFactor, sourceBmp.getConfig());
            Canvas resultCanvas = new Canvas(resultBmp);
            resultCanvas.drawBitmap(sourceBmp, 0, 0, null);

            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.argb(90, 160, 160, 160));
            textPaint.setTextSize(context.getResources().getInteger(R.integer.water_mark_size));
            textPaint.setAntiAlias(true);

            Rect textRect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textRect);

            for (int i = 0; i < resultCanvas.getWidth() * 2; i += textRect.width() + dpToPx(20)) {
                for (int j = 0; j < resultCanvas.getHeight() * 7; j += textRect.height() + dpToPx(30)) {
                    resultCanvas.save();
                    resultCanvas.rotate(315, i, j);
                    resultCanvas.drawText(text, i, j, textPaint);
                    resultCanvas.restore();
                }
            }
            return resultBmp;
        }
        return null;
    }


    public static boolean isValidJson(String responseBody) {
        boolean isValidJson = false;
        try {
            JsonParser parser = new JsonParser();
            if (parser.parse(responseBody) != null) {
                isValidJson = true;
            }
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
        return isValidJson;
    }

    public static void stopBlueThermService(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("BlueTherm", Context.MODE_PRIVATE).edit();
        editor.putBoolean("BlueTherm", false);
        editor.apply();


        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("uk.co.etiltd.bluetooth.service.bluetherm".equals(service.service.getClassName())) {
                Intent intent = new Intent();
                intent.setClassName("uk.co.etiltd.bluetooth.service", "uk.co.etiltd.bluetooth.service.bluetherm");
                context.stopService(intent);
                break;
            }
        }
    }

    public static void cancelAllNotifications(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static int parseIntOrDefault(final String strValue) {
        int valueInt = -1;
        try {
            valueInt = Integer.parseInt(strValue);
        } catch (Exception parseException) {

        }
        return valueInt;
    }


    public static long parseLongOrDefault(final String strValue) {
        long valueInt = -1;
        try {
            valueInt = Long.parseLong(strValue);
        } catch (Exception parseException) {

        }
        return valueInt;
    }

    public static Float parseFloatOrDefault(final String strValue) {
        float valueFloat = 0;
        try {
            valueFloat = Float.parseFloat(strValue);
        } catch (Exception parseException) {

        }
        return valueFloat;
    }

    public static long getFileSize(File file) throws Exception {
        return getFileSizeOrAvailable(file, false);
    }

    public static long getFileSizeOrAvailable(File file, boolean previewed) throws Exception {
        FileInputStream fileInputStream = null;
        long fileSize = 0;
        try {
            fileInputStream = new FileInputStream(file);
            if (previewed) {
                fileSize = file.length();
            } else {
                fileSize = fileInputStream.available();
            }
        } catch (Exception exception) {
            AppLogger.logException(logTag, exception);
        } finally {
            if (fileInputStream != null)
                fileInputStream.close();
        }
        return fileSize;
    }


    public static boolean isFieldTypeCode(final String fieldType) {
        if (TextUtils.isEmpty(fieldType))
            return false;
        String available = "FDEICT";
        return available.toLowerCase().contains(fieldType.toLowerCase()) || "RC".toLowerCase().equals(fieldType.toLowerCase());
    }

    public static String getAppDataDirectory(Context context) {

        String path = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory() + "/PULSE";
        } else {
            // storage internal memory
            path = context.getFilesDir().getAbsolutePath() + "/PULSE";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getAttachmentsDirectory(Context context) {
        return StorePulseUtils.getAppDataDirectory(context) + "/attachments";
    }

    public static String getCameraDirectory(Context context) {
        return StorePulseUtils.getAppDataDirectory(context) + "/Camera/";
    }


    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] list = fileOrDirectory.list();

            if (list != null && list.length > 0) {
                for (String child : list) {
                    deleteRecursively(new File(fileOrDirectory, child));
                }
            }
            fileOrDirectory.delete();
        } else {
            fileOrDirectory.delete();
        }
    }

    public static String buildRedirectQuery(Context context, final HashMap<String, String> queryMap) {
        HashMap<String, String> map = new HashMap<>(0);
        map.put("domainId", getDomainId(context));
        map.put("userId", getUserId());
        map.put("storeId", getUnitId());
        map.put("unitId", getUnitId());
        map.put("authToken", getAuthToken(context));
        map.put("deptId", getDeptId());
        map.put("profileId", getProfileId());
        map.put("originatorId", getProfileId());
        map.put("langCode", getLangCode());
        map.put("userName", getUserName());
        map.put("timeZone", getTimeZone());
        map.put("unitCategory", getUnitCategory());
        map.put("orgLevel", getOrgLevel());
        map.put("maxOrgLvl", getMaxOrgLevel());
        map.put("fromMob", Constants.FLAG_YES);
        map.put("btnId", !StorePulseUtils.isEmptyString(queryMap.get("btnId")) ? queryMap.get("btnId") : "");
        map.put("boxId", !StorePulseUtils.isEmptyString(queryMap.get("boxId")) ? queryMap.get("boxId") : "");
        map.put("actionToken", !StorePulseUtils.isEmptyString(queryMap.get("actionToken")) ? queryMap.get("actionToken") : "");
        map.put("type", "AB_REDIRECT");

        return StorePulseUtils.getServerUrl(context) + "/service/redirect/redirectUrl?" + StorePulseUtils.toQueryString(map);
    }


    public static void setAppNameView(final Context context, final int textColor) {
        final TextView tvAppName = (TextView) ((Activity) context).findViewById(R.id.tvAppName);
        if (tvAppName != null) {

            String text = context.getString(R.string.app_name);
            SpannableString appName = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                appName = new SpannableString(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            else
                appName = new SpannableString(Html.fromHtml(text));

            appName.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAppName.setText(appName, TextView.BufferType.SPANNABLE);
            tvAppName.setTextColor(textColor);
            tvAppName.setTextSize(StorePulseUtils.dpToPx(isTablet(context) ? 40 : 15));

        }
    }


    @NonNull
    public static String getStatusIconLabel(final String requestType, final String status, final String mode) {

        TabGroupsResponse groups;
        if ("F".equals(requestType)) {
            groups = (TabGroupsResponse) AppPreferences.getInstance().getObject("31", TabGroupsResponse.class);
        } else {
            groups = (TabGroupsResponse) AppPreferences.getInstance().getObject("32", TabGroupsResponse.class);
        }
        if (groups != null && groups.getGroups() != null) {
            TabGroups tabGroups = groups.getGroups();
            ArrayList<TabItem> tabItems;
            if ("C".equals(mode)) {
                tabItems = tabGroups.getCreatedTabs();
            } else {
                tabItems = tabGroups.getReadTabs();
            }

            if (tabItems != null) {
                TabItem tabItem = new TabItem(status);
                if (tabItems.contains(tabItem)) {
                    return tabItems.get(tabItems.indexOf(tabItem)).getDescription();
                } else {
                    return "";
                }

            }
        }
        return "";

    }

    public static void setDefaultKeyValue(String value) {
        String keyValue = AppPreferences.getInstance().getString("99");
        if (StorePulseUtils.isEmptyString(keyValue)) {
            AppPreferences.getInstance().putString("99", value);
        }
    }


    public static String getBaseUrlKey() {
        String key = AppPreferences.getInstance().getString("99");
        return key.endsWith("/") ? key.substring(0, key.length() - 1) : key;
    }

    public static String getBaseUrl(final Context context) {
        String url = getServerUrl(context);
        try {
            URL hostUrl = new URL(getServerUrl(context));
            url = new URL(hostUrl.getProtocol(), hostUrl.getHost(), hostUrl.getPort(),
                    "").toExternalForm();
        } catch (MalformedURLException e) {
            AppLogger.logException(logTag, e);
        }
        return url;
    }

    public static String urlEncode(final String value) {
        try {
            // url encode as utf-8
            return URLEncoder.encode(value, "UTF-8");

        } catch (Exception uEx) {

        }
        return value;
    }


    public static Bitmap loadAttachmentIcon(final Context context, @NonNull final String type) {
        InputStream is = null;
        try {
            AssetManager manager = context.getAssets();
            is = manager.open("attachment_icons/" + type + ".png");
            return BitmapFactory.decodeStream(is);

        } catch (IOException ex) {
            try {
                is = context.getAssets().open("attachment_icons/html.png");
                return BitmapFactory.decodeStream(is);

            } catch (IOException e) {
                AppLogger.logException(logTag, ex);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AppLogger.logException(logTag, e);
                }
            }
        }
        return null;
    }

    public static void saveItemMap(ArrayList<ProjectType> projectTypes, final String prefKey) {
        try {
            if (!isEmptyList(projectTypes)) {
                HashMap<String, ProjectType> storeItemMap = new HashMap<>(0);
                for (ProjectType item : projectTypes) {
                    if (!isEmptyString(item.getTypeId()) && !isEmptyString(item.getTypeName())) {
                        storeItemMap.put(item.getTypeId(), item);
                    }
                }
                AppPreferences.getInstance().putObject(prefKey, storeItemMap);
            }

        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    public static String stripQuotes(final String value) {
        String stripped = value;
        if (!StorePulseUtils.isEmptyString(value) && value.length() > 2) {
            stripped = value.substring(1, value.length() - 1);
        }
        return stripped;
    }


    public static int getDefaultKeyValue42() {
        int keyValue = AppPreferences.getInstance().getInt("42", -1);
        if (keyValue == -1) {
            keyValue = 2222;
        }
        return keyValue;
    }

    public static void showMonthPicker(final int month, final int year, final Context context, final TakeActionLauncher.ResultCallback callback) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        final View dialogView = View.inflate(context, R.layout.date_picker_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setView(dialogView);

        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);

        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        LinearLayout pickers = (LinearLayout) datePicker.getChildAt(0);
        final LinearLayout yearNM = (LinearLayout) pickers.getChildAt(0);

        // hide the day spinner so only month and year can be picked
        for (int j = 0; j < yearNM.getChildCount(); j++) {
            View n = yearNM.getChildAt(j);
            if (n instanceof NumberPicker) {
                NumberPicker np = (NumberPicker) n;
                if (np.getMaxValue() >= 28 && np.getMaxValue() <= 31) {
                    n.setVisibility(View.GONE);
                    break;
                }
            }
        }

        dialogView.findViewById(R.id.date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePicker picker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                dialog.dismiss();
                callback.onResult(picker.getMonth(), picker.getYear());
            }
        });
        dialogView.findViewById(R.id.date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(dpToPx(300), dpToPx(300));
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    public static Date parseDate(final String dateString, Context context) {
        Date date = null;
        try {
            SimpleDateFormat simpleDateFormat = null;
            if (!isEmptyString(getDateTimeFormat(context))) {
                simpleDateFormat = new SimpleDateFormat(getDateTimeFormat(context), Locale.getDefault());
            } else {
                simpleDateFormat = new SimpleDateFormat(Constants.DATE_TIME_12H_FORMAT, Locale.getDefault());
            }
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault());
                date = simpleDateFormat.parse(dateString);
            } catch (ParseException pe) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_TIME_SLASH_FORMAT, Locale.getDefault());
                try {
                    date = simpleDateFormat.parse(dateString);
                } catch (ParseException pe2) {
                    AppLogger.logException(logTag, e);
                }
            }
        }
        return date;
    }

    public static List<DateStatus> buildDayEntries(Date startDate, Date endDate, boolean status) {
        List<DateStatus> days = new ArrayList<>(0);
        Calendar first = Calendar.getInstance();
        first.setTime(startDate);
        StorePulseUtils.clearTime(first);

        Calendar last = Calendar.getInstance();
        last.setTime(endDate);
        last.add(Calendar.DATE, 1);
        StorePulseUtils.clearTime(last);

        while (first.getTime().before(last.getTime())) {
            Date date = first.getTime();
            DateStatus dateStatus = new DateStatus(date, status);
            days.add(dateStatus);
            first.add(Calendar.DATE, 1);
        }
        first.clear();
        last.clear();
        return days;
    }

    public static void saveUnitsFromResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status") && "OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                    JSONObject responseObject = jsonObject.getJSONObject("response");

                    try {
                        AppPreferences.getInstance().putString("8", responseObject.getJSONArray("homeUnitDepartments").toString());
                    } catch (JSONException e) {
                        AppLogger.logException(logTag, e);
                    }

                    try {
                        AppPreferences.getInstance().putString("3", responseObject.getJSONObject("homeUnit").toString());
                    } catch (JSONException e) {
                        AppLogger.logException(logTag, e);
                    }
                    if (responseObject.has("currentUnit")) {
                        try {
                            AppPreferences.getInstance().remove("3");
                            AppPreferences.getInstance().putString("3", responseObject.getJSONObject("currentUnit").toString());
                        } catch (JSONException e) {
                            AppLogger.logException(logTag, e);
                        }
                    }

                    try {
                        AppPreferences.getInstance().remove("10");
                        AppPreferences.getInstance().putString("10", responseObject.getJSONArray("switchableUnits").toString());
                    } catch (JSONException e) {
                        AppLogger.logException(logTag, e);
                    }

                    AppPreferences.getInstance().remove("9");
                    if (responseObject.has("currentUnitDepartments")) {

                        try {
                            AppPreferences.getInstance().putString("9", responseObject.getJSONArray("currentUnitDepartments").toString());
                        } catch (JSONException e) {
                            AppLogger.logException(logTag, e);
                        }
                    }

                }
            }
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Set custom text title
     *
     * @param title title
     */
    public static void setColoredTitle(final AlertDialog.Builder builder, String title) {
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(StyleHelper.getInstance()
                .getColor("POSITIVE_ACTION_COLOR"));
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        ssb.setSpan(foregroundColorSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(ssb);
    }


    public static void showInputDialog(final Context context, String title, String message, final View.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MWAppTheme_AppCompatAlertDialogStyle);
        setColoredTitle(builder, title);

        final EditText editText = new EditText(context);
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.VERTICAL);
        editText.setHint(message);
        editText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        editText.setSingleLine(true);
        editText.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
        lay.addView(editText);
        editText.setPadding(StorePulseUtils.dpToPx(24), StorePulseUtils.dpToPx(10), 0, 0);

        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.cursor_pipe);
        } catch (Exception e) {
        }


        builder.setView(lay);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.OK).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(context.getString(R.string.CANCEL).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogoutActivity logoutActivity = (LogoutActivity) context;
                        logoutActivity.navigateToLanding();
                    }
                }, 200);

            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();

        final Button okBUtton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okBUtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEmptyString(editText.getText().toString())) {
                    editText.setError(null);
                    dialog.cancel();
                    v.setTag(editText.getText().toString());
                    listener.onClick(v);
                } else {
                    editText.setError(context.getString(R.string.FIELD_MANDATORY));
                }
            }
        });

        KeyboardUtil.showKeyboard(context);
        dialog.show();
        {
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(StyleHelper.getInstance().getColor("NEGATIVE_ACTION_COLOR"));
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"));
        }
    }

    public static boolean containsSpecialRegexChars(final String sQuery) {
        char[] chars = "^$?*".toCharArray();
        final StringBuilder regexBulder = new StringBuilder();
        regexBulder.append("(");
        for (char c : chars) {
            regexBulder.append("\\" + c + "|");
        }
        regexBulder.deleteCharAt(regexBulder.length() - 1);
        regexBulder.append(")+");

        Pattern regex = Pattern.compile(regexBulder.toString(),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher patternMatcher = regex.matcher(sQuery);
        return patternMatcher.find();
    }


    public static boolean isGpsProviderEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (service == null) {
            return false;
        } else {
            boolean enabled = false;
            List<String> providerList = service.getAllProviders();
            if (providerList != null && providerList.contains(LocationManager.GPS_PROVIDER)
                    && service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                enabled = true;
            }
            return enabled;
        }
    }


    public static boolean hasLocationPermission(Context context) {
        final boolean hasLocationPermission =
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return hasLocationPermission;
    }

    public static HashMap<String, String> parseQueryString(String query) {
        String[] tokens = query.split("&");
        HashMap<String, String> keyValueMAp = new HashMap<>();
        for (String token : tokens) {
            String[] keyValue = token.split("=");
            keyValueMAp.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return keyValueMAp;
    }


    /**
     * Get date format pattern based on current local.
     *
     * @return date pattern
     */
    public static DateFormat getShortDateFormat() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    }

    public static boolean isWatermarkEnabled() {
        return SetupParser.getInstance().isWatermarkEnabled();
    }

    public static boolean isKey96Set() {
        return AppPreferences.getInstance().getBoolean("96");
    }

    public static void clearAppDataDirectory(Context context) {
        String dataDirPath = getAppDataDirectory(context.getApplicationContext());
        deleteFileOrDirectory(context, dataDirPath);
    }

    public static void deleteFileOrDirectory(Context context, String path) {
        if (StorePulseUtils.isEmptyString(path)) {
            path = getAppDataDirectory(context.getApplicationContext());
        }
        File file = new File(path);
        if (file.exists()) {
            deleteRecursively(file);
        }
    }

    public static String replacePlaceholders(String template, List<String> tokens) {
        if (!isEmptyList(tokens) && tokens.size() > 0) {
            String buildString = template;
            int index = 0;
            while (buildString.contains("$$")) {
                buildString = buildString.replaceFirst("\\$\\$", tokens.get(index));
                index++;
            }
            return buildString;
        }
        return template;
    }


    public static synchronized String formatInteger(Object object) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        return numberFormat.format(object);
    }


    public static boolean isSameDay(Date thisDay, Date thatDay) {
        if (thisDay != null && thatDay != null) {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(thisDay);
            cal2.setTime(thatDay);
            StorePulseUtils.clearTime(cal1);
            StorePulseUtils.clearTime(cal2);
            if (cal1.equals(cal2)) {
                return true;
            }
        }
        return false;
    }


    public static void clearCacheDirectory(Context context) {
        try {
            deleteRecursiveSafe(context.getCacheDir());
        } catch (Exception ex) {

        }
    }


    public static boolean deleteRecursiveSafe(File file) {
        if (file != null && file.isDirectory()) {
            for (String child : file.list()) {
                final File fileParent = new File(file, child);
                final boolean deleted = deleteRecursiveSafe(fileParent);
                if (!deleted) {
                    return false;
                }
            }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();

        } else {
            return false;
        }
    }

    public static void setViewEnabledState(View child, boolean isEnabled) {
        if (!(child instanceof EditText)) {
            child.setFocusable(isEnabled);
        }
        child.setEnabled(isEnabled);
        if (!(child instanceof ProgressBar)) {
            if (isEnabled) {
                child.setAlpha(1.0f);
            } else {
                child.setAlpha(0.8f);
            }
        }
        if (child instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                setViewEnabledState(((ViewGroup) child).getChildAt(i), isEnabled);
            }
        }
    }


    public static String convertTagMarkup(String text) {
        String[] splits = text.split("<");

        text = text
                .replace("<input type=\"button\" value=\"", "\u0002")
                .replace("\" attrid=\"", "\u0001")
                .replace("\" class=\"rflx-tag-btn\">", "\u0001\u0002")
                .replace("<div>", "")
                .replace("</div>", "")
                .replace("&nbsp;", " ")
                .replace("<br>", "\n");

        splits = text.split("\u0002");
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : splits) {
            if (item.contains("\u0001")) {
                stringBuilder.append("\u0002");
                stringBuilder.append(item.substring(0, item.indexOf("\u0001") + 1));
                stringBuilder.append("\u0002");
            } else {
                stringBuilder.append(item);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Determine if JSON string is a type of JSONObject or JSONArray
     *
     * @param json JSON text
     * @return 0 for JSONObject
     * 1 for JSONArray
     * -1 in case of error.
     */
    public static int detectJsonType(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return 0; // type is jsonobject
        } catch (JSONException ex) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                return 1; // type is jsonarray;
            } catch (JSONException ex1) {
                return -1;
            }
        }
    }

    public static int getJsonType(String json) {
        return detectJsonType(json);
    }

    public static String encode(final String value) {
        return urlEncode(value);
    }

    public static boolean isEmptyText(final String s) {
        return isEmptyString(s);
    }

    public static boolean isEmpty(final java.util.Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static String toHtmlContent(final String htmlTagText, final boolean removeHtmlTags) {
        return decodeText(htmlTagText, removeHtmlTags);
    }

    /**
     * The request parameters every call carries (ids, token, time zone, language), as stored by
     * storeAnalyticsParams.
     */
    public static HashMap<String, String> getDefaultParams() {
        return getAnalyticsParams();
    }

    /**
     * The host the login cookies are kept for: the REST base URL ("107").
     */
    public static String getCookieUrl() {
        return AppPreferences.getInstance().getString("107");
    }

    /**
     * Calendar screens open on the month view (2222); 3333 is the Gantt view.
     */
    public static int getDefaultViewType() {
        return 2222;
    }

    public static void showMessage(final Context context, final String message) {
        showToast(context, message);
    }

    public static void showMessage(final Context context, final String message, final int duration) {
        showToast(context, message);
    }

    public static void showResourceMessage(final Context context, final int message) {
        showToastRes(context, message);
    }

    public static void showAlertDialog(final Context context, String title, String message, String positiveText, String negativeText,
                                       final DialogInterface.OnClickListener action, final DialogInterface.OnClickListener cancelAction, boolean isCancelable) {
        showConfirmDialog(context, title, message, positiveText, negativeText, action, cancelAction, isCancelable);
    }

    /**
     * The state a message screen records once its message is accepted: the time it was sent.
     */
    public static long getMessageSentTime(final Context context) {
        return System.currentTimeMillis();
    }

    public static void saveLastMessageSentTime(final Context context, final long sentTime) {
        AppPreferences.getInstance().putLong("lastMessageSentTime", sentTime);
    }
}
