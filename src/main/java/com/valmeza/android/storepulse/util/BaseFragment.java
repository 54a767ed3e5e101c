/*
 * Base fragment that records the context it is attached to and, when that context is a
 * LogoutActivity, passes progress-dialog show and hide requests to it. Both fields are set only in
 * onAttach, so they stay null until the fragment is attached.
 */
package com.valmeza.android.storepulse.util;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.valmeza.android.components.activities.LogoutActivity;

public class BaseFragment extends Fragment {


    /**
     * Null until onAttach runs; it then holds whatever context the fragment was attached to.
     */
    protected Context context;
    /**
     * Null when attached to an activity other than LogoutActivity. showProgressDialog and hideProgressDialog
     * then do nothing.
     */
    protected LogoutActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if(context instanceof LogoutActivity) {
            this.host = (LogoutActivity) context;
        }
    }

    public void showProgressDialog(String message) {
        if(host != null) {
            host.showProgress(message);
        }
    }

    public void hideProgressDialog() {
        if(host != null) {
            host.hideProgress();
        }
    }

}
