/*
 * Shows a choice field as a Spinner whose first entry is a "please select" placeholder with code
 * "-1", followed by the parsed options, and mirrors the selection into the shared
 * takeActionDataMap. A chosen option stores its code under "Form_" plus the field id and its label
 * under that key plus "_Text". Picking the placeholder removes both keys. A saved code is looked
 * up in the options list to restore the selection, and the nested OptionAdapter renders each
 * option's label in a recycled row.
 */
package com.valmeza.android.storepulse.project.pulse.form;

import static com.valmeza.android.storepulse.project.pulse.takeaction.TakeActionFragment.takeActionDataMap;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.panel.FormField;
import com.valmeza.android.storepulse.model.pulse.panel.FormOption;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpinnerViewHolder extends FormViewHolder {
    private Spinner spinner;

    public SpinnerViewHolder(View itemView, FormLauncher.WalkListener walkListener) {
        super(itemView, walkListener);
        spinner = (Spinner) itemView.findViewById(R.id.form_spinner);
    }

    @Override
    public void bind(final FormField field) {
        super.bind(field);
        // The placeholder at index 0 shifts every parsed option by one, so the first real option
        // sits at position 1.
        final ArrayList<FormOption> options = new ArrayList<>(StorePulseUtils.parseUnitList(field.getOptions()));
        FormOption formOption = new FormOption();
        formOption.setOptionValue(spinner.getContext().getString(R.string.PLEASE_SELECT));
        formOption.setOptionCode("-1");
        options.add(0, formOption);
        OptionAdapter optionAdapter = new OptionAdapter(options);
        // Read before setAdapter. The first restore finds the answer through FormOption equality
        // in indexOf; if nothing is found, the placeholder stays selected.
        String answerValue = getSavedValue(takeActionDataMap, field);
        spinner.setAdapter(optionAdapter);
        if(!StorePulseUtils.isEmptyString(answerValue)){
            int optionIndex = options.indexOf(new FormOption(answerValue));
            if (optionIndex != -1) {
                spinner.setSelection(optionIndex);
            }
        }
        // The listener is attached after the first setSelection. The second restore below repeats
        // the lookup with a FormOption that carries only the code, and it skips index 0 so it
        // never selects the placeholder.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the placeholder, so selecting it clears both keys instead of
                // storing "-1".
                if (position != 0) {
                    FormOption option = options.get(position);
                    takeActionDataMap.put("Form_" + field.getFieldId(), option.getOptionCode());
                    takeActionDataMap.put("Form_" + field.getFieldId() + "_Text", option.getOptionValue());
                }else{
                    takeActionDataMap.remove("Form_" + field.getFieldId());
                    takeActionDataMap.remove("Form_" + field.getFieldId() + "_Text");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        String answer = takeActionDataMap.get("Form_" + field.getFieldId());
        if(!TextUtils.isEmpty(answer)){
            FormOption answerOption=new FormOption();
            answerOption.setOptionCode(answer);
            int optionIndex = options.indexOf(answerOption);
            if(optionIndex>=1){
                spinner.setSelection(optionIndex);
            }

        }


    }
    /**
     * Returns null when the map is empty or has no entry for the field.
     */
    public String getSavedValue(HashMap<String, String> dataMap,FormField field){
        String question = null;
        if (!StorePulseUtils.isEmptyMap(dataMap)) {
            question = dataMap.get("Form_" + field.getFieldId());
        }
        return question;
    }
    class OptionViewHolder {
        TextView label;

        public OptionViewHolder(View itemView) {
            label = (TextView) itemView.findViewById(R.id.spinner_item);
        }
    }

    /**
     * Positions double as item ids. getView reuses convertView and keeps an OptionViewHolder in
     * its tag, so the label lookup happens once per inflated row.
     */
    private class OptionAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<FormOption> items;

        OptionAdapter(List<FormOption> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflation requires the parent's context to be an Activity; any other context
                // makes this cast throw ClassCastException.
                Activity activity = (Activity) parent.getContext();
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_spinner, parent, false);
                OptionViewHolder optionViewHolder = new OptionViewHolder(convertView);
                convertView.setTag(optionViewHolder);
            }
            OptionViewHolder optionViewHolder = (OptionViewHolder) convertView.getTag();
            FormOption formOption = items.get(position);
            optionViewHolder.label.setText(formOption.getOptionValue());
            // The option code is kept on the label's tag next to the visible text.
            optionViewHolder.label.setTag(formOption.getOptionCode());
            return convertView;
        }
    }
}
