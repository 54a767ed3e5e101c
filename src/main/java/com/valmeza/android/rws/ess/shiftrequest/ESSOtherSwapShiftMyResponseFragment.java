/*
 * Shows the current user's response to the shift request in the shared static
 * ESSMainOtherShiftRequest.shiftTask. It adds the shift's date and time range, a role and
 * department derived from a staff group, the unit name when the shift is at the user's home unit,
 * and task rows from ESSMainOtherShiftRequest.offeredShiftRequest. onCreateView binds every view,
 * then populateDetails fills them in order: time range, comment gating, role, response status and
 * notes, location, and finally task rows through showShiftDetails. The notes editor, note update
 * and withdraw flow work as follows: ESSAddMyNotes uses request code 1 and its result lands in
 * onActivityResult, UpdateNotesTask sends the notes, and DeleteShiftRequestTask runs after a
 * confirm dialog. updateNotes needs shiftRequest, which populateDetails sets.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.ImageMetadata;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ESSOtherSwapShiftMyResponseFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = "$" + ESSOtherSwapShiftMyResponseFragment.class.getSimpleName() + "$";
    private TextView myNotesView, responseStatusView, approvalStatusView, selectShiftView, deptView, roleView, shiftLocationView;
    private LinearLayout shiftDetailsLayout, locationLayout, notesLayout;
    private Button updateButton, withdrawButton;
    /**
     * The user's response, assigned in populateDetails only after the role and department are set,
     * so an earlier failure leaves it null for updateNotes.
     */
    private ImageMetadata shiftRequest;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ess_fragment_other_swap_shift_my_response, container, false);
        try {
            // The views are bound only while the fragment is attached; otherwise every field stays
            // null and the bare layout is returned.
            if (isAdded() && getActivity() != null) {
                myNotesView = v.findViewById(R.id.tv_my_notes);
                responseStatusView = v.findViewById(R.id.tv_response_status);
                approvalStatusView = v.findViewById(R.id.tv_approval_status);
                updateButton = v.findViewById(R.id.BTN_update);
                withdrawButton = v.findViewById(R.id.BTN_withdraw);
                selectShiftView = v.findViewById(R.id.tv_select_shift);
                deptView = v.findViewById(R.id.tv_dept);
                roleView = v.findViewById(R.id.tv_role);
                shiftLocationView = v.findViewById(R.id.tv_shift_location);
                shiftDetailsLayout = v.findViewById(R.id.tv_shift_details);
                locationLayout = v.findViewById(R.id.ll_loc);
                notesLayout = v.findViewById(R.id.ll_my_notes);

                myNotesView.setOnClickListener(this);
                updateButton.setOnClickListener(this);
                withdrawButton.setOnClickListener(this);

                // Must run after all the findViewById calls above, since it writes into those
                // fields.
                populateDetails();
            }
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
        return v;
    }

    private void populateDetails() {
        if (isAdded() && getActivity() != null) {
            try {
                String dateTime;
                // Start and duration are added as minutes, and a sum above 1440 wraps into the
                // next day. For example, start 1320 plus duration 180 gives 1500, which becomes
                // 60. A sum of exactly 1440 is left as is.
                int totalMinutes = ESSMainOtherShiftRequest.shiftTask.getStartTime() + ESSMainOtherShiftRequest.shiftTask.getDuration();
                // end time past midnight wraps into the next day
                if (totalMinutes > 1440) {
                    totalMinutes = totalMinutes - 1440;
                }
                String timeString = TimeUtils.formatTimeRange(ESSMainOtherShiftRequest.shiftTask.getStartTime(), totalMinutes, getActivity());
                // The shift date is turned into a string and parsed as yyyyMMdd, then shown with
                // the app's weekday-month-day pattern, followed by the time range.
                String dateFormattedFullDate = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, java.util.Locale.getDefault()).format(
                        new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(ESSMainOtherShiftRequest.shiftTask.getShiftDate() + ""));
                dateTime = dateFormattedFullDate + " " + timeString;
                selectShiftView.setText(dateTime);

            } catch (ParseException ex) {
                EssLog.infoException(logTag, ex);
            }

            //check if comments are allowed
            if ((ESSMainOtherShiftRequest.shiftTask.getRequestType().equals("SW")
                    && ConfigParser.isFlagEnabledIfSupported("SWAPSHIFT_COMMENTS",
                    "READ"))
                    || (ESSMainOtherShiftRequest.shiftTask.getRequestType().equals("EW")
                    && ConfigParser.isFlagEnabledIfSupported("XTRASHIFT_COMMENTS",
                    "READ"))
            ) {
                // When comments are allowed, the notes row is shown even if there are no notes
                // yet, so the user can tap to add some.
                notesLayout.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.VISIBLE);
            } else {
                notesLayout.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
            }
            // Withdraw is shown whatever the request type or config flag.
            withdrawButton.setVisibility(View.VISIBLE);

            try {
                // Uses the staff group on shiftTask, falling back to the user's primary staff
                // group from the cached basic details when that is blank.
                String primaryStaffGroupId = ESSMainOtherShiftRequest.shiftTask.getStaffGroupId();
                if (ViewUtils.isBlank(primaryStaffGroupId)) {
                    primaryStaffGroupId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("primaryStaffGroupId");
                }

                String newJobTitle = "";
                // The role reads "staff group name, department" when a department is found, and
                // the group name alone otherwise. The department view below is set either way and
                // may end up blank.
                String newDeptName = ConfigParser.getDeptNameForStaffGroup(primaryStaffGroupId);
                if (!ViewUtils.isBlank(newDeptName)) {
                    newJobTitle = ConfigParser.getStaffGroupName(primaryStaffGroupId) + ", " + newDeptName;
                    roleView.setText(newJobTitle);
                } else {
                    roleView.setText(ConfigParser.getStaffGroupName(primaryStaffGroupId));
                }


                deptView.setText(ConfigParser.getDeptNameForStaffGroup(primaryStaffGroupId));
                shiftRequest = ESSMainOtherShiftRequest.shiftTask.getMyResponse();

                if (shiftRequest != null) {
                    // The status code is looked up in the cached RWS_REQ_STATUS codeset. If the
                    // lookup throws, the catch at the end skips the time, notes, location and task
                    // rows.
                    String status = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_REQ_STATUS").getString(shiftRequest.getStatus());
                    approvalStatusView.setText(status);
                    if ("R".equals(shiftRequest.getStatus()))
                        approvalStatusView.setText(getString(R.string.ess_pending));

                    String time = TimeUtils.formatClockTime(shiftRequest.getResponseTime(), getActivity());
                    String dateFormattedFullDate = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, java.util.Locale.getDefault()).format(
                            new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(shiftRequest.getResponseDate() + "")
                    );
                    String dateTime = dateFormattedFullDate + " " + time;
                    responseStatusView.setText(dateTime);

                    if (!ViewUtils.isBlank(shiftRequest.getNotes())) {
                        // The first regex replaces real newline characters with the platform
                        // separator. The second turns the stored two-character text backslash-n
                        // into a real line break.
                        String notes = shiftRequest.getNotes().replaceAll("\\n", System.getProperty("line.separator"));
                        notes = notes.replaceAll("\\\\n", System.getProperty("line.separator"));
                        myNotesView.setText(notes);
                    }
                }

                //check for current Work Location
                String homeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                // The location text is filled only when the shift's unit equals the user's home
                // unit, showing the unit name or, if that is blank, the unit id. A blank unit
                // hides the row.
                if (!ViewUtils.isBlank(ESSMainOtherShiftRequest.shiftTask.getUnitId())) {
                    if (homeUnitId.equals(ESSMainOtherShiftRequest.shiftTask.getUnitId())) {
                        AddressRecord address = ConfigParser.getUnitBasicDetails();
                        if (!ViewUtils.isBlank(address.getUnitName())) {
                            shiftLocationView.setText(address.getUnitName());
                        } else {
                            shiftLocationView.setText(address.getUnitId());
                        }
                    }
                } else {
                    locationLayout.setVisibility(View.GONE);
                }
                // Hides the row for any unit other than home, including a null unit, so the row is
                // visible only for home-unit shifts.
                if (!homeUnitId.equals(ESSMainOtherShiftRequest.shiftTask.getUnitId())) {
                    locationLayout.setVisibility(View.GONE);
                }

                // Runs last, so it is skipped whenever an earlier step in this try throws.
                showShiftDetails();

            } catch (Exception ex) {
                EssLog.infoException(logTag, ex);
            }
        }
    }


    private void showShiftDetails() {
        try {
            // Adds a row for each task of offeredShiftRequest into shiftDetailsLayout. It passes
            // the end minute as start plus duration without the wrap applied in populateDetails,
            // along with the shared cache.
            com.valmeza.android.rws.ess.shiftrequest.adapter.ShiftRowInflater.addTaskRows(shiftDetailsLayout, ESSMainOtherShiftRequest.offeredShiftRequest.getTasks(), ESSMainOtherShiftRequest.shiftTask.getStartTime() + ESSMainOtherShiftRequest.shiftTask.getDuration(), ESSMainOtherShiftRequest.cache, getContext());
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    @Override
    public void onClick(View view) {
        // There is no try here because each handler catches and logs its own exceptions.
        switch (view.getId()) {
            case R.id.BTN_update:
                updateNotes();
                break;
            case R.id.BTN_withdraw:
                confirmWithdraw();
                break;
            case R.id.tv_my_notes:
                openNotesEditor();
                break;
            default:
                break;
        }
    }

    private void openNotesEditor() {
        try {
            if (isAdded() && getActivity() != null) {
                Intent open = new Intent(getActivity(), ESSAddMyNotes.class);
                open.putExtra("MY_NOTES", myNotesView.getText().toString());
                open.putExtra("REQUEST_TYPE", ESSMainOtherShiftRequest.shiftTask.getRequestType());
                // Request code 1 ties this launch to onActivityResult, and the current notes are
                // passed so the editor starts with them.
                startActivityForResult(open, 1);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    private void confirmWithdraw() {
        try {
            if (isAdded() && getActivity() != null) {
                // The request id and type are read from shiftTask only when Yes is tapped; No just
                // dismisses the dialog.
                AlertDialog withdrawDialog = new AlertDialog.Builder(getActivity()).create();
                withdrawDialog.setTitle(getString(R.string.ess_withdraw));
                withdrawDialog.setMessage(getString(R.string.ess_request_withdraw_msg));
                withdrawDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new DeleteShiftRequestTask(getActivity(),
                                String.valueOf(ESSMainOtherShiftRequest.shiftTask.getRequestId()),
                                ESSMainOtherShiftRequest.shiftTask.getRequestType()).execute();
                    }
                });
                withdrawDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ess_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                withdrawDialog.show();
            }

        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    private void updateNotes() {
        try {
            // Sends the request id, the staff id from the response, and the notes as now
            // displayed. A null shiftRequest throws and is only logged.
            if (isAdded() && getActivity() != null) {
                //noinspection ConstantConditions
                new UpdateNotesTask(getActivity(),
                        String.valueOf(ESSMainOtherShiftRequest.shiftTask.getRequestId()),
                        String.valueOf(shiftRequest.getStaffId()),
                        myNotesView.getText().toString()
                ).execute();
            }
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 matches openNotesEditor's request code, so the editor's OK result lands here; a
        // cancelled editor changes nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A null data intent throws into the catch. A result without MY_NOTES clears
                    // the notes to an empty string.
                    Bundle b = data.getExtras();
                    String notes = "";
                    if (b != null && b.containsKey("MY_NOTES")) {
                        notes = b.getString("MY_NOTES");
                    }
                    myNotesView.setText(notes);
                } catch (Exception ex) {
                    // Logging is wrapped again so that a failure inside EssLog.infoException is
                    // itself logged instead of escaping.
                    try {
                        EssLog.infoException(logTag, ex);
                    } catch (Exception ex1) {
                        EssLog.infoException(logTag, ex1);
                    }
                }
            }
        }
    }
}
