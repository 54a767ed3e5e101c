/*
 * Logs a user in with an auth token, then fills the local preference store with the session and
 * with reference data fetched from the server. A successful token login saves the returned token,
 * user id and domain id, then loads the user session and permissions, and checks the pulse setup.
 * Only after the setup check passes does it load panels and start a background run of org, project
 * type, message, settings, action, org detail and walk tag loads. Most loaders talk to the server
 * through ApiClient services and share their results through the AppPreferences singleton under
 * string keys. Failures are logged, and sometimes the key is removed. Separate entry points switch
 * the user's department, apply a saved department perspective, check geofence data for a unit,
 * sync a cookie into the WebView cookie store and reload the resource string table.
 */
package com.valmeza.android.storepulse.project.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.CalenderService;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.check.PackageChecker;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.model.access.AccessScope;
import com.valmeza.android.storepulse.model.access.Department;
import com.valmeza.android.storepulse.model.access.RoleAssumption;
import com.valmeza.android.storepulse.model.pulse.status.FeedStatus;
import com.valmeza.android.storepulse.model.pulse.status.FeedStatusResponse;
import com.valmeza.android.storepulse.model.pulse.status.StatusItem;
import com.valmeza.android.storepulse.model.pulse.items.ProjectTypeResponse;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.selection.SortOption;
import com.valmeza.android.storepulse.model.session.DateTimeFormat;
import com.valmeza.android.storepulse.model.session.MenuItem2;
import com.valmeza.android.storepulse.model.session.PerspectiveItem;
import com.valmeza.android.storepulse.model.session.PerspectiveOwnerResponse;
import com.valmeza.android.storepulse.model.session.PerspectiveResponse;
import com.valmeza.android.storepulse.model.session.SvpServer;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.model.session.UserSessionResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.project.entity.ResourceTag;
import com.valmeza.android.storepulse.project.entity.TabGroupsResponse;
import com.valmeza.android.storepulse.project.entity.TabItem;
import com.valmeza.android.storepulse.project.response.GroupResponse;
import com.valmeza.android.storepulse.project.panel.PanelListEnvelope;
import com.valmeza.android.storepulse.project.search2.StoreRepository;
import com.valmeza.android.storepulse.strings.data.ResourceStringData;
import com.valmeza.android.storepulse.strings.data.StringResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.NameComparator;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.RequestInterceptor;

/**
 * Holds only an application context. Each call builds its own service clients and writes results
 * to shared preferences or DAOs, so instances carry no per-login state of their own. The request
 * methods run their network calls synchronously, so callers must keep them off the main thread.
 */
public class LoginManager {

    /**
     * Used for the server URL, string resources, encrypted preferences and every ApiClient service
     * built here.
     */
    private Context appContext;
    private int retryDelay = 300;

