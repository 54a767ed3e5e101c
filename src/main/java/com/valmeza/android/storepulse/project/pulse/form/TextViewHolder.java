/*
 * Binds a free-text form field to an EditText in a recycled row and stores answers URL-encoded in
 * the shared takeActionDataMap under "Form_" plus the field id, decoding them when the row is
 * restored. Each bind detaches the previous watcher, applies an optional length limit and restores
 * or defaults the text. It then attaches a new watcher that encodes each non-empty edit and
 * removes the key when the box is emptied. External fields are filled from the field's own answer
 * value after the watcher is attached, and their touches are forwarded to the FormListener.
 */
package com.valmeza.android.storepulse.project.pulse.form;

import static com.valmeza.android.storepulse.project.pulse.takeaction.TakeActionFragment.takeActionDataMap;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class TextViewHolder extends FormViewHolder {
    private final FormListener formListener;
    private EditText editText;
    private TextWatcher textWatcher;

    public TextViewHolder(View itemView, FormLauncher.WalkListener walkListener, FormListener listener) {
        super(itemView, walkListener);
        editText = (EditText) itemView.findViewById(R.id.form_single_line_text);
        formListener = listener;

    }

    @Override
    public void bind(final FormField field) {
        try {
            if (textWatcher != null) {
                editText.removeTextChangedListener(textWatcher);
            }
            super.bind(field);
            // A field size of "50" caps input at 50 characters. A non-numeric size throws
            // NumberFormatException, which the outer catch logs, and the rest of the bind is
            // skipped.
            if (!StorePulseUtils.isEmptyString(field.getFieldSize())) {
                int maxSize = Integer.parseInt(field.getFieldSize());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxSize);
                editText.setFilters(FilterArray);
            }
            restoreFromMap(takeActionDataMap, field);
            if (StorePulseUtils.isEmptyString(editText.getText().toString()) &&
                    !StorePulseUtils.isEmptyString(field.getDefaultValue())) {
                editText.setText(field.getDefaultValue());
                // The default is stored encoded, matching what the watcher writes and what
                // restoreFromMap decodes.
                takeActionDataMap.put("Form_" + field.getFieldId(), StorePulseUtils.urlEncode(field.getDefaultValue()));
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
                    // An emptied box removes the key, whereas the numeric holder stores an empty
                    // string.
                    if (!TextUtils.isEmpty(s)) {
                        takeActionDataMap.put("Form_" + field.getFieldId(), StorePulseUtils.urlEncode(s.toString()));
                    } else {
                        takeActionDataMap.remove("Form_" + field.getFieldId());
                    }
                }
            };
            editText.addTextChangedListener(textWatcher);
            // The watcher is already attached, so setting the answer value here writes it to the
            // map encoded, and an empty answer value removes the key.
            if ("Y".equalsIgnoreCase(field.getExternal())) {
                if (!StorePulseUtils.isEmptyString(field.getAnswerValue())) {
                    editText.setText(field.getAnswerValue());
                } else {
                    editText.setText("");
                }
                // Returning false lets the EditText still take focus and handle the touch.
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
            AppLogger.logError("TakeActionTextViewHolde", e);
        }
    }

    /**
     * Clears the box when the map is empty or holds no answer, so a recycled row never shows
     * another field's text; a saved value is decoded before it is shown.
     */
    public void restoreFromMap(HashMap<String, String> dataMap, FormField field) {
        if (!StorePulseUtils.isEmptyMap(dataMap)) {
            String answerValue = dataMap.get("Form_" + field.getFieldId());
            if (!StorePulseUtils.isEmptyString(answerValue)) {
                editText.setText(StorePulseUtils.decodeText(answerValue, false));
            } else {
                editText.setText("");
            }
        } else {
            editText.setText("");
        }
    }
}
