/*
 * Login screen that validates the user id and password and hands them to a LoginTask on the
 * thread-pool executor. On a fresh launch it ends any session, blanks the stored user id, and
 * locks the orientation to whatever it was at start. When fingerprint login is enabled on a device
 * at API 23 or newer, it offers a fingerprint prompt. On each resume, after a short delay, it
 * fetches public broadcast messages and shows them in a list; tapping one opens its details. Back
 * must be pressed twice within three seconds to exit, and the second press kills the process.
 */
package com.valmeza.android.components.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.broadcast.MessageAdapter;
import com.valmeza.android.storepulse.broadcast.MessageList;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.model2.BroadcastMessage;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.session.SessionAlarm;
import com.valmeza.android.storepulse.project.settings.LoginTask;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.FingerprintAuthenticator;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles its own button clicks through the onClick switch on view id.
 */
public class RSPLoginActivity extends LogoutActivity implements View.OnClickListener {

    private final static String TAG = "RSPLoginActivity";

    View fragment;
    EditText userIdField, passwordField;

    private LoginTask loginTask;

    private RecyclerView messageList;

    /**
     * Set by the first back press and cleared again after three seconds; a second press while it
     * is set exits the app.
     */
    private boolean exitPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mw_activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The session is ended only on a fresh start, not when the activity is recreated with
        // saved state.
        if (savedInstanceState == null)
            SessionAlarm.endSession(this);

        // Writes the current server URL back through saveServerUrl.
        StorePulseUtils.saveServerUrl(this, StorePulseUtils.getServerUrl(this));

        fragment = findViewById(R.id.fragment);
        userIdField = (EditText) findViewById(R.id.et_user_id);
        passwordField = (EditText) findViewById(R.id.et_password);

        View loginBtn = findViewById(R.id.btn_login);
        View settingBtn = findViewById(R.id.ib_setting);

        loginBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);

        messageList = (RecyclerView) findViewById(R.id.messageList);

        messageList.setLayoutManager(new LinearLayoutManager(this));

        final Intent intent = getIntent();
        // Another screen can launch login with "ALERT_TITLE" and "ALERT_MESSAGE" extras to show a
        // one-button dialog. Pressing OK removes the title extra from this intent.
        if (intent.hasExtra("ALERT_TITLE")) {
            StorePulseUtils.showConfirmDialog(RSPLoginActivity.this, intent.getStringExtra("ALERT_TITLE"), intent.getStringExtra("ALERT_MESSAGE"), getString(R.string.OK), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intent.removeExtra("ALERT_TITLE");
                }
            }, null, false);
        }

        // The fingerprint prompt is tried only when the stored flag is true and the device runs
        // API 23 (M) or newer.
        if (EncryptedSharedPreferences.open(this, getString(R.string.mwconfig_fpPreferences))
                .getBoolean(getString(R.string.mwconfig_fp_enabled), false)) {
            // check supports fingerprint, if so prompt
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                new FingerprintAuthenticator(this).checkAndPrompt();
        }

        // Any editor action on the password field, not only "done", hides the keyboard and
        // attempts login, and the event is consumed.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                hideKeyboard();
                attemptLogin();
                return true;
            }
        });

        // Touching the background hides the keyboard and consumes the touch.
        fragment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                hideKeyboard();
                return true;
            }
        });

        // Blanks the stored user id each time the screen is created, so no earlier user id stays
        // saved.
        clearSavedUserId();

        // Fixes the orientation to the one in use at creation, so the screen does not rotate while
        // it is shown.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Handler handler = new Handler();
        // Broadcasts are fetched 300 ms after every resume; any exception is logged rather than
        // thrown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadBroadcasts();
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        }, 300);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;

            case R.id.ib_setting:
                openSettings();
                break;

            default:
                break;
        }
    }

    private void clearSavedUserId() {
        SharedPreferences.Editor editor = EncryptedSharedPreferences
                .open(this, getString(R.string.mwconfig_SharedPreference)).edit();
        editor.putString(getString(R.string.mwconfig_MW_UserId), "");
        editor.apply();
    }

    void attemptLogin() {
        // Ignores repeated taps while a login is still running, so only one LoginTask is active at
        // a time.
        if (loginTask != null && loginTask.isLoggingIn())
            return; // a running task in progress

        String userName = userIdField.getText().toString();
        String password = passwordField.getText().toString();

        // The user id is checked before the password, so at most one field shows an error per
        // attempt.
        if (StorePulseUtils.isEmptyString(userName)) {
            AppLogger.log(TAG, "User Id empty");
            userIdField.setError(getString(R.string.FIELD_MANDATORY));
        } else if (StorePulseUtils.isEmptyString(password)) {
            AppLogger.log(TAG, "Password empty");
            passwordField.setError(getString(R.string.FIELD_MANDATORY));
        } else {
            loginTask = new LoginTask(this);
            // Runs on the thread-pool executor, so the login does not wait behind other
            // AsyncTasks.
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userName, password);
        }
    }

    void openSettings() {
        Intent intent = new Intent(this, RSPSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // On the second press within the window, the activity finishes, moves the task to the back
        // and kills its own process.
        if (exitPending) {
            finish();
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        exitPending = true;

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.EXIT_MSG), Snackbar.LENGTH_SHORT);

        TextView _tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        _tv.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();

        // Clears the flag after 3000 ms, so a second press later than that counts as a new first
        // press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 3 * 1000  /* Delay of 3 seconds */);
    }

    private void loadBroadcasts() {
        RSPAuthenticationService restService = ApiClient.createService(this, RSPAuthenticationService.class, MessageList.class,
                StorePulseUtils.getServerUrl(this));

        HashMap<String, String> params = new HashMap<String, String>();
        // The public broadcast request is scoped by the domain key and the current language code.
        params.put("domainKey", StorePulseUtils.getDomainKey(this));
        params.put("langCode", StorePulseUtils.getCurrentLanguage(this));

        restService.getPublicBM(params, new Callback<MessageList>() {
            @Override
            public void success(MessageList messageList, Response response) {
                handleSuccess(messageList, response);
            }

            private void handleSuccess(MessageList messageList, Response response) {
                try {
                    // The list is shown only when a message list was returned; a null result or a
                    // request failure hides it.
                    if (messageList != null && messageList.getMessages() != null) {
                        RSPLoginActivity.this.messageList.setVisibility(View.VISIBLE);

                        ArrayList<BroadcastMessage> _list = messageList.getMessages();

                        final MessageAdapter _adapter = new MessageAdapter(RSPLoginActivity.this, _list);
                        RSPLoginActivity.this.messageList.setAdapter(_adapter);
                        _adapter.setListener(new BroadcastMessage.Callback2() {

                            @Override
                            public void onMessage(BroadcastMessage message) {
                                openModelDetails(message);
                            }
                        });

                    } else {
                        RSPLoginActivity.this.messageList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    RSPLoginActivity.this.messageList.setVisibility(View.GONE);
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        });
    }

    private void openModelDetails(BroadcastMessage message) {
        try {
            final Intent intent = new Intent(this, ModelDetailsActivity.class);

            // The message description must be JSON containing "fileName". If it is not, the
            // exception is logged and no screen opens.
            JSONObject json = new JSONObject(message.getBroadcastMsgDesc());

            intent.putExtra("title", message.getBroadcastMsgTitle());
            intent.putExtra("fileName", json.getString("fileName"));

            intent.putExtra("broadcastId", String.valueOf(message.getBroadcastId()));
            intent.putExtra("broadcastTitle", message.getBroadcastMsgTitle());
            // "public" is always sent as an empty string.
            intent.putExtra("public", "");

            startActivity(intent);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
