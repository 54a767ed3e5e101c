/*
 * open builds a new wrapper over the named file, taken from the application context. Typed getters
 * fetch the stored string from the delegate, decrypt it and parse it. When the entry is not a
 * string, they fall back to the delegate's own typed getter. Writes go through EncryptedEditor,
 * which encrypts each value into a string on its own delegate editor and commits it. getAll and
 * getStringSet throw UnsupportedOperationException.
 */
package com.valmeza.android.storepulse.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.valmeza.android.storepulse.util.AppLogger;

import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * SharedPreferences wrapper that stores every value as a PBE-encrypted, Base64-encoded string.
 */
public final class EncryptedSharedPreferences implements SharedPreferences {
    private static final String TAG;
    /**
     * Set to true by getFloat, getInt and getLong when decrypted text fails to parse; nothing in
     * this class resets it.
     */
    public static boolean hasDecryptionError;
    /**
     * Static, so all wrappers share it; each constructor assigns it again before that instance can
     * encrypt or decrypt.
     */
    private static char[] secret;
    private SharedPreferences delegate;
    protected Context context;

    static {
        TAG = "EncryptedSharedPreferences";
    }

    private EncryptedSharedPreferences(Context context, SharedPreferences delegate) {
        this.delegate = delegate;
        this.context = context;
        secret = "android_id".toCharArray();
    }

    public static synchronized com.valmeza.android.storepulse.data.EncryptedSharedPreferences open(Context context, String name) {
        return open(context, name, 0);
    }

    public static synchronized com.valmeza.android.storepulse.data.EncryptedSharedPreferences open(Context context, String name, int mode) {
        // A new wrapper is made on every call and keeps only the application context, so an
        // Activity passed in is not held.
        return new com.valmeza.android.storepulse.data.EncryptedSharedPreferences(context.getApplicationContext(),
                                                                                  context.getApplicationContext().getSharedPreferences(name, mode));
    }

    @Override
    public Editor edit() {
        return this.newEditor();
    }

    public EncryptedEditor newEditor() {
        return new EncryptedEditor();
    }

    @Override
    public Map<String, ?> getAll() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // An entry stored as a native boolean makes the delegate's getString throw
        // ClassCastException, and the plain typed read is used instead; parseBoolean never throws,
        // so text that cannot be decrypted reads as false.
        try {
            String value = this.delegate.getString(key, null);
            return value != null ? Boolean.parseBoolean(this.decrypt(value)) : defaultValue;
        } catch (ClassCastException ex) {
            return this.delegate.getBoolean(key, defaultValue);
        }
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        String value;
        try {
            value = this.delegate.getString(key, null);
        } catch (ClassCastException ex) {
            return this.delegate.getFloat(key, defaultValue);
        }
        if (value == null) {
            return defaultValue;
        }

