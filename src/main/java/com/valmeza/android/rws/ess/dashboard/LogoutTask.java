/*
 * Logs the user out on a background thread and then moves to the next screen. onPreExecute shows a
 * progress dialog. In the background, unless the device is marked shared, it unregisters this
 * device's push registration id for the employee, trying fallback endpoints, and then posts the
 * auth token to the logout URL. Back on the UI thread it hides the progress dialog. When the
 * logout call returned a response, it also clears cookies, the stored pulse URL, the session and
 * the cached JSON. Depending on the constructor used, it then opens an external URL, the login
 * screen, or the splash screen with new tokens.
 */
package com.valmeza.android.rws.ess.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.activity.ESSSplashActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LogoutTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "$" + LogoutTask.class.getSimpleName() + "$";

    /**
     * Must be an Activity on the non-external path, because it is cast to finish it. It is set to
     * null after that finish.
     */
    private Context context;
    private ESSApplication app;
    private String authToken;
    private String externalUrl;
    private boolean useExternalUrl;
    private String secondaryToken;

    /**
     * With no auth token, onLogoutComplete returns to the login screen.
     */
    public LogoutTask(Context context) {
        this.context = context;
        app = (ESSApplication)context.getApplicationContext();
    }

    /**
     * A non-blank auth token sends the user to the splash screen carrying that token instead of to
     * login.
     */
    public LogoutTask(Context context, String authToken) {
        this.context = context;
        this.authToken = authToken;
        app = (ESSApplication)context.getApplicationContext();
    }

    public LogoutTask(Context context, String authToken, String secondaryToken) {
        this.context = context;
        this.authToken = authToken;
        this.secondaryToken = secondaryToken;
        app = (ESSApplication)context.getApplicationContext();
    }

    /**
     * With isExternal true, the URL is opened with ACTION_VIEW after logout, and the current
     * activity is not finished.
     */
    public LogoutTask(Context context, String url, boolean isExternal) {
        this.context = context;
        this.externalUrl = url;
        this.useExternalUrl = isExternal;
        app = (ESSApplication)context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        // No dialog is shown without a context; onLogoutComplete likewise does nothing in that
        // case.
        if (context != null)
            app.showProgressDialog(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        return performLogout();
    }

    @Override
    protected void onPostExecute(String result) {
        onLogoutComplete(result);
    }

    /**
     * Returns null without any network call when there is no context or the user is not logged in,
     * so onLogoutComplete then skips clearing the session. Unregistration errors are only logged
     * and never block the logout request.
     */
    protected String performLogout() {
        if (context != null && AppState.isLoggedIn) {
            try {
                SharedPreferences preferences = ESSApplication.getInstance().getPreferences();
                // Devices marked shared skip push unregistration entirely.
                if (preferences.contains(context.getString(R.string.SHARED_DEV)) && preferences.getBoolean(context.getString(R.string.SHARED_DEV), false))
                {
                    //Do Nothing
                }
                else {
                    // Empty when no registration id was ever stored; the request is still sent.
                    String regId = PreferenceManager.getDefaultSharedPreferences(context).getString("REGISTRATION_ID", "");

                    List<String> args = new ArrayList<String>();
                    // The employee id and a device-type label fill the placeholders of the
                    // unregister URL template.
                    args.add(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("employeeId"));
                    if (StorePulseUtils.isTablet(context))
                        args.add("ANDRIODTABLET");
                    else
                        args.add("ANDRIODPHONE");
                    String url = ResourceUtils.formatString(context, R.string.unregister_device_new, args);
                    JSONObject requestData = new JSONObject();
                    requestData.put(context.getString(R.string.REGISTRATION_ID), regId);
                    String jsonData = requestData.toString();
                    String jsonResponse = RwsHttpClient.send(url, jsonData, context.getString(R.string.POST), context.getString(R.string.json), context, false);
                    EssLog.debug(context.getString(R.string.ess_unreg_resp), context.getString(R.string.ess_unreg_resp) + " :" + jsonResponse);
                    Log.e(context.getString(R.string.ess_unreg_resp), jsonResponse);
                    FieldFactorySelector fieldFactory = new FieldFactorySelector();
                    // A status code of "1" in the parsed response means unregistration succeeded;
                    // anything else, or a null parse, triggers the fallbacks below.
                    LabeledResponse resp = (LabeledResponse) fieldFactory.createField(jsonResponse, 17, "JSON", context);
                    if (resp == null || !resp.getStatusCode().equals("1")) {
                        try {
                            // First fallback posts to the employee-based URL. If that response
                            // text lacks "statusCode":1, the same URL is tried again with DELETE.
                            url = ResourceUtils.formatString(context, R.string.unregister_device_using_employee, args);
                            jsonResponse = RwsHttpClient.send(url, jsonData, context.getString(R.string.POST), context.getString(R.string.json), context, false);
                            if (!jsonResponse.contains("\"statusCode\":1")) {
                                url = ResourceUtils.formatString(context, R.string.unregister_device_using_employee, args);
                                jsonResponse = RwsHttpClient.send(url, jsonData, context.getString(R.string.DELETE), context.getString(R.string.json), context, false);
                            }
                            EssLog.debug(context.getString(R.string.ess_unreg_resp), context.getString(R.string.ess_unreg_resp) + " :" + jsonResponse);
                            EssLog.info(context.getString(R.string.ess_unreg_resp), jsonResponse);
                        } catch (Exception ve) {
                            EssLog.infoException(TAG, ve);
                        }
                    }
                }
            } catch (Exception excep) {
                EssLog.infoException(TAG, excep);
            }


            String result = null;
            try {
                String data = "authToken=" + app.getSessionValue(SessionKey.AUTH_TOKEN);
                String url = ResourceUtils.loadString(context, R.string.logout_url);
                String method = context.getString(R.string.POST);
                String contentType = context.getString(R.string.json);
                // The flag is cleared before sending, so it stays false even if the logout request
                // throws and result remains null.
                AppState.isLoggedIn = false;
                result = RwsHttpClient.send(url, data, method, contentType, context, false);
            } catch (Exception ex) {
                EssLog.infoException(TAG, ex);
            }
            return result;
        }
        return null;
    }

    protected void onLogoutComplete(String result) {
        if (context != null) {
            app.hideProgress();
            try {
                // Local session data is cleared only when the logout call returned a response; a
                // null result leaves it in place but still navigates.
                if (result != null) {
                    ViewUtils.clearCookies();
                    SharedPreferences.Editor spe = ESSApplication.getInstance().getPreferences().edit();
                    spe.putString(context.getString(R.string.PulseUrl), "");
                    spe.apply();
                    ((ESSApplication)context.getApplicationContext()).clearSession();
                    AppState.jsonCache = null;
                }
                try {
                    if (useExternalUrl) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                        context.startActivity(intent);
                    } else {
                        // A blank token goes back to login with CLEAR_TOP; otherwise the splash
                        // screen receives the token, plus the secondary token when that is not
                        // blank.
                        if (ViewUtils.isBlank(authToken)) {
                            Intent intent = new Intent(context, ESSLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } else {
                            Intent i = new Intent(context, ESSSplashActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("authToken", authToken);
                            if (!ViewUtils.isBlank(secondaryToken)) {
                                i.putExtra("secondaryToken", secondaryToken);
                            }
                            context.startActivity(i);
                        }
                        ((Activity)context).finish();
                        context = null;
                    }
                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                }
            } catch (Exception ex) {
                EssLog.infoException(TAG, ex);
            }
        }
    }

}
