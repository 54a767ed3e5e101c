/*
 * Runs a username and password login off the main thread and turns the outcome into an integer
 * code that the UI thread acts on. doInBackground clears earlier session state and validates the
 * credentials, unless a response was passed to the constructor. It then stores the auth token and
 * user id, and has LoginManager fetch user data and a series of setup lists before checking the
 * geofence. Each publishProgress call lets onProgressUpdate re-show the progress dialog while
 * loggingIn is true. onPostExecute hides that dialog, then either navigates onward or shows a
 * dialog and tells the LoginListener, depending on the code.
 */
package com.valmeza.android.storepulse.project.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.BaseActivity;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.activities.MapsActivity;
import com.valmeza.android.components.activities.SwitchUnitActivity;
import com.valmeza.android.components.activities.WebLoginActivity;
import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.model.access.UnitInfo;
import com.valmeza.android.storepulse.model.session.GenericResponse;
import com.valmeza.android.storepulse.model.session.MenuItem2;
import com.valmeza.android.storepulse.model.auth.UserAuthDTO;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.groups.fiscal.FiscalManager;
import com.valmeza.android.storepulse.project.pulse.feed.FeedIconLoader;
import com.valmeza.android.storepulse.project.session.SessionAlarm;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RetrofitError;

public class LoginTask extends AsyncTask<String, Void, Integer> {

	private static final String logTag = "LoginTask";
	private String errorMessage;
	private final String appId = "YOUR_APP_ID";
	private final String clientId = "YOUR_CLIENT_ID";
	private final String clientSecret = "YOUR_CLIENT_SECRET";

	/**
	 * Every load after validation goes through this helper, which is built from the same context
	 * as the task.
	 */
	private LoginManager loginHelper;
	private Context context;

	/**
	 * When this is already set before execution, the validateUser call is skipped and this
	 * response is used as is.
	 */
	private GenericResponse validateResponse;
	/**
	 * The same headers map is read by the request interceptor and handed to fetchUserData, so any
	 * entry placed in it is sent on later requests of this service.
	 */
	private HashMap<String, String> loginParams, headers;

	private LoginListener loginListener;
	/**
	 * True from onPreExecute until onPostExecute, and checked by onProgressUpdate so the dialog is
	 * not re-shown after the task ends.
	 */
	private boolean loggingIn;

	/**
	 * onLoginFailed is called for results -1, 1, 4 and 5, and from the LOGOUT button of the result
	 * 3 dialog.
	 */
	public interface LoginListener {
		void onLoginFailed();
	}

	public LoginTask(Context c) {
		loginHelper = new LoginManager(c);
		this.context = c;
		loginParams = new HashMap<>();
		headers = new HashMap<>();
		// This map goes out with validateUser; loginType is always sent as an empty value.
		loginParams.put("loginType", "");
	}

	/**
	 * Lets a caller that already holds a validation response reuse it instead of validating again.
	 */
	public LoginTask(Context c, GenericResponse response) {
		this(c);
		this.validateResponse = response;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// WebLoginActivity is left out, so no progress dialog is shown over the web login screen.
		if (context instanceof BaseActivity && !(context instanceof WebLoginActivity)) {
			((BaseActivity)context).showProgress("");
		}
		loggingIn = true;
	}

	/**
	 * Result codes: -1 means an exception or no network, 0 means success, 1 means an error message
	 * to show, 2 means success with a geofence check, 4 means GPS is off, and 5 means pulse setup
	 * failed. params must hold the username at index 0 and the password at index 1.
	 */
	@Override
	protected Integer doInBackground(String... params) {
		RSPAuthenticationService authService = ApiClient.createServiceWithInterceptor(context, RSPAuthenticationService.class,
				GenericResponse.class, StorePulseUtils.getServerUrl(context),new RequestInterceptor() {

					@Override
					public void intercept(RequestFacade request) {
						// The headers are read when each request is made, not when the service is
						// created, so entries added later still go out.
						for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
							request.addHeader(headerEntry.getKey(), headerEntry.getValue());
						}
					}
				});

		SharedPreferences loginPreferences = EncryptedSharedPreferences.open(context,
				UserSession.LOGIN_PREFERENCES);

		SharedPreferences mwSharedPrefsObj = EncryptedSharedPreferences.open(context,
				context.getString(R.string.mwconfig_SharedPreference));

		SharedPreferences tempUserPermPrefs = EncryptedSharedPreferences.open(context,
				MenuItem2.TEMP_USER_PERM);

		String username = params[0];
		String password = params[1];

		// Icon cache and session alarm are reset first, so nothing from an earlier session
		// survives a failed login.
		FeedIconLoader.reset();

		SessionAlarm.endSession(context);

		// Keep the selected language across the preference reset
		String selectedLanguage = AppPreferences.getInstance().getString("107");
		// clear wipes every AppPreferences entry, which is why the language is read before it and
		// the server URL is written after it.
		AppPreferences.getInstance().clear();

