/*
 * Shows a multi-line text field whose content is kept URL-encoded in the shared TakeActionFragment
 * data map under "Form_" plus the field id. bind restores and decodes the saved text and falls
 * back to the field's default. It then attaches a fresh TextWatcher that writes every edit back to
 * the map. For fields flagged as external, a press in the box is also reported to the form
 * listener.
 */
package com.valmeza.android.storepulse.project.pulse.form;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.panel.FormField;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.pulse.takeaction.TakeActionFragment;
import com.valmeza.android.storepulse.project.pulse.adapter.FormAdapter;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashMap;

public class MultiLineViewHolder extends FormViewHolder {


    EditText textInput;

    /**
     * The watcher from the last bind, kept so the next bind can detach it before setting any text.
     */
    TextWatcher textWatcher;

    FormAdapter.FormListener formListener;

    public MultiLineViewHolder(View itemView, FormLauncher.WalkListener listener, FormAdapter.FormListener formListener) {
        super(itemView, listener);
        textInput = (EditText) itemView.findViewById(R.id.form_multi_line_text);
        textInput.setRawInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        this.formListener = formListener;
    }

    @Override
    public void bind(final FormField field) {
        try {
            super.bind(field);
            // Removed before text is restored because holders are reused; otherwise setText below
            // would fire the old watcher and write this field's text under the previous field's
            // key.
            if (textWatcher != null) {
                textInput.removeTextChangedListener(textWatcher);
            }
            restoreValue(TakeActionFragment.takeActionDataMap, field);
            if (StorePulseUtils.isEmptyString(textInput.getText().toString())
                    && !StorePulseUtils.isEmptyString(field.getDefaultValue())) {

                textInput.setText(field.getDefaultValue());
                // The default is encoded like typed text, so restoreValue decodes it the same way.
                TakeActionFragment.takeActionDataMap.put("Form_" + field.getFieldId(), StorePulseUtils.urlEncode(field.getDefaultValue()));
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
                    if (s != null) {
                        // Each edit encodes and stores the whole current text, not only the
                        // change.
                        TakeActionFragment.takeActionDataMap.put("Form_" + field.getFieldId(),
                                StorePulseUtils.urlEncode(s.toString()));
                    } else {
                        TakeActionFragment.takeActionDataMap.remove("Form_" + field.getFieldId());
                    }
                }
            };
            textInput.addTextChangedListener(textWatcher);
            // The external flag is matched against the literal "Y", ignoring case.
            if ("Y".equalsIgnoreCase(field.getExternal())) {
                textInput.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (formListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                            formListener.onTextTouched(textInput, getAdapterPosition(), field.getFieldId());
                        }
                        // Returning false lets the EditText handle the touch as well, so focus and
                        // the cursor behave as usual.
                        return false;
                    }
                });
            } else {
                // Cleared on rebind so that a reused holder stops reporting touches for a field
                // that is not external.
                textInput.setOnTouchListener(null);
            }

        } catch (Exception e) {
            AppLogger.logError("TakeActionMultiLineView", e);
        }
    }

    public void restoreValue(HashMap<String, String> storage, FormField field) {
        if (!StorePulseUtils.isEmptyMap(storage)) {
            String data = storage.get("Form_" + field.getFieldId());
            if (!StorePulseUtils.isEmptyString(data)) {
                // Stored text is decoded before display; an empty or missing value clears the box.
                textInput.setText(StorePulseUtils.decodeText(data, false));
            } else {
                textInput.setText(null);
            }

        }
    }
}
