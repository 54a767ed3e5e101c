/*
 * Watches the device position against a circular fence read from preferences and signals a logout
 * when the device is outside. onCreate builds the fused client, callback and request and loads the
 * fence, and onStartCommand then starts updates. If neither location permission is granted, it
 * posts the out-of-fence event at once instead. Each location result goes to checkFence, which
 * counts readings beyond the radius and, once the count passes two, sets flags 55 and 56,
 * schedules an AppNavigator alarm and posts a logout event. The instance and last fix live in
 * static fields so stopTracking and reprocessLastLocation can reach them.
 */
package com.valmeza.android.components.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.events.BundleOwner;
import com.valmeza.android.storepulse.navigation.AppNavigator;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service{
    private LocationCallback locationCallback;
    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    /**
     * Static, so reprocessLastLocation can rerun the check on the last fix through whichever
     * instance is current.
     */
    private static Location fenceLocation;
    private static Location currentLocation;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this service.
     */
    private static LocationService instance;
    private float fenceRadius;
    /**
     * Static count of outside readings that survives service restarts; it resets only on an inside
     * reading while flag 56 is false.
     */
    private static int outOfFenceCount;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.debug("LocationService", "onCreate");

        instance = this;
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationCallback();
        createLocationRequest();
        buildSettingsRequest();
        loadFenceConfig();
    }

    public static LocationService getInstance() {
        return instance;
    }

    public static void stopTracking() {
        if (instance != null) {
            instance.stopSelf();
        }
    }

    /**
     * Reads latitude, longitude and radius from preferences 59, 60 and 61 as floats. An exception
     * is only printed, so values loaded before the failure stay in place.
     */
    private void loadFenceConfig() {
        try {
            fenceLocation = new Location(StorePulseUtils.getUnitName());
            this.fenceRadius = AppPreferences.getInstance().getFloat("61");

            fenceLocation.setLatitude(AppPreferences.getInstance().getFloat("59"));
            fenceLocation.setLongitude(AppPreferences.getInstance().getFloat("60"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up a high accuracy location request with a 10 second interval
     * and a 5 second fastest interval.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create();

        // Sets the desired interval for active location updates.
        locationRequest.setInterval(10000);

        // Sets the fastest rate for active location updates.
        locationRequest.setFastestInterval(5000);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    private void createLocationCallback() {
        try {
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Only the newest location in each delivered batch is checked.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without fine or coarse permission, tracking cannot run, so the service signals
        // out-of-fence immediately.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            sendOutOfFenceEvent();
            return super.onStartCommand(intent, flags, startId);
        }

        startLocationUpdates();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLogger.debug("STOP_SERVICE", "DONE");
        stopLocationUpdates();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Does nothing without a live instance, and checkFence ignores a null fix, so this call is
     * harmless before any location has arrived.
     */
    public static void reprocessLastLocation() {
        try {
            if (instance != null) {
                instance.checkFence(currentLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLocationUpdates() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Looper.myLooper() is the calling thread's looper; from onStartCommand that is the
            // main thread, so callbacks arrive there.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        } catch (Exception e) {
            // Any failure to start or stop updates is reported the same way as being outside the
            // fence.
            sendOutOfFenceEvent();
        }
    }

    private void stopLocationUpdates() {
        try {
            locationClient.removeLocationUpdates(locationCallback);
        } catch (Exception e) {
            sendOutOfFenceEvent();
        }
    }

    public void checkFence(Location location) {
        if (location != null) {
            try {
                currentLocation = location;

                // Reloading on every fix picks up fence preferences changed while the service
                // runs.
                loadFenceConfig();
                float distance = fenceLocation.distanceTo(location);
                String locationMessage = ((LocationManager.GPS_PROVIDER.equals(location.getProvider())) ? "GPS_PROVIDER " : "NETWORK_PROVIDER ") + " - " + distance + "m";
                AppLogger.info("Location changed with", locationMessage);
                // Example: with radius 100 and a distance of 150.5, the count rises by one. The
                // event fires on the reading that makes the count 3, and only if flag 55 is false.
                if (distance > fenceRadius) {
                    outOfFenceCount++;

                    // Flag 55 stops repeat events while already signalled. Setting 56 also blocks
                    // the inside branch below, so neither the count nor 55 is reset afterwards.
                    if (!AppPreferences.getInstance().getBoolean("55") && outOfFenceCount > 2) {
                        AppLogger.info("LocationService", "Sending out of fence event");
                        AppPreferences.getInstance().putBoolean("55", true);
                        AppPreferences.getInstance().putBoolean("56", true);

                        sendOutOfFenceEvent();
                    }
                } else if (distance <= fenceRadius && !AppPreferences.getInstance().getBoolean("56")) {
                    outOfFenceCount = 0;
                    if (AppPreferences.getInstance().getBoolean("55")) {
                        AppPreferences.getInstance().putBoolean("55", false);
                        AppNavigator.cancel(LocationService.this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendOutOfFenceEvent() {
        BundleOwner bundleOwner = new BundleOwner();
        bundleOwner.getBundle().putBoolean("isLogout", true);
        bundleOwner.getBundle().putBoolean("NOT_IN_FENCE", true);
        // The alarm uses the geofence timeout from setup; the posted bundle carries both isLogout
        // and NOT_IN_FENCE.
        AppNavigator.schedule(this, SetupParser.getInstance().getGeoFenceTimeout());
        EventBus.getDefault().post(bundleOwner);
    }
}