		if(!TextUtils.isEmpty(selectedLanguage)){
			AppPreferences.getInstance().putString("107", selectedLanguage);
		}
		AppPreferences.getInstance().putString("106", StorePulseUtils.getServerUrl(context));

		AppLogger.info(logTag, "Logging in the user");

		// Temporary user permissions from the last user are dropped before the new user's data is
		// loaded.
		tempUserPermPrefs.edit().clear().apply();

		ValmezaApplication.isDepartmentSwitched = false;
		ValmezaApplication.isUnitSwitched = false;
		final SharedPreferences.Editor mwEditor ;
		try {
			if (validateResponse == null) {
				try {
					publishProgress();
					validateResponse = authService.validateUser(username,
							password, StorePulseUtils.getDomainKey(context), loginParams);
					publishProgress();
				} catch(RetrofitError e){
					AppLogger.error(logTag, e);
				}
			}

			if (validateResponse == null) {
				errorMessage = context
						.getString(R.string.ART_ERROR);
				// With no response, result 1 shows the ART_ERROR message when the network is up.
				// With no network, the result is -1, which shows no dialog.
				if (StorePulseUtils.isNetworkAvailable(context)) {
					return 1;
				}
				return -1;
			}

			// Only STATUS_OK goes on to store the token; any other status returns 1 with the
			// server message, or ART_ERROR when that message is empty.
			if (validateResponse.getStatus().equals(Constants.STATUS_OK)) {
				AppLogger.debug(logTag, "mValidateResp STATUS_OK");
				UserAuthDTO userAuthDTO = validateResponse.getUserAuth();
				final SharedPreferences.Editor mwUserPreferenceEditor = loginPreferences.edit();
				mwUserPreferenceEditor.putString(
						context.getString(R.string.mwconfig_mw_authToken),
						userAuthDTO.getAuthToken());
				mwUserPreferenceEditor.putString(
						context.getString(R.string.mwconfig_MW_UserId),
						username);
				mwUserPreferenceEditor.apply();

				StorePulseUtils.saveDomainId(context, userAuthDTO.getDomainId());

				AppPreferences.getInstance().putString("18", username);
				AppPreferences.getInstance().putString("19", password);

				// Provider list and cookie sync come after the token is saved, since they run with
				// the new login state.
				loginHelper.loadProviderList();
				loginHelper.syncCookies();
				mwEditor = mwSharedPrefsObj.edit();
				mwEditor.putString(
						context.getString(R.string.mwconfig_MW_UserId),
						username);
				mwEditor.apply();

			}  else {

				AppLogger.debug(logTag, "mValidateResp STATUS ERR from server");
				if (!StorePulseUtils.isEmptyString(validateResponse.getMessage())) {
					errorMessage = validateResponse.getMessage();
				} else {
					errorMessage = context
							.getString(R.string.ART_ERROR);
				}

				return 1;

			}

		}catch(Exception e){
			AppLogger.error(logTag, e);
			return -1;
		}
		try {
			// fetchUserData reports failure as a non-empty message, which is shown as a result 1
			// dialog.
			errorMessage = loginHelper.fetchUserData(headers);
			if (!TextUtils.isEmpty(errorMessage)) {
				return 1;
			} else {
				// The unit id is stored only after the user details were fetched without error
				String unitId = StorePulseUtils.getUnitId();
				AppPreferences.getInstance().putString("5", unitId);

				publishProgress();
				loginHelper.loadMobilityResources();
				// A false result from loadPulseSetup skips every later load and gives 5.
				boolean bRetVal = loginHelper.loadPulseSetup();
				if (bRetVal) {
					loginHelper.loadOrgStructure(true);
					loginHelper.loadAllPanelList();
					loginHelper.checkDeptPerspective();
                    publishProgress();
                    // A failure in loadOrgService or loadActionTypes is only logged, so the login
                    // goes on without them.
                    try {
						loginHelper.loadOrgService();
                        loginHelper.loadActionTypes();
					}catch(Exception e){
						AppLogger.error(logTag, e);
					}
                    publishProgress();
					loginHelper.loadWalkTags();
					loginHelper.loadOrgDetails();
					publishProgress();
					loginHelper.loadMessageType();
					publishProgress();
					loginHelper.loadProjectTypeLists();
					publishProgress();
					loginHelper.loadSystemSettings();
					publishProgress();
					new FiscalManager().fetchFiscalLimits(context, null);
					// checkGeofence returns a message: STATUS_SUCCESS gives 2, "ENABLE_GPS" gives
					// 4, any other text gives 1, and an empty message falls through to 0.
					errorMessage = loginHelper.checkGeofence(context,
							StorePulseUtils.getUnitId(), true);
					if (!TextUtils.isEmpty(errorMessage)) {
						if (errorMessage.equals(Constants.STATUS_SUCCESS)) {
							return 2;
						} else if (errorMessage.equals("ENABLE_GPS")) {
							return 4;
						}
						return 1;

					}

				} else {
					return 5;
				}
			}
		}
		catch(Exception e){
			AppLogger.error(logTag, e);
			return -1;
		}

