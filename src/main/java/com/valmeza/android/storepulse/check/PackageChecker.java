package com.valmeza.android.storepulse.check;

import android.text.TextUtils;

import com.valmeza.android.rws.ess.core.ESSApplication;

public class PackageChecker {

    private static PackageChecker instance = null;

    private PackageChecker() {
        super();
    }

    public static PackageChecker getInstance() {
        if (instance == null) {
            instance = new PackageChecker();
        }
        return instance;
    }


    /**
     * Checks whether the given package name matches the application version.
     * <p/>
     * The first dot-separated part of the name, with underscores removed, must equal the version without its last
     * segment and without dots; a second part, if present, must equal the last segment of the version.
     *
     * @param applicationPackage - application package name
     * @return true if the name matches, is empty or cannot be checked, false otherwise
     */
    public boolean isMatchingPackage(String applicationPackage) {
        boolean matchingPackage = true;

        try {
            if (!TextUtils.isEmpty(applicationPackage)) {
                String[] packageParts = applicationPackage.split("\\.");
                String packageName = packageParts[0].replaceAll("_", "");
                String packageExtension = packageParts.length > 1 ? packageParts[1] : "";
                String appVersion = ESSApplication.appVersion.substring(0, ESSApplication.appVersion.lastIndexOf(".")).replaceAll("\\.", "");
                String appVersionExtension = ESSApplication.appVersion.substring(ESSApplication.appVersion.lastIndexOf(".") + 1,
                                                                                 ESSApplication.appVersion.length());
                if (packageName.equals(appVersion)) {
                    if (!TextUtils.isEmpty(packageExtension)) {
                        matchingPackage = packageExtension.equals(appVersionExtension);
                    }
                } else {
                    matchingPackage = false;
                }
            }
        } catch (Exception ex) {
            return true;
        }
        return matchingPackage;
    }
}
