/*
 * Shows a multiple-choice field as one checkbox per parsed option and keeps the shared
 * TakeActionFragment data map in step with the checks. Each bind rebuilds the boxes, restores
 * checks from the stored option codes and applies the default when nothing is stored. It then
 * attaches a listener that toggles the option's code and text in two sets and rewrites the map.
 * Codes are saved under "Form_" plus the field id, and texts under the same key with "_Text"
 * added. Each is a comma-joined list with a trailing comma.
 */
package com.valmeza.android.storepulse.project.pulse.form;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.panel.FormField;
import com.valmeza.android.storepulse.model.pulse.panel.FormOption;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.pulse.takeaction.TakeActionFragment;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashSet;

public class MultiChoiceViewHolder extends FormViewHolder {

    /**
     * Holds checkboxes rather than radio buttons, so several options can be checked at once; bind
     * empties it before adding new boxes.
     */
    private RadioGroup optionGroup;
    /**
     * These sets live on the holder and are cleared at the start of each bind, so they do not
     * carry over when the holder is reused.
     */
    private final HashSet<String> selectedValues;
    /**
     * Keyed by displayed text, so two options with the same text share one entry.
     */
    private final HashSet<String> selectedTexts;
    private final Context context;

    public MultiChoiceViewHolder(View itemView, FormLauncher.WalkListener listener) {
        super(itemView, listener);
        optionGroup = (RadioGroup) itemView.findViewById(R.id.form_radio_group);
        selectedValues = new HashSet<>(0);
        selectedTexts = new HashSet<>(0);
        context = itemView.getContext();
    }

    @Override
    public void bind(final FormField field) {
        super.bind(field);
        optionGroup.clearCheck();
        optionGroup.removeAllViews();
        selectedValues.clear();
        selectedTexts.clear();

        // Each box shows the option value and carries the option code as its tag, and both
        // restoreCheckState and the listener read that tag.
        for (FormOption option : StorePulseUtils.parseUnitList(field.getOptions())) {
            AppCompatCheckBox checkBox = new AppCompatCheckBox(context);
            checkBox.setText(option.getOptionValue());
            checkBox.setTag(option.getOptionCode());
            // This runs before the listener is attached, so restored checks are added to
            // selectedValues and selectedTexts by hand.
            restoreCheckState(field.getFieldId(), checkBox);
            if (checkBox.isChecked()) {
                selectedValues.add(option.getOptionCode());
                selectedTexts.add(option.getOptionValue());
            }
            optionGroup.addView(checkBox);

            // The default matches on option code, case-sensitively, and applies only when nothing
            // is saved. It is checked before the listener exists, so only its code is added by
            // hand, not its text.
            if (option.getOptionCode().equals(field.getDefaultValue())
                    && StorePulseUtils.isEmptyString(TakeActionFragment.takeActionDataMap.get("Form_" + field.getFieldId()))) {
                checkBox.setChecked(true);
                selectedValues.add(option.getOptionCode());
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener flips set membership instead of reading isChecked, so it
                    // depends on the sets matching the boxes at the moment it is attached.
                    String value = buttonView.getTag().toString();
                    String text = buttonView.getText().toString();
                    String optionValue = value;
                    if (selectedValues.contains(optionValue)) {
                        selectedValues.remove(optionValue);
                    } else {
                        selectedValues.add(optionValue);
                    }
                    if (selectedTexts.contains(text)) {
                        selectedTexts.remove(text);
                    } else {
                        selectedTexts.add(text);
                    }

                    // If either set ends up empty, both map keys are removed so no half-filled
                    // answer remains.
                    if(!selectedValues.isEmpty() && !selectedTexts.isEmpty()) {
                        saveSelectedValues(field.getFieldId());
                    } else {
                        TakeActionFragment.takeActionDataMap.remove("Form_" + field.getFieldId());
                        TakeActionFragment.takeActionDataMap.remove("Form_" + field.getFieldId() + "_Text");
                    }

                }
            });
        }
        // This runs after the loop, so the map is written once all options are restored.
        if(!selectedValues.isEmpty()) {
            saveSelectedValues(field.getFieldId());
        }
    }

    /**
     * Example: selected codes A and B give "A,B,"; the order follows HashSet iteration, not the
     * order of the options.
     */
    private void saveSelectedValues(String fieldId) {
        StringBuilder values = null;

        for (String optionValue : selectedValues) {
            if (values == null){
                values = new StringBuilder(optionValue + ",");
            } else {
                values.append(optionValue);
                values.append(",");
            }
        }
        if (values !=  null) {
            TakeActionFragment.takeActionDataMap.put("Form_" + fieldId, values.toString());
        }

        // Texts are written in the same call, so both keys are refreshed together.
        saveSelectedTexts(fieldId);
    }

    private void saveSelectedTexts(String fieldId) {
        StringBuilder text = null;

        for (String optionText : selectedTexts) {
            if (text == null){
                text = new StringBuilder(optionText + ",");
            } else {
                text.append(optionText);
                text.append(",");
            }
        }
        // When no texts are selected, the _Text key is left as it was rather than removed.
        if (text !=  null) {
            TakeActionFragment.takeActionDataMap.put("Form_" + fieldId + "_Text", text.toString());
        }
    }

    /**
     * Example: a stored "A,B," splits into A and B, since split drops the trailing empty piece; a
     * box tagged "a" is also checked because the match ignores case.
     */
    public void restoreCheckState(String fieldId, AppCompatCheckBox cbOption) {
        try {
            if (TakeActionFragment.takeActionDataMap != null) {
                String savedValues = TakeActionFragment.takeActionDataMap.get("Form_" + fieldId);
                if (!StorePulseUtils.isEmptyString(savedValues)) {
                    String[] options = savedValues.split(",");
                    for (String option : options) {
                        if (cbOption.getTag().toString()
                                .equalsIgnoreCase(option)) {
                            cbOption.setChecked(true);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logError("TakeActionMultiChoiceVi", e);
        }
    }
}
