/*
 * Builds the row that marks when a shift ends. It inflates the given layout, fills it with the end
 * time formatted by TimeUtils and a fixed "shift ends" label, and returns the view even when
 * filling it fails.
 */
package com.valmeza.android.rws.ess.shiftrequest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class ShiftTimeViewBuilder {

    private static final String logTag = "$" + ShiftTimeViewBuilder.class.getSimpleName() + "$";

    public static View createShiftEndView(int layoutId, int shiftEndTime, Context appContext) {
        LinearLayout currentShiftEndView = (LinearLayout) LayoutInflater.from(appContext).inflate(layoutId, null, false);
        try {
            TextView tvTaskTime = (TextView) currentShiftEndView.findViewById(R.id.tv_task_time);
            TextView tvTaskDesc = (TextView) currentShiftEndView.findViewById(R.id.tv_task_desc);
            // times past midnight wrap into the next day
            shiftEndTime = shiftEndTime > 1440 ? shiftEndTime - 1440 : shiftEndTime;
            // shiftEndTime is in minutes: 1500 becomes 60, exactly 1440 is left as is, and only
            // one day is ever subtracted.
            tvTaskTime.setText(TimeUtils.formatMinutes(shiftEndTime, appContext));
            tvTaskDesc.setText(appContext.getString(R.string.ess_shift_ends));
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }
        return currentShiftEndView;
    }
}
