/*
 * Shows a transparent popup that gets one high-accuracy device location and returns it to the
 * caller. onCreate builds the location request, the settings request and the callback, and asks
 * for fine location permission if it is missing. onResume, gated by locationRequestEnabled, checks
 * the device location settings and starts updates, and onPause stops them. The first non-null fix
 * is stamped with the current time, stored in the static savedLocation and returned as the
 * LOCATION extra with result code 9999 before the activity finishes. A permission denial or a
 * declined settings change also ends the activity; a denial returns whatever savedLocation already
 * holds.
 */
package com.valmeza.android.rws.ess.timeclock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.PermissionUtils;

import java.util.Calendar;

public class ESSLocationActivity extends BaseActivity {
    private ESSApplication app;
    /**
     * Gates onResume, which checks settings and requests updates only when this is true. It starts
     * from the LOCATION_REQUEST_ENABLED extra, can be overridden by saved state, is raised by a
     * permission grant and is cleared by a denial or a settings cancel.
     */
    private Boolean locationRequestEnabled = false;

    private static final String logTag = ESSLocationActivity.class.getSimpleName();

    private FusedLocationProviderClient locationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private LocationSettingsRequest settingsRequest;

    /**
     * Static, so it outlives this activity. getSavedLocation lets other code read the last fix,
     * and a later permission denial returns it as the result. It stays null until a first fix
     * arrives in this process.
     */
    private static Location savedLocation;

    public static Location getSavedLocation() {
        return savedLocation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final DisplayMetrics dimension = this.getResources().getDisplayMetrics();

            /* Set the application reference
             */
            this.app = (ESSApplication) getApplicationContext();
            // Shown before any location work, so it stays up while permission, settings and the
            // first fix are pending.
            this.app.showProgressDialog(this);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getBoolean yields false for a missing key. When permission is already held no
                // grant callback follows, so this extra is the only thing that lets onResume start
                // updates on a fresh start.
                locationRequestEnabled = (Boolean) extras.getBoolean("LOCATION_REQUEST_ENABLED");
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Size the popup relative to the screen
            final int popWidth = dimension.widthPixels;
            final int popHeight = dimension.heightPixels;
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape takes 70% of each dimension, and portrait takes 80% of the width and
                // 60% of the height. For example, a 1080x1920 portrait screen gives 864x1152.
                // Multiplying before dividing keeps integer math from truncating 80/100 to zero.
                params.width = popWidth * 70 / 100;
                params.height = popHeight * 70 / 100;
            } else {
                params.width = popWidth * 80 / 100;
                params.height = popHeight * 60 / 100;
            }
            // A transparent window background lets the screen behind show around the popup
            // content.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            locationClient = LocationServices.getFusedLocationProviderClient(this);
            settingsClient = LocationServices.getSettingsClient(this);
            // Order matters: buildSettingsRequest adds locationRequest to its builder, so
            // createLocationRequest has to run first.
            createLocationRequest();
            buildSettingsRequest();
            createLocationCallback();

