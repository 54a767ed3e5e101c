// Stand-in for Firebase's FirebaseInitProvider (starts the push registration; no registry serves it).
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.List;

/**
 * Runs at process start: binds FirebaseInstanceId to the app and, when a new token was made,
 * starts each of the app's INSTANCE_ID_EVENT services once the application is up.
 */
public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        if (FirebaseInstanceId.init(getContext())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent event = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)
                            .setPackage(getContext().getPackageName());
                    List<ResolveInfo> services = getContext().getPackageManager().queryIntentServices(event, 0);
                    for (ResolveInfo service : services) {
                        getContext().startService(new Intent(event)
                                .setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
                    }
                }
            });
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
