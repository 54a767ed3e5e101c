/*
 * Collects a labor department and an optional activity code for a time-clock transaction and
 * reports them to the fragment that opened it. The arguments supply the store, badge, location and
 * transaction type. The type sets the title and whether the department row shows, and a settings
 * value decides whether the activity-code row shows. Tapping either row starts a picker activity
 * whose result comes back to onActivityResult and fills laborDeptId or activityCode. Submit checks
 * the visible required fields, then calls the target fragment's onActivityResult with result code
 * 3333 and both codes, and dismisses.
 */
package com.valmeza.android.rws.ess.timeclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

public class LaborTransferDialog extends BaseDialogFragment {

    private static final String TAG = "$" + LaborTransferDialog.class.getSimpleName() + "$";

    //card fields
    private TextView titleTextView;
    private TextView deptTextView;
    private TextView activityCodeTextView;
    private Button cancelButton;
    private Button submitButton;
    private View rootView;
    private LinearLayout activityCodeLayout;
    private LinearLayout deptSelectorLayout;
    private ImageView mandatoryIcon;
    private Location location;
    //labor transfer
    private String laborDeptId = "";
    private String activityCode = "";
    private String geoStoreId = "";
    private String badgeId = "";
    /**
     * Stays 0 when no TXSTYPEID argument is given, and the switch treats 0 like a labor transfer.
     */
    private int transactionType;
    /**
     * Display names returned by the pickers and shown in the rows; submit sends only the codes.
     */
    private String activityName, deptName;
    private ESSApplication app;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ess_labour_tarnsfer_popup, container, false);
        try {
            this.cancelButton = (Button) this.rootView.findViewById(R.id.btn_labor_cancel);
            this.submitButton = (Button) this.rootView.findViewById(R.id.btn_labor_submit);
            this.deptTextView = (TextView) this.rootView.findViewById(R.id.tv_labor_dept);
            this.activityCodeLayout = (LinearLayout) this.rootView.findViewById(R.id.activityCodeLL);
            this.deptSelectorLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_dept_selector);
            this.activityCodeTextView = (TextView) this.rootView.findViewById(R.id.tv_activity_code);
            this.mandatoryIcon = (ImageView) this.rootView.findViewById(R.id.mandatoryIV);
            this.titleTextView = (TextView) this.rootView.findViewById(R.id.tv_popup_title);

            WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(wmlp);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it
            // instead of being consumed.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            this.app = (ESSApplication) getContext().getApplicationContext();

            Bundle bundle = getArguments();
            // The activity-code row's visibility is set only inside this block, so with no
            // arguments the row keeps the layout's default.
            if (bundle != null) {
                if (bundle.containsKey("GEO_STORE_ID")) {
                    this.geoStoreId = bundle.getString("GEO_STORE_ID");
                }
                if (bundle.containsKey("BADGE_ID")) {
                    this.badgeId = bundle.getString("BADGE_ID");
                }
                if (bundle.containsKey("LOCATION")) {
                    this.location = bundle.getParcelable("LOCATION");
                }
                if (bundle.containsKey("TXSTYPEID")) {
                    this.transactionType = bundle.getInt("TXSTYPEID");
                }
                // Only the exact string "Y" shows the activity-code row; any other value or a
                // missing key hides it.
                if ("Y".equals(AppState.timeClockDetails.getSettings().get("SEND_ACTIVITY_CODES_TO_CLK"))) {
                    this.activityCodeLayout.setVisibility(View.VISIBLE);
                } else {
                    this.activityCodeLayout.setVisibility(View.GONE);
                }
            }
            // Types 1 and 4 hide the department row, so submit skips the department check for
            // them. Type 9 and every other value, including the default 0, show it.
            switch (this.transactionType) {
                case 1:
                    this.titleTextView.setText(getString(R.string.ess_clock_in));
                    this.deptSelectorLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    this.titleTextView.setText(getString(R.string.ess_meal_end));
                    this.deptSelectorLayout.setVisibility(View.GONE);
                    break;
                case 9:
                    this.titleTextView.setText(getString(R.string.ess_labor_transfer));
                    this.deptSelectorLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    this.titleTextView.setText(getString(R.string.ess_labor_transfer));
                    this.deptSelectorLayout.setVisibility(View.VISIBLE);
                    break;
            }
            // Boolean.TRUE.equals treats a missing or null flag as not mandatory; a mandatory flag
            // adds the red dot at the start of the activity row.
            if (Boolean.TRUE.equals(AppState.timeClockDetails.getFlags().get("ACTIVITY_SELECTION_MANDATORY"))) {
                this.activityCodeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ess_red_dot, 0, R.drawable.ess_arrow_down_grey_1, 0);
            } else {
                this.activityCodeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ess_arrow_down_grey_1, 0);
            }

            this.deptTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //navigate to labor dept screen
                    Intent intent = new Intent(getActivity(), ESSSelectLaborDepartmentActivity.class);
                    // The current department is passed as LABOR_DEPT_ID only when one is set; the
                    // answer returns under request code 100.
                    intent.putExtra("GEO_STORE_ID", geoStoreId);
                    if (!ViewUtils.isBlank(laborDeptId)) {
                        intent.putExtra("LABOR_DEPT_ID", laborDeptId);
                    }
                    startActivityForResult(intent, 100);

                }
            });

            this.activityCodeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //navigate to activity code screen
                    Intent intent = new Intent(getActivity(), ESSSelectActivityCodeActivity.class);
                    // Same pattern as the department row, passing SEL_ACTIVITY_CODE and using
                    // request code 101.
                    intent.putExtra("GEO_STORE_ID", geoStoreId);
                    if (!ViewUtils.isBlank(activityCode)) {
                        intent.putExtra("SEL_ACTIVITY_CODE", activityCode);
                    }
                    startActivityForResult(intent, 101);
                }
            });
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            this.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This reads the flag by key rather than with Boolean.TRUE.equals: a present
                    // key uses its Boolean value, and an absent key means not mandatory.
                    boolean activityMandatory = AppState.timeClockDetails.getFlags().containsKey("ACTIVITY_SELECTION_MANDATORY") ? (Boolean) AppState.timeClockDetails.getFlags().get("ACTIVITY_SELECTION_MANDATORY") : false;
                    // The department check runs first, so an empty department is reported even
                    // when the activity code is also missing. The activity code is required only
                    // when it is both mandatory and shown.
                    if (deptSelectorLayout.getVisibility() == View.VISIBLE && ViewUtils.isBlank(laborDeptId)) {
                        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                        alert.setTitle(getString(R.string.ess_error_title));
                        alert.setMessage(getString(R.string.ess_dept_err_message));
                        // The OK listener adds nothing; the button just dismisses the alert and
                        // leaves this dialog open for correction.
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        alert.show();
                    } else if (activityMandatory && activityCodeLayout.getVisibility() == View.VISIBLE && ViewUtils.isBlank(activityCode)) {
                        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                        alert.setTitle(getString(R.string.ess_error_title));
                        alert.setMessage(getString(R.string.ess_activity_err_message));
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        alert.show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("SELECTED_ACTIVITY_CODE", activityCode);
                        intent.putExtra("SELECTED_DEPT_CODE", laborDeptId);
                        // Needs a target fragment set by the caller. That fragment receives the
                        // target request code, result code 3333 and both codes, which are empty
                        // strings when nothing was chosen.
                        LaborTransferDialog.this.getTargetFragment().onActivityResult(getTargetRequestCode(), 3333, intent);
                        LaborTransferDialog.this.dismiss();
                    }

                }
            });
        } catch (Exception ex) {
            // Setup failures are only logged; the view is still returned, possibly with some
            // listeners not attached.
            EssLog.infoException(TAG, ex);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request codes match the row click handlers: 100 for the department picker, 101 for
            // the activity picker. A non-OK result leaves the current selection unchanged.
            switch (requestCode) {
                case 100://labor dept selection
                    if (resultCode == Activity.RESULT_OK) {
                        Bundle extras = data.getExtras();
                        // Name and code are read separately, so a missing key keeps the previous
                        // value; the row then shows deptName, which is null before any selection.
                        if (extras != null && extras.containsKey("SEL_ITEM")) {
                            deptName = extras.getString("SEL_ITEM");
                        }
                        if (extras != null && extras.containsKey("SEL_ITEM_CODE")) {
                            laborDeptId = extras.getString("SEL_ITEM_CODE");
                        }
                        deptTextView.setText(deptName);
                    }
                    break;
                case 101://activity code selection
                    if (resultCode == Activity.RESULT_OK) {
                        Bundle extras = data.getExtras();
                        // Same handling as the department case, filling activityName and
                        // activityCode.
                        if (extras != null && extras.containsKey("SEL_ACTIVITY")) {
                            activityName = extras.getString("SEL_ACTIVITY");
                        }
                        if (extras != null && extras.containsKey("SEL_ACTIVITY_CODE")) {
                            activityCode = extras.getString("SEL_ACTIVITY_CODE");
                        }
                        activityCodeTextView.setText(activityName);
                    }
                    break;
            }
        } catch (Exception ex) {
            // A RESULT_OK with null data fails at getExtras and is only logged.
            EssLog.infoException(TAG, ex);
        }
    }
}
