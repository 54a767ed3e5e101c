/*
 * Background thread that marks the session active and then polls every 1.5 seconds, updating
 * `lastCheckTime`. It stops only after some other code sets `AppState.isSessionActive` to false,
 * as `LogoutReceiver` does. The static `isDialogShowing` flag is shared with `LogoutReceiver` to
 * keep only one session dialog open at a time.
 */
package com.valmeza.android.session;

import android.content.Context;

import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.Date;

public class SessionTimer extends Thread {


    private static final String TAG = "$" + SessionTimer.class.getSimpleName() + "$";
    public static boolean isDialogShowing;
    private 	Context context;
    private long lastActivity;
    private long lastCheckTime;
    private long timeoutMillis;

    public SessionTimer(final Context context) {
        this.context = context;
    }


    @Override
    public void run() {
        super.run();
        // Set inside `run`, so the session counts as active only once the thread has started.
        AppState.isSessionActive = true;
        // 1000 × 60 × 10 = 600,000 ms, which is ten minutes.
        timeoutMillis = 1000*60*10;

        while (AppState.isSessionActive) {
            lastCheckTime = new Date().getTime();

            try {
                sleep(1500);
            } catch (InterruptedException e) {
                EssLog.infoException(TAG, e);
            }
        }
    }


    public void setLastActivity(long lastActivityTime) {
        lastActivity = lastActivityTime;
    }
}
