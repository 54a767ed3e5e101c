/*
 * Runs three checks in a fixed order and returns true at the first hit: the build tags, then each
 * path in a fixed list, then each package name in a list. It returns false only when every check
 * misses, and it needs the Context only for the package manager.
 */
package com.valmeza.android.storepulse.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a test-keys build, an su binary on a system path, or an
 * installed superuser manager.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"};

    private static final String[] SU_PACKAGES = {
            "eu.chainfire.supersu", "com.noshufou.android.su", "com.koushikdutta.superuser",
            "com.topjohnwu.magisk"};

    private final Context context;

    public RootChecker(Context context) {
        this.context = context;
    }

    public boolean isRooted() {
        String tags = Build.TAGS;
        // Build.TAGS can be null, so it is checked before contains is called.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Existence alone counts; one of the listed paths is an APK rather than a binary.
            if (new File(path).exists()) {
                return true;
            }
        }
        PackageManager pm = context.getPackageManager();
        for (String pkg : SU_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that isn't installed,
                // so getting past it means the package is there.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignore) {
                // not installed
            }
        }
        return false;
    }
}
