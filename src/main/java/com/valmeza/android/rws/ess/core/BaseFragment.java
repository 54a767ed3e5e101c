/*
 * Keeps the host activity and the app properties within reach of subclass fragments while
 * attached, and hides the soft keyboard for the focused view.
 */
package com.valmeza.android.rws.ess.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valmeza.android.rws.ess.util.AppState;

import java.util.Properties;

/**
 * Base of the ESS screens' fragments: keeps the host activity and the app properties at hand
 * from attach to detach.
 */
public class BaseFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDetach, so it is null outside that span; hostActivity holds
     * the same reference at every point.
     */
    protected FragmentActivity activity;
    protected FragmentActivity hostActivity;
    /**
     * Read from AppState.properties at attach and not cleared on detach, so a later reassignment
     * of that static field is seen only after the next attach.
     */
    protected Properties appProperties;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        hostActivity = activity;
        appProperties = AppState.properties;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        hostActivity = null;
    }

    /**
     * Does nothing when detached or when no view has focus; otherwise it uses the focused view's
     * window token with flags 0.
     */
    public void hideKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            View focused = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
