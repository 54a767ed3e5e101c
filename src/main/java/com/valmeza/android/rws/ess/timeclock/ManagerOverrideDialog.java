/*
 * Lets a manager pick a date and time for an override and stores them in AppState.overrideDate and
 * AppState.overrideTime. It then tells the target fragment with result code 2222. The date row
 * starts at today in AppState.dateFormatSlashed and is changed through DatePickerPopup. The time
 * row is filled by a TimePickerDialog in 24-hour or 12-hour form, depending on the USE_24HR_FMT
 * property. submitOverride parses both rows back into yyyyMMdd and HHmmss, so the formats the
 * pickers write and the formats it parses must stay in step.
 */
package com.valmeza.android.rws.ess.timeclock;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ManagerOverrideDialog extends BaseDialogFragment {

    private static final String TAG = "$" + ManagerOverrideDialog.class.getSimpleName() + "$";

    //card fields
    private TextView dateTextView;
    private TextView timeTextView;
    private Button cancelButton;
    private Button okButton;
    private View rootView;
    /**
     * AM/PM label of the last 12-hour pick, taken from the ess_am and ess_pm strings.
     */
    String ampm;
    /**
     * Seed values for the time picker, taken from the current row text or else the current time.
     */
    private int hour, minute;
    private ESSApplication app;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ess_manager_override_popup, container, false);
        try {
            this.cancelButton = (Button) this.rootView.findViewById(R.id.btn_override_cancel);
            this.okButton = (Button) this.rootView.findViewById(R.id.btn_override_ok);
            this.dateTextView = (TextView) this.rootView.findViewById(R.id.tv_override_date);
            this.timeTextView = (TextView) this.rootView.findViewById(R.id.tv_override_time);

            WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(wmlp);
            // As in the other dialogs, touches outside this window pass through to the windows
            // behind it.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            this.app = (ESSApplication) getContext().getApplicationContext();

            final Date date = new Date();
            // The date row starts as today; submitOverride parses it back with the same pattern,
            // so both must use dateFormatSlashed.
            this.dateTextView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(date));
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            this.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitOverride();
                }
            });

            this.dateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDatePicker(v, false);
                }
            });

            this.timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTimePicker((TextView) v);
                }
            });
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }
        return rootView;
    }

    /**
     * The chosen date string is written back into the tapped view, which submitOverride later parses
     * with dateFormatSlashed.
     */
    public void openDatePicker(final View view, boolean acceptOverrides) {
        try {
            DatePickerPopup datePickerPopup = new DatePickerPopup(this.getContext(), (TextView) view,
                    2, new DatePickerPopup.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String date) {
                            ((TextView) view).setText(date);
                        }
                    });
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }
    }

    public void openTimePicker(final TextView timeTextView) {
        try {
            boolean isEntry24Hr = false;
            // 24-hour entry is used only when the property named by the USE_24HR_FMT resource is
            // exactly "Y"; with no properties loaded the 12-hour form is used.
            if (AppState.properties != null) {
                isEntry24Hr = "Y".equals(AppState.properties.getProperty(
                        getString(R.string.USE_24HR_FMT)));
            }
            Calendar c = Calendar.getInstance();
            final String timeText = timeTextView.getText().toString();
            // An existing time seeds the picker; blank text, or text that fails to parse, falls
            // back to the current time, and a parse failure is only logged.
            if (!ViewUtils.isBlank(timeText)) {
                try {
                    c.setTime(isEntry24Hr ? new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(timeText) :
                            new SimpleDateFormat("hh:mm a", Locale.getDefault()).parse(timeText));
                } catch (Exception ex) {
                    EssLog.infoException(TAG, ex);
                }
            }
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);

            if (isEntry24Hr) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(this.getContext(),
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Zero-pads both fields, so 9:05 is written as "09:05".
                                String hourStr = (hourOfDay < 10) ? "0" + hourOfDay : String.valueOf(hourOfDay);
                                String minuteStr = (minute < 10) ? "0" + minute : String.valueOf(minute);
                                timeTextView.setText(hourStr + ":" + minuteStr);
                            }
                        }, hour, minute, true);
                timePickerDialog.show();
            } else {
                TimePickerDialog timePickerDialog = new TimePickerDialog(this.getContext(),
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                // Converts the picker's 0–23 hour to a 12-hour clock with the
                                // ess_am/ess_pm suffix: 0:30 becomes "12:30" AM, 12:15 stays
                                // "12:15" PM, 15:07 becomes "03:07" PM and 9:05 becomes "09:05"
                                // AM.
                                if (hourOfDay == 0) {
                                    hourOfDay += 12;
                                    ampm = getString(R.string.ess_am);
                                } else if (hourOfDay == 12) {
                                    ampm = getString(R.string.ess_pm);
                                } else if (hourOfDay > 12) {
                                    hourOfDay -= 12;
                                    ampm = getString(R.string.ess_pm);
                                } else {
                                    ampm = getString(R.string.ess_am);
                                }
                                String hourStr = (hourOfDay < 10) ? "0" + hourOfDay : String.valueOf(hourOfDay);
                                String minuteStr = (minute < 10) ? "0" + minute : String.valueOf(minute);
                                timeTextView.setText(hourStr + ":" + minuteStr + " " + ampm);
                            }
                        }, hour, minute, false);
                timePickerDialog.show();
            }
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }
    }

    private void submitOverride() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
            // If the date text does not parse, the rest is skipped: nothing is stored, the dialog
            // stays open, and the failure is only logged.
            Date pickTransactionDate = sdf.parse(this.dateTextView.getText().toString());
            String pickDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(pickTransactionDate);
            // An unparseable time yields an empty string, which is still stored.
            String pickTime = getFormattedTime();
            // The chosen values are handed over through these shared AppState fields, not through
            // the result intent.
            AppState.overrideDate = pickDate;
            AppState.overrideTime = pickTime;

            dismiss();
            // The payload is the host activity's own intent, sent with result code 2222 to the
            // target fragment. A missing target fails after the dialog is already dismissed and is
            // only logged.
            Intent payload = getActivity().getIntent();
            getTargetFragment().onActivityResult(getTargetRequestCode(), 2222, payload);
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }
    }

    /**
     * Parses the time row with the pattern for the current 24-hour setting and returns it as
     * HHmmss, so "03:07 PM" becomes "150700"; on any failure it returns an empty string.
     */
    private String getFormattedTime() {
        String formattedTime = "";
        try {
            Date pickTime = null;
            if (AppState.properties != null
                    && "Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)))) {
                pickTime = new SimpleDateFormat("KK:mm", Locale.getDefault()).parse(timeTextView.getText().toString());
            } else {
                pickTime = new SimpleDateFormat("hh:mm a", Locale.getDefault()).parse(timeTextView.getText().toString());
            }
            formattedTime = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(pickTime);
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }
        return formattedTime;
    }
}
