/*
 * Turns a server response string into a logout-related broadcast. It first picks a strategy from
 * the `ess_session_timeout_type` integer resource. A response of "NC" triggers the
 * connection-error broadcast. A response that contains the session-expired or invalid-token text,
 * compared case-insensitively, triggers the logout broadcast. Any other response, or a null
 * context, sends nothing.
 */
package com.valmeza.android.session;

import android.content.Context;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class SessionChecker {

    public static void handleSessionResponse(Context context, String responseString) {

        if (context != null) {
            LogoutStrategy logoutStrategy;
            int essSessionTimeout = context.getResources().getInteger(R.integer.ess_session_timeout_type);
            // Type 1 and any unknown value both give the default strategy; 2 gives the alternate
            // one.
            switch (essSessionTimeout) {
                case 1:
                    logoutStrategy = new LogoutStrategyDefault();
                    break;
                case 2:
                    logoutStrategy = new LogoutStrategyAlt();
                    break;
                default:
                    logoutStrategy = new LogoutStrategyDefault();
                    break;
            }

            // "NC" is checked first and matched exactly, so it never reaches the text matching
            // below.
            if ("NC".equals(responseString)) {
                logoutStrategy.sendConnectionErrorBroadcast(context);
            } else if (!ViewUtils.isBlank(responseString) && (
                    responseString.toLowerCase().contains(context.getResources().getString(R.string.ess_Session_Expired).toLowerCase())
                            || responseString.toLowerCase().contains(context.getResources().getString(R.string.ess_invalid_token).toLowerCase()))
                    ) {
                logoutStrategy.sendLogoutBroadcast(context);
            }

        }

    }

}
