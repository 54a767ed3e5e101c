/*
 * Handles an incoming link by reading its query parameters and saving the server URL, pulse URL
 * and domain into the application's shared preferences. It then routes onward: with no auth token
 * it opens the splash screen, and with a token it runs a LogoutTask, also passing the secondary
 * token when one is given. A missing URI, or any exception thrown along the way, falls back to the
 * splash screen.
 */
package com.valmeza.android.rws.ess.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.dashboard.LogoutTask;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

/**
 * ESS deep link Activity.
 *
 * Stores the server URL, pulse URL and domain passed in the link, then either starts a login task with the supplied auth token or
 * goes to the splash screen.
 */
public class ESSDeepLinkActivity extends Activity {

	/**
	 * Tag wrapped in '$' characters and passed to EssLog when an exception is swallowed.
	 */
	private static final String				logTag				= '$' + ESSDeepLinkActivity.class.getSimpleName() + '$';

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ess_activity_splash);

		try {

			final Uri targetUri = getIntent().getData();
			if (targetUri == null) {
				openSplash();
				return;
			}

			String protocolUrl = "http://";

			if (targetUri != null && targetUri.getQueryParameter("isSecure") != null && targetUri.getQueryParameter("isSecure").equals("Y")) {
				protocolUrl = "https://";
			}

			String appUrl = targetUri.getQueryParameter("serverURL");
			// Tokens default to empty so that the isBlank checks below treat an absent parameter
			// the same as a blank one.
			String authToken = "";
			String secondaryToken = "";

			if (targetUri.getQueryParameter("authToken") != null) {
				authToken = targetUri.getQueryParameter("authToken");
			}
			if (targetUri.getQueryParameter("secondaryToken") != null) {
				secondaryToken = targetUri.getQueryParameter("secondaryToken");
			}

			final SharedPreferences.Editor editor = ESSApplication.getInstance().getPreferences().edit();

			// A blank serverURL leaves any stored AppUrl as it is, instead of overwriting it with
			// a bare scheme.
			if (!ViewUtils.isBlank(appUrl)) {
				editor.putString(getString(R.string.AppUrl), protocolUrl + appUrl);
			}

			// pulseUrl is checked only for null, so an empty value is stored as just the scheme.
			if (targetUri.getQueryParameter("pulseUrl") != null) {
				editor.putString(getString(R.string.PulseUrl), protocolUrl + targetUri.getQueryParameter("pulseUrl"));
			}

			if (!ViewUtils.isBlank(targetUri.getQueryParameter("domain"))) {
				editor.putString(getString(R.string.DomainKey), targetUri.getQueryParameter("domain"));
			}

			editor.apply();

			/** REMOTE LOGIN if auth token provided */
			if (ViewUtils.isBlank(authToken)) {
				final Intent intent = new Intent(ESSDeepLinkActivity.this, ESSSplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else if (!ViewUtils.isBlank(secondaryToken)) {
				// Unlike the splash branches, the token branches do not call finish here.
				new LogoutTask(this, authToken, secondaryToken).execute(new Void[0]);
			}
			else {
				new LogoutTask(this, authToken).execute(new Void[0]);
			}
		} catch (final Exception e) {
			/** Some error. Let's swallow this for now. */
			EssLog.infoException(logTag, e);
			// Any failure after the null check still lands on the splash screen.
			openSplash();
		}
	}

	private void openSplash() {
		final Intent intent = new Intent(ESSDeepLinkActivity.this, ESSSplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

}
