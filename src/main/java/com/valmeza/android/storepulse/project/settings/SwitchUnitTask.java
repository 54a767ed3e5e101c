/*
 * Switches the user's unit on the server off the main thread, or clears the switch when no
 * location id is given. onPreExecute shows progress, and requestSwitchUnit calls the service and
 * reloads cached data on success. showResult then either opens the landing screen or shows the
 * error. The context is used as a LogoutActivity for progress, navigation and dialogs.
 */
package com.valmeza.android.storepulse.project.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import org.json.JSONObject;

public class SwitchUnitTask extends AsyncTask<String, String, String> {
    /**
     * Used after a successful switch to reload user data, the org structure, project types and
     * message types.
     */
    private LoginManager cache;
    private Context context;

    public SwitchUnitTask(Context context) {
        cache = new LoginManager(context);
        this.context = context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context instanceof LogoutActivity) {
            ((LogoutActivity) context).showProgress(context.getString(R.string.LOADING_TITLE));
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return requestSwitchUnit(params);
    }

    /**
     * Expects the location id as params[0], where empty or null means clear. The isUnitSwitched
     * and isDepartmentSwitched application flags are set before the call. Any exception, including
     * a reply that is not JSON or has no status key, returns the ART_ERROR string.
     */
    protected String requestSwitchUnit(String... params) {
        try {
            String locationId = params[0];
            RSPAuthenticationService rspService = ApiClient.createStringService(context, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(context));
            String response;
            if (!TextUtils.isEmpty(locationId)) {
            ValmezaApplication.isUnitSwitched = true;
                response = rspService.switchUnit(StorePulseUtils.getDomainId(context), StorePulseUtils.getAuthToken(context), locationId);
            } else {
            ValmezaApplication.isUnitSwitched = false;
            ValmezaApplication.isDepartmentSwitched = false;
                response  = rspService.clearSwitchUnit(StorePulseUtils.getDomainId(context),StorePulseUtils.getAuthToken(context));
            }

            JSONObject jsonObject = new JSONObject(response);
            // On "OK", cached data is reloaded on the background thread before onPostExecute runs.
            // The empty result returned then makes showResult open the landing screen.
            if ("OK".equals(jsonObject.getString("status"))) {
                cache.fetchUserData(null);
                cache.loadOrgStructure(true);
                cache.loadProjectTypeLists();
                cache.loadMessageType();
                DataFactory.getInstance().prepareAll();
                return "";
            } else {
                // On failure, the server's response text becomes the error shown to the user.
                return jsonObject.getString("response");
            }
        } catch (Exception e) {
            return context.getString(R.string.ART_ERROR);
        }
    }

    @Override
    protected void onPostExecute(String serviceResponse) {
        showResult(serviceResponse);
    }

    /**
     * Runs on the main thread and casts the context to LogoutActivity. A message starting with $
     * gets the INVALID_LOCATION title and loses its first and last characters, e.g. $Out of range$
     * shows Out of range. Other messages keep their text and use the ERROR title.
     */
    protected void showResult(String data) {
        ((LogoutActivity) context).hideProgress();
        if (TextUtils.isEmpty(data)) {
            ((LogoutActivity) context).navigateToLanding();
        } else {
            StorePulseUtils.showConfirmDialog(context, data.startsWith("$") ? context.getString(R.string.INVALID_LOCATION) : context.getString(R.string.ERROR),
                    data.startsWith("$") ? data.substring(1, data.length() - 1) : data,
                    context.getString(R.string.OK), "", null, null, false);
        }
    }
}
