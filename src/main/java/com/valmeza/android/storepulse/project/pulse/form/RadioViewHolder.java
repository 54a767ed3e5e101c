/*
 * Rebuilds a RadioGroup for a choice field on every bind, with one AppCompatRadioButton per parsed
 * option, and keeps the selected option code in the shared takeActionDataMap. Each button's id is
 * its list index and its tag is its option code, so a checked id maps straight back to a code. The
 * checked-change listener is attached before the final check call, so restoring a saved or default
 * choice also writes it to the map under the "Form_" key.
 */
package com.valmeza.android.storepulse.project.pulse.form;

import static com.valmeza.android.storepulse.project.pulse.takeaction.TakeActionFragment.takeActionDataMap;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.panel.FormField;
import com.valmeza.android.storepulse.model.pulse.panel.FormOption;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RadioViewHolder extends FormViewHolder {
    public static final String TAG = "RadioViewHolder";
    RadioGroup radioGroup;
    private final Context context;

    public RadioViewHolder(View itemView, FormLauncher.WalkListener walkListener) {
        super(itemView, walkListener);
        radioGroup = (RadioGroup) itemView.findViewById(R.id.form_radio_group);
        context = itemView.getContext();
    }

    @Override
    public void bind(final FormField field) {
        super.bind(field);
        // The previous bind's listener is still attached here. clearCheck reports checkedId -1,
        // which that listener ignores, so no answer is written.
        radioGroup.clearCheck();
        radioGroup.removeAllViews();

        ArrayList<FormOption> list = StorePulseUtils.parseUnitList(field.getOptions());

        int savedId = -1;
        for (int i = 0; i < list.size(); i++) {
            FormOption option = list.get(i);
            AppCompatRadioButton radioButton = new AppCompatRadioButton(context);

            radioButton.setText(option.getOptionValue());
            // Ids are list indexes, so a third option gets id 2 and findViewById(checkedId) in the
            // listener resolves within this group.
            radioButton.setId(i);
            radioButton.setTag(option.getOptionCode());
            // Only the first button whose code matches the saved answer is picked; once savedId is
            // set, later buttons are not tested.
            if (savedId == -1) {
                savedId = matchButtonId(takeActionDataMap, field.getFieldId(), radioButton);
            }

            radioGroup.addView(radioButton);

            // The default option is preselected only while no answer is stored under the "Form_"
            // key.
            if (option.getOptionCode().equals(field.getDefaultValue())
                    && StorePulseUtils.isEmptyString(takeActionDataMap.get("Form_" + field.getFieldId()))) {
                savedId = radioButton.getId();
                takeActionDataMap.put(field.getFieldId(), option.getOptionCode());
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group != null && checkedId != -1) {
                    RadioButton button = (RadioButton) group.findViewById(checkedId);
                    if (button != null) {
                        Object tag = button.getTag();

                        takeActionDataMap.put("Form_" + field.getFieldId(), tag.toString());
                    }

                }

            }
        });
        // Checking after the listener is attached fires it, which writes the restored or default
        // code to the map; with savedId -1 nothing is checked.
        if (savedId != -1) {
            radioGroup.check(savedId);
        }

    }

    /**
     * Returns the button's id when the saved answer and the button's tag parse to the same
     * integer, so a saved "03" matches tag "3". Non-numeric values are logged and give -1, as do
     * an empty map and an empty answer.
     */
    public int matchButtonId(HashMap<String, String> dataMap, String fieldId, AppCompatRadioButton radioButton) {
        if (!StorePulseUtils.isEmptyMap(dataMap)) {
            String answerValue = dataMap.get("Form_" + fieldId);
            if (!StorePulseUtils.isEmptyString(answerValue)) {
                try {
                    int answer = Integer.parseInt(answerValue);
                    int optionId = Integer.parseInt((String) radioButton.getTag());
                    if (optionId == answer) {
                        return radioButton.getId();
                    }
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }
            }
        }
        return -1;
    }

}
