package com.valmeza.android.storepulse.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.project.settings.FingerprintDialog;
import com.valmeza.android.storepulse.project.settings.LoginTask;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Fingerprint login: offers the fingerprint dialog, keeps the user's password encrypted with a
 * key from the Android key store (one key per user id), and logs in with the decrypted password.
 */
public class FingerprintAuthenticator {

    private static final String TAG = "FingerprintAuthenticator";
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String DIALOG_TAG = "FingerprintDialog";

    private final Activity activity;

    public FingerprintAuthenticator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the fingerprint dialog when the device has a sensor with enrolled fingerprints.
     */
    public void checkAndPrompt() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null || activity.isFinishing()) {
            return;
        }
        FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
        try {
            if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
                return;
            }
        } catch (SecurityException e) {
            AppLogger.error(TAG, e);
            return;
        }
        if (activity.getFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
            new FingerprintDialog().show(activity.getFragmentManager(), DIALOG_TAG);
        }
    }

    /**
     * Encrypts the password under the user id's key and stores it with the server and domain it
     * belongs to; fingerprint login is enabled afterwards.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void encryptAndStore(String userId, String password) {
        if (userId == null || password == null) {
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, createKey(userId));
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            EncryptedSharedPreferences.open(activity, activity.getString(R.string.mwconfig_fpPreferences)).edit()
                    .putString(activity.getString(R.string.mwconfig_fp_user_id), userId)
                    .putString(activity.getString(R.string.mwconfig_iv), Base64.encodeToString(cipher.getIV(), Base64.DEFAULT))
                    .putString(activity.getString(R.string.mwconfig_encryption), Base64.encodeToString(encrypted, Base64.DEFAULT))
                    .putString(activity.getString(R.string.mwconfig_fp_server_url), StorePulseUtils.getServerUrl(activity))
                    .putString(activity.getString(R.string.mwconfig_fp_domain_key), StorePulseUtils.getDomainKey(activity))
                    .putBoolean(activity.getString(R.string.mwconfig_fp_enabled), true)
                    .apply();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public String decrypt(String userId, byte[] iv, byte[] encrypted) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey(userId, null);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }

    /**
     * Logs in with the stored credentials once the fingerprint matched and login by fingerprint is
     * enabled.
     */
    public void beginAuthentication(boolean enabled, String userId, String password) {
        if (!enabled || StorePulseUtils.isEmptyString(userId) || StorePulseUtils.isEmptyString(password)) {
            return;
        }
        new LoginTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, password);
    }

    /**
     * The key can be used only within a few seconds after the user authenticated, which covers the
     * fingerprint dialog's 1.3 s wait between a match and the encryption or decryption.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private SecretKey createKey(String alias) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true)
                .setUserAuthenticationValidityDurationSeconds(5)
                .build());
        return generator.generateKey();
    }
}
