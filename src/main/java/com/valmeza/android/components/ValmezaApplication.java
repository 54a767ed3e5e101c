/*
 * Application entry point that prepares shared app state before any activity runs. On create it
 * compares the bundled version code with the stored one, wiping the config database and default
 * preferences on a mismatch, then builds the job queue. It then stops the thermometer service,
 * loads URL settings, installs a crash handler and registers the bottom-tab configuration. The
 * static `instance` is set in the constructor, so `getInstance()` works even before `onCreate`
 * finishes; `getJobManager()` is only non-null once `initJobManager` has completed.
 */
package com.valmeza.android.components;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration.Builder;
import com.path.android.jobqueue.log.CustomLogger;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.strings.StringCache;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.navigation.NavigationConfig;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.CrashReporter;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class ValmezaApplication extends MultiDexApplication {

	public static ValmezaApplication instance;
	public static String serverUrl;
	public static boolean isDepartmentSwitched;
	public static boolean isUnitSwitched = false;
	private static final String TAG = "ValmezaApplication";
	private JobManager jobManager;
	public Thread.UncaughtExceptionHandler defaultExceptionHandler;

	/**
	 * Assigned here rather than in onCreate so the singleton exists as soon as the framework
	 * constructs the application.
	 */
	public ValmezaApplication() {
		instance = this;
	}

	public static ValmezaApplication getInstance(){
		return instance;
	}

	@Override
	public void onCreate() {
		try {
			super.onCreate();
			String appVersion = ESSApplication.appVersion;
			// Keeps the text before the last dot and then strips the remaining dots, for example
			// "1.2.3" becomes "1.2" and then "12"; a value with no dot makes `substring` throw,
			// which the catch below absorbs.
			appVersion = appVersion.substring(0, appVersion.lastIndexOf("."));
			appVersion = appVersion.replaceAll("\\.", "");
			// On a mismatch, stored configuration from an older build is discarded, and the new
			// version is saved so the wipe happens only once per upgrade.
			if (!StorePulseUtils.getVersionName(getApplicationContext()).equals(appVersion)) {
				deleteDatabase(getString(R.string.mwconfig_db_name));
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				editor.commit();
				StorePulseUtils.saveVersionName(getApplicationContext());
			}

			initJobManager();
		}catch (Exception e){
			// Any failure in this block also skips `initJobManager`, so `getJobManager()` then
			// returns null.
			AppLogger.logException(TAG,e);
		}
		StorePulseUtils.stopBlueThermService(this);
		AppPreferences.init(this);

		try {
			StorePulseUtils.loadUrlConfig(this);
			AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		// The previous handler is kept in a public field before `CrashReporter` replaces it, so it
		// stays reachable after the swap.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

		configureTabs();


		initModules();
	}

	private void configureTabs() {
		// Icon slots 0–4 and tab items 101, 234 and 3 are registered; `setTabIndex(101)` refers to
		// the id given to the INCOMING item, and `setNavigationIconType(0)` refers to icon slot 0.
		NavigationConfig.NavigationConfigHolder.setInstance(new NavigationConfig().addIcon(0, R.drawable.back_arrow3).addIcon(1, R.drawable.ic_action_delete).addIcon(2, R.drawable.ic_arrow_down).addIcon(3, R.drawable.order_up).addIcon(4, R.drawable.ic_arrow_down).addItem(101, R.string.INCOMING, R.drawable.tab_selector_incoming, R.color.colorAccent).addItem(234, R.string.CALENDAR, R.drawable.tab_selector_calendar, R.color.colorAccent).addItem(3, R.string.MESSAGING, R.drawable.tab_selector_messaging, R.color.colorAccent).setNavigationIconType(0).setTabIndex(101));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		StorePulseUtils.stopBlueThermService(getApplicationContext());
		AppLogger.logInfo("onTerminate", "***********************RSPApplication**********************");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Clears the static activity reference before the language is reapplied for the new
		// configuration.
		LogoutActivity.instance = null;
		StorePulseUtils.setLanguage(this, StorePulseUtils.getDefaultLang(getApplicationContext()));
	}

	private void initJobManager() {
		Builder confBuilder = new Builder(this);
		// The logger sends `d` to info level and both `e` overloads to debug level under the
		// "JOBS" tag. The Throwable is not included in the output. Because `isDebugEnabled`
		// returns true, debug calls are always forwarded.
		com.path.android.jobqueue.config.Configuration configuration = confBuilder.customLogger(new CustomLogger() {

			@Override
			public void d(String text,
                                                                                Object... args) {
				AppLogger.logInfo("JOBS", String.format(text, args));
			}

			@Override
			public void e(Throwable t, String text, Object... args) {
				AppLogger.logDebug("JOBS", String.format(text, args));
			}

			@Override
			public void e(String text,
                                                                                Object... args) {
				AppLogger.logDebug("JOBS", String.format(text, args));
			}

			@Override
			public boolean isDebugEnabled() {
				return true;
			}
		}).minConsumerCount(1).maxConsumerCount(6).loadFactor(6).consumerKeepAlive(120).build();
		jobManager = new JobManager(this, configuration);
	}

	public JobManager getJobManager() {
		return jobManager;
	}

	private void initModules() {
		StringCache.getInstance().setContext(this);
	}
}
