/*
 * Shows the tradeboard legend as a dialog pinned to the top end of the screen, showing only the
 * rows that apply to the current view. The isMyRequests argument switches between the my-requests
 * set of rows and the tradeboard set. isDetailed trims the my-requests set,
 * AppState.dayFlipMinutes controls the day-flip row, and a UI config flag controls the extra-work
 * row.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.util.AppState;

public class ShiftTradeboardLegendFragment extends BaseDialogFragment {
    private static final String TAG = "$" + ShiftTradeboardLegendFragment.class.getSimpleName() + "$";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ess_fragment_shift_tradeboard_legend, container, false);
        try {
            if (isAdded() && getActivity() != null) {
                // If adjusting the window throws, the view is returned at once with every row
                // still at its layout default.
                Dialog dialog = null;
                try {
                    dialog = getDialog();

                    if (dialog != null && getDialog().getWindow() != null) {
                        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                        // END, unlike RIGHT, follows layout direction, so right-to-left locales
                        // pin the legend to the left. verticalMargin is a fraction of the screen
                        // height, here 10%.
                        params.gravity = Gravity.END | Gravity.TOP;
                        params.verticalMargin = 0.1f;
                        getDialog().getWindow().setAttributes(params);
                    }
                } catch (Exception ignore) {
                    EssLog.warnException(TAG, ignore);
                    return rootView;
                }
                LinearLayout llAvailableShift = (LinearLayout) rootView.findViewById(R.id.ll_available_shift);
                LinearLayout llOfferdShift = (LinearLayout) rootView.findViewById(R.id.offeredShiftLL);
                LinearLayout llResponded = (LinearLayout) rootView.findViewById(R.id.respondedLL);
                LinearLayout llDayOff = (LinearLayout) rootView.findViewById(R.id.ll_day_off);
                LinearLayout llTimeoff=(LinearLayout) rootView.findViewById(R.id.ll_time_off);
                LinearLayout llMealBreak = (LinearLayout) rootView.findViewById(R.id.mealBreakLL);
                LinearLayout llRestPeriod = (LinearLayout) rootView.findViewById(R.id.restPeriodLL);
                LinearLayout llShiftNote = (LinearLayout) rootView.findViewById(R.id.shiftNoteLL);
                LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.locationLL);
                LinearLayout llExtraWork = (LinearLayout) rootView.findViewById(R.id.LL_extra_work);

                // Missing arguments or keys leave both flags false, which gives the tradeboard
                // variant.
                final Bundle args = getArguments();
                boolean myReqs = false;
                boolean isDetailed = false;
                if (args != null) {
                    if (args.containsKey("isMyRequests")) {
                        myReqs = args.getBoolean("isMyRequests");
                    }
                    if (args.containsKey("isDetailed")) {
                        isDetailed = args.getBoolean("isDetailed");

                    }

                }
                // The day flip row shows only for my requests when AppState.dayFlipMinutes is nonzero.
                if (AppState.dayFlipMinutes==0 || !myReqs) {
                    rootView.findViewById(R.id.ll_day_flip).setVisibility(View.GONE);
                }

                // Defaults to false, so the extra-work row shows unless the config sets
                // HIDE_ADDITIONAL_WORK_TAB.
                boolean isADDTIONALWORKHIDE = ConfigParser.getUicBoolean("HideAdditionalWorkRequests", "HIDE_ADDITIONAL_WORK_TAB", false);
                if (!isADDTIONALWORKHIDE)
                llExtraWork.setVisibility(View.VISIBLE);
                else
                    llExtraWork.setVisibility(View.GONE);

                // My requests: offered, day-off, time-off, meal-break, rest and shift-note rows
                // show, and available and responded rows hide. Location is left at its layout
                // default here unless the view is not detailed.
                if (myReqs) {
                    llOfferdShift.setVisibility(View.VISIBLE);
                    llDayOff.setVisibility(View.VISIBLE);
                    llTimeoff.setVisibility(View.VISIBLE);
                    llMealBreak.setVisibility(View.VISIBLE);
                    llRestPeriod.setVisibility(View.VISIBLE);
                    llShiftNote.setVisibility(View.VISIBLE);
                    llAvailableShift.setVisibility(View.GONE);
                    llResponded.setVisibility(View.GONE);

                    // The non-detailed view drops the per-shift detail rows again, leaving
                    // offered, day off and time off.
                    if (!isDetailed) {
                        llMealBreak.setVisibility(View.GONE);
                        llRestPeriod.setVisibility(View.GONE);
                        llShiftNote.setVisibility(View.GONE);
                        llLocation.setVisibility(View.GONE);
                    }
                } else {
                    // Tradeboard: only the available and responded rows remain, plus extra work as
                    // set above.
                    llOfferdShift.setVisibility(View.GONE);
                    llAvailableShift.setVisibility(View.VISIBLE);
                    llResponded.setVisibility(View.VISIBLE);
                    llDayOff.setVisibility(View.GONE);
                    llTimeoff.setVisibility(View.GONE);
                    llMealBreak.setVisibility(View.GONE);
                    llRestPeriod.setVisibility(View.GONE);
                    llShiftNote.setVisibility(View.GONE);
                    llLocation.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            EssLog.warnException(TAG, ex);
        }
        return rootView;
    }


}
