/*
 * Routes a notification tap according to login state. A logged-in user goes to the slider
 * dashboard, with the default selected position passed as dashboard_extra, and anyone else goes to
 * the login screen. Both targets start with CLEAR_TOP, and this activity then finishes; if an
 * exception is thrown, it is only logged and this activity stays open.
 */
package com.valmeza.android.rws.ess.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

/**
 * This activity will redirect to ESSLoginActivity if member needs to login else will redirect to ESSSliderActivity.
 * 
 */
public class ESSNotifManagerActivity extends BaseActivity {
	private static final String	logTag	= '$' + ESSNotifManagerActivity.class.getSimpleName() + '$';

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			final Intent intent;
			if (AppState.isLoggedIn) {
				intent = new Intent(ESSNotifManagerActivity.this, ESSSliderActivity.class);
				intent.putExtra("dashboard_extra", getResources().getInteger(R.integer.def_sel_position));
			}
			else {
				intent = new Intent(ESSNotifManagerActivity.this, ESSLoginActivity.class);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} catch (final Exception e) {
			/** Some error. Let's swallow this for now. */
			EssLog.infoException(logTag, e);
		}
	}
}