    /**
     * Keeps the given context for every later request. Nothing is fetched until a load method is
     * called.
     */
    public LoginManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns true only when the login POST succeeds, its JSON status is "OK" and fetchUserData
     * reports no error. It returns true whether or not loadPulseSetup passes, but the panel list
     * and the background loads start only when it does. Any thrown exception returns false. That
     * includes a missing "status" field, a panel list failure and a setup failure.
     */
    public boolean loginWithAuthToken(String authToken) {
        try {
            // The login endpoint is the configured server URL plus a fixed path. HttpUrl.parse
            // returns null for an unparseable base, and the outer catch turns the resulting
            // exception into false.
            final String url = HttpUrl.parse(StorePulseUtils.getServerUrl(appContext) + "/service/users/loginSuccess").newBuilder().build().toString();

            // The server URL stored here is read back as the Referer in fetchUserData's
            // interceptor and in syncCookies.
            AppPreferences.getInstance().putString("106", StorePulseUtils.getServerUrl(appContext));

            // The form body carries the domain key and the caller's token. The same token also
            // goes out in two headers below.
            RequestBody requestBody = new FormEncodingBuilder().add("domainKey", StorePulseUtils.getDomainKey(appContext))
                    .add("authToken", authToken).build();

            // Marked no-cache so the login answer always comes from the server and never from the
            // HTTP cache.
            Request request = new Request.Builder().url(new URL(url))
                    .post(requestBody)
                    .header("Referer", StorePulseUtils.getServerUrl(appContext))
                    .header("authToken", authToken)
                    .header("X-valmeza-csrf-token-X", authToken)
                    .cacheControl(new CacheControl.Builder().noCache().build()).build();

            // execute() blocks until the response arrives. On Android this must not happen on the
            // main thread.
            Call call = ApiClient.getHttpClient(appContext).newCall(request);
            try {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    // The body can be read only once, so it is kept in this string for parsing.
                    String responseData = response.body().string();
                    if (!StorePulseUtils.isEmptyString(responseData)) {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // get throws when "status" is absent, and the outer catch then returns
                        // false. A status other than "OK" falls through to the final return false.
                        if (jsonObject != null && jsonObject.get("status").equals("OK")) {

                            // Two encrypted preference files are opened. The login file receives
                            // the token and user id from the response.
                            SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences.open(appContext, UserSession.LOGIN_PREFERENCES);
                            SharedPreferences storePulseLoginPreferences = EncryptedSharedPreferences.open(appContext, appContext.getString(R.string.mwconfig_SharedPreference));
                            SharedPreferences.Editor mEditor = encryptedSharedPreferences.edit();
                            JSONObject responseObj = jsonObject.getJSONObject("response");
                            // The token written here is the one in the server's response, not the
                            // method argument, so later requests use the token the server issued.
                            mEditor.putString(appContext.getString(R.string.mwconfig_mw_authToken), responseObj.getString("authToken"));
                            mEditor.putString(appContext.getString(R.string.mwconfig_MW_UserId), responseObj.getString("userId"));
                            // apply() writes asynchronously, but the new values are readable from
                            // the same SharedPreferences object right away.
                            mEditor.apply();
                            StorePulseUtils.saveDomainId(appContext, responseObj.getString("domainId"));
                            // The user id is copied into the shared app preferences as well, under
                            // "18".
                            AppPreferences.getInstance().putString("18", responseObj.getString("userId"));

                            SharedPreferences.Editor storePulseLoginEditor = storePulseLoginPreferences.edit();
                            storePulseLoginEditor.apply();
                            // Passing null makes fetchUserData use the plain service without extra
                            // headers. Any non-empty result is an error message and fails the
                            // login.
                            String status = fetchUserData(null);
                            if (!TextUtils.isEmpty(status)) {
                                return false;
                            }
                            // The current unit id is written under "5" after the user data has
                            // been loaded.
                            AppPreferences.getInstance().putString("5", StorePulseUtils.getUnitId());
                            // Everything below needs a truthy setup check. When it is false, the
                            // method still returns true without loading panels or starting the
                            // background work.
                            if (loadPulseSetup()) {

                                // Runs on the calling thread. If it throws, the outer catch makes
                                // the whole login return false.
                                loadAllPanelList();

                                // The background work is split into two try blocks, so a failure
                                // in the org and project loads does not stop the settings and tag
                                // loads.
                                BackgroundTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Passing true makes loadOrgStructure always rewrite
                                            // the selected department keys "6" and "7".
                                            loadOrgStructure(true);

                                            // Org service groups are only fetched for users whose
                                            // permission store reports calendar access.
                                            if (PermissionStore.getInstance().hasCalendar()) {
                                                loadOrgService();
                                            }

                                            loadProjectTypeLists();
                                            loadMessageType();
                                        } catch (Exception e) {
                                            AppLogger.logException("RSPLoginManager", e);
                                        }
                                        try {
                                            // Loads calendar setup, date-time format, feed and
                                            // model statuses. Its own helpers catch their errors.
                                            loadSystemSettings();

                                            loadActionTypes();
                                            loadOrgDetails();
                                            loadWalkTags();
                                            // Sort options are applied to the "incoming" and
                                            // "calendar" feed filters only when key "25" holds a
                                            // non-empty value.
                                            if (!TextUtils.isEmpty(AppPreferences.getInstance().getString("25"))) {
                                              SortOption.applyTo(ValmezaApplication.getInstance(), FeedFilter.getInstance("incoming"));
                                              SortOption.applyTo(ValmezaApplication.getInstance(), FeedFilter.getInstance("calendar"));
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // Reached only after status "OK" and an empty error from
                            // fetchUserData.
                            return true;
                        }
                    } else {
                        // An empty body on a successful HTTP status counts as a failed login.
                        return false;
                    }
                } else {
                    // On an HTTP error the body is closed to release the connection, and control
                    // falls through to return false.
                    response.body().close();
                }
            } catch (IOException e) {
                // Network failures are printed and the method falls through to return false.
                e.printStackTrace();
            }

        } catch (Exception ignore) {
            // Any other exception, such as a JSON parse error or a throw from loadAllPanelList or
            // loadPulseSetup, ends the login as failed.
            return false;
        }
        return false;
    }

    /**
     * Returns "" on success. Otherwise it returns an error text: ART_ERROR for a null response,
     * the server's message for a non-OK status, the permission store's result, or the exception
     * message. A non-null headers map adds each entry to every request, plus a Referer when one is
     * stored. The finally block syncs units however the fetch ends.
     */
    String fetchUserData(final HashMap<String, String> headers) {
        // Starts empty, so a path that sets nothing reports success.
        String errorMessage = "";
        try {

            // The user table is cleared before the request, so a failed fetch leaves it empty
            // rather than holding the previous user.
            DataFactory.getInstance().getUserDao().clear();
            UserSessionResponse userSessionResponse = null;

            if (headers != null) {
                // This service's interceptor copies the caller's headers onto each request it
                // sends.
                RSPAuthenticationService api = ApiClient.createServiceWithInterceptor(appContext, RSPAuthenticationService.class, UserSessionResponse.class, StorePulseUtils.getServerUrl(appContext), new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            request.addHeader(entry.getKey(), entry.getValue());
                        }

                        // A Referer is added only once loginWithAuthToken has stored the server
                        // URL under "106".
                        if (AppPreferences.getInstance().hasKey("106")) {
                            request.addHeader("Referer", AppPreferences.getInstance().getString("106"));
                        }
                    }
                });
                userSessionResponse = api.getUserData(StorePulseUtils.getDomainId(appContext), StorePulseUtils.getAuthToken(appContext));
            } else {
                RSPAuthenticationService api = ApiClient.createService(appContext, RSPAuthenticationService.class, UserSessionResponse.class, StorePulseUtils.getServerUrl(appContext));
                userSessionResponse = api.getUserData(StorePulseUtils.getDomainId(appContext), StorePulseUtils.getAuthToken(appContext));
            }
            // A null response maps to the generic ART_ERROR string.
            if (userSessionResponse == null) {
                errorMessage = appContext.getString(R.string.ART_ERROR);
            } else if ("OK".equalsIgnoreCase(userSessionResponse.getStatus())) {
                // The whole session payload is stored under "2" before UserSession.reset() runs.
                AppPreferences.getInstance().putObject("2", userSessionResponse.getResponse());
                UserSession.reset();
                // The app language and default language are changed only when the user data names
                // a non-empty language.
                if (!StorePulseUtils.isEmptyString(userSessionResponse.getResponse().getUserData().getLanguage())) {
                    StorePulseUtils.setLanguage(appContext, userSessionResponse.getResponse().getUserData().getLanguage());
                    StorePulseUtils.saveDefaultLang(appContext, userSessionResponse.getResponse().getUserData().getLanguage());

                }
                // The last name and user type are kept as separate strings under "20" and "96".
                AppPreferences.getInstance().putString("20", userSessionResponse.getResponse().getUserData().getLastName());
                AppPreferences.getInstance().putString("96", userSessionResponse.getResponse().getUserData().getUserType());
                // Writes the full session response as JSON to the debug log.
                AppLogger.debug("User DATA  $$ ----" + new Gson().toJson(userSessionResponse.getResponse()));
                StorePulseUtils.storeAnalyticsParams(appContext);
                // The permission store's result becomes the return value, so an empty string from
                // it means the whole fetch succeeded.
                errorMessage = buildFilterString(userSessionResponse.getResponse().getPermissions());
            } else {
                // With a non-OK status the server's own message is returned. A null message reads
                // as success to a TextUtils.isEmpty check.
                errorMessage = userSessionResponse.getMessage();
            }

        } catch (Exception ex) {
            AppLogger.logException("RSPLoginManager", ex);
            // The exception message can be null. TextUtils.isEmpty treats null like an empty
            // string.
            return ex.getMessage();
        } finally {
            // A finally block runs after the return value is chosen, so units are synced after
            // success, error and exception alike.
            new StoreRepository().syncUnits(appContext);
        }
        return errorMessage;
    }

    /**
     * Builds a comma-style department id string and name string from the stored department trees,
     * or else from the stored access scope. It writes them to "6" and "7" when
     * validateInitialDepartments is true or the user has store view. The unit name and id are
     * updated only when both strings are non-empty. Every failure is logged and rethrown.
     */
    void loadOrgStructure(boolean validateInitialDepartments) throws Exception {
        try {
            RSPAuthenticationService loadOrgStructureService = ApiClient.createStringService(appContext, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(appContext));
            // The login auth token is passed in two request parameters.
            String serverResponse = loadOrgStructureService.getUserOrgStructureInfo(StorePulseUtils.getDomainKey(appContext), StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getUserId(), StorePulseUtils.getAccessMode());
            // The raw org response is handed over unparsed, before the stored department lists are
            // read.
            StorePulseUtils.saveUnitsFromResponse(serverResponse);
            // Departments come from "9", falling back to the list in "8" when "9" is missing or
            // empty.
            ArrayList<Department> deptList = AppPreferences.getInstance().getObject("9", new TypeToken<ArrayList<Department>>() {
            }.getType());
            // Maps each department id, from every level of the trees, to its trimmed name. It
            // keeps insertion order so names can be looked up by id later.
            LinkedHashMap<String, String> mExecutionDeptsMap = new LinkedHashMap<String, String>(0);

            if (StorePulseUtils.isEmptyList(deptList)) {
                deptList = AppPreferences.getInstance().getObject("8", new TypeToken<ArrayList<Department>>() {
                }.getType());
            }
            StringBuilder selDeptID = new StringBuilder();
            StringBuilder selDeptName = new StringBuilder();
            if (!StorePulseUtils.isEmptyList(deptList)) {
                // For each root department, its collected ids and names are appended and its whole
                // tree is flattened into the id-to-name map.
                for (int i = 0; i < deptList.size(); i++) {
                    Department dept = deptList.get(i);
                    selDeptID.append(Department.collectIds(dept));
                    selDeptName.append(Department.collectNames(dept));
                    flattenDepartments(dept, mExecutionDeptsMap);
                }
            } else {
                // With no departments stored, the selection comes from the access scope in "4", or
                // from "3" when "4" is absent. The name string is then just a copy of the id
                // string.
                AccessScope mScope = AppPreferences.getInstance().getObject("4", AccessScope.class);
                if (mScope == null) {
                    mScope = AppPreferences.getInstance().getObject("3", AccessScope.class);
                }
                if (mScope != null) {
                    ArrayList<String> deptIds = mScope.getDeptIds();
                    // The id list's toString form, "[a, b]", is passed through stripQuotes to get
                    // the id string.
                    selDeptID = new StringBuilder(StorePulseUtils.stripQuotes(deptIds.toString()));
                    selDeptName = new StringBuilder(selDeptID.toString());
                }
            }
            // This block overrides the earlier selection. Scope ids come first. The admin
            // department list in "8" is used only when neither scope key holds a value.
            if (validateInitialDepartments || PermissionStore.getInstance().hasStoreView()) {
                AccessScope mScope = AppPreferences.getInstance().getObject("4", AccessScope.class);
                ArrayList<Department> deptAdminList = AppPreferences.getInstance().getObject("8", new TypeToken<ArrayList<Department>>() {
                }.getType());
                if (mScope == null) {
                    mScope = AppPreferences.getInstance().getObject("3", AccessScope.class);
                }
                if (mScope != null) {
                    ArrayList<String> deptIds = mScope.getDeptIds();
                    selDeptID = new StringBuilder(StorePulseUtils.stripQuotes(deptIds.toString()));
                    // Removes every space, including the one ArrayList.toString puts after each
                    // comma.
                    if (!StorePulseUtils.isEmptyString(selDeptID.toString())) {
                        selDeptID = new StringBuilder(selDeptID.toString().replaceAll(" ", ""));
                    }
                    // Names are looked up per scope id in the flattened map. For example, ids
                    // ["10","20"] with only 10 mapped to "Bakery" give the name "Bakery", and the
                    // unmatched id is skipped.
                    if (!StorePulseUtils.isEmptyMap(mExecutionDeptsMap)) {
                        selDeptName = new StringBuilder();
                        for (String id : deptIds) {
                            String name = mExecutionDeptsMap.get(id);
                            if (!StorePulseUtils.isEmptyString(name)) {
                                if (StorePulseUtils.isEmptyString(selDeptName.toString())) {
                                    selDeptName = new StringBuilder(name);
                                } else {
                                    selDeptName.append(",");
                                    selDeptName.append(name);
                                }
                            }
                        }
                        // If no scope id had a name, the name string falls back to the id string.
                        if (StorePulseUtils.isEmptyString(selDeptName.toString())) {
                            selDeptName = new StringBuilder(selDeptID.toString());
                        }
                    } else {
                        selDeptName = new StringBuilder(selDeptID.toString());
                    }
                } else if (!StorePulseUtils.isEmptyList(deptAdminList)) {
                    selDeptID = new StringBuilder();
                    selDeptName = new StringBuilder();
                    for (int i = 0; i < deptAdminList.size(); i++) {
                        Department department = deptAdminList.get(i);
                        selDeptID.append(department.getDeptId()).append(",");
                        selDeptName.append(department.getDeptName()).append(",");
                    }
                }

                // Both keys are written even when the strings are empty, for example when no scope
                // and no admin list exist.
                AppPreferences.getInstance().putString("6", selDeptID.toString());
                AppPreferences.getInstance().putString("7", selDeptName.toString());
            }

            // The unit is changed only when both id and name are non-empty.
            if (!StorePulseUtils.isEmptyString(selDeptID.toString()) && !StorePulseUtils.isEmptyString(selDeptName.toString())) {
                StorePulseUtils.setUnitName(selDeptName.toString());
                StorePulseUtils.setUnitId(selDeptID.toString());
            }

            // The session lists are saved after the unit is set, whether or not the unit changed.
            StorePulseUtils.saveSessionLists(StorePulseUtils.getSession());
        } catch (Exception ex) {
            AppLogger.logException("RSPLoginManager", ex);
            throw ex;
        }
    }

    /**
     * Walks a department tree depth-first, parent before children, writing id to trimmed name. A
     * repeated id overwrites the name but keeps its first position in the LinkedHashMap. Each
     * department needs a non-null name because it is trimmed.
     */
    private void flattenDepartments(Department in, LinkedHashMap<String, String> out) {
        if (in != null) {
            out.put(in.getDeptId(), in.getDeptName().trim());

            ArrayList<Department> children = in.getChildDepartments();
            if (!StorePulseUtils.isEmptyList(children)) {
                for (Department child : children) {
                    flattenDepartments(child, out);
                }
            }
        }
    }

    /**
     * Loads three project type lists. INC runs on the calling thread. CMP and CSP each run on a
     * new thread with their own copy of the shared parameters. Only the synchronous part can reach
     * the rethrowing catch, and the threaded loads log their own errors.
     */
    void loadProjectTypeLists() throws Exception {
        try {
            // Holds the login token, domain id and language code. loadProjectTypes adds pageType
            // and authToken to whatever map it is given.
            final HashMap<String, String> params = new HashMap<String, String>(2);
            params.put("loginAuthToken", StorePulseUtils.getLoginAuthToken());
            params.put("domainId", StorePulseUtils.getDomainId(appContext));
            params.put("langCode", StorePulseUtils.getLangCode());

            // INC adds its pageType and token to params itself. The copies below are made
            // afterwards, so they start with "INC" until loadProjectTypes overwrites it.
            loadProjectTypes("INC", params, "PROJECT_TYPE_LIST_INC", "PROJECT_TYPE_LIST_MAP_INC");

            // each background request adds its own pageType, so it works on its own copy
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // CMP results go to the calendar my-project list key and its map key.
                    loadProjectTypes("CMP", new HashMap<String, String>(params), "PROJECT_TYPE_LIST_CAL_MYPROJ", "PROJECT_TYPE_LIST_MAP_MYPROJ");
                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // CSP results go to the calendar store-project list key and its map key.
                    loadProjectTypes("CSP", new HashMap<String, String>(params), "PROJECT_TYPE_LIST_CAL_STOREPROJ", "PROJECT_TYPE_LIST_MAP_STOREPROJ");
                }
            }).start();
        } catch (Exception ex) {
            AppLogger.logException("RSPLoginManager", ex);
            throw ex;
        }
    }

    /**
     * Fetches the message type text, URL-decodes it as UTF-8 and hands it to parseMessageTypes. A
     * decode failure is logged and the raw text is parsed instead. An empty or null response skips
     * decoding but is still passed on. Outer failures are rethrown.
     */
    void loadMessageType() throws Exception {
        try {
            String RSPFeedServiceBaseURL = StorePulseUtils.getServerUrl(appContext);
            final RSPFeedService feedService = ApiClient.createStringService(appContext, RSPFeedService.class, RSPFeedServiceBaseURL);
            String messageType = feedService.getMessageType(StorePulseUtils.getDomainKey(appContext), StorePulseUtils.getAuthToken(appContext), StorePulseUtils.getAuthToken(appContext), StorePulseUtils.getUserId(), StorePulseUtils.getLangCode(), StorePulseUtils.getAccessMode());
            if (!TextUtils.isEmpty(messageType)) {
                try {
                    messageType = URLDecoder.decode(messageType, "UTF-8");
                } catch (Exception ex) {
                    AppLogger.logException("RSPLoginManager", ex);
                }
            }
            StorePulseUtils.parseMessageTypes(messageType, appContext);
        } catch (Exception ex) {
            AppLogger.logException("RSPLoginManager", ex);
            throw ex;
        }
    }

    /**
     * Posts the domain id and token as JSON, with the token also in the URL query, and stores the
     * returned service server list. Any failure removes "112" so no previous server list is left
     * behind.
     */
    void loadProviderList() throws Exception {
        try {
            String authToken = StorePulseUtils.getAuthToken(appContext);

            // The token is appended to the URL without encoding, which assumes it contains no
            // characters that need escaping in a query.
            String url = String.format("%s%s%s", StorePulseUtils.getServerUrl(appContext), "/service/provider/getProviderList?authToken=", authToken);

            HashMap<String, String> params = new HashMap(0);
            params.put("domainId", StorePulseUtils.getDomainId(appContext));
            params.put("authToken", authToken);
            params.put("X-valmeza-csrf-token-X", authToken);
            Response response = ApiClient.postJsonSync(appContext, url, StorePulseUtils.createGson().toJson(params));
            // A null response is skipped. So is an empty body, which leaves "112" as it was.
            if (response != null) {
                String json = response.body().string();
                if (!StorePulseUtils.isEmptyString(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    storeServiceUrls(jsonObject);
                }
            }

        } catch (Exception e) {
            AppPreferences.getInstance().remove("112");
            AppLogger.logException("RSPLoginManager", e);
        }
    }

    /**
     * Reads the "response" field and, only when it is a JSON array, stores it as SvpServer objects
     * under "112". It then builds URLs for the DOCUMENT_SEARCH and RTM entries when present. A URL
     * build failure still saves an empty string.
     */
    private void storeServiceUrls(JSONObject jObject) throws Exception {
        String responseJson = jObject.optString("response");
        // 1 means the response holds a JSON array
        if (StorePulseUtils.detectJsonType(responseJson) == 1) {
            // Arrays.asList gives a fixed-size list backed by the parsed array.
            List<SvpServer> serviceUrls = Arrays.asList(StorePulseUtils.createGson().fromJson(responseJson, SvpServer[].class));
            if (!StorePulseUtils.isEmptyList(serviceUrls)) {
                AppPreferences.getInstance().putObject("112", serviceUrls);
                // indexOf depends on SvpServer.equals matching these probes, which are built from
                // the name alone, against the parsed entries.
                int docNavIndex = serviceUrls.indexOf(new SvpServer("DOCUMENT_SEARCH"));
                int rtmIndex = serviceUrls.indexOf(new SvpServer("RTM"));
                if (docNavIndex != -1) {
                    SvpServer server = serviceUrls.get(docNavIndex);
                    String url = "";
                    try {
                        url = new URL(server.getProtocol().replaceAll("://", ""), server.getServer(), StorePulseUtils.parseIntOrDefault(server.getPort()), server.getAppName()).toString();
                    } catch (Exception e) {
                        AppLogger.logException("RSPLoginManager", e);
                    }
                    // The document server URL is saved even when building it failed and it is
                    // still "".
                    StorePulseUtils.saveDocServerUrl(appContext, url);
                }
                if (rtmIndex != -1) {
                    SvpServer server = serviceUrls.get(rtmIndex);
                    String url = "";
                    try {
                        url = new URL(server.getProtocol().replaceAll("://", ""), server.getServer(), StorePulseUtils.parseIntOrDefault(server.getPort()), server.getAppName()).toString();
                    } catch (Exception e) {
                        AppLogger.logException("RSPLoginManager", e);
                    }
                    // The RTM URL goes through setDefaultKeyValue and is saved even when empty.
                    StorePulseUtils.setDefaultKeyValue(url);
                }
            }
        }
    }

    /**
     * Fetches the panel list with the "S" argument and stores its panels under "1". Any failure,
     * including a null response, removes "1" and rethrows. In the login flow that rethrow makes
     * loginWithAuthToken return false.
     */
    void loadAllPanelList() throws Exception {
        try {
            RSPAuthenticationService loadAllPanelListService = ApiClient.createService(appContext, RSPAuthenticationService.class, PanelListEnvelope.class, StorePulseUtils.getServerUrl(appContext));
            PanelListEnvelope response = loadAllPanelListService.getAllPanelList(StorePulseUtils.getDomainId(appContext), "S", StorePulseUtils.getAuthToken(appContext));
            AppPreferences.getInstance().putObject("1", response.getResponse().getPanels());
        } catch (Exception ex) {
            AppPreferences.getInstance().remove("1");
            AppLogger.logException("RSPLoginManager", ex);
            throw ex;
        }

    }

    /**
     * Parses the whole org service body into a GroupResponse and stores it under "47". An empty
     * body leaves the old value. An exception removes it and is only logged.
     */
    void loadOrgService() {
        try {
            CalenderService calenderService = ApiClient.createStringService(appContext, CalenderService.class, StorePulseUtils.getServerUrl(appContext));
            String groups = calenderService.getOrgService(StorePulseUtils.getDomainId(appContext), StorePulseUtils.getLoginAuthToken(), "S", StorePulseUtils.getLangCode());
            if (!StorePulseUtils.isEmptyString(groups)) {
                GroupResponse mGroupResponse = new Gson().fromJson(groups, GroupResponse.class);
                AppPreferences.getInstance().putObject("47", mGroupResponse);
            }
        } catch (Exception e) {
            AppPreferences.getInstance().remove("47");
            AppLogger.logException("RSPLoginManager", e);
        }
    }

    /**
     * Runs four synchronous loaders in a fixed order, each of which catches its own errors. When
     * the user has form or store walk permission it then starts two threads for the "F" and "W"
     * model statuses.
     */
    void loadSystemSettings() {
        try {
            loadCalendarSetup();
            loadDateTimeFormat();
            loadFeedStatus();
            loadModelStatus();

            if (PermissionStore.getInstance().hasForm() || PermissionStore.getInstance().hasStoreWalk()) {
                // "F" results are stored under "31" by one thread and "W" results under "32" by
                // the other. Neither waits for the other.
                fetchFormModelStatus(appContext, "F");
                fetchModelStatusInBackground(appContext, "W");
            }

        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
        }
    }

    /**
     * Starts a thread that fetches action types and stores two key-to-description maps, "R" under
     * "40" and "C" under "41". A missing array or field throws inside the thread before either map
     * is saved. A repeated key keeps its last description.
     */
    void loadActionTypes() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FormService formService = ApiClient.createStringService(appContext, FormService.class, StorePulseUtils.getServerUrl(appContext));
                        String response = formService.getActionType(StorePulseUtils.getDomainId(appContext), StorePulseUtils.getLangCode(), StorePulseUtils.getAuthToken(appContext));

                        if (response != null) {
                            JSONObject mainObject = new JSONObject(response);
                            if ("OK".equalsIgnoreCase(mainObject.getString("status"))) {
                                JSONObject responseObject = mainObject.getJSONObject("response");
                                if (responseObject != null) {
                                    // getJSONArray throws if "R" or "C" is absent, so both arrays
                                    // must be present for anything to be stored.
                                    JSONArray rArray = responseObject.getJSONArray("R");
                                    HashMap<String, String> rActionTypeMap = new HashMap<String, String>();
                                    for (int i = 0; i < rArray.length(); i++) {
                                        JSONObject valueObject = rArray.getJSONObject(i);
                                        rActionTypeMap.put(valueObject.getString("key"), valueObject.getString("description"));
                                    }
                                    JSONArray cArray = responseObject.getJSONArray("C");
                                    HashMap<String, String> cActionTypeMap = new HashMap<String, String>();
                                    for (int i = 0; i < cArray.length(); i++) {
                                        JSONObject valueObject = cArray.getJSONObject(i);
                                        cActionTypeMap.put(valueObject.getString("key"), valueObject.getString("description"));
                                    }
                                    AppPreferences.getInstance().putObject("40", rActionTypeMap);
                                    AppPreferences.getInstance().putObject("41", cActionTypeMap);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException("RSPLoginManager", e);
                    }
                }
            }).start();

        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
        }
    }

    /**
     * Fetches the WALK_ATTR system codes and collects every tag found in WALK_TAGS entries into a
     * map keyed by tag name, stored under "103". The response must contain a WALK_ATTR array, or
     * the loop throws and the exception is rethrown. A non-OK status stores nothing.
     */
    void loadWalkTags() throws Exception {
        try {
            RSPAuthenticationService resourceService = ApiClient.createStringService(appContext, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(appContext));
            String response = resourceService.getSystemCodes(StorePulseUtils.getDomainId(appContext), StorePulseUtils.getUserId(), StorePulseUtils.getUserId(), StorePulseUtils.getAuthToken(appContext), "WALK_ATTR", StorePulseUtils.getLangCode());
            JSONObject jsonObject = new JSONObject(response);
            if ("OK".equalsIgnoreCase(jsonObject.optString("status"))) {
                HashMap<String, ResourceTag> mAllTags = new HashMap<String, ResourceTag>();
                JSONObject respJsonObj = jsonObject.optJSONObject("response");

                if (respJsonObj != null) {
                    JSONArray resourceTagJsonArray = respJsonObj.optJSONArray("WALK_ATTR");

                    for (int i = 0; i < resourceTagJsonArray.length(); i++) {
                        JSONObject currJsonObject = (JSONObject) resourceTagJsonArray.get(i);
                        // Each WALK_TAGS entry's value is itself JSON text holding a tag array, so
                        // it is parsed a second time.
                        if ("WALK_TAGS".equalsIgnoreCase(currJsonObject.optString("key"))) {
                            JSONArray walklTagsJsonArray = new JSONArray(currJsonObject.getString("value"));
                            for (int j = 0; j < walklTagsJsonArray.length(); j++) {
                                JSONObject tag = (JSONObject) walklTagsJsonArray.get(j);
                                // A repeated tag name keeps the last tag. Missing fields become ""
                                // through optString.
                                mAllTags.put(tag.optString("tagName"), new ResourceTag(tag.optString("resourceKey"), tag.optString("tagName"), tag.optString("tagId")));
                            }
                            // Stored once per WALK_TAGS entry. The map keeps accumulating, so the
                            // last save holds tags from every such entry.
                            AppPreferences.getInstance().putObject("103", mAllTags);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
            throw e;
        }
    }

    /**
     * Does nothing unless "107" holds a base URL. Otherwise it posts an empty form to the priority
     * list path and copies a Set-Cookie value into the WebView cookie store for the cookie URL. A
     * response without a Set-Cookie header makes the contains call throw, and the error is only
     * logged.
     */
    public void syncCookies() {
        if (!StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString("107"))) {
            String cookieSyncUrl = AppPreferences.getInstance().getString("107") + "/restAPI/prioritylist";
            try {
                // The POST carries an empty form body, with the token sent in the headers.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
                final URL url = new URL(cookieSyncUrl);
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .header("Referer", AppPreferences.getInstance().getString("106"))
                        .header("authToken", StorePulseUtils.getAuthToken(appContext))
                        .header("X-valmeza-csrf-token-X", StorePulseUtils.getAuthToken(appContext))
                        .cacheControl(new CacheControl.Builder().noCache().build()).build();
                Response response = ApiClient.getHttpClient(appContext).newCall(request).execute();
                // The body is closed at once because only the response headers are used.
                response.body().close();
                if (!response.headers().get("Set-Cookie").contains("JSESSION")) {
                    // When the final Set-Cookie lacks JSESSION, the value at position 1 of the
                    // network response headers is used instead.
                    CookieManager.getInstance().setCookie(StorePulseUtils.getCookieUrl(), response.networkResponse().headers().value(1));
                } else {
                    CookieManager.getInstance().setCookie(StorePulseUtils.getCookieUrl(), response.headers().get("Set-Cookie"));
                }
            } catch (Exception e) {
                AppLogger.logException("RSPLoginManager", e);
            }
        }
    }

    /**
     * Fetches the PULSE_SETUP codes, applies them, reconfigures the logger and returns whether the
     * package check accepts the value in "110". An empty response returns false without applying
     * anything. Exceptions are logged and rethrown, which fails the login.
     */
    boolean loadPulseSetup() throws Exception {
        try {
            RSPAuthenticationService resourceService = ApiClient.createStringService(appContext, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(appContext));
            String response = resourceService.getSystemCodes(StorePulseUtils.getDomainId(appContext), StorePulseUtils.getUserId(), StorePulseUtils.getUserId(), StorePulseUtils.getAuthToken(appContext), "PULSE_SETUP", StorePulseUtils.getLangCode());

            if (!StorePulseUtils.isEmptyString(response)) {
                SetupParser.getInstance().applySetup(response);
                // The logger is reconfigured, and "110" is read, only after applySetup has run on
                // the new response.
                AppLogger.reconfigure();
                return PackageChecker.getInstance().isMatchingPackage(AppPreferences.getInstance().getString("110"));
            }
            return false;

        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
            throw e;
        }
    }

    /**
     * Stores the org groups keyed by group level under "45", and any default group under "46",
     * only when the outer status, the meta status and a non-empty group list all check out.
     * Success returns early. Every other path ends at the error log. A repeated level or several
     * default groups keep the last one.
     */
    void loadOrgDetails() {
        try {
            CalenderService calenderService = ApiClient.createStringService(appContext, CalenderService.class, StorePulseUtils.getServerUrl(appContext));
            String orgGroupDetails = calenderService.getOrgDetails(StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getDomainId(appContext), StorePulseUtils.getLangCode());
            if (!StorePulseUtils.isEmptyString(orgGroupDetails)) {
                JSONObject mJsonObject = new JSONObject(orgGroupDetails);
                if (mJsonObject.has("status") && Constants.STATUS_OK.equalsIgnoreCase(mJsonObject.getString("status")) && mJsonObject.has("response")) {
                    GroupResponse mGroupResponse = new Gson().fromJson(mJsonObject.getString("response"), GroupResponse.class);
                    if (mGroupResponse != null && mGroupResponse.getMeta() != null) {
                        if (Constants.STATUS_OK.equalsIgnoreCase(mGroupResponse.getMeta().getStatus()) && !StorePulseUtils.isEmptyList(mGroupResponse.getGroups())) {
                            List<GroupResponse.Group> groupList = mGroupResponse.getGroups();
                            HashMap<String, GroupResponse.Group> mGroupMap = new HashMap<String, GroupResponse.Group>(0);
                            for (GroupResponse.Group mGroup : groupList) {
                                // A repeated group level replaces the earlier group in the map.
                                mGroupMap.put(mGroup.getGroupLevel(), mGroup);
                                if (mGroup.isDefaultGroup()) {
                                    AppPreferences.getInstance().putObject("46", mGroup);
                                }
                            }
                            AppPreferences.getInstance().putObject("45", mGroupMap);
                            return;
                        }
                    }
                }
            }
            AppLogger.error("RSPLoginManager", "Error while fetching getOrgDetails in getExecutionLevel !");
        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
        }
    }

    /**
     * Fills the template "%DATE_FORMAT% %TIME_FORMAT%" from the system codes. "dd/MM/yyyy" and
     * "HH:mm" give "dd/MM/yyyy HH:mm", and a date alone gives "dd/MM/yyyy" after trimming. A
     * missing code leaves its placeholder removed. An exception saves "". An empty response only
     * logs and keeps the old value.
     */
    private void loadDateTimeFormat() {
        SharedPreferences encryptedSharedPreferences = EncryptedSharedPreferences.open(appContext, UserSession.LOGIN_PREFERENCES);
        try {
            RSPAuthenticationService resourceService = ApiClient.createStringService(appContext, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(appContext));
            String response = resourceService.getSystemCodes(StorePulseUtils.getDomainId(appContext), StorePulseUtils.getUserId(), StorePulseUtils.getUserId(), StorePulseUtils.getAuthToken(appContext), Constants.DATE_TIME_FORMAT_KEY, StorePulseUtils.getLangCode());
            if (!StorePulseUtils.isEmptyString(response)) {
                PerspectiveOwnerResponse dateTimeFormatResponse = null;
                // Gson parsing is skipped unless the text mentions DATE_TIME_FORMAT. Both
                // placeholders are then removed and "" is saved.
                if (response.contains("DATE_TIME_FORMAT")) {
                    dateTimeFormatResponse = new Gson().fromJson(response, PerspectiveOwnerResponse.class);
                }
                String dateTimeFormat = "%DATE_FORMAT% %TIME_FORMAT%";
                if (dateTimeFormatResponse != null) {
                    for (DateTimeFormat formatItem : dateTimeFormatResponse.getResponse().getItems()) {
                        if ("DATE_FORMAT".equalsIgnoreCase(formatItem.getKey())) {
                            dateTimeFormat = dateTimeFormat.replace("%DATE_FORMAT%", formatItem.getValue());
                            // The date format alone is also kept under "70".
                            AppPreferences.getInstance().putString("70", formatItem.getValue());
                        }
                        if ("TIME_FORMAT".equalsIgnoreCase(formatItem.getKey())) {
                            dateTimeFormat = dateTimeFormat.replace("%TIME_FORMAT%", formatItem.getValue());
                        }
                    }
                }
                if (dateTimeFormat.contains("%DATE_FORMAT%"))
                    dateTimeFormat = dateTimeFormat.replace("%DATE_FORMAT%", "");

                // "%TIME_FORMAT%" contains "%TIME_FORMAT", so this check still finds the full
                // placeholder it replaces.
                if (dateTimeFormat.contains("%TIME_FORMAT"))
                    dateTimeFormat = dateTimeFormat.replace("%TIME_FORMAT%", "");

                SharedPreferences.Editor mEditor = encryptedSharedPreferences.edit();
                // The result is trimmed so a missing half does not leave a trailing or leading
                // space.
                mEditor.putString(appContext.getString(R.string.mwconfig_dateTimeFormat), dateTimeFormat.trim());
                mEditor.apply();
            } else {
                AppLogger.error("RSPLoginManager", " datetimeformat code value is not available in /service/util/getSystemCodes call");
            }
        } catch (Exception e) {
            AppLogger.error("RSPLoginManager", " datetimeformat code value is not available in /service/util/getSystemCodes call");
            // On any failure the stored format is reset to "", so no earlier format survives.
            SharedPreferences.Editor mEditor = encryptedSharedPreferences.edit();
            mEditor.putString(appContext.getString(R.string.mwconfig_dateTimeFormat), "");
            mEditor.apply();
            AppLogger.logException("RSPLoginManager", e);
        }
    }

    /**
     * Stores the inner status item of each feed status under "15". An empty or null status list
     * only logs and leaves the previous value in place. Exceptions are logged, not rethrown.
     */
    private void loadFeedStatus() {
        try {
            RSPAuthenticationService loadSysCodes = ApiClient.createService(appContext, RSPAuthenticationService.class, FeedStatusResponse.class, StorePulseUtils.getServerUrl(appContext));
            FeedStatusResponse sysCodeResp = loadSysCodes.getSystemCodesObject(StorePulseUtils.getDomainId(appContext), StorePulseUtils.getUserId(), StorePulseUtils.getAuthToken(appContext), "FEED_STATUS", StorePulseUtils.getLangCode());
            if (sysCodeResp != null && sysCodeResp.getData() != null && sysCodeResp.getData().getStatuses() != null && sysCodeResp.getData().getStatuses().size() > 0) {
                List<FeedStatus> responseFeedStatusList = sysCodeResp.getData().getStatuses();
                ArrayList<StatusItem> statusList = new ArrayList<StatusItem>();
                for (int i = 0; i < responseFeedStatusList.size(); i++) {
                    statusList.add(responseFeedStatusList.get(i).getStatus());
                }
                AppPreferences.getInstance().putObject("15", statusList);
            } else {
                AppLogger.debug("RSPLoginManager", "Feed status are empty");
            }
        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
        }
    }

    /**
     * Of the MODEL_STATUS codes, only the eight tab keys listed are kept. Each is parsed into a
     * TabItem list and stored under its own key string, and other keys are ignored. A failure
     * anywhere aborts the rest of the loop and is logged.
     */
    private void loadModelStatus() {
        try {

            RSPAuthenticationService resourceService = ApiClient.createStringService(appContext, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(appContext));
            String resp = resourceService.getSystemCodes(StorePulseUtils.getDomainId(appContext), StorePulseUtils.getUserId(), StorePulseUtils.getUserId(), StorePulseUtils.getAuthToken(appContext), "MODEL_STATUS", StorePulseUtils.getLangCode());
            JSONObject jsonObject = new JSONObject(resp);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("MODEL_STATUS");
                Gson mGson = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject modelStatItem = jsonArray.getJSONObject(i);
                    String key = modelStatItem.getString("key");
                    switch (key) {
                        case "tab-form-act-create-on":
                        case "tab-form-act-submit-on":
                        case "tab-form-created":
                        case "tab-form-submitted":
                        case "tab-sw-act-on":
                        case "tab-sw-act-on-template":
                        case "tab-sw-conduct":
                        case "tab-sw-schedule":
                            // The value is parsed as a JSONArray first, so a non-array value
                            // throws before Gson runs.
                            ArrayList<TabItem> mTabItemList = mGson.fromJson(new JSONArray(modelStatItem.getString("value")).toString(), new TypeToken<ArrayList<TabItem>>() {
                            }.getType());
                            AppPreferences.getInstance().putObject(key, mTabItemList);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
        }
    }

    /**
     * Runs only on tablets. It reads the first CALENDAR_SETUP entry's value as a source array and
     * takes the first CALENDAR source with a DEFAULT. Any layout other than "M", including a
     * missing one, writes 3333 under "42". That value is only ever set here, never cleared.
     */
    private void loadCalendarSetup() {
        if (StorePulseUtils.isTablet(appContext)) {
            try {
                boolean mBuHasWeekSetup = false;

                RSPAuthenticationService loadSysCodes = ApiClient.createStringService(appContext, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(appContext));
                String respJson = loadSysCodes.getSystemCodes(StorePulseUtils.getDomainId(appContext), StorePulseUtils.getUserId(), StorePulseUtils.getUserId(), StorePulseUtils.getAuthToken(appContext), "CALENDAR_SETUP", StorePulseUtils.getLangCode());
                JSONObject jsonObject = new JSONObject(respJson);
                if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                    JSONArray respObjArray = jsonObject.getJSONObject("response").getJSONArray("CALENDAR_SETUP");

                    if (respObjArray != null) {
                        JSONObject respObj = respObjArray.optJSONObject(0);
                        if (respObj != null) {
                            JSONArray valueArray = new JSONArray(respObj.optString("value"));
                            if (valueArray != null) {
                                for (int i = 0; i < valueArray.length(); i++) {
                                    JSONObject currentSource = valueArray.getJSONObject(i);
                                    if ("CALENDAR".equalsIgnoreCase(currentSource.optString("SOURCE_ID")) && currentSource.has("DEFAULT")) {
                                        JSONObject defaultObj = new JSONObject(currentSource.optString("DEFAULT"));
                                        // optString returns "" for a missing LAYOUT, so a missing
                                        // layout counts as a week setup. Only "M", in any case,
                                        // turns it off.
                                        mBuHasWeekSetup = !"M".equalsIgnoreCase(defaultObj.optString("LAYOUT"));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (mBuHasWeekSetup) {
                    // Written only when a week setup was found. Otherwise "42" keeps whatever it
                    // held before.
                    AppPreferences.getInstance().putInt("42", 3333);
                }
            } catch (Exception e) {
                AppLogger.logException("RSPLoginManager", e);
            }
        }
    }


    /**
     * Starts a thread that fetches the model status for the given panel id and stores a non-null
     * result under "31". Request errors are logged. The service is created before the try.
     */
    private static void fetchFormModelStatus(final Context context, final String panelID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormService formService = ApiClient.createService(context, FormService.class, TabGroupsResponse.class, StorePulseUtils.getServerUrl(context));
                try {
                    TabGroupsResponse mFormModuleResp = formService.getModelStatus(StorePulseUtils.getDomainId(context), panelID, StorePulseUtils.getAuthToken(context), StorePulseUtils.getLangCode());
                    if (mFormModuleResp != null) {
                        AppPreferences.getInstance().putObject("31", mFormModuleResp);
                    }
                } catch (Exception e) {
                    AppLogger.logException("RSPLoginManager", e);
                }
            }
        }).start();
    }

    /**
     * Same fetch as fetchFormModelStatus, but the non-null result is stored under "32" and the
     * service is created inside the thread's try.
     */
    private static void fetchModelStatusInBackground(final Context context, final String panelID) {

        // The surrounding try covers only starting the thread; the request logs its own errors.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FormService formService = ApiClient.createService(context, FormService.class, TabGroupsResponse.class, StorePulseUtils.getServerUrl(context));
                        TabGroupsResponse mFormModuleResp = formService.getModelStatus(StorePulseUtils.getDomainId(context), panelID, StorePulseUtils.getAuthToken(context), StorePulseUtils.getLangCode());
                        if (mFormModuleResp != null) {
                            AppPreferences.getInstance().putObject("32", mFormModuleResp);
                        }
                    } catch (Exception e) {
                        AppLogger.logException("RSPLoginManager", e);
                    }
                }
            }).start();
        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
        }
    }

    /**
     * Saves the permission menu items and returns the permission store's result, which
     * fetchUserData returns as its error text. Empty means success.
     */
    private String buildFilterString(ArrayList<MenuItem2> mPermissions) {
       return PermissionStore.getInstance().savePermissions(mPermissions);
    }

    /**
     * Mutates the given params by adding pageType and authToken, so callers pass a map they own.
     * Only an "ok" status, in any case, with a non-empty list stores the list sorted by
     * NameComparator and its item map under the given keys. Errors are logged, never thrown.
     */
    private void loadProjectTypes(String pageType, HashMap<String, String> params, String projectTypeListKey, String projectTypeMapKey) {
        RSPFeedService projectTypeService = ApiClient.createService(appContext, RSPFeedService.class, ProjectTypeResponse.class, StorePulseUtils.getServerUrl(appContext));
        params.put("pageType", pageType);
        params.put("authToken", StorePulseUtils.getAuthToken(appContext));
        try {
            ProjectTypeResponse projectTypeResp = projectTypeService.getProjectType(params);
            if (projectTypeResp != null && projectTypeResp.getStatus() != null && "ok".equals(projectTypeResp.getStatus().toLowerCase())) {
                // The response list is copied so sorting does not reorder the response object's
                // own list.
                ArrayList projectTypes = new ArrayList(projectTypeResp.getProjectTypes());

                if (!StorePulseUtils.isEmptyList(projectTypes)) {
                    Collections.sort(projectTypes, new NameComparator());
                    AppPreferences.getInstance().putObject(projectTypeListKey, projectTypes);
                    StorePulseUtils.saveItemMap(projectTypes, projectTypeMapKey);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("RSPLoginManager", ex);
        }
    }

    /**
     * Returns "" when geofencing is off, on any error, when the fence does not apply, or when GPS
     * is off but allowed. Returns STATUS_SUCCESS after saving the unit's latitude, longitude and
     * radius. Returns a localized message when coordinates are missing or GPS is required but off.
     * With syncUnits true it also refreshes the home-unit and any-unit flags "53" and "54".
     */
    public String checkGeofence(Context context, String unitId, boolean syncUnits) {
        try {
            if (!SetupParser.getInstance().isGeoFenceEnabled()) {
                return "";
            }

            AppLogger.log("Checking Geo Fence attributes");
            RSPAuthenticationService service = ApiClient.createStringService(context, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(context));
            String responseStr = service.getGeofenceDetailsForUnit(StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getDomainKey(context), unitId);
            AppLogger.log("getGeofenceDetailsForUnit : " + responseStr);
            JSONObject jsonObj = new JSONObject(responseStr);
            // getJSONObject throws when META is absent, and the catch then returns "".
            JSONObject jsonObjMeta = jsonObj.getJSONObject("META");

            if (jsonObjMeta != null && "OK".equalsIgnoreCase(jsonObjMeta.getString("status"))) {
                // DATA is read as text and parsed again, so later reads use the inner object.
                jsonObj = new JSONObject(jsonObj.getString("DATA"));
                // With syncUnits the response's GEO_FENCE_HOME_UNIT must be "Y". Without it the
                // stored any-unit flag "54" decides. For example, syncUnits false with "54" true
                // checks this unit even if it is not the home unit.
                if ((syncUnits && jsonObj.has("GEO_FENCE_HOME_UNIT") && "Y".equals(jsonObj.getString("GEO_FENCE_HOME_UNIT"))) || (!syncUnits && AppPreferences.getInstance().getBoolean("54"))) {
                    if (StorePulseUtils.isGpsProviderEnabled(context)) {
                        if (jsonObj.has("unitLatitude") && jsonObj.has("unitLongitude") && jsonObj.has("unitRadius")) {
                            // Each coordinate is parsed with parseFloatOrDefault and stored as a
                            // float under "59", "60" and "61".
                            AppPreferences.getInstance().putFloat("59", StorePulseUtils.parseFloatOrDefault(jsonObj.getString("unitLatitude")));
                            AppPreferences.getInstance().putFloat("60", StorePulseUtils.parseFloatOrDefault(jsonObj.getString("unitLongitude")));
                            AppPreferences.getInstance().putFloat("61", StorePulseUtils.parseFloatOrDefault(jsonObj.getString("unitRadius")));

                            // The flags are refreshed only on the sync path, and only after
                            // coordinates are present.
                            if (syncUnits) {
                                AppPreferences.getInstance().putBoolean("53", jsonObj.has("GEO_FENCE_HOME_UNIT") && "Y".equals(jsonObj.getString("GEO_FENCE_HOME_UNIT")));
                                AppPreferences.getInstance().putBoolean("54", jsonObj.has("GEO_FENCE_ANY_UNIT") && "Y".equals(jsonObj.getString("GEO_FENCE_ANY_UNIT")));
                            }
                            return Constants.STATUS_SUCCESS;
                        } else {
                            return context.getString(R.string.NO_LAT_LONG_MESSAGE);
                        }
                    } else {
                        // A setup that allows working without GPS returns "" instead of the no-GPS
                        // message.
                        if (SetupParser.getInstance().isAllowedWithoutGps()) {
                            return "";
                        }
                        return context.getString(R.string.NO_GPS_MSG);
                    }
                } else {
                    // When the fence does not apply, the sync path still refreshes both flags
                    // before returning "".
                    if (syncUnits) {
                        AppPreferences.getInstance().putBoolean("53", jsonObj.has("GEO_FENCE_HOME_UNIT") && "Y".equals(jsonObj.getString("GEO_FENCE_HOME_UNIT")));
                        AppPreferences.getInstance().putBoolean("54", jsonObj.has("GEO_FENCE_ANY_UNIT") && "Y".equals(jsonObj.getString("GEO_FENCE_ANY_UNIT")));
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
        }
        return "";
    }

    /**
     * Empties the resource string table first. A failed or non-OK fetch therefore leaves it empty
     * and does not set "114". On OK, each key-value pair becomes a row, with an empty list when
     * there are no values, and "114" is set to true.
     */
    void loadMobilityResources() {
        DataFactory.getInstance().getResourceDao().deleteAll();

        RSPAuthenticationService service = ApiClient.createService(appContext, RSPAuthenticationService.class, StringResponse.class, StorePulseUtils.getServerUrl(appContext));
        StringResponse response = null;
        try {
            response = service.getMobilityResourceBundle(StorePulseUtils.getAuthToken(appContext), StorePulseUtils.getDomainId(appContext), StorePulseUtils.getLangCode());
        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
        }
        if (response != null && "OK".equalsIgnoreCase(response.getStatus())) {
            ArrayList<ResourceStringData> data = new ArrayList<ResourceStringData>(0);
            if (!StorePulseUtils.isEmptyMap(response.getValues())) {
                for (Map.Entry<String, String> entry : response.getValues().entrySet()) {
                    data.add(new ResourceStringData(entry.getKey(), entry.getValue()));
                }
            }

            DataFactory.getInstance().getResourceDao().insertAll(data);
            AppPreferences.getInstance().putBoolean("114", true);
        }

    }

    /**
     * Applies the user's saved DEPT_VIEW perspective. The first department id in its criteria is
     * looked up across every tree in "8", and on a match switchDepartment is called with no
     * perspective action. A successful switch sets the app's department-switched flag. All errors
     * are only logged.
     */
    void checkDeptPerspective() {
        RSPAuthenticationService service = ApiClient.createService(appContext, RSPAuthenticationService.class, PerspectiveResponse.class, StorePulseUtils.getServerUrl(appContext));
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("domainId", StorePulseUtils.getDomainId(appContext));
        parmas.put("userId", StorePulseUtils.getUserId());
        parmas.put("authToken", StorePulseUtils.getAuthToken(appContext));
        parmas.put("storeId", StorePulseUtils.getUnitId());

        try {
            PerspectiveResponse response = service.fetchUserPerspective(parmas);
            if (response != null && response.getResponse() != null) {
                ArrayList<PerspectiveItem> responseList = response.getResponse().getItems();
                if (!StorePulseUtils.isEmptyList(responseList)) {
                    Department mDept = null;

                    // indexOf depends on PerspectiveItem.equals matching this probe, which is
                    // built from the category name alone.
                    int index = responseList.indexOf(new PerspectiveItem("DEPT_VIEW"));
                    if (index != -1) {
                        PerspectiveItem perspectiveItem = responseList.get(index);
                        ArrayList<Department> deptsList = AppPreferences.getInstance().getObject("8", new TypeToken<ArrayList<Department>>() {
                        }.getType());
                        if (!StorePulseUtils.isEmptyList(deptsList)) {
                            // Only the first id of a comma list is used. Criteria "12,15" look up
                            // department "12".
                            if (perspectiveItem.getCriteria().contains(",")) {
                                String[] deptArray = perspectiveItem.getCriteria().split(",");
                                mDept = new Department(deptArray[0]);
                            } else {
                                mDept = new Department(perspectiveItem.getCriteria());
                            }

                            // Each tree is flattened into one id-to-department map. A repeated id
                            // keeps the department from the later tree.
                            HashMap<String, Department> map = new HashMap(0);
                            for (Department dr : deptsList) {
                                map.putAll(Department.toIdMap(dr));
                            }

                            if (!StorePulseUtils.isEmptyMap(map)) {
                                if (map.containsKey(mDept.getDeptId())) {
                                    Department foundDept = map.get(mDept.getDeptId());
                                    // The empty perspective action makes switchDepartment skip its
                                    // save or remove step.
                                    String error = switchDepartment(Department.collectIds(foundDept), Department.collectNames(foundDept), "");
                                    if (TextUtils.isEmpty(error)) {
                                        ValmezaApplication.isDepartmentSwitched = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("RSPLoginManager", e);
        }
    }

    /**
     * Returns "" when the session update succeeds and ART_ERROR otherwise. On success it stores
     * the new session under "2", resets UserSession, refreshes analytics and prepares the DAOs. A
     * non-empty perspectiveAction then saves or removes the DEPT_VIEW perspective. That step sits
     * outside the try, so its exceptions reach the caller, and its result never changes the return
     * value.
     */
    @WorkerThread
    public String switchDepartment(String deptId, String deptName, String perspectiveAction) {
        // Starts as the error text and is cleared only by an OK response, so any failure path
        // returns ART_ERROR.
        String errorMessage = appContext.getString(R.string.ART_ERROR);
        try {
            UserSession session = StorePulseUtils.getSession();
            boolean assumeRole = false;
            ArrayList<RoleAssumption> mRoleAssumptions;
            // mRoleAssumptions is assigned inside the condition. Only the first role assumption is
            // checked, and only an id of "A" switches the role.
            if (session != null && session.getUserData() != null && session.getUserData().getRoleAssumptions() != null && !StorePulseUtils.isEmptyList(mRoleAssumptions = session.getUserData().getRoleAssumptions())) {
                assumeRole = "A".equals(mRoleAssumptions.get(0).getAssumeRoleId());
            }
            RSPAuthenticationService service = ApiClient.createService(appContext, RSPAuthenticationService.class, UserSessionResponse.class, StorePulseUtils.getServerUrl(appContext));
            HashMap<String, String> params = new HashMap(0);
            params.put("domainId", StorePulseUtils.getDomainId(appContext));
            params.put("userId", StorePulseUtils.getUserId());
            params.put("authToken", StorePulseUtils.getAuthToken(appContext));
            params.put("unitId", StorePulseUtils.getUnitId());
            params.put("deptId", deptId);
            params.put("profileId", StorePulseUtils.getProfileId());
            params.put("profileName", StorePulseUtils.getProfileName());
            params.put("deptName", deptName);
            // Sent as the text "true" or "false".
            params.put("switchRole", String.valueOf(assumeRole));
            UserSessionResponse response = service.updateSession(params);
            if (response != null && "OK".equalsIgnoreCase(response.getStatus())) {
                AppPreferences.getInstance().putObject("2", response.getResponse());
                UserSession.reset();
                StorePulseUtils.storeAnalyticsParams(appContext);
                DataFactory.getInstance().prepareAll();

                errorMessage = "";
            }
        } catch (Exception ex) {
            AppLogger.logException("SwitchDepartmentTask", ex);
        }

        // The perspective request runs only after a successful switch and only when an action was
        // given.
        if (!StorePulseUtils.isEmptyString(perspectiveAction) && TextUtils.isEmpty(errorMessage)) {
            String action = "savePerspective";
            HashMap<String, String> params = new HashMap<String, String>(0);
            params.put("domainId", StorePulseUtils.getDomainId(appContext));
            params.put("category", "DEPT_VIEW");
            // The save key sends the ids as criteria without one trailing comma, so "10,20,"
            // becomes "10,20". The remove key sends no criteria. Any other action still saves,
            // without criteria.
            if (SaveConfigTask.swdKey.equals(perspectiveAction)) {
                if (deptId.endsWith(",")) {
                    params.put("criteria", deptId.substring(0, deptId.length() - 1));
                } else {
                    params.put("criteria", deptId);
                }
            } else if (SaveConfigTask.swhKey.equals(perspectiveAction)) {
                action = "removePerspective";
            }
            // The tab id is always sent as "-1".
            params.put("tabId", String.valueOf(-1));
            params.put("userId", StorePulseUtils.getUserId());
            params.put("storeId", StorePulseUtils.getUnitId());
            params.put("authToken", StorePulseUtils.getAuthToken(appContext));

            RSPAuthenticationService service = ApiClient.createStringService(appContext, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(appContext));
            // The action name picks the endpoint. Failures here are not caught in this method.
            String serverResp = service.modifyPerspective(action, params);
            // The whole response body must equal STATUS_OK, ignoring case, to count as success.
            // The result is only logged.
            if (Constants.STATUS_OK.equalsIgnoreCase(serverResp)) {
                AppLogger.log("i\\ RSPLoginManager :  " + action + "Perspective with serverResp " + serverResp);
            } else {
                AppLogger.error("RSPLoginManager", "Error in " + action + "UserPerspective ");
            }
        }
        // Reflects only the session update, not the perspective request.
        return errorMessage;
    }

}
