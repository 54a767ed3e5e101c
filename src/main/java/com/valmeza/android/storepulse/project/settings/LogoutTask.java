/*
 * Switches the user's role on a background thread and reports the outcome on the UI thread.
 * onPreExecute shows a progress indicator when the context is a LogoutActivity, doInBackground
 * delegates to switchRole, and onPostExecute passes the returned string to showResult. Results
 * follow one convention: an empty string means success and calls onActionComplete, and any other
 * string is an error message shown as a toast.
 */
package com.valmeza.android.storepulse.project.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import org.json.JSONObject;

/**
 * Calls switchRole with role ids. When the server reports OK, it reloads user data, the org
 * structure, project types and message types, then prepares the DataFactory.
 */
public class LogoutTask extends AsyncTask<String, Void, String> {

	private Context context;
	/**
	 * Created once in the constructor and reused by switchRole on the background thread for all
	 * four reload calls.
	 */
	private LoginManager settingsHelper;
	
	public LogoutTask(Context context) {
		settingsHelper = new LoginManager(context);
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(context instanceof LogoutActivity){
			((LogoutActivity)context).showProgress(context.getString(R.string.LOADING_TITLE));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return switchRole(params);
	}

	protected String switchRole(String... params) {

		try {
			// params[0] is the role id list and must be present.
			String roleIds = params[0];

			RSPAuthenticationService service = ApiClient.createStringService(context,
					RSPAuthenticationService.class, StorePulseUtils.getServerUrl(context));

			String serviceResult = service.switchRole(StorePulseUtils.getDomainId(context),
					StorePulseUtils.getAuthToken(context), roleIds);

			JSONObject jsonObject = new JSONObject(serviceResult);

			// Any status other than "OK" returns the server's own "response" text, so showResult
			// toasts the server's message rather than a local one.
			if ("OK".equals(jsonObject.getString("status"))) {
				settingsHelper.fetchUserData(null);
				settingsHelper.loadOrgStructure(false);
				settingsHelper.loadProjectTypeLists();
				settingsHelper.loadMessageType();
				DataFactory.getInstance().prepareAll();
				// The empty string is the success signal that showResult checks with
				// TextUtils.isEmpty.
				return "";
			} else {
				return jsonObject.getString("response");
			}
		} catch (Exception e) {
			// Every failure falls back to the generic ART_ERROR message: a network error,
			// unparseable JSON, a missing "status" or "response" key, or a call with no params.
			return context.getString(R.string.ART_ERROR);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	protected void showResult(String result) {
		((LogoutActivity)context).hideProgress();
		if (TextUtils.isEmpty(result)) {
			((LogoutActivity)context).onActionComplete();
		} else {
			StorePulseUtils.showToast(context,result);
		}
	}
	
}
