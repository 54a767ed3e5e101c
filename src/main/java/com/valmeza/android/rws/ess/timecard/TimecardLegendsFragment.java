/*
 * Shows the timecard legend as a dialog anchored to the top end of the screen and hides the rows
 * that do not apply. Punch type rows depend on which keys appear in the cached
 * transactionTypeDescriptionMap, sign status rows depend on the TCARD_APPROVAL_MODE product
 * feature, and the break rows are then forced visible. Each JSON lookup has its own catch, so a
 * missing section leaves only its own rows as laid out, and the outer catch logs anything else.
 */
package com.valmeza.android.rws.ess.timecard;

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
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the legends used for timecard
 */
public class TimecardLegendsFragment extends BaseDialogFragment {

    private static final String TAG = "$" + TimecardLegendsFragment.class.getSimpleName() + "$";
    /**
     * Set from TCARD_APPROVAL_MODE in onCreateView; true for S or B, and it controls the three
     * sign rows together with view1 and view2.
     */
    private boolean approvalEnabled;

    private View legendsView;
    /**
     * True only for B; controls the three manager rows. Both flags keep their earlier values when
     * productFeatures cannot be read, which is false on a fresh instance.
     */
    private boolean managerApprovalEnabled;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        legendsView = inflater.inflate(R.layout.ess_timecard_legends_popup, container, false);
        try {
            // A detached fragment gets the inflated layout back with every row as laid out.
            if (!isAdded() || getActivity() == null) return legendsView;

            LinearLayout signTimecardLL1 = (LinearLayout) legendsView.findViewById(R.id.sign_tc_LL1);
            LinearLayout signTimecardLL2 = (LinearLayout) legendsView.findViewById(R.id.sign_tc_LL2);
            LinearLayout signTimecardLL3 = (LinearLayout) legendsView.findViewById(R.id.sign_tc_LL3);
            LinearLayout mngSignedTimecard = (LinearLayout) legendsView.findViewById(R.id.manager_signed_tc_LL);
            LinearLayout mngSignEditTimecard = (LinearLayout) legendsView.findViewById(R.id.manager_signed_edited_tc_LL);
            LinearLayout mngUnsignedTimecard = (LinearLayout) legendsView.findViewById(R.id.manager_unsigned_tc_LL);

            LinearLayout shiftStart = (LinearLayout) legendsView.findViewById(R.id.shiftStartLL);
            LinearLayout shiftEnd = (LinearLayout) legendsView.findViewById(R.id.shiftEndLL);
            LinearLayout mealStart = (LinearLayout) legendsView.findViewById(R.id.mealStartLL);
            LinearLayout mealEnd = (LinearLayout) legendsView.findViewById(R.id.mealEndLL);
            LinearLayout breakStart = (LinearLayout) legendsView.findViewById(R.id.ll_break_start);
            LinearLayout breakEnd = (LinearLayout) legendsView.findViewById(R.id.ll_break_end);

            View view2 = legendsView.findViewById(R.id.view2);
            View view1 = legendsView.findViewById(R.id.view1);


            try {

                // Keys 1 to 6 each stand for one row, in the order shift start, shift end, meal
                // start, meal end, break start and break end, and a row is hidden when its key is
                // absent. If the map itself is missing, getJSONObject throws and no row is hidden.
                JSONObject transactionMap = AppState.jsonCache.getJSONObject("transactionTypeDescriptionMap");
                if (!transactionMap.has("1")) {
                    shiftStart.setVisibility(View.GONE);
                }

                if (!transactionMap.has("2")) {
                    shiftEnd.setVisibility(View.GONE);
                }
                if (!transactionMap.has("3")) {
                    mealStart.setVisibility(View.GONE);
                }

                if (!transactionMap.has("4")) {
                    mealEnd.setVisibility(View.GONE);
                }
                if (!transactionMap.has("5")) {
                    breakStart.setVisibility(View.GONE);
                }
                if (!transactionMap.has("6")) {
                    breakEnd.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Timecard approval mode decides which sign legends are shown
            try {
                if (AppState.jsonCache.getJSONObject("productFeatures").has("TCARD_APPROVAL_MODE")) {
                    String tcardApprovalCode = AppState.jsonCache.getJSONObject("productFeatures").getString("TCARD_APPROVAL_MODE");
                    // Case is ignored, so s and b count as well. S shows only the sign rows, B
                    // shows both the sign and the manager rows, and any other code or an absent
                    // key shows neither.
                    if (tcardApprovalCode.toUpperCase(Locale.getDefault()).equals("S")) {
                        approvalEnabled = true;
                        managerApprovalEnabled = false;
                    } else if (tcardApprovalCode.toUpperCase(Locale.getDefault()).equals("B")) {
                        approvalEnabled = true;
                        managerApprovalEnabled = true;
                    } else {
                        approvalEnabled = false;
                        managerApprovalEnabled = false;
                    }
                } else {
                    approvalEnabled = false;
                    managerApprovalEnabled = false;
                }
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }

            if (approvalEnabled) {
                signTimecardLL1.setVisibility(View.VISIBLE);
                signTimecardLL2.setVisibility(View.VISIBLE);
                signTimecardLL3.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                view1.setVisibility(View.VISIBLE);
            } else {
                signTimecardLL1.setVisibility(View.GONE);
                signTimecardLL2.setVisibility(View.GONE);
                signTimecardLL3.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
            }

            if (managerApprovalEnabled) {
                mngSignedTimecard.setVisibility(View.VISIBLE);
                mngSignEditTimecard.setVisibility(View.VISIBLE);
                mngUnsignedTimecard.setVisibility(View.VISIBLE);
            } else {
                mngSignedTimecard.setVisibility(View.GONE);
                mngSignEditTimecard.setVisibility(View.GONE);
                mngUnsignedTimecard.setVisibility(View.GONE);
            }

            // Break legends are always shown
            breakStart.setVisibility(View.VISIBLE);
            // Both break lines run after the key checks, so they undo a hide caused by a missing
            // key 5 or 6.
            breakEnd.setVisibility(View.VISIBLE);

            if (getDialog() != null && getDialog().getWindow() != null) {
                WindowManager.LayoutParams wlmp = getDialog().getWindow().getAttributes();
                // verticalMargin is a fraction of the available height, so with top-end gravity
                // the dialog sits 5% down on tablets and 25% down on other devices.
                wlmp.gravity = Gravity.TOP | Gravity.END;
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    wlmp.verticalMargin = 0.05f;
                } else {
                    wlmp.verticalMargin = 0.25f;
                }
                getDialog().getWindow().setAttributes(wlmp);
                getDialog().setCancelable(true);
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

        return legendsView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the inflated layout so the destroyed fragment does not hold on to
        // it.
        legendsView = null;
    }
}
