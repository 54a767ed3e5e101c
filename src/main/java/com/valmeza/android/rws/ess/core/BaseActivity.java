/*
 * Base screen for the app's activities: it takes the shared properties from AppState, applies the
 * theme from ViewUtils and shows one-button alerts. It registers a LogoutReceiver for the
 * "rflx.ACTION_LOGOUT" broadcast between onResume and onPause. Each user touch stamps the session
 * timer kept in the ESSApplication session map, and the keyboard helpers act on whichever view has
 * focus.
 */
package com.valmeza.android.rws.ess.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.session.LogoutReceiver;
import com.valmeza.android.session.SessionTimer;

import java.util.Date;
import java.util.Properties;

abstract public class BaseActivity extends LogoutActivity {

    /**
     * The log tag wraps the simple class name in dollar signs, for example "$BaseActivity$".
     */
    private final static String TAG = "$" + BaseActivity.class.getSimpleName() + "$";
    protected Properties properties;
    private LogoutReceiver logoutReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same Properties object from AppState is shared by every screen rather than loaded
        // per activity.
        properties = AppState.properties;
        ViewUtils.applyTheme(this);
    }

    /**
     * Builds an alert with a single OK button that only dismisses it. Any failure, such as showing
     * it while the activity is finishing, is logged instead of thrown.
     */
    public void showAlert(final String title, String message) {
        try{
            AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            alertDialog.show();
        }catch(Exception e){
            EssLog.infoException(TAG,e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is applied again here so that a theme chosen on another screen shows up when
        // this one comes back to the front.
        ViewUtils.applyTheme(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("rflx.ACTION_LOGOUT");
        // A new receiver is made on every resume, and onPause unregisters it, so at most one is
        // registered while the activity is in front.
        logoutReceiver = new LogoutReceiver();
        registerReceiver(logoutReceiver, filter);
    }

    @Override
	protected void onPause() {
		super.onPause();
        try{
            // The null check covers a pause that comes before any resume has created the receiver.
            if (logoutReceiver != null) {
                unregisterReceiver(logoutReceiver);
            }
        }catch(Exception e){
            EssLog.infoException(TAG,e);
        }
	}

    public void onDurationPicked(TextView view ){
        Log.d("callbackDurationPicker","callbackDurationPicker");
    }

    @Override
    @Nullable
    public void hideKeyboard() {
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    @Nullable
    public void showKeyboard(){
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            // Setting the window to keep the keyboard visible stops it from closing again as soon
            // as focus or the layout changes.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        ESSApplication application = (ESSApplication) this.getApplication();
        // The timer is kept in the session map under WAITER_THREAD. It is absent before login and
        // after clearSession, and in that case nothing is stamped.
        SessionTimer sessionTimer = (SessionTimer) application.getSessionValue(SessionKey.WAITER_THREAD);
        if (sessionTimer != null) {
            sessionTimer.setLastActivity(new Date().getTime());
        }
    }

}
