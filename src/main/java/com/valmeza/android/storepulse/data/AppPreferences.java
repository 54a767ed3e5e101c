/*
 * Keeps settings in one preference file through EncryptedSharedPreferences, turning each int,
 * boolean, float, long or Gson-serialized object into text on write and parsing it back on read.
 * Each call opens a new wrapper on the stored context, so init or getInstance must have supplied a
 * context first. All writers share writeString, which deletes the key instead of storing empty
 * text. Readers return a default when the key is absent or its text is empty.
 */
package com.valmeza.android.storepulse.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.storepulse.util.HexEncoder;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;

/**
 * Stores all values as strings in an encrypted preference file.
 */
public class AppPreferences {
    private static AppPreferences instance;
    /**
     * Derived once in the static block from a fixed label through HexEncoder.toHex; every read and
     * write opens the file under this name.
     */
    private static final String prefsFileName;
    /**
     * Set by init and used by every method to open the file; it is null until init runs.
     */
    private Context context;

    static {
        prefsFileName = HexEncoder.toHex("TEMP_DATA");

    }

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            // With no earlier init, ValmezaApplication.getInstance() is used as the context.
            init(ValmezaApplication.getInstance());
        }

        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AppPreferences();
        }

        // The context is replaced on every init call, even when the instance already exists, so a
        // later init changes the context for all callers.
        instance.setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void clear() {
        SharedPreferences prefs = EncryptedSharedPreferences.open(this.context, prefsFileName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().apply();
    }

    public <T> void putObject(String key, T obj) {
        // Read it back with getObject and the same Type; a list, for example, needs a TypeToken
        // type of that list.
        this.writeString(key, StorePulseUtils.createGson().toJson(obj));
    }

    public <T> T getObject(String key, Type type) {
        String json = this.getString(key);
        if(TextUtils.isEmpty(json)) {
            return null;
        }else {
            return StorePulseUtils.createGson().fromJson(json, type);
        }
    }

    public void remove(String key) {
        SharedPreferences prefs = EncryptedSharedPreferences.open(this.context, prefsFileName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (this.contains(key)) {
            editor.remove(key).apply();
        }
    }

    public void putString(String key, String value) {
        this.writeString(key, value);
    }

    public void putInt(String key, int value) {
        this.writeString(key, Integer.toString(value));
    }

    public void putBoolean(String key, boolean value) {
        this.writeString(key, Boolean.toString(value));
    }

    public void putFloat(String key, float value) {
        this.writeString(key, Float.toString(value));
    }

    public void putLong(String key, long value) {
        this.writeString(key, Long.toString(value));
    }

    public String getString(String key) {
        return this.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences prefs = EncryptedSharedPreferences.open(this.context, prefsFileName, 0);
        if (this.contains(key)) {
            String value = prefs.getString(key, "");
            // An entry that exists but holds empty text also yields defaultValue, matching
            // writeString, which never stores empty text.
            if (!StorePulseUtils.isEmptyString(value)) {
                return value;
            }
        }

        return defaultValue;
    }

    public int getInt(String key) {
        return this.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences prefs = EncryptedSharedPreferences.open(this.context, prefsFileName, 0);
        if (this.contains(key)) {
            String value = prefs.getString(key, "");
            if (!StorePulseUtils.isEmptyString(value)) {
                // putInt("count", 5) stores "5", which reads back as 5; stored text that is not a
                // decimal integer throws NumberFormatException to the caller.
                return Integer.parseInt(value);
            }
        }

        return defaultValue;
    }

    public boolean getBoolean(String key) {
        return this.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = EncryptedSharedPreferences.open(this.context, prefsFileName, 0);
        if (this.contains(key)) {
            String value = prefs.getString(key, "");
            if (!StorePulseUtils.isEmptyString(value)) {
                // Boolean.parseBoolean gives true only for "true", ignoring case, so any other
                // stored text reads as false rather than as defaultValue.
                return Boolean.parseBoolean(value);
            }
        }

        return defaultValue;
    }

    public float getFloat(String key) {
        SharedPreferences prefs = EncryptedSharedPreferences.open(this.context, prefsFileName, 0);
        if (this.contains(key)) {
            String value = prefs.getString(key, "");
            if (!StorePulseUtils.isEmptyString(value)) {
                return Float.parseFloat(value);
            }
        }

        // There is no overload taking a default; a missing or empty entry gives 0.
        return 0.0F;
    }

    public long getLong(String key) {
        SharedPreferences prefs = EncryptedSharedPreferences.open(this.context, prefsFileName, 0);
        if (this.contains(key)) {
            String value = prefs.getString(key, "");
            if (!StorePulseUtils.isEmptyString(value)) {
                return Long.parseLong(value);
            }
        }

        return 0L;
    }

    public boolean contains(String key) {
        SharedPreferences prefs = EncryptedSharedPreferences.open(this.context, prefsFileName, 0);
        return prefs.contains(key);
    }

    public boolean hasKey(String key) {
        return contains(key);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public boolean getSetting(String key) {
        return getBoolean(key);
    }

    private void writeString(String key, String value) {
        SharedPreferences prefs = EncryptedSharedPreferences.open(this.context, prefsFileName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Empty values are removed rather than written, so putString(key, "") clears the key and a
        // later getString(key, "x") returns "x".
        if (!StorePulseUtils.isEmptyString(value)) {
            editor.putString(key, value).apply();
        } else {
            editor.remove(key).apply();
        }
    }
}
