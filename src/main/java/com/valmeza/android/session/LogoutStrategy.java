/*
 * Base for the logout strategies, which send ACTION_LOGOUT broadcasts that differ only in the
 * "isLogout" extra. True asks `LogoutReceiver` to end the session, and false asks it to show a
 * connection error.
 */
package com.valmeza.android.session;

import android.content.Context;
import android.content.Intent;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public abstract class LogoutStrategy {
    public LogoutStrategy() {
    }

    public void sendLogoutBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.ACTION_LOGOUT));
        intent.putExtra(context.getString(R.string.isLogout), true);
        context.sendBroadcast(intent);
    }

    public void sendConnectionErrorBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.ACTION_LOGOUT));
        intent.putExtra(context.getString(R.string.isLogout), false);
        context.sendBroadcast(intent);
    }

}
