/*
 * Shows one matrix row's options as radio buttons or checkboxes and records taps into that row's
 * answer list. The row list comes from the response entry at the constructor's position. Each
 * AnswerItem there is keyed by option label and holds the chosen option's key, or an empty string
 * when the option is not chosen. A tap calls toggleOption, which updates those items and writes
 * the row back into the answer fetched from PulseStore. It then stores the response through the
 * question and rebinds all options, while the binding flag makes taps during a bind do nothing.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.NumericStep;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;

import java.util.ArrayList;

class PickOneOptionAdapter extends RecyclerView.Adapter<PickOneOptionAdapter.OptionViewHolder> {
    Context context;
    private ArrayList<Option> options;
    BaseQuestion question;
    /**
     * Row AnswerItem list taken from the question's response; null when no response existed at
     * construction, which makes toggleOption return at once.
     */
    private ArrayList selectedAnswers = null;
    /**
     * True only while bindHolder runs, so the click handler ignores taps that arrive during
     * binding.
     */
    private boolean binding;
    private boolean readOnly;
    private int position;
    private NumericStep subQuestion;

    PickOneOptionAdapter(Context context, BaseQuestion question, NumericStep subQuestion, ArrayList<Option> options, int position, boolean readOnly) {
        this.options = options;
        this.context = context;
        this.question = question;
        this.readOnly = readOnly;
        this.subQuestion = subQuestion;
        this.position = position;
        ArrayList response = question.getAnswerObject().getResponse();
        if (response != null) {
            selectedAnswers = (ArrayList) response.get(position);
        }
    }

    @Override
    public PickOneOptionAdapter.OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
       return createHolder(viewGroup, i);
    }

    public OptionViewHolder createHolder(ViewGroup viewGroup, int i) {
        return new OptionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pick_one_option, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PickOneOptionAdapter.OptionViewHolder optionViewHolder, int i) {
        bindHolder(optionViewHolder, i);
    }

    /**
     * Uses the adapter position, not i, to pick the option. The icon comes from the question
     * sub-type, or from the sub-question's type when the effective type is "V"; "M" gives a
     * checkbox and anything else a radio icon.
     */
    public void bindHolder(OptionViewHolder optionViewHolder, int i) {
        binding = true;
        int index = optionViewHolder.getAdapterPosition();
        Option option = options.get(index);
        optionViewHolder.description.setText(option.getLabel());
        if (!question.getEffectiveType().equals("V")) {
            if (question.getQuestionSubType().equals("M")) {
                optionViewHolder.radioButton.setButtonDrawable(R.drawable.mw_ic_checkbox);
            } else {
                optionViewHolder.radioButton.setButtonDrawable(R.drawable.ic_radio);
            }
        } else {
            if (subQuestion.getType().equals("M")) {
                optionViewHolder.radioButton.setButtonDrawable(R.drawable.mw_ic_checkbox);
            } else {
                optionViewHolder.radioButton.setButtonDrawable(R.drawable.ic_radio);
            }
        }
        // Cleared first because holders are recycled and a view checked for an earlier option
        // could otherwise stay checked.
        optionViewHolder.radioButton.setChecked(false);
        // An option is checked when any item's value equals its key ignoring case; key "yes"
        // matches value "YES".
        if (selectedAnswers != null) {
            for (int j = 0; j < selectedAnswers.size(); j++) {
                AnswerItem answerItem = (AnswerItem) selectedAnswers.get(j);
                if (option.getKey().equalsIgnoreCase(answerItem.getValue())) {
                    optionViewHolder.otherText.setText(answerItem.getValue());
                    optionViewHolder.radioButton.setChecked(true);
                }
            }
        } else if (!TextUtils.isEmpty(option.getDefaultValue()) && option.getDefaultValue().equals("true")) {
            optionViewHolder.radioButton.setChecked(true);
            toggleOption(option);
        } else {
            optionViewHolder.radioButton.setChecked(false);
        }

        binding = false;

    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Updates the row list in place. Pick-one: the item keyed by the tapped label gets the option
     * key and every other item becomes empty, so with A (key "1") and B (key "2"), tapping B gives
     * A "" and B "2". Multi ("M"): only the tapped item flips between its key and "", so tapping B
     * twice gives "2" and then "".
     */
    private void toggleOption(Option selected) {
        if (selectedAnswers == null) {
            return;
        }
        PulseStore pulseStore = new PulseStore();
        Answer answer = pulseStore.withQuestion(question).getAnswer();

        // With no stored answer a new empty one is attached to the question; its response is null,
        // so nothing is stored below.
        if (answer == null) {
            answer = new Answer();
            question.setAnswerObject(answer);
        }
        // "M" toggles the chosen option; otherwise only the chosen option keeps a value
        if (!question.getEffectiveType().equals("V")) {
            for (int i = 0; i < selectedAnswers.size(); i++) {
                AnswerItem answerItem = (AnswerItem) selectedAnswers.get(i);
                if (question.getQuestionSubType().equals("M")) {
                    if (answerItem.getKey().equals(selected.getLabel())) {
                        if (selected.getKey().equals(answerItem.getValue())) {
                            answerItem.setValue("");
                        } else {
                            answerItem.setValue(selected.getKey());
                        }
                    }
                } else {
                    if (answerItem.getKey().equals(selected.getLabel())) {
                        answerItem.setValue(selected.getKey());
                    } else {
                        answerItem.setValue("");
                    }
                }
            }
        } else {
            for (int i = 0; i < selectedAnswers.size(); i++) {
                AnswerItem answerItem = (AnswerItem) selectedAnswers.get(i);
                if (subQuestion.getType().equals("M")) {
                    if (answerItem.getKey().equals(selected.getLabel())) {
                        if (selected.getKey().equals(answerItem.getValue())) {
                            answerItem.setValue("");
                        } else {
                            answerItem.setValue(selected.getKey());
                        }
                    }
                } else {
                    if (answerItem.getKey().equals(selected.getLabel())) {
                        answerItem.setValue(selected.getKey());
                    } else {
                        answerItem.setValue("");
                    }
                }
            }
        }
        // The row list replaces the fetched response's entry at this row only if that index
        // exists, and the full response is stored either way.
        if (answer.getResponse() != null) {
            ArrayList res = answer.getResponse();
            if (res.size() > position) {
                res.remove(position);
                res.add(position, selectedAnswers);
            }
            question.store(false, answer.getResponse());
        }

    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        TextView description;
        EditText otherText;

        public OptionViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            description = (TextView) itemView.findViewById(R.id.tvDesc);
            otherText = (EditText) itemView.findViewById(R.id.etOtherText);
            // Read-only rows get no click listener, so their check marks only reflect saved data.
            if (!readOnly) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION occurs while the holder is detached or awaiting layout; such
                        // taps are dropped.
                        int index = getAdapterPosition();
                        if (!binding && index != RecyclerView.NO_POSITION) {
                            Option selected = options.get(index);
                            toggleOption(selected);
                            // Rebinds every option because a pick-one change also unchecks the
                            // other options.
                            notifyDataSetChanged();
                        }
                    }
                });
            }

        }
    }
}
