/*
 * Shows the current user's response to the shift request held in the shared static
 * ESSMainOtherShiftRequest.shiftTask, and lets them edit their notes, send the notes, or withdraw
 * the request. onCreateView binds the views and uses the request type plus a config flag to decide
 * whether the notes row and update button appear. It then calls populateDetails, which reads
 * shiftTask.getMyResponse() into shiftRequest and fills the status, response time and notes.
 * Tapping the notes opens ESSAddMyNotes with request code 1, and its OK result replaces the notes
 * text; update sends that text with UpdateNotesTask, and withdraw confirms before running
 * DeleteShiftRequestTask.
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
import com.valmeza.android.rws.ess.model.ImageMetadata;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ESSOtherShiftMyResponseFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = "$" + ESSOtherShiftMyResponseFragment.class.getSimpleName() + "$";
    private TextView responseStatusView, approvalStatusView, myNotesView;
    /**
     * The user's response, set by populateDetails from shiftTask.getMyResponse(). It stays null if
     * the response is missing or populateDetails has not run, and updateNotes reads its staff id.
     */
    private ImageMetadata shiftRequest;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ess_fragment_other_shift_my_resonse, container, false);
        try {
            // Views are bound only while the fragment is attached to an activity; otherwise the
            // inflated layout is returned with every field left null.
            if (isAdded() && getActivity() != null) {
                responseStatusView = v.findViewById(R.id.tv_response_status);
                approvalStatusView = v.findViewById(R.id.tv_approval_status);
                LinearLayout notesLayout = v.findViewById(R.id.ll_my_notes);
                myNotesView = v.findViewById(R.id.tv_my_notes);
                Button updateButton = v.findViewById(R.id.BTN_update);
                Button withdrawButton = v.findViewById(R.id.BTN_withdraw);

                updateButton.setOnClickListener(this);
                withdrawButton.setOnClickListener(this);
                myNotesView.setOnClickListener(this);

                //check if comments are allowed
                if ((ESSMainOtherShiftRequest.shiftTask.getRequestType().equals("AD")
                        && ConfigParser.isFlagEnabledIfSupported("ADVSHIFT_COMMENTS",
                        "READ"))
                        || (ESSMainOtherShiftRequest.shiftTask.getRequestType().equals("AV")
                        && ConfigParser.isFlagEnabledIfSupported("OPENSHIFT_COMMENTS",
                        "READ"))
                ) {
                    // The notes row is made visible only when shiftTask already carries notes;
                    // otherwise its visibility is whatever the layout sets. This text may be
                    // replaced by the response's notes in populateDetails.
                    if (!ViewUtils.isBlank(ESSMainOtherShiftRequest.shiftTask.getNotes())) {
                        myNotesView.setText(ESSMainOtherShiftRequest.shiftTask.getNotes());
                        notesLayout.setVisibility(View.VISIBLE);
                    }
                    updateButton.setVisibility(View.VISIBLE);
                } else {


                    // When comments are not allowed for this request type, both the notes row and
                    // the update button are hidden, but withdraw stays usable.
                    notesLayout.setVisibility(View.GONE);
                    updateButton.setVisibility(View.GONE);

                }

                // Runs after the comment gating, so any response notes it finds overwrite the
                // shiftTask notes set above, even when the row is hidden.
                populateDetails();
            }
        } catch (Exception ex) {
            // Any failure while binding is only logged, and the layout is still returned, possibly
            // only partly filled.
            EssLog.infoException(logTag, ex);
        }
        return v;
    }

    private void populateDetails() {

        try {
            // If the response is null, both blocks below are skipped and the views keep what
            // onCreateView put in them.
            shiftRequest = ESSMainOtherShiftRequest.shiftTask.getMyResponse();

            if (shiftRequest != null && !ViewUtils.isBlank(shiftRequest.getNotes())) {
                // The first regex "\n" matches real newline characters and swaps them for the
                // platform line separator. The second regex matches the two-character text
                // backslash-n stored in the notes and turns it into a real line break.
                String notes = shiftRequest.getNotes().replaceAll("\\n", System.getProperty("line.separator"));
                notes = notes.replaceAll("\\\\n", System.getProperty("line.separator"));
                myNotesView.setText(notes);
            }

            if (shiftRequest != null) {
                // The status code is a key into the cached RWS_REQ_STATUS codeset. If this lookup
                // throws, the catch below also skips the response date and time.
                String status = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_REQ_STATUS").getString(shiftRequest.getStatus());
                approvalStatusView.setText(status);
                // Status "R" replaces the codeset description with the ess_pending string.
                if ("R".equals(shiftRequest.getStatus()))
                    approvalStatusView.setText(getString(R.string.ess_pending));

                String time = TimeUtils.formatClockTime(shiftRequest.getResponseTime(), getActivity());
                // The response date is turned into a string, parsed with the yyyyMMdd pattern, and
                // reformatted with the app's weekday-month-day pattern. The clock time from
                // formatClockTime is then appended after a single space.
                String dateFormattedFullDate = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, java.util.Locale.getDefault()).format(
                        new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(shiftRequest.getResponseDate() + "")
                );
                String dateTime = dateFormattedFullDate + " " + time;
                responseStatusView.setText(dateTime);
            }

        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Routes the three clickable views; the update button is only visible when comments
            // are allowed.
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
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    private void openNotesEditor() {
        try {
            if (isAdded() && getActivity() != null) {
                Intent open = new Intent(getActivity(), ESSAddMyNotes.class);
                // Passes the current notes text so the editor opens with it. Request code 1 is
                // what onActivityResult checks for.
                open.putExtra("MY_NOTES", myNotesView.getText().toString());
                open.putExtra("REQUEST_TYPE", ESSMainOtherShiftRequest.shiftTask.getRequestType());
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
                // Only the positive button acts. It withdraws the request using the id and type
                // read from shiftTask at the moment the button is pressed.
                AlertDialog withdrawDialog = new AlertDialog.Builder(getActivity()).create();
                withdrawDialog.setTitle(getString(R.string.ess_withdraw));
                withdrawDialog.setMessage(getString(R.string.ess_request_withdraw_msg));
                withdrawDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // getActivity() is evaluated when Yes is tapped, not when the dialog is
                        // built.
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
            // Sends the request id, the staff id from the stored response, and whatever the notes
            // view shows now, including unsent text returned by the editor. If shiftRequest is
            // null, the call throws and is only logged.
            new UpdateNotesTask(getActivity(),
                    String.valueOf(ESSMainOtherShiftRequest.shiftTask.getRequestId()),
                    String.valueOf(shiftRequest.getStaffId()),
                    myNotesView.getText().toString()
            ).execute();
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 matches the code used in openNotesEditor, so the editor's OK result lands here; a
        // cancelled editor keeps the old text.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A null data intent throws into the catch below. If the MY_NOTES key is
                    // missing, the notes are cleared to an empty string.
                    Bundle b = data.getExtras();
                    String notes = "";
                    if (b != null && b.containsKey("MY_NOTES")) {
                        notes = b.getString("MY_NOTES");
                    }
                    myNotesView.setText(notes);
                } catch (Exception ex) {
                    EssLog.infoException(logTag, ex);
                }
            }
        }
    }
}
