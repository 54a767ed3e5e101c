/*
 * Dialog fragment that shows the absence calendar legend, anchored to the top-right corner of the
 * window.
 */
package com.valmeza.android.rws.ess.absence;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class AbsenceLegendDialog extends BaseDialogFragment {


    private View legendView;
    private ESSApplication app;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        legendView = inflater.inflate(R.layout.ess_absencecalendar_legend_popup, container, false);

        // The changed attributes only take effect once they are passed back through setAttributes
        // below.
        WindowManager.LayoutParams param = getDialog().getWindow().getAttributes();

        param.gravity = Gravity.TOP | Gravity.RIGHT;
        // verticalMargin is a fraction of the screen height, so the legend sits 5% down on tablets
        // and 10% down elsewhere.
        if(getResources().getBoolean(R.bool.is_tablet))
            param.verticalMargin = .05F;
        else {
            param.verticalMargin = .1F;
        }
        getDialog().getWindow().setAttributes(param);
        app = (ESSApplication) getContext().getApplicationContext();

        return legendView;
    }
}
