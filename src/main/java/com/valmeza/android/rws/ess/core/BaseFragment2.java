/*
 * Base fragment that caches its host activity as a BaseActivity and the shared AppState properties
 * when its view is created.
 */
package com.valmeza.android.rws.ess.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.util.AppState;

import java.util.Properties;

public class BaseFragment2 extends Fragment {

    protected BaseActivity baseActivity;
    protected Properties properties;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host has to extend BaseActivity, or this cast throws. Subclasses that override
        // onCreateView must call super to get both fields set.
        baseActivity = (BaseActivity) getActivity();
        properties = AppState.properties;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseActivity = null;
    }
}
