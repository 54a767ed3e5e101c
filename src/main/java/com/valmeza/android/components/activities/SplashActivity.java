/*
 * Abstract launch screen. It blocks rooted devices with a dialog that sends the user home, or goes
 * straight to the landing screen when "101" is set and a session is still valid. Otherwise it
 * resets stored data, asks for a domain when none is configured, and requests storage permission
 * before handing control to the subclass through onStorageReady. Storage denials are counted: the
 * first two show an error dialog that asks again, and the third closes the app's activities.
 */
package com.valmeza.android.components.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.valmeza.android.components.receivers.SessionWaiterReceiver;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.model.session.MenuItem2;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.project.session.SessionAlarm;
import com.valmeza.android.storepulse.util.RootChecker;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public abstract class SplashActivity extends LogoutActivity
{
    /**
     * Counts storage permission denials for this instance; it starts at 0 on each new instance.
     */
    int permissionDenials;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On a rooted device only the alert is shown and none of the launch steps below run.
        if(new RootChecker(this).isRooted())
            StorePulseUtils.showConfirmDialog(this, "", getResources().getString(R.string.ROOTED_ALERT), getString(R.string.OK),
                    "", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Launching the home screen and finishing leaves the app in the background
                    // with the splash gone.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    finish();
                }
            }, null, false);
        else{
            boolean scanner = AppPreferences.getInstance().getBoolean("101");
            // With "101" set and an unexpired session, the splash is skipped and the landing path
            // runs. permKey extras are forwarded to LandingActivity.
            if(scanner && UserSession.getInstance() != null && !SessionWaiterReceiver.isSessionExpired())
            {
                if(getIntent().hasExtra("permKey"))
                    navigateToLandingWithExtras(getIntent().getExtras());
                else
                    navigateToLanding();
            }
            else
            {
                // A launcher intent reaching a splash that is not the task root means the task is
                // already running, so finishing returns to it, its data kept.
                boolean taskRunning = !isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null
                        && getIntent().getAction().equals(Intent.ACTION_MAIN);
                // Otherwise, unless the task is running, app data, cache, "51", the session alarm
                // and notifications are all cleared before the layout is shown.
                if(!taskRunning)
                {
                    StorePulseUtils.clearAppDataDirectory(this);
                    StorePulseUtils.clearCacheDirectory(getApplicationContext());
                    AppPreferences.getInstance().remove("51");
                    SessionAlarm.endSession(this);
                    StorePulseUtils.cancelAllNotifications(this);
                }
                // The layout is set only after the reset steps above have run.
                setContentView(R.layout.activity_splash);
                StorePulseUtils.setLanguage(this, StorePulseUtils.getDefaultLang(this));

                if(taskRunning)
                    finish();
                else
                {
                    // Each fresh launch clears the temporary user permission preferences.
                    EncryptedSharedPreferences.open(this, MenuItem2.TEMP_USER_PERM).edit().clear().apply();
                    // If a URL config loads or a domain key is already saved, the permission check
                    // starts at once; otherwise the domain picker opens after 200 ms.
                    if(StorePulseUtils.loadUrlConfig(this)  || !TextUtils.isEmpty(StorePulseUtils.getDomainKey(this)))
                        checkStoragePermission();
                    else
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showDomainDialog();
                            }
                        }, 200);
                }
            }
        }
    }

    private void checkStoragePermission()
    {
        // Below API 23 the permission is granted at install time, so storage is treated as ready.
        if (Build.VERSION.SDK_INT >= 23)
        {
            if(checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                onStorageReady();
            else
            {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Request code 1 is the value matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        else
            onStorageReady();
    }

    public void showDomainDialog()
    {
        // DOMAIN_KEYS is split on commas, and the chosen entry is saved before the permission
        // check continues.
        String domain[] = getString(R.string.DOMAIN_KEYS).split(",");
        AlertDialog.Builder builder =
                new AlertDialog.Builder(SplashActivity.this, R.style.MWAppTheme_AppCompatAlertDialogStyle);
        builder.setTitle(R.string.SELECT_DOAMIN);

        builder.setItems(domain, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                StorePulseUtils.saveDomainIdPref(SplashActivity.this, domain[which]);
                checkStoragePermission();

            }
        });
        AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled, so the user must pick a domain to continue.
        dialog.setCancelable(false);

        dialog.show();
    }

    public abstract void onStorageReady();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // An empty result array, as when the request is interrupted, is ignored.
        if(grantResults.length >0) {
            switch (requestCode) {
                case 1:
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        onStorageReady();
                    }
                    else {
                        // Denials 1 and 2 show the error dialog (count 0 then 1, each below 2).
                        // The third denial finds the count at 2 and calls finishAffinity.
                        if (permissionDenials < 2) {
                            showStorageError(getString(R.string.STORAGE_ERROR));
                            permissionDenials++;
                        } else
                            finishAffinity();
                    }
                    break;
            }
        }
    }

    private void showStorageError(String msg)
    {
        StorePulseUtils.showConfirmDialog(SplashActivity.this, getString(R.string.PERM_REQD), msg,
                getString(R.string.OK), "", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Pressing OK runs the permission check again, which asks for the
                        // permission once more.
                        checkStoragePermission();
                    }
                }, null, false);
    }
}
