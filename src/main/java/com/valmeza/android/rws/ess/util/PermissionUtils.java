/*
 * Static checks that report, without prompting the user, whether the app holds given runtime
 * permissions, whether device location is switched on and whether any camera exists. Each method
 * stands alone and only reads state from the Context, the system settings or the camera service.
 */
package com.valmeza.android.rws.ess.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

public class PermissionUtils {
    public static boolean hasCameraPermission(Context context) {
        // checkCallingOrSelfPermission also passes when a calling process holds the permission
        // during IPC, not only this app.
        return context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteCalendarPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadCalendarPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission(Context context) {
        // Both fine and coarse location must be granted; either one alone returns false.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context context) {
        // From KitKat the single LOCATION_MODE setting is read; a missing setting is logged and
        // treated as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Older releases store the enabled providers as a string, so null or empty means
            // location is off.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static boolean hasCamera() {
        // Counts every camera the legacy Camera API reports.
        return Camera.getNumberOfCameras() > 0;
    }
}
