/*
 * Application object that keeps itself as a static instance and holds an in-memory session map
 * keyed by SessionKey. It also holds the shared typefaces, the app version and one progress
 * dialog, and opens a SecurePreferences store lazily. The map is created in onCreate, so the
 * session accessors work only after that. The several get, put and remove variants all delegate to
 * the same three map operations. clearSession drops the login-related keys, and applyLanguage
 * resets the default locale from a stored language code.
 */
package com.valmeza.android.rws.ess.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Locale;

public class ESSApplication extends ValmezaApplication  {

    private SecurePreferences preferences = null;

    /**
     * Static fields are shared across the whole process and are reset only when the process
     * restarts.
     */
    public static String pendingTarget = "";
    public static Typeface regularTypeface;
    public static Typeface boldTypeface;

    protected static ESSApplication instance2;
    public static String appVersion="";

    private final static String TAG = "$" + ESSApplication.class.getSimpleName() + "$";
    /**
     * The instance is stored in the constructor, so getInstance returns it from then on.
     */
    public ESSApplication(){
        instance2 = this;
    }

    @Override
    public void onCreate() {
        try{
            // This is read before super.onCreate. If the package lookup fails, appVersion stays
            // empty.
            appVersion	= this.getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0).versionName;
        }catch(Exception e){
            EssLog.infoException(TAG,e);
        }
        super.onCreate();
        // The session map is created here rather than in the constructor, so getSessionValue or
        // setSessionValue called before onCreate would hit a null map.
        sessionValues = new HashMap<SessionKey,Object>();
        Context context = this.getApplicationContext();
        try {
            // If loading a font fails, the rest of the block is skipped and the typeface left
            // unset stays null.
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/arialbd.ttf");
            // Calling getInstance creates the remote-config singleton at startup; the returned
            // object is not kept.
            FirebaseRemoteConfig.getInstance();
        }catch(Exception e) {
            EssLog.infoException(TAG,e);
        }
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static ESSApplication getInstance() {
        return instance2;
    }

    private HashMap<SessionKey,Object> sessionValues;
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed right after the base context is attached, so classes from
        // secondary dex files can load before onCreate runs.
        MultiDex.install(this);
    }

    public Object getSessionValue(SessionKey key) {
        // An absent key returns null, the same as a key stored with a null value.
        return sessionValues.get(key);
    }

    public void setSessionValue(SessionKey key, Object value) {
        sessionValues.put(key, value);
    }

    public void removeSessionValue(SessionKey key) {
        sessionValues.remove(key);
    }

    public Object get(SessionKey key) {
        return getSessionValue(key);
    }

    public Object getAttribute(SessionKey key) {
        return getSessionValue(key);
    }

    public Object getValue(SessionKey key) {
        return getSessionValue(key);
    }

    public void setAttribute(SessionKey key, Object value) {
        setSessionValue(key, value);
    }

    public void put(SessionKey key, Object value) {
        setSessionValue(key, value);
    }

    public void putSessionValue(SessionKey key, Object value) {
        setSessionValue(key, value);
    }

    public void remove(SessionKey key) {
        removeSessionValue(key);
    }

    /**
     * A null context does nothing. Any existing dialog is dismissed and replaced, and because it
     * cannot be cancelled, only hideProgress closes it.
     */
    public void showProgressDialog(Context context){
        if(context != null){
            try{
                if(progressDialog != null){
                    hideProgress();
                }
                // The dialog is bound to the given context, so it has to be an activity context
                // for show to work.
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.ess_please_wait));
                if(progressDialog != null && !progressDialog.isShowing()){
                    progressDialog.show();
                }
            }catch(Exception e){
                EssLog.infoException(TAG, e);
            }
        }
    }

    public void showProgress(Context context) {
        showProgressDialog(context);
    }

    public void dismissProgress() {
        hideProgress();
    }

    public void hideProgress() {
        try{
            // The field is cleared only when a showing dialog is dismissed; a dialog that was
            // never shown stays in the field until showProgressDialog replaces it.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch(Exception e){
            EssLog.infoException(TAG,e);
        }
    }

    public SharedPreferences getPreferences() {
        // The store is opened once and cached. If it fails to open, null is returned and the next
        // call tries again.
        if (preferences == null) {
            try{
                preferences = new SecurePreferences(this, "", "x557365724163636f756e74");
                SecurePreferences.setLoggingEnabled(false);
            }catch(Exception e){
                EssLog.infoException(TAG,e);
            }
        }
        return preferences;
    }

    public void clearSession() {
        // Nine keys are removed; USER_ID and ENABLE_CROSS_SITE remain in the map after a clear.
        sessionValues.remove(SessionKey.WAITER_THREAD);
        sessionValues.remove(SessionKey.AUTH_TOKEN);
        sessionValues.remove(SessionKey.DISPLAY_BASE_AVAILABILITY);
        sessionValues.remove(SessionKey.DISPLAY_PREFERRED_AVAILABILITY);
        sessionValues.remove(SessionKey.DISPLAY_ON_CALL_AVAILABILITY);
        sessionValues.remove(SessionKey.COOKIE_MAP);
        sessionValues.remove(SessionKey.AUTHORIZATION_RESOURCE_CONTROL_LIST);
        sessionValues.remove(SessionKey.ALLOW_MY_WORK_INTEGRATION);
        sessionValues.remove(SessionKey.SECONDARY_KEY);
    }

    /** Set the language for localization. */
    public void applyLanguage() {
        ESSApplication application = getInstance();
        SharedPreferences preferences = application.getPreferences();
        if(preferences != null) {
            // Nothing changes unless a language code has been stored.
            if(preferences.contains(getString(R.string.AppLanguageCode))) {
                String languageCode[] = null;
                // A blank stored value falls back to "en_US".
                if(!ViewUtils.isBlank(preferences.getString(getString(R.string.AppLanguageCode),null)))
                    languageCode = preferences.getString(getString(R.string.AppLanguageCode), "en_US").split("_");
                else // set default as en_US in case the stored language code is blank
                    languageCode = "en_US".split("_");

                // The code is expected in the form language_country; for example, "fr_CA" splits
                // into language "fr" and country "CA".
                Locale locale = new Locale(languageCode[0], languageCode[1]);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // The layout direction and setLocale are available only from API 17. Older
                // versions get just the legacy locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    config.setLayoutDirection(locale);
                    config.setLocale(locale);
                }
                // The application's resources are updated in place on every version.
                getApplicationContext().getResources().updateConfiguration(
                        config,getBaseContext().getResources().getDisplayMetrics());
            }
        }
    }

}
