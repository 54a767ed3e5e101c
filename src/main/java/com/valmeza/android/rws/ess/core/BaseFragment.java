package com.valmeza.android.rws.ess.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the ESS screens' fragments: keeps the host activity at hand from attach to detach.
 */
public class BaseFragment extends Fragment {

    protected FragmentActivity activity;
    protected FragmentActivity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        hostActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        hostActivity = null;
    }
}