        try {
            // Text that does not parse as a float, including text that decrypt returned unchanged
            // after a failure, is logged, sets hasDecryptionError and yields defaultValue.
            return Float.parseFloat(this.decrypt(value));
        } catch (NumberFormatException ex) {
            hasDecryptionError = true;
            AppLogger.error(TAG, "Enable to decrypt data value :" + ex.getMessage());
            return defaultValue;
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        String value;
        try {
            // As in getBoolean, an entry stored as a native int makes getString throw
            // ClassCastException, so the delegate's getInt reads it directly.
            value = this.delegate.getString(key, null);
        } catch (ClassCastException ex) {
            return this.delegate.getInt(key, defaultValue);
        }

        try {
            return Integer.parseInt(this.decrypt(value));
        } catch (NumberFormatException ex) {
            hasDecryptionError = true;
            AppLogger.error(TAG, "Enable to decrypt data value :" + ex.getMessage());
            return defaultValue;
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String value;
        try {
            value = this.delegate.getString(key, null);
        } catch (ClassCastException ex) {
            return this.delegate.getLong(key, defaultValue);
        }

        try {
            return Long.parseLong(this.decrypt(value));
        } catch (NumberFormatException ex) {
            hasDecryptionError = true;
            AppLogger.error(TAG, "Enable to decrypt data value :" + ex.getMessage());
            return defaultValue;
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        String value = this.delegate.getString(key, null);
        // A string in the file that is not valid ciphertext reaches the caller as stored, not as
        // defaultValue.
        return value != null ? this.decrypt(value) : defaultValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(String key) {
        // Only values are encrypted; keys are stored and looked up under their plain names.
        return this.delegate.contains(key);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private String encrypt(String text) {
        try {
            // A null value is encrypted as zero bytes, so putString(key, null) stores the
            // ciphertext of empty text rather than removing the key.
            byte[] input = text != null ? text.getBytes("UTF-8") : new byte[0];
            // The key is derived from secret on every call; the fixed salt and 20 iterations must
            // match decrypt exactly, or stored values stop decrypting.
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(secret));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // Mode 1 is Cipher.ENCRYPT_MODE; Base64 flag 2 (NO_WRAP) keeps the stored string on
            // one line.
            pbeCipher.init(1, key, new PBEParameterSpec("%Secured@SHARED#Preferences%".getBytes("UTF-8"), 20));
            return new String(Base64.encode(pbeCipher.doFinal(input), 2), "UTF-8");
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
            // A failure is logged and rethrown unchecked, so the put call throws and nothing is
            // added to the editor.
            throw new RuntimeException(ex);
        }
    }

    // Returns the input unchanged when it cannot be decrypted.
    private String decrypt(String text) {
        try {
            byte[] input = text != null ? Base64.decode(text, 0) : new byte[0];
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(secret));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // Mode 2 is Cipher.DECRYPT_MODE; the Base64 decode above uses flag 0, which also
            // accepts the NO_WRAP output of encrypt.
            pbeCipher.init(2, key, new PBEParameterSpec("%Secured@SHARED#Preferences%".getBytes("UTF-8"), 20));
            return new String(pbeCipher.doFinal(input), "UTF-8");
        } catch (Exception ex) {
            android.util.Log.e(TAG, "Enable to decrypt data value : " + ex.getMessage());
            return text;
        }
    }

    public class EncryptedEditor implements Editor {
        /**
         * Each editor gets its own delegate editor when it is created, so pending changes in one
         * EncryptedEditor are separate from another's until committed.
         */
        protected Editor delegate = EncryptedSharedPreferences.this.delegate.edit();

        public EncryptedEditor() {
        }

        public com.valmeza.android.storepulse.data.EncryptedSharedPreferences.EncryptedEditor putEncryptedBoolean(String key, boolean value) {
            this.delegate.putString(key, EncryptedSharedPreferences.this.encrypt(Boolean.toString(value)));
            return this;
        }

        public com.valmeza.android.storepulse.data.EncryptedSharedPreferences.EncryptedEditor putEncryptedFloat(String key, float value) {
            this.delegate.putString(key, EncryptedSharedPreferences.this.encrypt(Float.toString(value)));
            return this;
        }

        public com.valmeza.android.storepulse.data.EncryptedSharedPreferences.EncryptedEditor putEncryptedInt(String key, int value) {
            this.delegate.putString(key, EncryptedSharedPreferences.this.encrypt(Integer.toString(value)));
            return this;
        }

        public com.valmeza.android.storepulse.data.EncryptedSharedPreferences.EncryptedEditor putEncryptedLong(String key, long value) {
            this.delegate.putString(key, EncryptedSharedPreferences.this.encrypt(Long.toString(value)));
            return this;
        }

        public com.valmeza.android.storepulse.data.EncryptedSharedPreferences.EncryptedEditor putEncryptedString(String key, String value) {
            this.delegate.putString(key, EncryptedSharedPreferences.this.encrypt(value));

            return this;
        }

        // Commits synchronously.
        public void apply() {
            this.delegate.commit();
        }

        public com.valmeza.android.storepulse.data.EncryptedSharedPreferences.EncryptedEditor clearEditor() {
            this.delegate.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // Returns whether the delegate's write succeeded; apply runs the same commit but
            // discards the result.
            return this.delegate.commit();
        }

        public com.valmeza.android.storepulse.data.EncryptedSharedPreferences.EncryptedEditor removeKey(String key) {
            this.delegate.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            // clear wipes every key in the file, including entries not written through this class,
            // and like the other overrides returns this editor for chaining.
            return this.clearEditor();
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return this.putEncryptedBoolean(key, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            return this.putEncryptedFloat(key, value);
        }

        @Override
        public Editor putInt(String key, int value) {
            return this.putEncryptedInt(key, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            return this.putEncryptedLong(key, value);
        }

        @Override
        public Editor putString(String key, String value) {
            return this.putEncryptedString(key, value);
        }

        @Override
        public Editor remove(String key) {
            return this.removeKey(key);
        }

        @Override
        public Editor putStringSet(String key, Set<String> set) {
            return null;
        }
    }
}
