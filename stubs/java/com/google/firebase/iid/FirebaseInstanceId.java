// Stand-in for Firebase's FirebaseInstanceId (push registration token; no registry serves it).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The registration token of this app instance: made once, kept in the app's private preferences
 * once FirebaseInitProvider has handed in a context, else for the life of the process.
 */
public class FirebaseInstanceId {

    private static final String STORE = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final SharedPreferences store;
    private String token;

    private FirebaseInstanceId(Context context) {
        store = context != null ? context.getSharedPreferences(STORE, Context.MODE_PRIVATE) : null;
        token = store != null ? store.getString(KEY_TOKEN, null) : null;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(null);
        }
        return instance;
    }

    /** Binds the instance to the app's storage; true when this made a new token. */
    public static synchronized boolean init(Context context) {
        instance = new FirebaseInstanceId(context.getApplicationContext());
        boolean isNew = instance.token == null;
        instance.getToken();
        return isNew;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            if (store != null) {
                store.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        return token;
    }
}
