/*
 * When Firebase issues a new instance-ID token, stores it in the default shared preferences under
 * "REGISTRATION_ID" and sends a local "registrationComplete" broadcast carrying it. The broadcast
 * is sent even when the token is blank, but only a non-blank token is saved.
 */
package com.valmeza.android.gcm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmeza.android.common.ViewUtils;

public class ESSNotifyService extends FirebaseInstanceIdService
{

    private  static String logTag = ESSNotifyService.class.getSimpleName();

    private SharedPreferences prefs;

    @Override
    public void onTokenRefresh()
    {
        String token = FirebaseInstanceId.getInstance().getToken();

        Log.d(logTag, "Refreshed token: " + token);

        // A null or blank token leaves any stored REGISTRATION_ID unchanged, but the broadcast
        // below still fires with the "token" extra set to that value.
        if(!ViewUtils.isBlank(token))
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            if(prefs.contains("REGISTRATION_ID"))
                prefs.edit().remove("REGISTRATION_ID").apply();

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so readers in this process see the new token straight away.
            prefs.edit().putString("REGISTRATION_ID", token).apply();
            prefs.edit().apply();
        }

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);

        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
}
