/*
 * Shows a date field as a text box plus a calendar icon, and either one opens a DatePickerDialog.
 * The chosen date goes into the box in the display format and into the shared TakeActionFragment
 * data map under "Form_" plus the field id, in yyyy-MM-dd. bind first clears the box and restores
 * any saved value, converting it from storage to display format. If nothing is saved it falls back
 * to the field's default, which is shown and stored without conversion. onDateSet relies on the
 * field id that bind keeps, so bind must run before a date is picked.
 */
package com.valmeza.android.storepulse.project.pulse.form;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.panel.FormField;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.pulse.takeaction.TakeActionFragment;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DateFormViewHolder extends FormViewHolder implements DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

    private static final String logTag = "DateFormViewHolder";

    public EditText textInput;


    private String fieldId;
    private Context context;
    private final SimpleDateFormat storageFormat;
    /**
     * Starts from the app-wide pattern, but showDatePicker may swap in the field's mask, and that
     * pattern then stays for later binds of this holder.
     */
    private final SimpleDateFormat displayFormat;
    private ImageView dateIcon;

    public DateFormViewHolder(View itemView, FormLauncher.WalkListener listener) {
        super(itemView, listener);
        textInput = (EditText) itemView.findViewById(R.id.form_single_line_text);
        dateIcon = (ImageView) itemView.findViewById(R.id.form_date);
        storageFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        displayFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
        context = itemView.getContext();
    }

    @Override
    public void bind(final FormField field) {
        super.bind(field);
        // Cleared first because holders are reused; without this a row with no saved value would
        // keep showing the previous field's date.
        textInput.setText(null);
        restoreValue(TakeActionFragment.takeActionDataMap, field);


        if (StorePulseUtils.isEmptyString(textInput.getText().toString())
                && !StorePulseUtils.isEmptyString(field.getDefaultValue())) {

            textInput.setText(field.getDefaultValue());
            // The default is stored exactly as given, not converted to yyyy-MM-dd.
            TakeActionFragment.takeActionDataMap.put("Form_" + field.getFieldId(), field.getDefaultValue());
        }

        textInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(textInput, field);
            }
        });
        dateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(textInput, field);
            }
        });

        // Kept for onDateSet, which receives only the picked date and not the field.
        fieldId = field.getFieldId();
    }

    public void restoreValue(HashMap<String, String> storage, FormField field) {
        if (!StorePulseUtils.isEmptyMap(storage)) {
            String data = storage.get("Form_" + field.getFieldId());
            if (!StorePulseUtils.isEmptyString(data)) {
                try {
                    // A stored yyyy-MM-dd value is parsed and reformatted with the display
                    // pattern; if parsing fails, the raw stored string is shown unchanged.
                    data = displayFormat.format(storageFormat.parse(data));
                } catch (ParseException e) {
                    AppLogger.logError(logTag, e);
                }
                if (!StorePulseUtils.isEmptyString(data)) {
                    textInput.setText(data);
                } else {
                    textInput.setText(null);
                }
            }

        }
    }

    private void showDatePicker(EditText ctrlDate, FormField field) {
        Calendar newCalendar = Calendar.getInstance();
        Date date = new Date();

        if (field != null && !StorePulseUtils.isEmptyString(field.getMask())) {
            // applyPattern changes the shared displayFormat, so the mask also governs how
            // onDateSet formats the picked date and how later restores display it.
            displayFormat.applyPattern(field.getMask());
        }
        // The dialog opens on the date already in the box, parsed with the display pattern; empty
        // text or a parse failure opens it on today.
        if (ctrlDate.getText().length() > 0) {
            try {
                date = displayFormat
                        .parse(ctrlDate.getText().toString());
            } catch (Exception e) {
                date = new Date();
            }
        }
        newCalendar.setTime(date);
        // A failure to create or show the dialog is logged, and no dialog appears.
        try {
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, this,
                    newCalendar.get(Calendar.YEAR),
                    newCalendar.get(Calendar.MONTH),
                    newCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        } catch (Exception e) {
            AppLogger.logError(logTag, e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (textInput != null) {
            Calendar newCalendar = Calendar.getInstance();
            // DatePicker months are zero-based like Calendar's, so they pass straight through; the
            // time of day stays at now, but neither format prints it.
            newCalendar.set(year, month, day);
            Date dateSelected = newCalendar.getTime();
            textInput.setText(displayFormat
                    .format(dateSelected));

            // The box shows the display format while the map keeps yyyy-MM-dd, which restoreValue
            // converts back on the next bind.
            TakeActionFragment.takeActionDataMap.put("Form_" + fieldId,
                    storageFormat.format(dateSelected));
        }
    }
}
