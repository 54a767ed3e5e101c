/*
 * Binds a numeric form field to a single-line EditText in a recycled list row and keeps the shared
 * takeActionDataMap in step with what the user types, under the key "Form_" plus the field id.
 * Each bind first detaches the watcher from the previous bind, then sets the keyboard type,
 * restores any saved answer and falls back to the field default. Only after that does it attach a
 * fresh watcher, so restoring and defaulting do not pass through it. Fields marked external also
 * report touches to the FormListener.
 */
package com.valmeza.android.storepulse.project.pulse.form;

import static com.valmeza.android.storepulse.project.pulse.takeaction.TakeActionFragment.takeActionDataMap;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.panel.FormField;
import com.valmeza.android.storepulse.project.pulse.adapter.FormAdapter.FormListener;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashMap;

public class NumericViewHolder extends FormViewHolder {
    FormListener formListener;
    private EditText editText;
    private TextWatcher textWatcher;

    public NumericViewHolder(View itemView, FormLauncher.WalkListener walkListener, FormListener formListener) {
        super(itemView, walkListener);

        editText = (EditText) itemView.findViewById(R.id.form_single_line_text);
        this.formListener = formListener;
    }

    @Override
    public void bind(final FormField field) {
        try {
            // Removing the old watcher stops it from writing this field's restored or default text
            // into the map under the previous field's key.
            if (textWatcher != null) {
                editText.removeTextChangedListener(textWatcher);
            }
            super.bind(field);
            // A decimal flag of "y" in any case allows a sign and a decimal point. Otherwise the
            // DigitsKeyListener accepts only digits and the minus sign, so "12.5" cannot be typed.
            if (field.getDecimal() != null && "y".equalsIgnoreCase(field.getDecimal()))
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            else {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
            }
            restoreFromMap(takeActionDataMap, field);
            // The default goes into the map as well as the view, because no watcher is attached
            // yet to record it.
            if (StorePulseUtils.isEmptyString(editText.getText().toString()) && !StorePulseUtils.isEmptyString(field.getDefaultValue())) {
                editText.setText(field.getDefaultValue());
                takeActionDataMap.put("Form_" + field.getFieldId(), field.getDefaultValue());
            }
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any change stores the raw text, so an emptied box stores an empty string
                    // under the field's key rather than removing it.
                    if (s != null) {
                        takeActionDataMap.put("Form_" + field.getFieldId(), s.toString());
                    } else {
                        takeActionDataMap.remove("Form_" + field.getFieldId());
                    }
                }
            };
            editText.addTextChangedListener(textWatcher);
            // External fields forward only ACTION_DOWN, with the view, adapter position and field
            // id. Returning false lets the EditText still handle the touch. Other fields clear the
            // listener so a recycled row does not keep one from an earlier field.
            if ("Y".equalsIgnoreCase(field.getExternal())) {
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (null != formListener && event.getAction() == MotionEvent.ACTION_DOWN) {
                            formListener.onTextTouched(editText, getAdapterPosition(), field.getFieldId());
                        }
                        return false;
                    }
                });
            } else {
                editText.setOnTouchListener(null);
            }
        } catch (Exception e) {
            AppLogger.logError("TakeActionNumericViewHo", e);
        }
    }

    /**
     * With a non-empty map the box shows the saved answer, or is cleared when there is none. When
     * isEmptyMap reports the map empty, the text is left as the recycled view had it.
     */
    public void restoreFromMap(HashMap<String, String> dataMap, FormField field) {
        if (!StorePulseUtils.isEmptyMap(dataMap)) {
            String answerValue = dataMap.get("Form_" + field.getFieldId());
            if (!StorePulseUtils.isEmptyString(answerValue)) {
                editText.setText(answerValue);
            } else {
                editText.setText(null);
            }
        }
    }
}