		AppLogger.debug(logTag, "Login Successful");

		// Reached only when user data, pulse setup and geofence all passed without a message.
		return 0;
	}

	public boolean isLoggingIn() {
		return loggingIn;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// loggingIn is cleared before the switch, so later progress updates can't bring the dialog
		// back.
		loggingIn = false;
		if (context instanceof BaseActivity && !(context instanceof WebLoginActivity)) {
			((BaseActivity)context).hideProgress();
		}
		switch (result) {
		case -1:
			if(loginListener!=null){
				loginListener.onLoginFailed();
			}
			AppLogger.debug(logTag, "Network Error");
			break;

		case 0:
			navigateAfterLogin(false);
			break;

		case 1:
			if(loginListener!=null){
				loginListener.onLoginFailed();
			}
			// The dialog shows errorMessage with one OK button. Its handler closes the whole task
			// stack with finishAffinity when SSO is enabled in the default preferences.
			StorePulseUtils.showConfirmDialog(context, "", errorMessage,
					context.getString(R.string.OK), "",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								boolean ssoLogin = Boolean.valueOf(
										PreferenceManager.getDefaultSharedPreferences(context)
												.getBoolean(context.getString(R.string.mwconfig_pref_id_SSO_ENABLE),false));

								// Close the app when SSO is enabled
								if (ssoLogin) {
									((LogoutActivity) context).finishAffinity();
								}
							} catch (Exception e) {
								AppLogger.error(logTag, e);
							}
						}
					}, null, false);
			break;

		case 2:
			navigateAfterLogin(true);
			break;

		// The dialog offers LOGOUT, which clears AppPreferences, and a SWITCH_UNIT button only
		// when the unit list stored under "10" is non-empty.
		case 3:
			ArrayList<UnitInfo> units = (ArrayList<UnitInfo>) AppPreferences
					.getInstance()
					.getObject("10",
							new TypeToken<ArrayList<UnitInfo>>() {
							}.getType());
			
			// The first and last characters of errorMessage are cut off before it is shown.
			StorePulseUtils.showConfirmDialog(context, context.getString(R.string.INVALID_LOCATION), errorMessage.substring(1, errorMessage.length()-1),
					context.getString(R.string.LOGOUT),
					!StorePulseUtils.isEmptyList(units) ? context.getString(R.string.SWITCH_UNIT):"",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if(loginListener!=null){
								loginListener.onLoginFailed();
							}
							AppPreferences.getInstance().clear();
						}
					},
					!StorePulseUtils.isEmptyList(units) ? new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(context,
									SwitchUnitActivity.class);
							context.startActivity(intent);
						}
					} : null, false);
			break;
			
		// A GPS-disabled dialog whose SETTINGS button opens the system location settings screen.
		case 4:
            if (loginListener != null) {
                loginListener.onLoginFailed();
            }
			String	title = context.getString(R.string.GPS_DISABLE);
			String msg = context.getString(R.string.GPS_NOT_ENABLED_ERROR);
			StorePulseUtils.showConfirmDialog(context, title, msg, context.getString(R.string.OK),
					context.getString(R.string.SETTINGS), null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(gpsOptionsIntent);
				}
			}, false);
            break;
            
		// Shown when loadPulseSetup returned false; the dialog has only an OK button and no
		// handler.
		case 5:
			if(loginListener!=null){
				loginListener.onLoginFailed();
			}
			title = context.getString(R.string.ERROR);
			msg = context.getString(R.string.VERSION_ERROR_MSG);
			StorePulseUtils.showConfirmDialog(context, title, msg,context.getString(R.string.OK), "", null, null, false);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		// A progress update shows the dialog again only if it is null while the login is still
		// running.
		if (context != null && context instanceof BaseActivity && !(context instanceof WebLoginActivity)) {
			if (loggingIn && ((BaseActivity)context).progressDialog == null) {
				((BaseActivity)context).showProgress("");
			}
		}
	}

	/**
	 * With isSucc true and geofencing enabled in the setup, the map is opened with isLogin set.
	 * Otherwise the orientation is unlocked, the session alarm is scheduled and the landing screen
	 * is opened, which needs the context to be a LogoutActivity.
	 */
	private void navigateAfterLogin(boolean isSucc){
		if(isSucc && SetupParser.getInstance().isGeoFenceEnabled()){
			try {
				Intent geofence = new Intent(context, MapsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isLogin", true);
				geofence.putExtras(bundle);
				context.startActivity(geofence);
			} catch (Exception e) {
				AppLogger.error(logTag, e);
			}
		}else{
			((LogoutActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			SessionAlarm.scheduleAlarm(context);
			((LogoutActivity)context).navigateToLanding();
		}
	}

}
