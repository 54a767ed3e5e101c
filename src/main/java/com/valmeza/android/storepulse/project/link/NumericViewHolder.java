/*
 * Shows a numeric question as a text field with up and down stepper buttons. Losing focus stores
 * the field text through saveValue. For external questions, gaining focus also hands the question
 * and field to the InputListener when one exists. The stepper only changes the text, after first
 * taking focus, so the later focus loss stores the stepped value. Decimal and external questions
 * accept signed decimals; the others accept signed whole numbers.
 */
package com.valmeza.android.storepulse.project.link;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.NumericQuestion;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class NumericViewHolder extends QuestionViewHolder {
    Context context;
    private final EditText answerField;
    private final ImageButton downButton;
    private final ImageButton upButton;
    LinearLayout stepperLayout;
    /**
     * Receives external questions when their field gains focus; may be null.
     */
    private FormLauncher.InputListener focusListener;

    public NumericViewHolder(View itemView, FormLauncher.InputListener inputListener, FormLauncher.WalkListener listener, boolean mReadonly) {
        super(itemView, listener, mReadonly);
        LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
        View answerView = layoutInflater.inflate(R.layout.question_text_type, null);
        context = answerView.getContext();
        answerField = (EditText) answerView.findViewById(R.id.etAnswer);

        stepperLayout = (LinearLayout) answerView.findViewById(R.id.numericStepper);
        downButton = (ImageButton) answerView.findViewById(R.id.numericStepperDown);
        upButton = (ImageButton) answerView.findViewById(R.id.numericStepperUp);
        focusListener = inputListener;


        addAnswerView(answerView);
    }

    @Override
    public void setQuestion(final BaseQuestion question) {
        super.setQuestion(question);
        NumericQuestion dataQuestion = ((NumericQuestion) question);
        // Clears text from an earlier binding of this reused holder.
        answerField.setText("");
        stepperLayout.setVisibility(View.VISIBLE);

        // Both buttons share stepValue, which tells up from down by the clicked view's id.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepValue(v, question);
            }
        });
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepValue(v, question);
            }
        });

        // For external questions, gaining focus passes the field to focusListener when one is set.
        // Losing focus saves in both the external and the normal case.
        final boolean isExternal = "Y".equals(question.getExternalFlag());
        // Read-only holders get no focus listener, so they never store and never notify the
        // InputListener.
        if (!readOnly) {
            answerField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {

                    if (isExternal) {
                        if (b) {
                            if (focusListener != null)
                                focusListener.onInputReady(question, answerField);
                        } else {
                            saveValue(question, answerField.getText().toString());
                        }
                    } else if (!b) {
                        saveValue(question, answerField.getText().toString());
                    }

                }
            });
        }

        // External questions always get decimal input, whatever their decimal flag, and stepValue
        // shows decimals for them too.
        if ("Y".equals(dataQuestion.getAllowDecimal()) || isExternal) {
            answerField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            answerField.setFilters(new InputFilter[]{new DecimalInputFilter()});

        } else {
            answerField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        if ("Y".equals(dataQuestion.getReadOnlyFlag()))
            answerField.setEnabled(false);
        else {
            answerField.setEnabled(true);
            answerField.setFocusable(!readOnly);
        }
        // Applied after the branch above, so focusability ends up following only the holder-level
        // flag.
        answerField.setFocusable(!readOnly);

    }

    /**
     * Clamps to [min, max] before stepping by one. Empty or unparsable text such as "-", or text
     * below min such as "-3" with min 0, becomes min. Text above max becomes max without a step.
     * Otherwise the value moves by one and is clamped again; for example min 0, max 10 and text
     * "9.5" with up gives 10.5, clamped to 10.
     */
    private void stepValue(View v, BaseQuestion question) {
        if (readOnly || "Y".equals(question.getReadOnlyFlag()))
            return;
        // Taking focus first means the focus-loss listener later stores the value this method
        // writes.
        answerField.requestFocus();
        String value = answerField.getText().toString();
        double _val = 0;
        double maxNum = 0;
        double minNum = 0;
        // If either limit fails to parse, max falls back to Integer.MAX_VALUE and min stays 0,
        // since min is parsed after max.
        try {
            maxNum = Double.parseDouble(((NumericQuestion) question).getMaxNum());
            minNum = Double.parseDouble(((NumericQuestion) question).getMinNum());
        } catch (Exception Ex) {
            maxNum = Integer.MAX_VALUE;
        }

        Double parsedValue = null;
        try {
            parsedValue = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // Partial input such as "-" or "." is handled like empty text.
        }
        if (StorePulseUtils.isEmptyString(value) || parsedValue == null || parsedValue < minNum) {
            _val = minNum;
        } else if (Double.parseDouble(value) > maxNum) {
            _val = maxNum;
        } else {


            if (v.getId() == upButton.getId()) {
                _val = Double.parseDouble(value) + 1;
                if (_val > maxNum)
                    _val = maxNum;

            } else if (v.getId() == downButton.getId()) {
                _val = Double.parseDouble(value) - 1;
                if (_val < minNum)
                    _val = minNum;

            }
        }
        if ("Y".equals(((NumericQuestion) question).getAllowDecimal()) || "Y".equals(question.getExternalFlag())) {
            answerField.setText(String.valueOf(_val));
        } else {
            answerField.setText(String.valueOf((int) _val));
        }

    }


    @Override
    public <T> void setData(T data) {
        // Fills from the first item's value; empty or null data clears the field.
        if (data != null) {
            ArrayList<AnswerItem> options = (ArrayList<AnswerItem>) data;
            if (options.size() > 0) {
                AnswerItem itemData = options.get(0);
                answerField.setText(itemData.getValue());
            } else {
                answerField.setText("");
            }
        } else {
            answerField.setText("");
        }
    }


    /**
     * Blank text stores null, clearing the answer; otherwise one item carries the text as both key
     * and value.
     */
    private void saveValue(BaseQuestion question, String text) {
        if (!TextUtils.isEmpty(text)) {
            ArrayList aList = new ArrayList();
            AnswerItem answerItem = new AnswerItem();
            answerItem.setKey(text);
            answerItem.setValue(text);
            aList.add(answerItem);
            question.store(false, aList);
        } else {
            question.store(false, null);
        }

    }

    /**
     * Returning null keeps the typed text as is; only a lone "." typed into an empty field is
     * replaced by "0.".
     */
    private class DecimalInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().equals(".") && dest.length() == 0) {
                return "0.";
            }
            return null;

        }

    }
}
