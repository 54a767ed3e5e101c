/*
 * Popup that shows the event legend layout. EventsFragment opens it under the tag "dialog" and
 * replaces any earlier one with that tag.
 */
package com.valmeza.android.rws.ess.events;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class LegendDialogFragment extends BaseDialogFragment {

    private View legendView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        legendView = inflater.inflate(R.layout.ess_fragment_events_legend_popup, container, false);
        // The window attributes are changed in place and written back, so the dialog is pinned to
        // the top-right corner.
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        // The vertical margin is a fraction of the screen height, so 0.1 pushes the popup down by
        // a tenth of the screen from the top.
        wlp.verticalMargin = 0.1f;
        getDialog().getWindow().setAttributes(wlp);
        return legendView;
    }
}
