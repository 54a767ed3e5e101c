/*
 * Shows the store schedule legend as a dialog anchored to the top end of the screen, and hides its
 * day-flip section when AppState.dayFlipMode is 0.
 */
package com.valmeza.android.rws.ess.storeschedule;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

public class StoreScheduleLegendPopup extends BaseDialogFragment {
    private static final String logTag = "$" + StoreScheduleLegendPopup.class.getSimpleName() + "$";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ess_store_schedule_legend_popup,
                container, false);
        // Placement is changed only when the fragment is attached and has a dialog window;
        // otherwise the inflated layout is returned unchanged.
        if (isAdded() && getActivity() != null) {
            try {
                if (getDialog() != null && getDialog().getWindow() != null) {
                    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                    params.gravity = Gravity.END | Gravity.TOP;
                    // verticalMargin is a fraction of the available height, so the legend sits 5%
                    // down on tablets and 9% down on phones. Gravity.END puts it on the right in
                    // left-to-right layouts and on the left in right-to-left ones.
                    if (getResources().getBoolean(R.bool.is_tablet)) {
                        params.verticalMargin = 0.05f;
                    } else {
                        params.verticalMargin = 0.09f;
                    }
                    getDialog().getWindow().setAttributes(params);
                }
                if (AppState.dayFlipMode == 0) {
                    rootView.findViewById(R.id.ll_day_flip).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
        }
        return rootView;
    }
}
