/*
 * Shows the splash layout, sets up Crashlytics with build details, applies the language, fills
 * shared preferences with the build's server defaults, and then routes onward. A launch with a
 * "target" extra stores it in ESSApplication.pendingTarget, and when AppState.jsonCache is already
 * filled it goes straight to the dashboard. Otherwise a Handler waits one second, then opens
 * settings if no server URL is known, or login with any token extras passed along. The handler is
 * kept in a field so that onDestroy can drop the pending callback.
 */
package com.valmeza.android.rws.ess.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.settings.ESSSettingsView;
import com.valmeza.android.rws.ess.util.AppState;

import io.fabric.sdk.android.Fabric;

/**
 * Splash Activity.
 */
public class ESSSplashActivity extends Activity {

	private static final String	logTag	= '$' + ESSSplashActivity.class.getSimpleName() + '$';

	/**
	 * Set only when the delayed route is posted and null otherwise, which is why onDestroy checks
	 * it.
	 */
	private Handler				splashHandler;

	/**
	 * Called when the activity is first created. Shows the splash screen for a period of time.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_activity_splash);

		ViewUtils.applyTheme(this);

		/** Setup Crashlytics, before proceeding. */
		try {
			/** Setup Crashlytics */
			final CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
			Fabric.with(this, new Crashlytics.Builder().core(core).build());

			/** Set custom name & version */
			Crashlytics.setString("appName", ViewUtils.getAppName(this));
			Crashlytics.setString("appBuildType", getString(R.string.APP_BUILD_TYPE));
			Crashlytics.setString("buildDate", getString(R.string.build_date));
			Crashlytics.setString("buildVersion", "3665");

			((ESSApplication) this.getApplicationContext()).applyLanguage();

			Crashlytics.setString("appVersion", ESSApplication.appVersion);

			/** Pre-populate values if possible. */

			final ESSApplication app = ESSApplication.getInstance();
			final SharedPreferences prefs = app.getPreferences();

			final String appUrl = getString(R.string.app_url);

			// Records whether the dashboard was already started, so the delayed routing is skipped
			// and two screens are not launched.
			boolean dashboardStarted = false;
			final Bundle bundle = getIntent().getExtras();
			if (null != bundle && bundle.containsKey("target")) {
				// pendingTarget is set whether or not jsonCache exists.
				ESSApplication.pendingTarget = bundle.getString("target");
				if (AppState.jsonCache != null) {
					startActivity(new Intent(ESSSplashActivity.this, ESSSliderActivity.class));
					finish();
					dashboardStarted = true;
				}
			}

			/** Default value for the application url if provided. */
			if (!ViewUtils.isBlank(appUrl) && ViewUtils.isBlank(prefs.getString(getString(R.string.AppUrl), null))) {
				final SharedPreferences.Editor editor = prefs.edit();

				/** URL for this build, if provided. */
				editor.putString(getString(R.string.AppUrl), appUrl);

				final String rwsUrl = getString(R.string.rws_url);
				if (!ViewUtils.isBlank(rwsUrl)) {
					editor.putString(getString(R.string.DefaultRWSUrl), rwsUrl);
				}
				final String domain = getString(R.string.domain);
				if (!ViewUtils.isBlank(domain)) {
					editor.putString(getString(R.string.DomainKey), domain);
				}

				editor.apply();
			}

			/** Set server URL and domain in Crashlytics. */
			if (prefs.contains(getString(R.string.AppUrl))) {
				Crashlytics.setString("serverURL", prefs.getString(getString(R.string.AppUrl), ""));
			}
			if (prefs.contains(getString(R.string.DomainKey))) {
				Crashlytics.setString("domain", prefs.getString(getString(R.string.DomainKey), ""));
			}

			if (!dashboardStarted) {
				/** Show the splash screen for a period of time, then open settings or login. */
				final Handler handler = new Handler();
				splashHandler = handler;
				// The 1000 ms delay keeps the splash visible for one second before routing.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Settings opens only when both the saved AppUrl and the build's app_url
						// are blank. Preferences are read again here, so a change made during the
						// delay is seen.
						if (ViewUtils.isBlank(ESSApplication.getInstance().getPreferences().getString(getString(R.string.AppUrl), null)) && ViewUtils.isBlank(appUrl)) {
							final Intent intent = new Intent(ESSSplashActivity.this, ESSSettingsView.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
						else {
							final Intent intent = new Intent(ESSSplashActivity.this, ESSLoginActivity.class);
							// Tokens are copied only when present as extras, so login sees a
							// missing key rather than a null value.
							if (null != bundle) {
								if (bundle.containsKey("authToken")) {
									intent.putExtra("authToken", bundle.getString("authToken"));
								}
								if (bundle.containsKey("secondaryToken")) {
									intent.putExtra("secondaryToken", bundle.getString("secondaryToken"));
								}
							}
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}

					}
				}, 1000);
			}
		} catch (final Exception e) {
			// Exceptions are only logged. If one is thrown before the handler is posted and the
			// dashboard has not been started, no routing happens and the splash stays on screen.
			EssLog.infoException(logTag, e);
		}

	}

	@Override
	protected void onDestroy() {
		if (splashHandler != null) {
			// Removing every callback cancels the pending route, so a destroyed activity never
			// starts login or settings.
			splashHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
