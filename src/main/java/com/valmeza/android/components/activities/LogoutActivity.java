/*
 * Ends a user session: it confirms logout, reacts to session events received through EventBus,
 * sends the logout to the server and moves to a login screen. A confirmed dialog and handleSession
 * both call logoutUser(null, null), and an isLogout event reaches logoutUser through
 * SessionEventHandler's showMessage. logoutUser gives navigation to onPreExecute and the server
 * call to doInBackground. navigateToLogin runs the base handleSession, clears the cache directory,
 * starts WebLoginActivity or ESSLoginActivity and finishes this activity.
 */
package com.valmeza.android.components.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.events.BundleOwner;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.session.SessionEventHandler;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
public class LogoutActivity extends BaseActivity {
    private static final String className = "LogoutActivity";
    public static String logoutTitle = "";
    public static String logoutMessage = "";
    public static LogoutActivity instance;

    /**
     * True only when context is an instance of one of these five activity classes or their
     * subclasses; any other context, such as the application context, gives false.
     */
    public static boolean isPreLoginScreen(Context context) {
        return context instanceof RSPSplashActivity
                || context instanceof RSPLoginActivity
                || context instanceof RSPSettingActivity
                || context instanceof WebLoginActivity
                || context instanceof DatePickerActivity;
    }

    public final void confirmLogout() {
        // Yes calls handleSession, which is overridden here to log out; No has a null listener.
        StorePulseUtils.showConfirmDialog(this, getString(R.string.LOGOUT),
                getString(R.string.CHK_LOG_OUT), getString(R.string.YES), getString(R.string.NO),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handleSession();
                    }
                }, null, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaiterEvent(BundleOwner event) {
        Bundle bundle = event.getBundle();
        // The two keys are checked separately, so one bundle can cause both a logout and the
        // toast.
        if (bundle.containsKey("isLogout")) {
            // Only showMessage is overridden, so whatever title and message handleEvent passes to
            // it reach logoutUser and then navigateToLogin.
            new SessionEventHandler() {
                @Override
                public void showMessage(String title, String message) {
                    logoutUser(title, message);
                }
            }.handleEvent(this, event);
        }
        if (bundle.containsKey("newBroadcastMessage")) {
            int newBroadcastMessage = bundle.getInt("newBroadcastMessage");
            // Counts of zero or less show no toast, and neither does the login screen. Example: a
            // count of 3 formats NEW_BM_TEXT with "3".
            if (newBroadcastMessage > 0 && !(this instanceof RSPLoginActivity)) {
                StorePulseUtils.showToast(this, getString(R.string.NEW_BM_TEXT, String.valueOf(newBroadcastMessage)));
            }
        }
    }

    public void logoutUser(final String title, final String message) {
        try {
            // The params are gathered on the calling thread before the task starts, so they are
            // read ahead of navigateToLogin and its super.handleSession call.
            final HashMap params = StorePulseUtils.getAnalyticsParams();
            params.put("unitCategory", StorePulseUtils.getUnitCategory());
            params.put("originatorId", StorePulseUtils.getUserId());
            params.put("orgLevel", StorePulseUtils.getOrgLevel());
            params.put("maxOrgLvl", StorePulseUtils.getMaxOrgLevel());
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // By the time this runs, the screen has already moved to login, so a
                        // failed server logout is only printed.
                        ApiClient.createService(LogoutActivity.this, RSPAuthenticationService.class,
                                StorePulseUtils.getServerUrl(LogoutActivity.this)).logoutUser(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                // Leaves for the login screen without waiting for the server logout call.
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    navigateToLogin(title, message);
                }
            }.executeOnExecutor(BackgroundTask.executor);
        } catch (Exception e) {
            // An exception thrown before the task starts, such as while filling params, is logged,
            // and no navigation to login happens.
            AppLogger.logError(className, e);
        }
    }

    /**
     * Called when a role or department switch finished: the home screen is rebuilt for the new
     * session.
     */
    public void onActionComplete() {
        navigateToLanding();
    }

    @Override
    public void handleSession() {
        logoutUser(null, null);
    }

    public void navigateToLogin(String title, String message) {
        super.handleSession();
        StorePulseUtils.clearCacheDirectory(getApplicationContext());
        // With SSO set, the web login stands for the password login here too, as at the splash.
        boolean sso = android.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.mwconfig_pref_id_SSO_ENABLE), false);
        Intent intent = new Intent(this, sso ? WebLoginActivity.class : ESSLoginActivity.class);
        // CLEAR_TOP removes the activities above an existing instance of the login activity in its
        // task, and finish() then removes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
