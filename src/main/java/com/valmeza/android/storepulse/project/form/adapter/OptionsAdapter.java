/*
 * Renders one label of a rating grid as a row of selectable NumericStep items. The stored answer
 * is the question's response, read as a list of AnswerItem, where each item pairs an option id
 * with a chosen step id. A tap writes the tapped step's id into this label's item, stores the list
 * through the question, and rebinds all steps so the radio checks follow the new value. The
 * binding flag makes taps that arrive while bindHolder is running do nothing.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.NumericStep;

import java.util.ArrayList;

class OptionsAdapter extends RecyclerView.Adapter {

    class OptionHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        EditText otherText;
        TextView description;

        public OptionHolder(View view) {
            super(view);
            radioButton = view.findViewById(R.id.radioButton);
            description = view.findViewById(R.id.tvDesc);
            otherText = view.findViewById(R.id.etOtherText);
            // OptionHolder is an inner class, so it reads the adapter's readOnly, binding and
            // items. In read-only mode no listener is attached, so the stored choice is shown but
            // can't be changed.
            if(!readOnly) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        // NO_POSITION skips taps on a row that is being removed or is not yet laid
                        // out. notifyDataSetChanged then rebinds every step, so the previously
                        // checked step is cleared.
                        if (!binding && position != RecyclerView.NO_POSITION) {
                            NumericStep step = items.get(position);
                            selectOption(step);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    Context context;
    ArrayList<NumericStep> items;
    Option label;
    private final ArrayList<AnswerItem> answers;
    BaseQuestion question;
    private boolean binding;
    private boolean readOnly;

    OptionsAdapter(Context context, BaseQuestion question, Option label,
                   ArrayList<NumericStep> steps, boolean readOnly) {
        this.context = context;
        this.question = question;
        this.label = label;
        this.items = steps;
        this.readOnly = readOnly;
        // Unchecked cast: the response must already hold AnswerItem objects. RatingsGroupAdapter
        // sets a response before building this adapter. A null response is still handled by both
        // bindHolder and selectOption.
        answers = (ArrayList<AnswerItem>)question.getAnswerObject().getResponse();
    }

    public OptionHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_one_option,
                parent, false);
        // The steps sit side by side in the row's horizontal list: each as wide as its radio and label.
        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new OptionHolder(view);
    }

    public void bindHolder(OptionHolder holder, int position) {
        binding = true;
        int adapterPosition = holder.getAdapterPosition();
        NumericStep option = items.get(adapterPosition);
        holder.description.setText(option.getLabel());
        holder.radioButton.setButtonDrawable(R.drawable.ic_radio);
        // Reset first because the holder may be recycled from a checked step. The step is checked
        // only when an answer item carries this label's id and has this step's id as its value.
        // For example, if label "A" holds value "3", only the step with id "3" in row "A" is
        // checked.
        holder.radioButton.setChecked(false);
        if(answers != null) {
            for (int index = 0; index < answers.size(); index++) {
                AnswerItem item = answers.get(index);
                if(item.getOptionId().equals(label.getId()) && item.getValue().equals(option.getId())){
                    holder.radioButton.setChecked(true);
                    break;
                }
            }
        }
        binding = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((OptionHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only the first answer item whose option id equals this label's id is changed. If no item
     * matches, the unchanged list is still passed to store.
     */
    private void selectOption(NumericStep step){
        if (answers == null) {
            return;
        }
        for(int index = 0; index < answers.size(); index++){
            AnswerItem item = answers.get(index);
            if(item.getOptionId().equals(label.getId())){
                item.setValue(step.getId());
                break;
            }
        }
        question.store(false, answers);
    }
}
