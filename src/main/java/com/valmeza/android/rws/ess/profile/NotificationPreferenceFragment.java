/*
 * Shows the associate's notification channels as toggles and sends each SMS or e-mail change to
 * the server in the background. onCreateView hides rows based on a cached UI flag and a stored
 * shared-device flag, forces push on, and sets SMS and e-mail from the associate's stored
 * preference code. A click on either toggle records which one was pressed and starts a
 * SavePreferenceTask, which reduces both toggle states to one code and posts it. On failure the
 * task flips the pressed toggle back and shows a toast.
 */
package com.valmeza.android.rws.ess.profile;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.util.ArrayList;

import org.json.JSONException;

public class NotificationPreferenceFragment extends BaseFragment implements View.OnClickListener {

	private final static String TAG = "$" + NotificationPreferenceFragment.class.getSimpleName() + "$";
	/**
	 * SavePreferenceTask reads both toggles to build its code, so they must be bound in
	 * onCreateView before any click.
	 */
	private ToggleButton smsToggle, emailToggle;
	/**
	 * Set by onClick just before each task is created, and the task copies it at construction.
	 */
	private ToggleButton clickedToggle;

	public NotificationPreferenceFragment() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ess_fragment_opt_notification, container, false);
		try {
			if (isAdded() && getActivity() != null) {
				ToggleButton pushToggle = (ToggleButton) view.findViewById(R.id.CB_push);
				 smsToggle = (ToggleButton) view.findViewById(R.id.CB_sms);
				 emailToggle = (ToggleButton) view.findViewById(R.id.CB_email);
				LinearLayout ll_push = (LinearLayout) view.findViewById(R.id.ll_push);
				// Stays false, so SMS stays visible, when the cached JSON lacks the
				// uicMap.profileNotifications.hidesmsoption path.
				boolean hidesmsOption =false;
				try {
					hidesmsOption =  AppState.jsonCache.getJSONObject("uicMap").getJSONObject("profileNotifications").getBoolean("hidesmsoption");
				}catch(JSONException ex){
					EssLog.warnException(TAG, ex);
				}
				if(hidesmsOption){
					View pushSmsLL = view.findViewById(R.id.pushSmsLL);
					pushSmsLL.setVisibility(View.GONE);
				}
				smsToggle.setOnClickListener(this);
				emailToggle.setOnClickListener(this);

				// Push is shown as on and has no click listener, so tapping it sends nothing.
				pushToggle.setChecked(true);
				SharedPreferences appPreferences = ESSApplication.getInstance().getPreferences();
				boolean sharedDevice;
				try {
					// True only when the SHARED_DEV flag is stored and set. Shared devices hide the
					// whole push row.
					sharedDevice = appPreferences.contains(getString(R.string.SHARED_DEV)) ? appPreferences.getBoolean(
							getString(R.string.SHARED_DEV), false) : false;
					if (sharedDevice) {
						ll_push.setVisibility(View.GONE);
					} else {
						ll_push.setVisibility(View.VISIBLE);
					}
					AssociateDetails associateDetails = AppState.associateDetails;
					if(associateDetails!=null) {
						if (!ViewUtils.isBlank(associateDetails.getNotificationPreference())) {
							// S checks only SMS, E only e-mail, B both; any other non-blank code
							// leaves both toggles as inflated.
							if ("S".equals(associateDetails.getNotificationPreference())) {
								smsToggle.setChecked(true);
								emailToggle.setChecked(false);
							} else if ("E".equals(associateDetails.getNotificationPreference())) {
								emailToggle.setChecked(true);
								smsToggle.setChecked(false);
							} else if ("B".equals(associateDetails.getNotificationPreference())) {
								smsToggle.setChecked(true);
								emailToggle.setChecked(true);
							}

						} else {
							smsToggle.setChecked(false);
							emailToggle.setChecked(false);
						}
					}else{
						smsToggle.setChecked(false);
						emailToggle.setChecked(false);
					}
				} catch (Exception e) {
					EssLog.infoException(TAG, e);
				}
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		try {
			// The ToggleButton has already flipped its checked state before onClick runs, so the
			// task reads the new value.
			if (view.getId() == R.id.CB_email) {
				clickedToggle = (ToggleButton) view;
				savePreference();

			}else if(view.getId() == R.id.CB_sms){
				clickedToggle = (ToggleButton) view;
				savePreference();
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	private void savePreference() {
		new SavePreferenceTask().execute();
	}

	private class SavePreferenceTask  extends AsyncTask<Void, Void, String> {
		// N = none, S = SMS, E = e-mail, B = both
		private  String selectedType="N";
		/**
		 * Captured when the task is constructed on the main thread, so a later click that
		 * overwrites clickedToggle does not change which button this task reverts.
		 */
		private final ToggleButton clicked = clickedToggle;
		private boolean failed;
		protected void onPreExecute() {
			// Later checks override earlier ones: with both toggles checked the code goes S, then
			// E, then B; with neither it stays N.
			if (isAdded() && getActivity() != null) {
				if (smsToggle.isChecked()) {
					selectedType = "S";
				}
				if (emailToggle.isChecked()) {
					selectedType = "E";
				}
				if (smsToggle.isChecked() && emailToggle.isChecked()) {
					selectedType = "B";
				}
			}
		}

		protected String doInBackground(Void... params) {
			String response = "";
			try {
				if (isAdded() && getActivity() != null) {
					ArrayList<String> args = new ArrayList<>();
					args.add(selectedType);
					final String url = ResourceUtils.formatString(getActivity(), R.string.update_notification_preference, args);
					response = RwsHttpClient.send(url, "", getString(R.string.POST), getString(R.string.json), getActivity());
					// The request carries the code in the formatted URL with an empty body. A
					// blank reply, the literal "NC" or any exception counts as failure.
					failed = ViewUtils.isBlank(response) || "NC".equals(response);
				}
			} catch (Exception ex) {
				failed = true;
				EssLog.infoException(TAG, ex);
			}
			return response;
		}

		protected void onPostExecute(String result) {
			if (failed && isAdded() && getActivity() != null) {
				if (clicked != null) {
					// Returns the pressed toggle to its state before the tap; toggle() changes the
					// checked state without calling the click listener, so no new save starts.
					clicked.toggle();
				}
				Toast.makeText(getActivity(), getString(R.string.ess_set_preference_unable), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
