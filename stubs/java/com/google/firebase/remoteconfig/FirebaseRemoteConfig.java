// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (config service; no registry serves it).
package com.google.firebase.remoteconfig;

/** The app's remote configuration; the app only makes sure it exists at start. */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }
}