            // Runs after the intent extra is read, so a value saved by an earlier instance wins
            // over the extra.
            restoreState(savedInstanceState);
            // The answer to this prompt arrives in onRequestPermissionsResult, and the onResume
            // that follows the dialog then starts the request.
            if (!PermissionUtils.hasLocationPermission(this)) {
                requestLocationPermission();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }

    }

    private void restoreState(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("LOCATION_REQUEST_ENABLED")) {
                    locationRequestEnabled = savedInstanceState.getBoolean("LOCATION_REQUEST_ENABLED");
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Persists the gate so a recreated instance makes the same decision; restoreState
            // reads this key back.
            outState.putBoolean("LOCATION_REQUEST_ENABLED", locationRequestEnabled);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void createLocationRequest() {
        try {
            locationRequest = new LocationRequest();
            // Both intervals are 5 s, but handleLocation finishes the activity on the first
            // non-null fix, so normally only one update is consumed.
            locationRequest.setInterval(5000L);
            locationRequest.setFastestInterval(5000L);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest location of each batch is used. It may be null, which
                // handleLocation ignores while updates continue.
                handleLocation(locationResult.getLastLocation());
            }
        };
    }

    private void handleLocation(Location location) {
        try {
            if (location != null) {
                Log.d("Location", "Latitude : " + location.getLatitude() + " Longitude : " + location.getLongitude());

                final Intent intent = new Intent();
                intent.putExtra("LOCATION", location);
                // The fix's own timestamp is replaced with the current wall-clock time. Because
                // savedLocation is the same object, the stored copy carries that time too.
                location.setTime(Calendar.getInstance().getTimeInMillis());

                this.savedLocation = location;
                // 9999 is a custom code rather than RESULT_OK, so callers must compare against it.
                setResult(9999, intent);
                // hideProgress runs on every exit path: a fix, a permission denial, or a settings
                // cancel.
                this.app.hideProgress();
                this.finish();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void buildSettingsRequest() {
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            settingsRequest = builder.build();
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void checkSettingsAndRequestUpdates() {
        try {
            // Asks Play services whether the device settings satisfy the high-accuracy request.
            // Both listeners are bound to this activity, so they are dropped if it stops before
            // the task completes.
            settingsClient.checkLocationSettings(settingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            Log.d("LocationManagerResp", "LocationManagerResp : " + locationSettingsResponse);
                            // Updates start only if fine or coarse location is held at the moment
                            // the asynchronous success arrives; otherwise this returns without
                            // requesting.
                            if (ActivityCompat.checkSelfPermission(ESSLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(ESSLocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            // Activity-bound task listeners run on the main thread, so myLooper
                            // here is the main looper and onLocationResult is delivered on the UI
                            // thread.
                            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                        }
                    })
                    .addOnFailureListener(ESSLocationActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Only a resolvable failure gets the dialog; for any other failure no
                            // updates start.
                            if (e instanceof ResolvableApiException) {
                                AlertDialog alertDialog = new AlertDialog.Builder(ESSLocationActivity.this).create();
                                alertDialog.setMessage(getString(R.string.ess_location_service_warning_alert));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    ResolvableApiException apiException = (ResolvableApiException) e;
                                                    // Launches the system resolution screen; its outcome
                                                    // comes back to onActivityResult under request code
                                                    // 999.
                                                    apiException.startResolutionForResult(ESSLocationActivity.this, 999);
                                                } catch (IntentSender.SendIntentException sendEx) {
                                                }
                                            }
                                        }
                                );
                                // The dialog can't be cancelled, so the only way past it is the OK
                                // button that starts the resolution.
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }
                        }
                    });
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 999) {
                switch (resultCode) {
                    // Nothing is requested here on agreement. The activity resumes after the
                    // resolution screen, and onResume runs the settings check again with the gate
                    // still set.
                    case Activity.RESULT_OK:
                        Log.e(logTag, "User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        // Declining clears the gate and finishes without setResult, so the caller
                        // receives RESULT_CANCELED.
                        locationRequestEnabled = false;
                        this.app.hideProgress();
                        this.finish();
                        Log.e(logTag, "User chose not to make required location settings changes.");
                        break;
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void requestLocationPermission() {
        try {
            // Runtime permission prompts exist only from API 23; on older versions nothing is
            // asked here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ESSLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    }
                    // Only fine location is requested, under request code 1.
                    ActivityCompat.requestPermissions(ESSLocationActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after the permission dialog and after the settings
        // resolution screen close, which is what starts updates in both flows.
        if (locationRequestEnabled) {
            if (PermissionUtils.hasLocationPermission(this)) {
                checkSettingsAndRequestUpdates();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the first result is read, matching the single permission requested. An empty
            // array, as after an interrupted prompt, throws here and is logged, leaving the gate
            // unchanged.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationRequestEnabled = true;
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                locationRequestEnabled = false;
                final Intent intent = new Intent();
                // Returns the static savedLocation, which is a fix from an earlier run in this
                // process or null, with the same 9999 code as a fresh fix.
                intent.putExtra("LOCATION", savedLocation);
                setResult(9999, intent);
                this.app.hideProgress();
                this.finish();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates whenever the activity leaves the foreground, including during the
        // resolution screen; onResume restarts them when the gate allows. The null checks cover a
        // failed onCreate.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

}
