/*
 * Lists a choice question's options as rows, each drawn with a checkbox for multiple choice ("M")
 * or a radio drawable otherwise, and checks them against the stored answer. When the adapter is
 * editable, binding reads that answer through PulseStore; when read-only, it reads it from the
 * question. With no answer, options whose default is "true" are checked and stored. Tapping a row
 * toggles its option through updateSelection and stores it with dismissWindow true. A checked
 * OTHER row can show a text field whose edits are stored as the OTHER item's value.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.link.OptionListViewHolder.OptionAdapterListener;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.ChoiceQuestion;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class PickOptionListAdapter extends RecyclerView.Adapter<PickOptionListAdapter.OptionViewHolder> implements OptionAdapterListener {
    ArrayList<Option> options;
    Context context;
    ChoiceQuestion controller;
    /**
     * True only while onBindViewHolder runs; row taps are ignored while it is set, so stores made
     * by the bind are not mixed with a click.
     */
    private boolean binding;
    /**
     * Read-only adapters take the answer from the question instead of PulseStore, leave the OTHER
     * field unfocusable and wire no listeners.
     */
    private boolean readOnly;

    public PickOptionListAdapter(ArrayList<Option> options, Context context,
            ChoiceQuestion controller, boolean readOnly) {
        this.options = options;
        this.context = context;
        this.controller = controller;
        this.readOnly = readOnly;
    }
    @Override
    public PickOptionListAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return new PickOptionListAdapter.OptionViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_one_option,
                        parent, false));
    }

    @Override
    public void onBindViewHolder(final PickOptionListAdapter.OptionViewHolder holder,
            int position) {
        binding = true;
        try {
            // Uses the holder's current adapter position instead of the passed one; any exception
            // from here on is caught and logged, and binding is still reset afterwards.
            position = holder.getAdapterPosition();
            final Option option = options.get(position);
            // Holders are recycled, so a watcher left from an earlier bind is removed first;
            // otherwise it would fire on the setText below and watchers would pile up on the same
            // field.
            if (holder.otherWatcher != null) {
                holder.otherText.removeTextChangedListener(holder.otherWatcher);
                holder.otherWatcher = null;
            }
            holder.description.setText(option.getLabel());

            if (controller.getEffectiveType().equals("M")) {
                holder.radioButton.setButtonDrawable(R.drawable.mw_ic_checkbox);
            } else {
                holder.radioButton.setButtonDrawable(R.drawable.ic_radio);
            }

            Answer ans = controller.getAnswerObject();
            if(!readOnly) {
                // When editable, the answer is fetched through PulseStore for this question rather
                // than taken from the question's answer object.
                ans = new PulseStore().withQuestion(controller).getAnswer();
            }
            if (ans != null && ans.getResponse() != null) {
                ArrayList<AnswerItem> listOfAnswers = ans.getResponse();
                // Cleared first because a recycled row may still be checked; the loop then checks
                // it on the first matching item and stops.
                holder.radioButton.setChecked(false);

                for (int i = 0; i < listOfAnswers.size(); i++) {
                    AnswerItem answerItem = listOfAnswers.get(i);

                    if (answerItem.getValue() != null) {

                        // An OTHER item under text input holds the typed text as its value, so it
                        // matches the OTHER option by key and puts that text back in the field;
                        // any other item matches when its value equals the option key.
                        if ("OTHER".equals(answerItem.getKey()) && "Y"
                                .equals(controller.getTextInputNeeded())) {
                            if ("OTHER".equals(option.getKey())) {
                                holder.otherText.setText(answerItem.getValue());
                                holder.radioButton.setChecked(true);
                                break;
                            }
                        } else if (answerItem.getValue().equals(option.getKey())) {
                            holder.radioButton.setChecked(true);
                            break;
                        }
                    }
                }

            } else {
                // No answer yet: a default of "true" checks the row and stores it through
                // updateSelection without dismissing; any other or empty default leaves it
                // unchecked.
                if (!TextUtils.isEmpty(option.getDefaultValue())) {
                    if ("true".equals(option.getDefaultValue())) {
                        holder.radioButton.setChecked(true);
                        updateSelection(option, false);
                    } else {
                        holder.radioButton.setChecked(false);
                    }
                } else {
                    holder.radioButton.setChecked(false);
                }
            }

            // The text field appears only for a checked OTHER row when the question's other-option
            // and text-input flags are both "Y"; otherwise it is hidden.
            if (holder.radioButton.isChecked() && "OTHER".equals(option.getKey()) && "Y"
                    .equals(controller.getOtherOptionNeeded()) && "Y"
                    .equals(controller.getTextInputNeeded())) {
                holder.otherText.setVisibility(View.VISIBLE);
                holder.otherText.setFocusable(!readOnly);
                if (!("Y".equals(controller.getReadOnlyFlag())) && !readOnly) {
                    // A watcher is attached only when neither the question flag nor the adapter
                    // marks the question read-only, so read-only rows show the text but never
                    // store it.
                    holder.otherWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Multiple choice: the first OTHER item is replaced by one holding the
                            // current text, appended at the end, and the list is stored without
                            // dismissing; the answer object is not reset here.
                            if (controller.getEffectiveType().equals("M")) {
                                Answer ans = controller.getAnswerObject();
                                ArrayList<AnswerItem> answerItems = ans != null && ans.getResponse() != null ? ans
                                        .getResponse() : new ArrayList<AnswerItem>();
                                AnswerItem answerItem = new AnswerItem();
                                answerItem.setKey("OTHER");
                                answerItem.setValue(holder.otherText.getText().toString());
                                if (answerItems.size() > 0) {
                                    for (int i = 0; i < answerItems.size(); i++) {
                                        if ("OTHER".equals(answerItems.get(i).getKey())) {
                                            answerItems.remove(i);
                                            break;
                                        }
                                    }
                                }
                                answerItems.add(answerItem);

                                controller.store(false, answerItems);
                            } else {
                                // Single choice: the answer becomes the OTHER item alone, so
                                // typing "abc" stores just OTHER = "abc" and drops any other
                                // selection.
                                ArrayList<AnswerItem> answerItems = new ArrayList<AnswerItem>();
                                AnswerItem answerItem = new AnswerItem();
                                answerItem.setKey("OTHER");
                                answerItem.setValue(holder.otherText.getText().toString());
                                answerItems.add(answerItem);

                                controller.store(false, answerItems);
                            }
                        }
                    };
                    holder.otherText.addTextChangedListener(holder.otherWatcher);
                }
            } else {
                holder.otherText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            AppLogger.logError("PickOptionListAdapter",e);
        }
        binding = false;
    }

    @Override
    public int getItemCount() {
        // One row per option.
        return options.size();
    }
    /**
     * Holds one option row; its click listener is set up once per holder, not on each bind.
     */
    class OptionViewHolder extends RecyclerView.ViewHolder{
        RadioButton radioButton;
        TextView description;
        EditText otherText;
        TextWatcher otherWatcher;
        public OptionViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            description = (TextView) itemView.findViewById(R.id.tvDesc);
            otherText = (EditText) itemView.findViewById(R.id.etOtherText);

            // Taps are wired only when the question's read-only flag is not "Y" and the adapter is
            // not read-only.
            if (!"Y".equals(controller.getReadOnlyFlag()) && !readOnly) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         // The position is read at click time so it matches the row after inserts
                         // or moves; the tap is dropped while a bind is running.
                         int position = getAdapterPosition();
                        if (!binding) {
                            updateSelection(options.get(position), true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows the same toggle rules as PickOptionDropdownAdapter.updateSelection, and each new
     * item also carries the option's points parsed by StorePulseUtils.parseFloatOrDefault. The
     * result is written to the answer object when one exists. It is then passed to
     * controller.store with dismissWindow, which is true for row taps and false for defaults.
     */
    private void updateSelection(Option option , boolean dismissWindow) {

        Answer ans = controller.getAnswerObject();
        // Starts from the existing response, or from an empty list when there is no answer or no
        // response.
        ArrayList<AnswerItem> answerItems = ans != null && ans.getResponse() != null ? ans
                .getResponse() : new ArrayList<AnswerItem>();

        String questionType = controller.getEffectiveType();
        if (!questionType.equals("M")) {
            boolean found = false;

            AnswerItem answerItem = new AnswerItem();
            // OTHER is stored as key "OTHER" with an empty value for the text field to fill; other
            // options store the label as key and the option key as value.
            if (option.getKey().equals("OTHER")) {
                answerItem.setValue("");
                answerItem.setKey(option.getKey());
            } else {
                answerItem.setKey(option.getLabel());
                answerItem.setValue(option.getKey());
            }
            answerItem.setOptionPoint(StorePulseUtils.parseFloatOrDefault(option.getPoints()));
            answerItem.setOptionId(option.getId());

            // Matches OTHER by item key and other options by item value; a match means the option
            // was selected and is now being turned off.
            for (int j = 0; j < answerItems.size(); j++) {
                AnswerItem item = answerItems.get(j);
                if (option.getKey().equals("OTHER")) {
                    if (option.getKey().equals(item.getKey())) {
                        found = true;
                        answerItems.remove(j);
                        break;
                    }
                } else {
                    if (option.getKey().equals(item.getValue())) {
                        found = true;
                        answerItems.remove(j);
                        break;
                    }
                }
            }
            // Both outcomes start a fresh list, so picking Blue over Red gives [Blue] and tapping
            // Blue again gives [].
            if (!found) {
                answerItems = new ArrayList<AnswerItem>();
                answerItems.add(answerItem);
            } else {
                answerItems = new ArrayList<AnswerItem>();
            }
        }
        // Multiple
        else {
            boolean founded = false;

            AnswerItem answerItem = new AnswerItem();
            answerItem.setKey(option.getLabel());
            answerItem.setValue(option.getKey());
            answerItem.setOptionPoint(StorePulseUtils.parseFloatOrDefault(option.getPoints()));

            // NA clears everything: a selected NA is removed, leaving an empty answer, and an
            // unselected NA becomes the only item.
            if ("NA".equals(option.getKey())) {
                for (int j = 0; j < answerItems.size(); j++) {
                    AnswerItem item = answerItems.get(j);
                    if ("NA".equals(item.getValue())) {
                        founded = true;
                        answerItems.remove(j);
                    }
                }
                if (!founded) {
                    answerItems = new ArrayList<AnswerItem>();
                    answerItem.setOptionId(option.getId());
                    answerItems.add(answerItem);
                } else {
                    answerItems = new ArrayList<AnswerItem>();
                }
            } else {
                // OTHER toggles by key; a new OTHER item has an empty value and is appended beside
                // the other choices.
                if (option.getKey().equals("OTHER")) {
                    founded = false;
                    for (int j = 0; j < answerItems.size(); j++) {
                        AnswerItem item = answerItems.get(j);
                        if ("OTHER".equals(item.getKey())) {
                            founded = true;
                            answerItems.remove(j);
                            break;
                        }
                    }

                    if (!founded) {
                        answerItem.setOptionId(option.getId());
                        answerItem.setValue("");
                        answerItem.setKey(option.getKey());
                        answerItems.add(answerItem);
                    }
                } else {
                    // Ordinary options toggle by list membership, which relies on AnswerItem's
                    // equals; the option id is set only on an added item.
                    if (answerItems.contains(answerItem)) {
                        answerItems.remove(answerItem);
                    } else {
                        answerItem.setOptionId(option.getId());
                        answerItems.add(answerItem);
                    }
                }

                // After a regular tap, NA items are stripped so NA does not remain beside the new
                // choice.
                for (int j = 0; j < answerItems.size(); j++) {
                    AnswerItem item = answerItems.get(j);
                    if ("NA".equals(item.getValue())) {
                        answerItems.remove(j);
                    }
                }
            }

        }
        // An existing answer object receives the new list and is set back on the question before
        // storing.
        if (ans != null) {
            ans.setResponse(answerItems);
            controller.setAnswerObject(ans);
        }
        controller.store(dismissWindow, answerItems);
    }

    /**
     * Required by OptionAdapterListener; this adapter ignores value changes.
     */
    @Override
    public <T> void onValueChanged(T value) {

    }
}
