/*
 * Marks the app online or offline in preferences and resets shared process state around a run.
 * startApp handles a fresh start by clearing cached data and refreshing launcher shortcuts. It
 * then sets the online flag, makes sure the notification channel exists and records the current
 * process id under "App_PID". stop reverses this: it clears the flag, writes -1 as the process id,
 * and resets static switch flags, session storage, alarms, notifications, filters and survey
 * state. It also stops the location service if one exists and deletes the app data directory.
 * Failures in either path are logged, not thrown.
 */
package com.valmeza.android.storepulse.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.services.LocationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.navigation.AppNavigator;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.project.session.SessionAlarm;
import com.valmeza.android.storepulse.project.refresh.SurveyManager;

public class AppStateManager {

    private Context context;

    public AppStateManager(Context context) {
        this.context = context;
    }

    /**
     * Passes null, so start always takes the fresh-start branch that clears caches and refreshes
     * shortcuts.
     */
    public void start() {
        startApp(null);
    }

    public void startApp(Bundle savedInstanceState) {
        try {
            // A non-null bundle means the component is being recreated, so caches and shortcuts
            // are left as they are.
            if (savedInstanceState == null) {
                clearCachedData();
                new ShortcutHelper(context).refreshShortcuts();
            }
            StorePulseUtils.saveBooleanPref(context, context.getString(R.string.mwconfig_IS_APP_ONLINE), true);
            NotificationHelper.getInstance(context).createChannel();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            // apply() schedules an asynchronous write, and the commit() on the same editor then
            // writes synchronously before the method continues.
            editor.putInt("App_PID", android.os.Process.myPid()).apply();
            editor.commit();
        } catch (Exception e) {
            AppLogger.logError("MyWork", e);
        }
    }

    public void stop() {
        try {
            StorePulseUtils.saveBooleanPref(context, context.getString(R.string.mwconfig_IS_APP_ONLINE), false);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("App_PID", -1).apply();
            editor.commit();

            ValmezaApplication.isDepartmentSwitched = false;
            ValmezaApplication.isUnitSwitched = false;
            AppPreferences.getInstance().putBoolean("55", false);
            UserSession.clearStorage();
            SessionAlarm.endSession(context);
            StorePulseUtils.cancelAllNotifications(context);
            AppNavigator.cancel(context);
            FeedFilter.clearCache();
            SurveyManager.getInstance().reset();

            LocationService locationSrv = LocationService.getInstance();
            // The service instance may be null, in which case there is nothing to stop.
            if (locationSrv != null) {
                locationSrv.stopSelf();
            }
            StorePulseUtils.clearAppDataDirectory(context);

            clearCachedData();
            new ShortcutHelper(context).clearShortcuts();
        } catch (Exception e) {
            AppLogger.logError("MyWork", e);
        }
    }

    /**
     * Runs DataFactory.prepareAll on ParamsTask's executor, so the work leaves the calling thread
     * and this method returns before it finishes.
     */
    private void clearCachedData() {
        new ParamsTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DataFactory.getInstance().prepareAll();
                return null;
            }
        }.executeOn(ParamsTask.executor, new Void[0]);
    }

}
