/*
 * Checks that the device is inside a stored geofence before a login or a unit switch goes on.
 * onCreate reads the "isLogin" and "switchUnit" extras and builds the location callback, request
 * and settings request. onResume asks for fine location permission or, once it is granted, checks
 * the device location settings and starts high-accuracy updates. Each fix goes to checkFence,
 * which measures the distance to a centre point kept in AppPreferences. Outside the radius,
 * updates stop and a dialog offers to leave or, when units are stored, to switch unit. Inside,
 * LocationService starts and either the login goes on to landing or SwitchUnitTask runs for
 * unitId. onPause removes updates, so they run only while the screen is in front.
 */
package com.valmeza.android.components.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.services.LocationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.access.UnitInfo;
import com.valmeza.android.storepulse.project.session.SessionAlarm;
import com.valmeza.android.storepulse.project.settings.SwitchUnitTask;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class MapsActivity extends LogoutActivity {
    private static final String TAG = MapsActivity.class.getSimpleName();
    private FusedLocationProviderClient fusedClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private LocationCallback callback;
    /**
     * True when launched with a "switchUnit" extra; a fix inside the fence then runs
     * SwitchUnitTask for unitId instead of going on with the login.
     */
    private boolean switchUnit = false;
    /**
     * Overwritten in onCreate; it only chooses which out-of-fence message is shown.
     */
    private boolean isLogin = true;
    private String unitId;

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_maps);
            fusedClient = LocationServices.getFusedLocationProviderClient(this);
            settingsClient = LocationServices.getSettingsClient(this);
            Bundle b = getIntent().getExtras();
            // Only the presence of each key counts, not its value, so an "isLogin" extra holding
            // false still sets isLogin to true.
            isLogin = b != null && b.containsKey("isLogin");
            switchUnit = b != null && b.containsKey("switchUnit");
            if (switchUnit) {
                unitId = b.getString("unitId");
            }
            // Order matters: buildSettingsRequest adds locationRequest, so createLocationRequest
            // must run first. checkLocationSettings later hands both the request and the callback
            // to fusedClient.
            createLocationCallback();
            createLocationRequest();
            buildSettingsRequest();
        } catch (Exception e) {
            // A failure here is only printed; fields not yet reached stay null.
            e.printStackTrace();
        }
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Asks for a fix about every 10 seconds, but accepts them as often as every 5 seconds.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void createLocationCallback() {
        try {
            callback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Every batch is tested against the fence using its most recent fix.
                    checkFence(locationResult.getLastLocation());
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildSettingsRequest() {
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            settingsRequest = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 matches startResolutionForResult below. The result is only logged; the onResume
        // that follows the return runs the settings check again.
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.i(TAG, "User agreed to make required location settings changes.");
                    break;
                case Activity.RESULT_CANCELED:
                    Log.i(TAG, "User chose not to make required location settings changes.");
                    break;
            }
        }
    }

    private void checkLocationSettings() {
        settingsClient
                .checkLocationSettings(settingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");
                        // Either fine or coarse permission lets updates start here. With neither,
                        // the method returns and no updates are requested.
                        if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // Fixes are delivered on the looper of the thread running this listener.
                        fusedClient.requestLocationUpdates(locationRequest, callback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // RESOLUTION_REQUIRED opens the system dialog, whose answer returns to
                            // onActivityResult with code 1. SETTINGS_CHANGE_UNAVAILABLE cannot be
                            // fixed from here, so a toast is shown and the screen closes. Other
                            // status codes are ignored.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(MapsActivity.this, 1);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                StorePulseUtils.showToastRes(MapsActivity.this, R.string.ENABLE_DISABLE_GPS_MSG);
                                finish();
                                break;
                        }
                    }
                });
    }

    private void stopLocationUpdates() {
        try {
            // Called from onPause and when a fix falls outside the fence.
            fusedClient.removeLocationUpdates(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Only fine location counts here, while the success listener above also accepts
            // coarse.
            if (hasLocationPermission()) {
                checkLocationSettings();
            } else if (!hasLocationPermission()) {
                requestLocationPermission();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            // Shows the rationale with an OK button only; pressing it sends the same request with
            // code 34.
            StorePulseUtils.showConfirmDialog(this, "", getString(R.string.LOCATION_ERROR), getString(R.string.OK), "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(MapsActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            34);
                }
            }, null, false);
        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            ActivityCompat.requestPermissions(MapsActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        // Code 34 matches both requests in requestLocationPermission.
        if (requestCode == 34) {
            // Calling onResume again repeats the permission check and may ask once more.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                onResume();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted: go straight to the settings check, which starts the updates.
                checkLocationSettings();
            } else {
                // Permission denied.
                finish();
            }
        }
    }

    private void checkFence(Location loc) {
        if (loc != null) {
            // The radius and the centre latitude and longitude are read from preferences on every
            // fix, so changes take effect at once.
            float fenceDistance = AppPreferences.getInstance().getFloat("61");

            float fenceLat = AppPreferences.getInstance().getFloat("59");
            float fenceLong = AppPreferences.getInstance().getFloat("60");
            // The provider name is only a label for this Location.
            Location fenceLoc = new Location(StorePulseUtils.getUnitName());
            fenceLoc.setLongitude(fenceLong);
            fenceLoc.setLatitude(fenceLat);
            // distanceTo gives metres, so the radius is in metres too. For example, a radius of
            // 200 and a fix 250 m from the centre is outside; a fix exactly 200 m away counts as
            // inside, because the test is strict.
            float distance = fenceLoc.distanceTo(loc);
            AppLogger.debug(TAG, "checkGeoFence Distance : " + distance + "m");
            if (distance > fenceDistance) {
                // Updates stop first so that later fixes cannot open more dialogs while this one
                // is shown.
                stopLocationUpdates();
                String msg;
                if (isLogin) {
                    msg = getString(R.string.NOT_IN_FENCE_LOGIN);
                } else {
                    msg = getString(R.string.NOT_IN_FENCE_SWITCH);
                }
                // The stored unit list is read back through Gson with a TypeToken for
                // ArrayList<UnitInfo>.
                ArrayList<UnitInfo> units = (ArrayList<UnitInfo>) AppPreferences.getInstance().getObject("10",
                        new TypeToken<ArrayList<UnitInfo>>() {
                        }.getType());
                DialogInterface.OnClickListener onSwitchClickListener = null;
                String switchButton = "";

                // The switch button appears only when units are stored and this is not already a
                // unit switch; otherwise the dialog has one button.
                if (!StorePulseUtils.isEmptyList(units) && !switchUnit) {
                    switchButton = getString(R.string.SWITCH_UNIT);
                    onSwitchClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!switchUnit) {
                                Intent intent = new Intent(MapsActivity.this, SwitchUnitActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        }
                    };
                }
                // The main button reads OK during a switch and CANCEL during a login; either way
                // it closes this screen.
                StorePulseUtils.showConfirmDialog(MapsActivity.this, getString(R.string.INVALID_LOCATION), msg,
                        getString(switchUnit ? R.string.OK : R.string.CANCEL), switchButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }, onSwitchClickListener, false);

            } else {
                // Inside the fence: start LocationService, then either go on with the login
                // (showSwitchUnit) or run SwitchUnitTask for unitId on the thread pool.
                startService(new Intent(MapsActivity.this, LocationService.class));
                if (!switchUnit) {
                    showSwitchUnit();
                } else {
                    // unitId comes from the intent extra; the task runs on the shared thread pool
                    // rather than the serial executor.
                    new SwitchUnitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, unitId);
                }
            }

        }

    }

    /**
     * A login inside the fence goes on as one without a fence: the session alarm, then the landing.
     */
    private void showSwitchUnit() {
        SessionAlarm.scheduleAlarm(this);
        navigateToLanding();
    }
}
