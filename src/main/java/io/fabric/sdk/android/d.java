/*
 * Each storage lookup is passed to the wrapped context, and the result is then redirected. Paths
 * get the directory name appended, and preference names get the prefix.
 */
package io.fabric.sdk.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

// Keeps files, databases and preferences in a separate directory and under a name prefix
class d extends ContextWrapper {
    private final String a;
    private final String b;

    public d(Context context, String prefix, String directory) {
        super(context);
        this.b = prefix;
        this.a = directory;
    }

    @Override
    public File getDatabasePath(String name) {
        // For "x.db", this resolves to the default databases folder, then directory/x.db, creating
        // the subfolder first.
        File file = new File(super.getDatabasePath(name).getParentFile(), this.a);
        file.mkdirs();
        return new File(file, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode argument is ignored; the database opens at the redirected path from
        // getDatabasePath.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public File getFilesDir() {
        // Unlike getDatabasePath, the files, cache and external directories are only appended to,
        // not created.
        return new File(super.getFilesDir(), this.a);
    }

    @Override
    @TargetApi(8)
    public File getExternalFilesDir(String type) {
        return new File(super.getExternalFilesDir(type), this.a);
    }

    @Override
    public File getCacheDir() {
        return new File(super.getCacheDir(), this.a);
    }

    @Override
    @TargetApi(8)
    public File getExternalCacheDir() {
        return new File(super.getExternalCacheDir(), this.a);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // With prefix "p", the name "settings" becomes the preference file "p:settings".
        return super.getSharedPreferences(this.b + ":" + name, mode);
    }
}
