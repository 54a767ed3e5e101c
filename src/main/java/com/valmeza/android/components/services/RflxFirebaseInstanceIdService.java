/*
 * Runs whenever Firebase issues a new instance-ID token. It fetches the current token, saves it in
 * an encrypted preferences file whose name and key come from string resources, and then subscribes
 * to the friendly_engage messaging topic.
 */
package com.valmeza.android.components.services;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;

public class RflxFirebaseInstanceIdService extends FirebaseInstanceIdService {
    /**
     * Holds only the latest token, which is overwritten on every refresh.
     */
    private String token;

    @Override
    public void onTokenRefresh() {
        // The token is kept in the fcm preferences file under the fcmToken key.
        token = FirebaseInstanceId.getInstance().getToken();

        SharedPreferences.Editor editor = EncryptedSharedPreferences.open(getApplicationContext(),
                getApplicationContext().getString(R.string.mwconfig_fcmPreferences))
                .edit();
        editor.putString(getApplicationContext().getString(R.string.mwconfig_fcmToken),token);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the topic subscription does not wait for the save.
        editor.apply();

        Log.d("MyFirebaseIIDService", "FCM Token refreshed");

        // Once a token is generated, we subscribe to topic.
        FirebaseMessaging.getInstance().subscribeToTopic("friendly_engage");
    }
}
