/*
 * Splash screen that initialises the style helper and, once storage is ready, routes to a login
 * screen after a short delay. The choice between web login and password login follows the SSO
 * preference. If no server URL is configured, settings are opened on top of the login screen.
 */
package com.valmeza.android.components.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class RSPSplashActivity extends SplashActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A failure while setting up styles is logged and does not stop startup.
            StyleHelper.getInstance().init((Context) this);
        } catch (Exception e) {
            AppLogger.logException("RSPSplashActivity", e);
        }
    }

    @Override
    public void onStorageReady() {
        Handler handler = new Handler();

        // Routing waits 500 ms before starting the next screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String serverUrl = StorePulseUtils.getServerUrl(RSPSplashActivity.this);
                StorePulseUtils.getKernelUrl(RSPSplashActivity.this);

                // With SSO set (URL config or settings), the web login stands for the password login.
                boolean sso = PreferenceManager.getDefaultSharedPreferences(RSPSplashActivity.this)
                        .getBoolean(getString(R.string.mwconfig_pref_id_SSO_ENABLE), false);
                Intent intent = new Intent(RSPSplashActivity.this, sso ? WebLoginActivity.class : RSPLoginActivity.class);

                // With no server URL, login and settings are started together with settings on
                // top, so leaving settings lands on login.
                if (StorePulseUtils.isEmptyString(serverUrl)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent settingIntent = new Intent(RSPSplashActivity.this, RSPSettingActivity.class);
                    startActivities(new Intent[]{intent, settingIntent});
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // The splash is finished after routing, so back from login does not return to it.
                finish();
            }
        }, 500);
    }
}
