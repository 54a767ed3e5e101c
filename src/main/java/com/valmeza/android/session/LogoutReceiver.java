/*
 * Handles the ACTION_LOGOUT broadcasts sent by `LogoutStrategy`, and only while
 * `AppState.isSessionActive` is true. A true "isLogout" extra shows a non-cancelable
 * session-expired dialog; its OK button ends the session and runs `LogoutTask`. A false value
 * shows a cancelable connection-error dialog. The static `SessionTimer.isDialogShowing` flag is
 * set before either dialog is shown and cleared when it closes, so repeated broadcasts do not
 * stack dialogs.
 */
package com.valmeza.android.session;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.valmeza.android.rws.ess.dashboard.LogoutTask;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

public class LogoutReceiver extends BroadcastReceiver {

    private static final String TAG = "$" + LogoutReceiver.class.getSimpleName() + "$";


    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            if (AppState.isSessionActive) {

                Bundle extras = intent.getExtras();
                // A broadcast without the "isLogout" extra is ignored.
                if (extras != null && extras.containsKey(context.getString(R.string.isLogout))) {
                    if (extras.getBoolean(context.getString(R.string.isLogout))) {
                        if (!SessionTimer.isDialogShowing) {
                            SessionTimer.isDialogShowing = true;
                            AlertDialog.Builder logoutDialog = new AlertDialog.Builder(context);
                            logoutDialog.setTitle(context.getString(R.string.ess_Session_Expired))
                                    .setMessage(context.getString(R.string.ess_Session_Expired_Msg))
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                dialog.dismiss();
                                                // Clearing `isSessionActive` also ends the polling
                                                // loop in `SessionTimer.run` and makes this receiver
                                                // ignore further broadcasts.
                                                AppState.isSessionActive = false;
                                                SessionTimer.isDialogShowing = false;
                                                new LogoutTask(context).execute();
                                            } catch (Exception e) {
                                                EssLog.infoException(TAG, e);
                                            }

                                        }
                                    }).setCancelable(false).show();
                        }
                    } else {
                        if (!SessionTimer.isDialogShowing) {
                            SessionTimer.isDialogShowing = true;
                            AlertDialog.Builder onErrorDialog = new AlertDialog.Builder(context);
                            onErrorDialog.setTitle(context.getString(R.string.ess_error_title))
                                    .setMessage(context.getString(R.string.ess_unable_connect_server))
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                // The flag is cleared both on OK and on cancel,
                                                // because this dialog can also be dismissed with
                                                // back.
                                                SessionTimer.isDialogShowing = false;
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                EssLog.infoException(TAG, e);
                                            }

                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                        public void onCancel(DialogInterface dialog) {
                                            SessionTimer.isDialogShowing = false;
                                        }
                                    }).show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }
}
