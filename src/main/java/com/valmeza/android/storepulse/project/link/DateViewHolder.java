/*
 * Shows a date question as a text field that is filled from a date dialog. Gaining focus opens a
 * DatePickerDialog seeded from the field text, parsed with the question's format, or from today
 * when the text is empty or does not parse. Picking a date writes the formatted text back and then
 * clears focus, which fires the focus-loss branch that stores the answer through saveDateText.
 * setData only fills the field from the first answer item's key.
 */
package com.valmeza.android.storepulse.project.link;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.DateQuestion;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateViewHolder extends QuestionViewHolder {
    /**
     * Context of the inflated answer view, used to build the picker dialog and to show the
     * missing-format toast.
     */
    Context context;
    private final EditText answerField;
    private final LinearLayout stepperLayout;

    public DateViewHolder(View itemView, FormLauncher.WalkListener listener, boolean mReadonly) {
        super(itemView, listener, mReadonly);
        LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
        View answerView = layoutInflater.inflate(R.layout.question_text_type, null);
        context = answerView.getContext();
        answerField = (EditText) answerView.findViewById(R.id.etAnswer);
        stepperLayout = (LinearLayout) answerView.findViewById(R.id.numericStepper);

        addAnswerView(answerView);
    }

    @Override
    public void setQuestion(final BaseQuestion question) {
        super.setQuestion(question);
        // Clears text left over from an earlier binding of this reused holder, so an unanswered
        // question starts empty.
        answerField.setText("");
        final DateQuestion dateQuestion = (DateQuestion) question;
        // The listener is attached only when the holder is editable, so read-only holders never
        // open the picker and never store on focus loss.
        if (!readOnly) {
            answerField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        saveDateText(question, answerField.getText().toString());
                    } else {
                        showDatePicker(dateQuestion, answerField);
                    }
                }
            });
        }

        stepperLayout.setVisibility(View.GONE);

        answerField.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        answerField.setHint(dateQuestion.getFormat());

        // A question-level flag of Y disables the field. Otherwise it stays enabled, but it can
        // take focus, and so open the picker, only when the holder is not read-only.
        if ("Y".equals(question.getReadOnlyFlag()))
            answerField.setEnabled(false);
        else {
            answerField.setEnabled(true);
            answerField.setFocusable(!readOnly);
        }
    }

    @Override
    public <T> void setData(T data) {
        // Only the first item is read, and its key holds the text as displayed; empty or null data
        // clears the field.
        if (data != null) {
            ArrayList<AnswerItem> options = (ArrayList<AnswerItem>) data;
            if (options.size() > 0) {
                AnswerItem itemData = options.get(0);
                answerField.setText(itemData.getKey());
            } else {
                answerField.setText("");
            }
        } else {
            answerField.setText("");
        }
    }

    private void showDatePicker(DateQuestion dateQuestion, EditText mDate) {
        // Without a format there is nothing to parse or format with, so a toast is shown instead
        // of the dialog.
        if (!TextUtils.isEmpty(dateQuestion.getFormat())) {
            Calendar myCalendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(dateQuestion.getFormat(), Locale.getDefault());
            Date parsedDate = new Date();

            if (mDate.getText().length() > 0) {
                // parse date in edit text
                try {
                    parsedDate = sdf.parse(mDate.getText().toString());
                } catch (Exception e) {
                    parsedDate = new Date();
                }
            }

            myCalendar.setTime(parsedDate);
            DatePickerListener datePickerListener = new DatePickerListener(mDate, sdf);
            try {
                DatePickerDialog datePicker = new DatePickerDialog(context, datePickerListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DATE));
                // Keeping focus on the field while the dialog is open lets the clearFocus call in
                // onDateSet produce the focus-loss event that saves the answer.
                mDate.requestFocus();
                datePicker.show();
            } catch (Exception e) {
                AppLogger.logException("DateViewHolder", e);
            }
        } else {
            StorePulseUtils.showToast(context, context.getString(R.string.DT_FORMAT_NOT_DEFINED));
        }
    }

    /**
     * Stores one item whose key is the text as shown and whose value is the same date reformatted
     * as yyyy-MM-dd, so a dd/MM/yyyy answer is stored with the year first. If parsing fails for
     * any reason, including empty text, the value is the raw text.
     */
    private void saveDateText(BaseQuestion question, String text) {

        ArrayList aList = new ArrayList();
        AnswerItem answerItem = new AnswerItem();
        answerItem.setKey(text);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(((DateQuestion)question).getFormat(), Locale.getDefault());
            Date parsedDate = sdf.parse(text);
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            answerItem.setValue(isoFormat.format(parsedDate));
        } catch (Exception e) {
            answerItem.setValue(text);
        }

        aList.add(answerItem);
        question.store(false, aList);
    }

    private class DatePickerListener implements DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

        EditText dateField;
        SimpleDateFormat format;

        DatePickerListener(EditText mDate, SimpleDateFormat sdf) {
            dateField = mDate;
            format = sdf;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // isShown ignores callbacks from a picker that is no longer on screen.
            if (view.isShown() && format != null) {
                Calendar cal = Calendar.getInstance();
                // monthOfYear arrives zero-based, matching Calendar.set, so the chosen day
                // round-trips without shifting.
                cal.set(year, monthOfYear, dayOfMonth);

                Date parsedDate = cal.getTime();

                dateField.setText(format.format(parsedDate));
                dateField.setSelection(dateField.getText().length());
                // Requesting and then clearing focus forces a focus-loss event, which runs
                // saveDateText with the new text.
                dateField.requestFocus();
                dateField.clearFocus();
            }
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
        }
    }

}
