/*
 * Builds the schedule legend popup. It inflates the legend layout, pins the dialog window to the
 * top-right corner, then shows or hides legend rows and picks dot or bar icons. These choices
 * depend on the compactLegend flag, the shared static showSwapShiftLayout flag, an optional
 * "isDetailed" argument, AppState.dayFlipMode and a UI config flag. Any exception is logged, and
 * the inflated view is still returned with whatever setup had been applied.
 */
package com.valmeza.android.rws.ess.schedule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

public class ScheduleLegendDialog extends BaseDialogFragment {

    private static final String tag = "$"+ScheduleLegendDialog.class.getSimpleName()+"$";
    /**
     * Static, so one value is shared by every instance. It is read on each onCreateView, so a
     * change affects legends created afterwards.
     */
    public static boolean showSwapShiftLayout = true;

    /**
     * Set only through the constructor and not stored in the arguments Bundle, so an instance
     * built with the no-arg constructor always uses the non-compact legend.
     */
    private boolean compactLegend = false;
    public ScheduleLegendDialog() {
    }

    @SuppressLint("ValidFragment")
    public ScheduleLegendDialog(boolean compactLegend) {
        this.compactLegend = compactLegend;
    }
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false. Every exit path returns this view, even after a
        // failure.
        View v = inflater.inflate(R.layout.ess_thm2_111_schmonth_legend_popup, container, false);
        try{
            // A detached fragment gets the layout with its XML defaults and no further setup.
            if (!isAdded()|| getActivity()==null){
                return v;
            }
            try {
                Dialog dialog = getDialog();
                // getDialog() is null when the fragment is not shown as a dialog, and then the
                // window placement is skipped.
                if (dialog != null && getDialog().getWindow() != null) {
                    WindowManager.LayoutParams wl = getDialog().getWindow().getAttributes();
                    wl.gravity = Gravity.TOP | Gravity.RIGHT;
                    // verticalMargin is a fraction of the screen height. On a 2000 px tall screen,
                    // 0.05 offsets the popup about 100 px from the top and 0.1 about 200 px.
                    if (getResources().getBoolean(R.bool.is_tablet)) {
                        wl.verticalMargin = 0.05f;
                    } else {
                        wl.verticalMargin = 0.1f;
                    }
                    getDialog().getWindow().setAttributes(wl);
                }
            } catch (Exception e) {
                // A failure in window setup returns early, so none of the row visibility or icon
                // changes below are applied.
                EssLog.warnException(tag, e);
                return v;
            }
            LinearLayout llExtraWork = (LinearLayout) v.findViewById(R.id.LL_extra_work);
            LinearLayout swapShiftLayout = (LinearLayout) v.findViewById(R.id.swapShiftLL);
            LinearLayout llScheduled = (LinearLayout) v.findViewById(R.id.ll_scheduled);
            LinearLayout llDayOff = (LinearLayout) v.findViewById(R.id.ll_day_off);
            LinearLayout llTimeOff = (LinearLayout) v.findViewById(R.id.ll_time_off);
            LinearLayout llBlackout = (LinearLayout) v.findViewById(R.id.LL_blackout);
            LinearLayout llMealBreak = (LinearLayout) v.findViewById(R.id.mealBreakLL);
            LinearLayout llRestPeriod = (LinearLayout) v.findViewById(R.id.restPeriodLL);
            LinearLayout llLocation = (LinearLayout) v.findViewById(R.id.locationLL);
            LinearLayout llNote = (LinearLayout) v.findViewById(R.id.shiftNoteLL);
            ImageView advertised = (ImageView) v.findViewById(R.id.img_advertised);
            ImageView swap = (ImageView) v.findViewById(R.id.img_swap);
            ImageView extraWork = (ImageView) v.findViewById(R.id.img_extra_work);
            ImageView availableShift = (ImageView) v.findViewById(R.id.img_available_shift);
            ImageView offeredShift = (ImageView) v.findViewById(R.id.img_offered);
            ImageView timeOff = (ImageView) v.findViewById(R.id.img_time_off);
            ImageView dayOff = (ImageView) v.findViewById(R.id.img_day_off);
            // Only mode 0 hides the day-flip row. Any other value leaves it as the layout defines
            // it.
            if(AppState.dayFlipMode==0){
                View vDayFlip = v.findViewById(R.id.ll_day_flip);
                vDayFlip.setVisibility(View.GONE);
            }
            // Stays false when there are no arguments or the key is absent. It only matters in the
            // non-compact branch.
            boolean isDetailed = false;
            Bundle args = getArguments();
            if (args != null) {
                if (args.containsKey("isDetailed")) {
                    isDetailed = args.getBoolean("isDetailed");
                }
            }

            // The config lookup defaults to false, so the extra-work row is shown unless the
            // configuration explicitly hides it.
            if (!ConfigParser.getUicBoolean("HideAdditionalWorkRequests", "HIDE_ADDITIONAL_WORK_TAB", false)) {
                llExtraWork.setVisibility(View.VISIBLE);
            } else {
                llExtraWork.setVisibility(View.GONE);
            }

            if(showSwapShiftLayout){
                swapShiftLayout.setVisibility(View.VISIBLE);
            }else{
                swapShiftLayout.setVisibility(View.GONE);
            }
            // The compact legend shows the blackout and scheduled rows with dot or circle icons.
            // The full legend hides those rows and uses bar icons.
            if (compactLegend) {
                llBlackout.setVisibility(View.VISIBLE);
                llScheduled.setVisibility(View.VISIBLE);
                advertised.setImageResource(R.drawable.ess_ess_advertised_dot);
                swap.setImageResource(R.drawable.ess_swap_shift_circle);
                extraWork.setImageResource(R.drawable.ess_extra_work_dot);
                offeredShift.setImageResource(R.drawable.ess_special_day_circle);
                timeOff.setImageResource(R.drawable.ess_time_off);
                dayOff.setImageResource(R.drawable.ess_day_off);
            } else {
                llBlackout.setVisibility(View.GONE);
                llScheduled.setVisibility(View.GONE);
                // Meal break is made visible here but hidden again below unless isDetailed is
                // true. In the compact branch, the four detail rows keep their layout defaults.
                llMealBreak.setVisibility(View.VISIBLE);
                advertised.setImageResource(R.drawable.ess_advertised_bar);
                swap.setImageResource(R.drawable.ess_swap_shift_bar);
                extraWork.setImageResource(R.drawable.ess_extra_work_bar);
                offeredShift.setImageResource(R.drawable.ess_offered_shift_bar);
                timeOff.setImageResource(R.drawable.ess_day_off_bar);
                dayOff.setImageResource(R.drawable.ess_day_off_bar);

                if (!isDetailed) {
                    llMealBreak.setVisibility(View.GONE);
                    llLocation.setVisibility(View.GONE);
                    llRestPeriod.setVisibility(View.GONE);
                    llNote.setVisibility(View.GONE);
                }
            }

        }catch (Exception e){
            // Covers cast failures or missing views. The partly configured view is still returned.
            EssLog.warnException(tag, e);
        }
    return v;
    }

}
