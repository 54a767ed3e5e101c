/*
 * Stores a login ID and password in the app's "Fingerprint" shared preferences, each encrypted
 * with an AES-GCM key kept in the Android keystore under keyAlias. The constructor opens the
 * keystore and runs the device checks. If the checks pass, it prepares a separate CBC key and
 * cipher, wrapped in cryptoObject, for the fingerprint prompt. It then creates the GCM key when
 * the alias is absent and caches it in secretKey. saveCredentials encrypts and writes both
 * strings; getSavedId and getSavedPassword read and decrypt them, so the key must be loaded before
 * any of these calls.
 */
package com.valmeza.android.rws.ess.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.util.Base64;

import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.security.auth.x500.X500Principal;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintCredentialStore
{
    private static final String logTag = "$" + FingerprintCredentialStore.class.getSimpleName() + "$";

    public KeyStore keyStore ;
    public KeyGenerator keyGenerator;
    public FingerprintManager fingerprintManager;
    public KeyguardManager keyguardManager;
    /**
     * Cipher for the fingerprint prompt, set by initCipher; it stays null when the device checks
     * fail. encrypt and decrypt build their own local Cipher and never use this one.
     */
    public Cipher cipher;
    public FingerprintManager.CryptoObject cryptoObject;
    /**
     * GCM key cached by loadSecretKey; encrypt and decrypt read it directly, so it must be loaded
     * before either of them runs.
     */
    private SecretKey secretKey;
    /**
     * Only written on the failure paths of isFingerprintAvailable and never cleared, so after a
     * later successful check it still holds the earlier failure's text.
     */
    public String errorMessage;
    /**
     * Only its length, 12 bytes, matters to encrypt and to decrypt's normal path; its contents are
     * used as an IV only in decrypt's fallback path.
     */
    byte[] gcmIv = { -88, -80, -114, 1, -124, -40, 60, 56, -27, 54,
            -93, -28 };
    final String keyStoreProvider = "AndroidKeyStore";
    final String keyAlias = "AESkey";
    final int keySize = 128;
    final String cipherTransformation = "AES/GCM/NoPadding";
    final int tagLength = 128;

    public FingerprintCredentialStore(Context context)
    {
        try { keyStore = KeyStore.getInstance("AndroidKeyStore"); }
        catch (KeyStoreException e) { EssLog.infoException(logTag, e); }
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

        // The prompt cipher is prepared only when hardware, enrolled fingerprints and a secure
        // lock screen are all present. initCipher loads the keystore itself, so it can run before
        // the load below.
        if(isFingerprintAvailable()){ initCipher(); }
        try
        {
            // The Android keystore is loaded with no stream or password and must be loaded before
            // containsAlias. The GCM key persists under keyAlias, so it is created on the first
            // run and reused afterwards.
            keyStore.load(null);
            if (!keyStore.containsAlias(keyAlias))
            {
                createKey();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        loadSecretKey();
    }

    public String getErrorMessage() { return  this.errorMessage; }

    //Flags device readiness and set appropriate error message
    public Boolean isFingerprintAvailable()
    {
        if (fingerprintManager != null)
        {
            try
            {
                if (!fingerprintManager.isHardwareDetected())
                {
                    this.errorMessage = "";
                    return false;
                }
                else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    this.errorMessage = ESSApplication.getInstance().getString(R.string.ess_no_fingerprints_enrolled);
                    return false;
                }
                else if (!keyguardManager.isKeyguardSecure())
                {
                    this.errorMessage = ESSApplication.getInstance().getString(R.string.ess_secure_keyguard_disabled);
                    return  false;
                }
                return true;
            }
            catch (SecurityException e )
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        { this.errorMessage = ESSApplication.getInstance().getString(R.string.ess_unable_to_access_fingerprint_service); }
        return false;
    }

    /**
     * Generates a key under "RflxKey" on every call, with user authentication required, CBC mode
     * and PKCS7 padding. It then initializes cipher for encryption with that key and wraps it in
     * cryptoObject. Because the key requires authentication, the cipher's operations depend on the
     * fingerprint prompt given cryptoObject. A failure is printed and leaves cipher and
     * cryptoObject null or partly set.
     */
    private void initCipher()
    {
        try
        {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec keyGenParameterSpec;
            keyStore.load(null);
            keyGenParameterSpec = new KeyGenParameterSpec.Builder("RflxKey",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();
            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();

            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            SecretKey key = (SecretKey) keyStore.getKey("RflxKey", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
        }
        catch (Exception e)
        { e.printStackTrace(); }
    }

    /**
     * Reloads the key, then encrypts both values before a single apply(). If encrypt throws on
     * either value, for example on a null ID, apply() is never reached and nothing is written.
     */
    public void saveCredentials(String ID, String PW)
    {
        try
        {
            loadSecretKey();
            SharedPreferences sharedPreferences = ESSApplication.getInstance().getSharedPreferences("Fingerprint", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ID", encrypt(ID));
            editor.putString("PW", encrypt(PW));
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Relies on the key loaded by the constructor instead of reloading it. A missing entry passes
     * null to decrypt, and any exception there makes this method return null.
     */
    public String getSavedId()
    {
       SharedPreferences sharedPreferences = ESSApplication.getInstance().getSharedPreferences("Fingerprint", Context.MODE_PRIVATE);
       String result;
       try { result = decrypt(sharedPreferences.getString("ID",null)); }
       catch (Exception e) { e.printStackTrace(); return null; }
       return result;
    }

    public String getSavedPassword()
    {
        loadSecretKey();
        SharedPreferences sharedPreferences = ESSApplication.getInstance().getSharedPreferences("Fingerprint", Context.MODE_PRIVATE);
        sharedPreferences.getString("PW",null);
        String result;
        try { result = new String(decrypt(sharedPreferences.getString("PW",null))); }
        catch (Exception e) { e.printStackTrace(); return null; }
        return result;
    }

    /**
     * Makes a 128-bit AES key for GCM with no padding. setRandomizedEncryptionRequired(false) lets
     * encrypt pass its own IV to Cipher.init in encrypt mode, which the Android keystore otherwise
     * refuses.
     */
    private void createKey()
    {
        try
        {
            KeyGenerator aesKeyGenerator = KeyGenerator.getInstance("AES", keyStoreProvider);
            aesKeyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT
                    | KeyProperties.PURPOSE_DECRYPT)
                    .setCertificateSubject(new X500Principal("CN = Secured Preference Store, O = Example Org"))
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setKeySize(keySize)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build());
            aesKeyGenerator.generateKey();
        }
        catch (Exception e)
        { e.printStackTrace(); }
    }

    private void loadSecretKey()
    {
        try
        {
            // secretKey is replaced only when the alias holds a secret-key entry; otherwise, or on
            // an exception, it keeps its previous value.
            if (keyStore.containsAlias(keyAlias) && keyStore.entryInstanceOf(keyAlias, KeyStore.SecretKeyEntry.class))
            { this.secretKey = (SecretKey) keyStore.getKey(keyAlias, null); }
        }
        catch (Exception e)
        { e.printStackTrace(); }
    }

    /**
     * The output is the Base64 of a fresh 12-byte random IV followed by the ciphertext and its
     * 16-byte tag. For "abc", 3 UTF-8 bytes encrypt to 19, the result is 31 bytes, and Base64
     * gives 44 characters. Because each call uses a new IV, saving the same text twice yields
     * different strings.
     */
    private String encrypt(String plainText) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException,
            UnsupportedEncodingException
    {
        byte[] plainTextbytes = plainText.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        byte[] iv = new byte[gcmIv.length];
        new SecureRandom().nextBytes(iv);
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(tagLength, iv);
        cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, gcmParameterSpec);
        byte[] encrypted = cipher.doFinal(plainTextbytes);
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /**
     * Reverses encrypt: it decodes the Base64, takes the first 12 bytes as the IV and decrypts the
     * rest. For the 31-byte value from "abc", bytes 0 to 11 are the IV and the other 19 decrypt
     * back to 3 bytes.
     */
    private String decrypt(String encryptedResultInString)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException,
            UnsupportedEncodingException
    {
        byte[] encryptedResultInBytes = Base64.decode(
                encryptedResultInString, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        // A value shorter than 12 + 128/8 = 28 bytes cannot hold both an IV and a tag, so it goes
        // straight to the fixed-IV path.
        if (encryptedResultInBytes.length >= gcmIv.length + tagLength / 8)
        {
            // A GCM tag mismatch raises AEADBadTagException, a subclass of BadPaddingException, so
            // a value that fails here falls through to the attempt below.
            try
            {
                byte[] iv = Arrays.copyOfRange(encryptedResultInBytes, 0, gcmIv.length);
                cipher.init(Cipher.DECRYPT_MODE, this.secretKey, new GCMParameterSpec(tagLength, iv));
                byte[] plainResult = cipher.doFinal(encryptedResultInBytes, gcmIv.length,
                        encryptedResultInBytes.length - gcmIv.length);
                return new String(plainResult, "UTF-8");
            }
            catch (BadPaddingException e)
            {
                // values stored before a per-value IV was prepended
            }
        }
        // Treats the whole buffer as ciphertext plus tag under gcmIv; if this also fails, the
        // exception goes to the caller.
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(tagLength, gcmIv);
        cipher.init(Cipher.DECRYPT_MODE, this.secretKey, gcmParameterSpec);
        byte[] plainResult = cipher.doFinal(encryptedResultInBytes);
        return new String(plainResult, "UTF-8");
    }
}
