/*
 * Dialog-style screen that gets one location fix and checks it against a geofence stored in
 * preferences before login or a unit switch continues. onCreate asks for fine-location permission
 * if needed and reads the isLogin, switchUnit and unitId extras. onResume, when permission is
 * held, or a granted permission result calls startLocating. That starts the blinking icon and
 * after one second registers for updates through requestLocation. Each fix goes to checkGeoFence,
 * which stops updates and either shows an out-of-fence dialog or starts LocationService and moves
 * on to the landing screen or runs SwitchUnitTask. The paused flag, set in onPause and while the
 * dialog is up, makes later fixes be ignored.
 */
package com.valmeza.android.components.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.services.LocationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.access.UnitInfo;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.project.settings.SwitchUnitTask;
import com.valmeza.android.storepulse.theme.StyleHelper;

import java.util.ArrayList;

public class GeoLocationActivity extends BaseActivity implements LocationListener {
    private static final String TAG = "GeoLocationActivity";

    private ImageView locationIcon;
    /**
     * Stays true until startLocating first runs; blinkLocationIcon only animates once it is false.
     */
    private boolean firstLocation = true;
    private boolean switchUnit = false;
    /**
     * Picks the login or switch wording of the out-of-fence message; onCreate always overwrites
     * the initial value.
     */
    private boolean isLogin = true;
    /**
     * While true, checkGeoFence ignores fixes. It is set by onPause and by the out-of-fence
     * dialog, and cleared by onResume and the dialog buttons.
     */
    private boolean paused = false;
    private LocationManager locationManager;
    private String locationProvider;
    private String unitId;
    private Handler blinkHandler;
    private Handler locateHandler;
    /**
     * Counts denied permission requests; the first two show an error dialog, and a third denial
     * closes the task.
     */
    private int permissionRetries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MWAppTheme_DialogTheme);
        setContentView(R.layout.activity_geo_location);
        locationIcon = (ImageView) findViewById(R.id.imageView3);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only on first creation, so a recreated activity does not ask again.
        if (savedInstanceState == null)
            if (!StorePulseUtils.hasLocationPermission(this))
                requestLocationPermission();
        Bundle bundle = getIntent().getExtras();
        // Only the presence of these keys matters, not their values; unitId is read only for a
        // unit switch.
        isLogin = bundle != null && bundle.containsKey("isLogin");
        switchUnit = bundle != null && bundle.containsKey("switchUnit");
        if (switchUnit) {
            unitId = bundle.getString("unitId");
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @SuppressWarnings("MissingPermission")
    public void requestLocation(int provider) {
        try {
            if (locationManager != null) {
                // Only provider 0 registers for updates; any other value just runs the GPS-enabled
                // check below.
                if (provider == 0) {
                    Criteria criteria = new Criteria();
                    // An empty Criteria with enabledOnly false asks for the best provider whether
                    // or not it is currently enabled.
                    locationProvider = locationManager.getBestProvider(criteria, false);
                    // Without either fine or coarse permission, no updates are registered.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Updates come at most every 2000 ms and after at least 1 m of movement,
                    // delivered to onLocationChanged.
                    locationManager.requestLocationUpdates(
                            locationProvider, 2000, 1, this);

                }
                // When GPS is off, the user is offered location settings, or logout through
                // handleSession.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    StorePulseUtils.showConfirmDialog(this,
                            getString(R.string.GPS_DISABLE),
                            getString(R.string.GPS_NOT_ENABLED_ERROR),
                            getString(R.string.SETTINGS),
                            getString(R.string.LOGOUT),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handleSession();
                                }
                            }
                            , false);
                }
            }
        } catch (Exception ex) {
            AppLogger.error(TAG, ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (StorePulseUtils.hasLocationPermission(GeoLocationActivity.this))
            startLocating();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Drops any pending delayed request and stops updates, so no fix arrives while paused.
        if (locateHandler != null)
            locateHandler.removeCallbacksAndMessages(null);
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        // Ends the blink loop so no callback runs after destroy.
        if (blinkHandler != null)
            blinkHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void blinkLocationIcon(final boolean state) {
        // Blinks the icon by toggling state every 800 ms. The loop stops when setLocationIcon or
        // onDestroy clears the handler. The firstLocation guard means it is started once.
        if (!firstLocation) {
            if (state) {
                locationIcon.setImageResource(R.drawable.ic_my_location);
                locationIcon.setColorFilter(StyleHelper.getInstance().getColor("HEADER_COLOR"), PorterDuff.Mode.SRC_IN);
            } else {
                locationIcon.setImageResource(R.drawable.ic_location_searching);
                locationIcon.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
            }
            if (blinkHandler == null)
                blinkHandler = new Handler();

            blinkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    blinkLocationIcon(!state);
                }
            }, 800);
        }
    }

    private void setLocationIcon(boolean hasLocation) {
        // Stops the blink before showing green for a fix or red for none.
        blinkHandler.removeCallbacksAndMessages(null);
        if (hasLocation) {
            locationIcon.setImageResource(R.drawable.ic_my_location);
            locationIcon.setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        } else {
            locationIcon.setImageResource(R.drawable.ic_location_off);
            locationIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        }
    }

    private void checkGeoFence(Location source) {
        // Fixes are ignored while paused, or when both GPS and network providers are disabled.
        if (!paused && locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            setLocationIcon(source != null);
            if (source != null) {
                // Fence radius and centre are read as floats from preferences; distanceTo gives
                // metres. Example: radius 100 with a distance of 150 shows the dialog, while a
                // distance of 80 proceeds.
                float radius = AppPreferences.getInstance().getFloat("61");
                float latitude = AppPreferences.getInstance().getFloat("59");
                float longitude = AppPreferences.getInstance().getFloat("60");
                Location destination = new Location(StorePulseUtils.getUnitName());
                destination.setLongitude(longitude);
                destination.setLatitude(latitude);
                float distance = destination.distanceTo(source);
                AppLogger.debug(TAG, "checkGeoFence Distance : " + distance + "m");
                // One fix settles the check, so updates stop before either outcome.
                stopLocationUpdates();
                if (distance > radius) {
                    final String message = isLogin ? getString(R.string.NOT_IN_FENCE_LOGIN)
                            : getString(R.string.NOT_IN_FENCE_SWITCH);

                    // A non-empty saved unit list, outside a unit switch, adds a Switch Unit
                    // button to the dialog.
                    ArrayList<UnitInfo> list = (ArrayList<UnitInfo>) AppPreferences.getInstance()
                            .getObject("10",
                                    new TypeToken<ArrayList<UnitInfo>>() {
                                    }.getType());
                    // The positive button reads OK during a switch and Cancel otherwise, and it
                    // finishes the activity. The second button is empty with no listener unless
                    // switching units is possible.
                    StorePulseUtils.showConfirmDialog(this,
                            getString(R.string.INVALID_LOCATION),
                            message,
                            getString(switchUnit ? R.string.OK : R.string.CANCEL),
                            !StorePulseUtils.isEmptyList(list) && !switchUnit ? getString(R.string.SWITCH_UNIT)
                                    : "",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    paused = false;
                                    finish();
                                }
                            },
                            !StorePulseUtils.isEmptyList(list) && !switchUnit ?
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            paused = false;
                                            if (!switchUnit) {
                                                Intent switchIntent = new Intent(GeoLocationActivity.this, SwitchUnitActivity.class);
                                                startActivity(switchIntent);
                                            }
                                            finish();
                                        }
                                    } : null, false);
                    // Keeps any further fix from re-running the check until a dialog button clears
                    // the flag.
                    paused = true;
                } else {
                    // Inside the fence, the location service starts, then login goes to the
                    // landing screen or the switch runs with the unitId from the intent.
                    startService(new Intent(this, LocationService.class));
                    if (!switchUnit)
                        navigateToLanding();
                    else
                        new SwitchUnitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, unitId);
                }
            } else {
                this.getString(R.string.ENABLE_DISABLE_GPS_MSG);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since only fine location is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocating();
        } else {
            // The first two denials show a dialog whose OK asks again; after that, finishAffinity
            // closes every activity in the task.
            if (permissionRetries < 2) {
                String message = getString(R.string.LOCATION_ERROR);
                showPermissionError(message);
                permissionRetries++;
            } else {
                finishAffinity();
            }
        }
    }

    public void startLocating() {
        // The blink animation is started only on the first call.
        if (firstLocation) {
            firstLocation = false;
            blinkLocationIcon(true);
        }
        // Every call replaces any pending request with a fresh one after 1 s, including calls made
        // from each onResume.
        if (locateHandler == null)
            locateHandler = new Handler();
        locateHandler.removeCallbacksAndMessages(null);
        final Handler h = locateHandler;
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLocation(0);
            }
        }, 1000);
    }

    private void requestLocationPermission() {
        // Runtime permission requests exist only from API 23 on; on older versions nothing is
        // asked here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionResult = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                // Uses request code 1; onRequestPermissionsResult does not check the code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    private void showPermissionError(String message) {
        StorePulseUtils.showConfirmDialog(this,
                getString(R.string.PERM_REQD),
                message,
                getString(R.string.OK),
                "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK repeats the permission request, which leads back to
                        // onRequestPermissionsResult.
                        requestLocationPermission();
                    }
                },
                null, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update is routed to the geofence check, which stops further updates once it acts.
        checkGeoFence(location);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
