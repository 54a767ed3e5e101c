/*
 * Obtains one device location fix and returns it as the "LOCATION" extra of an Intent under result
 * code 9999, then finishes. Location permission is requested on a fresh create. onResume and a
 * granted permission result both go through startLocationRequest, which calls tryGetLocation(0)
 * after one second. That first attempt registers the activity for provider updates and connects a
 * Play Services client. Each attempt then reads the most accurate last-known fix and either hands
 * it to handleLocation or schedules another attempt. handleLocation rejects mock fixes with an
 * alert, and onPause cancels the pending start and, through onBack, stops updates and disconnects
 * the client.
 */
package com.valmeza.android.rws.ess.timeclock;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.PermissionUtils;

import java.util.List;

/**
 * The activity is its own LocationListener and Play Services connection callback, so both location
 * sources report back into the methods below.
 */
public class GeoLocationActivity extends BaseActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GeoLocationActivity";
    ProgressBar progressBar;
    private boolean firstRun = true;
    private LocationManager locationManager;
    /**
     * Name of the provider chosen on attempt 0; it is only logged when a fix is delivered.
     */
    private String provider;
    private GoogleApiClient apiClient;
    /**
     * Holds only the delayed start posted by startLocationRequest, so onPause can cancel it with
     * removeCallbacksAndMessages(null).
     */
    private final Handler startHandler = new Handler();
    private Location lastLocation;
    /**
     * Counts permission denials answered with the settings dialog; after two, a third denial
     * closes the task via finishAffinity.
     */
    private int retryCount;
    /**
     * Rises above zero once the mock-location alert has been shown, so further mock fixes from the
     * listener do not stack more alerts.
     */
    int mockAlertShown = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ess_activity_geo_location);

        this.progressBar = (ProgressBar) this.findViewById(R.id.progressDialog);

        /* find the mobile resolution and assign the height and width of the window
           with the required percentage */
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();

        // Landscape takes 70% of each dimension, portrait 80% of the width and 60% of the height;
        // a 1080x1920 portrait screen gives 864x1152, with integer division dropping any fraction.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (width * 70) / 100;
            params.height = (height * 70) / 100;
        } else {
            params.width = (width * 80) / 100;
            params.height = (height * 60) / 100;
        }

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Get the location manager
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // A recreated activity does not request again; onResume still starts the location request
        // if permission is already held.
        if (savedInstanceState == null && !PermissionUtils.hasLocationPermission(this)) {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        // Below API 23 permissions are granted at install, so nothing is requested; the answer
        // arrives in onRequestPermissionsResult under request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }

    }


    /**
     * Releases both location sources; it is called from onPause and once a usable fix is accepted,
     * and the null checks let it run before either source was set up.
     */
    public void onBack() {
        // remove the listener to stop provider based locations
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    /**
     * method to build a Google API Client for the location services
     */
    protected synchronized void buildApiClient() {
        // Registers this activity for connection callbacks, so onConnected records the fused last
        // location once connect() succeeds.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Attempts run 0 to 5: attempt 0 also starts live updates, every attempt checks last-known
     * fixes, and a missing fix schedules the next attempt 500 ms later. That gives up to six
     * checks over about 2.5 seconds before the activity gives up and finishes.
     */
    public void tryGetLocation(final int attempt) {
        try {
            if (this.locationManager != null) {
                if (attempt == 0) {
                    // get current best provider
                    Criteria criteria = new Criteria();
                    // With enabledOnly set to false the choice is not limited to enabled
                    // providers; if none is returned, live updates are skipped and only last-known
                    // fixes are checked.
                    provider = this.locationManager.getBestProvider(criteria, false);
                    if (provider != null) {
                        // Updates at most every 100 ms or 10 m arrive in onLocationChanged and so
                        // take the same handleLocation path as last-known fixes.
                        this.locationManager.requestLocationUpdates(provider, 100, 10, this);
                    }
                    // The Play Services client is built once and reused; connect() runs on every
                    // attempt 0, and onPause balances it through onBack's disconnect.
                    if (ViewUtils.isPlayServicesAvailable(this)) {
                        if (apiClient == null) {
                            buildApiClient();
                        }
                        apiClient.connect();
                    }
                }
                // get the most accurate last known location of the enabled providers
                final Location location = this.getBestLastKnownLocation();
                // check if gps provider is enabled
                if (!this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDisabledDialog();
                }
                else {
                    // Both fine and coarse permission are required; if either is missing, this
                    // attempt does nothing and no retry is scheduled.
                    if (ActivityCompat
                            .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat
                            .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // we have got the location
                        if (location != null) {
                            System.out.println("Provider " + provider + " has been selected.");
                            // A last-known fix is treated like a live update, so the mock check
                            // and result delivery in handleLocation apply to it too.
                            this.onLocationChanged(location);
                        } else {
                            if (attempt < 5) { // try six attempts before giving up
                                // The retry uses a new Handler rather than startHandler, so
                                // removeCallbacksAndMessages in onPause does not cancel a retry
                                // that is already queued.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tryGetLocation(attempt + 1);
                                    }
                                }, 500);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                // After the sixth empty check the activity finishes without
                                // setting a result.
                                finish();
                                Log.d("GPS", "not able to get Location");
                            }
                        }
                        Log.d("GPS", "GPS Enabled");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the attempt chain stops, leaving the progress bar as it
            // was.
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * The positive button opens the system location settings and leaves this activity open, so
     * returning triggers onResume and a new request. The negative button leads to an alert whose
     * OK finishes the activity.
     */
    public void showGpsDisabledDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ess_gps_not_enabled_error));
        builder.setMessage(getString(R.string.ess_gps_not_enabled_message));
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intentAction1 = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intentAction1);

            }
        });
        builder.setNegativeButton(getString(R.string.ess_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progressBar.setVisibility(View.GONE);
                        showAlertAndFinish(getString(R.string.ess_error_title),
                                getString(R.string.ess_location_service_warning_alert));

                    }
                });
        builder.show();
    }

    /**
     * @return the last know best location
     */
    private Location getBestLastKnownLocation() {
        Location bestLocation = null;
        // getProviders(true) lists enabled providers only; the passive provider is skipped, and
        // the permission check is repeated for each provider.
        List<String> matchingProviders = this.locationManager.getProviders(true);
        for (String provider : matchingProviders) {
            if (!"passive".equals(provider)) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    Location location = this.locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        // getAccuracy is a radius in meters, so the smaller value wins: a GPS fix
                        // at 12 m beats a network fix at 40 m. Returns null when no enabled
                        // provider has a stored fix.
                        if ((bestLocation == null) || (location.getAccuracy() < bestLocation
                                .getAccuracy())) {
                            bestLocation = location;
                        }
                    }
                }
            }
        }
        return bestLocation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from location settings, so the one-second
        // delayed attempt chain restarts each time.
        if (PermissionUtils.hasLocationPermission(this)) {
            startLocationRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, which matches the single fine-location permission
        // requested with code 1.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationRequest();
        } else {
            // retryCount goes 0, 1, 2: the first two denials show the GPS dialog, and the third
            // closes this activity and those below it in the task.
            if (retryCount < 2) {
                showGpsDisabledDialog();
                retryCount++;
            } else {
                this.finishAffinity();
            }
        }
    }

    /**
     * Called from onResume and from a granted permission result, so more than one delayed start
     * may be queued; each one runs tryGetLocation(0).
     */
    public void startLocationRequest() {
        if (firstRun)
        {
            firstRun = false;
        }

        // The one-second delay is posted on startHandler so onPause can drop it if the activity
        // leaves before it fires.
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryGetLocation(0);
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping pending starts before onBack keeps a queued tryGetLocation(0) from registering
        // updates again after they were removed.
        startHandler.removeCallbacksAndMessages(null);
        onBack();
    }

    private void handleLocation(Location location) {
        // A fix is ignored unless GPS or network is currently enabled; an ignored fix leaves the
        // activity open with no result.
        if (this.locationManager != null) {
            if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (location != null) {
                    // Location.isFromMockProvider exists from API 18, so older devices skip the
                    // mock check and accept every fix.
                    if (Build.VERSION.SDK_INT >= 18) {
                        if (location.isFromMockProvider()) {
                            // the location fix comes from a mock provider:
                            // show the security alert once
                            progressBar.setVisibility(View.GONE);
                            // Progress is hidden on every mock fix, but only the first shows the
                            // alert; its OK button finishes the activity without a result.
                            if (mockAlertShown == 0) {
                                mockAlertShown++;
                                showAlertAndFinish(getString(R.string.ess_sec_alert),
                                        getString(R.string.ess_mock_loc_alert));
                            }

                        } else {
                            final double latitude = location.getLatitude();
                            final double longitude = location.getLongitude();

                            // stop the location updates
                            this.onBack();
                            Bundle myData = new Bundle();
                            Intent intent = new Intent();
                            intent.putExtra("LOCATION", location);
                            // Callers read the fix from the "LOCATION" extra when the result code
                            // is 9999; every other exit path finishes without setting a result.
                            this.setResult(9999, intent);
                            progressBar.setVisibility(View.GONE);
                            finish();
                        }
                    } else {
                        // Same delivery as the API 18+ branch, without the mock check.
                        final double latitude = location.getLatitude();
                        final double longitude = location.getLongitude();

                        // stop the location updates
                        this.onBack();
                        Bundle myData = new Bundle();
                        Intent intent = new Intent();
                        intent.putExtra("LOCATION", location);
                        this.setResult(9999, intent);
                        progressBar.setVisibility(View.GONE);
                        finish();
                    }
                }
            }
        }

    }

    /**
     * The activity finishes only when OK is pressed, not when the alert appears. This alert serves
     * both the cancelled GPS dialog and the mock-location case.
     */
    public void showAlertAndFinish(String title, String message) {
        AlertDialog alert = new AlertDialog.Builder(GeoLocationActivity.this).create();

        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GeoLocationActivity.this.finish();
                        dialog.dismiss();
                    }
                });

        alert.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called by the LocationManager for live updates and directly by tryGetLocation with a
        // last-known fix.
        this.handleLocation(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Stores the fused provider's last fix once the client connects; it is null when no fix is
        // available.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
