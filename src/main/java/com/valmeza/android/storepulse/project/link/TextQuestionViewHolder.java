/*
 * Question row for text answers. It inflates an input layout holding an EditText and a numeric
 * stepper into the base answer area, and setQuestion then sets up focus handling, a line and
 * length filter, the input type and the enabled state from the question's FormatRule. An answer is
 * stored through question.store when the field loses focus, and for external questions the
 * InputListener is also told when the field gains focus. For format code "S" with type "DATE",
 * gaining focus opens a date picker, and the chosen date is formatted into the field. setData
 * fills the field from the first stored answer.
 */
package com.valmeza.android.storepulse.project.link;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.FormatRule;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TextQuestionViewHolder extends QuestionViewHolder {

    private final EditText inputText;
    private final LinearLayout stepper;
    private FormLauncher.InputListener focusListener;
    private Context context;

    public TextQuestionViewHolder(View itemView, FormLauncher.InputListener listener, FormLauncher.WalkListener walkListener, boolean readOnly) {
        super(itemView, walkListener, readOnly);
        // Inflated with no parent, then attached to the answer layout by addAnswerView.
        View inputView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.question_text_type, null);
        // The inflated view's context is kept because the date picker dialog and the toast need
        // one.
        this.context = inputView.getContext();
        focusListener = listener;
        inputText = (EditText) inputView.findViewById(R.id.etAnswer);
        stepper = (LinearLayout) inputView.findViewById(R.id.numericStepper);
        addAnswerView(inputView);
    }

    @Override
    public void setQuestion(final BaseQuestion question) {
        super.setQuestion(question);
        final boolean external = "Y".equals(question.getExternalFlag());
        // The question is cast to FormatRule, so every question bound here must implement it or
        // the cast throws ClassCastException.
        final FormatRule formatRule = ((FormatRule) question);
        // The field is cleared first because holders are recycled; setData fills in the stored
        // answer afterwards.
        inputText.setText("");
        if (!readOnly) {
            inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // External questions hand the question and the field to focusListener when
                    // focus is gained, if one is set. Both kinds store the current text as the
                    // answer when focus is lost.
                    if (external) {
                        if (hasFocus) {
                            if (null != focusListener)
                                focusListener.onInputReady(question, inputText);
                        } else {
                            submitAnswer(question, inputText.getText().toString());
                        }
                    } else {
                        if (!hasFocus) submitAnswer(question, inputText.getText().toString());
                    }
                    //Show date picker
                    if ("S".equalsIgnoreCase(formatRule.getFormatCode()) && "DATE".equals(formatRule.getFormatType()) && hasFocus)
                        showDatePicker(formatRule, inputText);
                }
            });
        }
        stepper.setVisibility(View.GONE);

        if (!readOnly) {
            // For controlling the line length and number of lines using input filter
            InputFilter[] filters = new InputFilter[1];
            // The rule's rows, columns and size become maxLines, lineLength and maxLength, and the
            // line checks are strict only for format code "M".
            filters[0] = new LineLimitFilter(StorePulseUtils.parseIntOrDefault(formatRule.getRows()), StorePulseUtils.parseIntOrDefault(formatRule.getColumns()), StorePulseUtils.parseIntOrDefault(formatRule.getSize())).setStrict(formatRule.getFormatCode().equals("M"));
            inputText.setFilters(filters);
        }
        switch (formatRule.getFormatCode()) {
            case "M":
                // Format "M" is a multi-line message field with three visible lines when editable.
                inputText.setRawInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
                if (!readOnly) {
                    inputText.setLines(3);
                    // While a finger is down the parent is asked not to intercept touches, so the
                    // field can scroll its own text inside a scrolling list. ACTION_UP releases
                    // that request. Returning false leaves the event for the EditText's own
                    // handling.
                    inputText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (MotionEvent.ACTION_UP == event.getAction()) {
                                inputText.getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                inputText.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            return false;
                        }
                    });
                }
                break;
            case "S":
                // Types "FREE", any type starting with "ZIP", and "DATE" use the same input type,
                // and a DATE field shows the rule's date pattern as its hint. Any other "S" type
                // only clears the hint.
                if (formatRule.getFormatType().equals("FREE") ||
                        formatRule.getFormatType().startsWith("ZIP"))
                    inputText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                else if (formatRule.getFormatType().equals("DATE")) {
                    inputText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                    inputText.setHint(formatRule.getFormat());
                } else {
                    inputText.setHint("");
                }
                break;
            default:
                inputText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        }

        // The question's own read-only flag "Y" disables the field whatever the holder's mode is.
        // Otherwise the field is enabled but can take focus only when the holder is editable.
        if ("Y".equals(question.getReadOnlyFlag())) {
            inputText.setEnabled(false);
        } else {
            inputText.setEnabled(true);
            inputText.setFocusable(!readOnly);
        }
    }

    @Override
    public <T> void setData(T data) {
        // data is treated as an ArrayList of AnswerItem, and only the first item's value is shown;
        // null or an empty list clears the field.
        if (data != null && ((ArrayList) data).size() > 0) {
            ArrayList<AnswerItem> answerItems = (ArrayList<AnswerItem>) data;
            AnswerItem item = answerItems.get(0);
            inputText.setText(item.getValue());
        } else
            inputText.setText("");
    }


    private class LineLimitFilter implements InputFilter {

        private boolean strict;
        private int maxLines;
        private int lineLength;
        private int maxLength;

        LineLimitFilter(int maxLines, int lineLength, int maxLength) {
            this.maxLines = maxLines;
            this.lineLength = lineLength;
            this.maxLength = maxLength;
        }

        /**
         * Returns this so it can be chained onto the constructor, as setQuestion does.
         */
        public LineLimitFilter setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String text = dest.toString();
            // Returning "" rejects the input and null accepts it unchanged. The lines are split
            // from the whole dest regardless of dstart and dend, and split drops trailing empty
            // lines, so "ab\n" counts as one line. Newlines are excluded from a set maxLength: with
            // maxLength 10 and two lines, input that would make the text longer than 11
            // characters is refused.
            String[] lines = (text + source).split("\\n");

            //To check maxLength
            if (maxLength >= 0 && text.length() - (dend - dstart) + (end - start) > maxLength + lines.length - 1)
                return "";

            // A newline is refused once there are maxLines lines. Input that would take the last
            // line past a set lineLength is refused, while a newline that starts a new line is
            // accepted.
            if (strict) {
                //To check maxLines
                if (lines.length == maxLines && source.equals("\n"))
                    return "";

                //To check lineLength
                if (lineLength > 0 && lines.length > 0 && lines[lines.length - 1].length() > lineLength) {
                    if (source.equals("\n"))
                        return null;
                    else
                        return "";
                }
            }
            return null;
        }
    }

    private void showDatePicker(FormatRule rule, EditText answersText) {
        // When the field already holds text, it is parsed with the rule's pattern so the picker
        // opens on that date; a parse failure falls back to today. An empty pattern shows a toast
        // instead of a picker.
        if (!TextUtils.isEmpty(rule.getFormat())) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(rule.getFormat(), Locale.getDefault());
            Date d = new Date();

            if (answersText.getText().length() > 0) {
                try {
                    d = sdf.parse(answersText.getText().toString());
                } catch (Exception e) {
                    d = new Date();
                }
            }

            cal.setTime(d);

            DatePickerListener dpl = new DatePickerListener(answersText, sdf);
            try {
                // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects. Any
                // exception from building or showing the dialog is logged.
                DatePickerDialog dpd = new DatePickerDialog(context, dpl, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
                        .get(Calendar.DAY_OF_MONTH));
                dpd.show();
            } catch (Exception e) {
                AppLogger.logError("TextTypeViewHolder", e);
            }
        } else {
            StorePulseUtils.showToast(context, context.getString(R.string.DT_FORMAT_NOT_DEFINED));
        }
    }

    private class DatePickerListener implements DatePickerDialog.OnDateSetListener,
            DialogInterface.OnCancelListener {
        EditText textField;
        SimpleDateFormat format;

        DatePickerListener(EditText textField, SimpleDateFormat format) {
            this.textField = textField;
            this.format = format;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // The picked date is written only while the picker view is still shown.
            if (view.isShown()) {
                if (format != null) {
                    Calendar dc = Calendar.getInstance();
                    // The picker's zero-based month goes straight into Calendar.set, and the time
                    // of day stays at the current time; the date is then formatted back with the
                    // rule's pattern.
                    dc.set(year, monthOfYear, dayOfMonth);
                    Date selectedDate = dc.getTime();
                    textField.setText(format.format(selectedDate));
                    textField.setSelection(textField.getText().length());
                    textField.requestFocus();
                    // clearFocus makes the field lose focus, which runs the focus listener and
                    // stores the formatted date as the answer.
                    textField.clearFocus();
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * The text is wrapped in one AnswerItem whose key and value are both the text, so "42" is
     * stored with key "42" and value "42".
     */
    private void submitAnswer(BaseQuestion question, String answer) {
        ArrayList<AnswerItem> answerItems = new ArrayList<>();
        AnswerItem item = new AnswerItem();
        item.setKey(answer);
        item.setValue(answer);
        answerItems.add(item);
        question.store(false, answerItems);
    }
}
