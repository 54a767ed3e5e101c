/*
 * Renders one matrix row's options as labelled text fields and writes typed values back into that
 * row's entry of the saved response. A field's text is saved when it loses focus. When the
 * question's external flag is "Y", gaining focus also hands the question and field to the
 * InputListener. Values live in an AnswerItem list keyed by option label, taken from the response
 * entry at the row position given to the constructor. Each save replaces that entry in the answer
 * fetched from PulseStore and stores the whole response through the question.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher.InputListener;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.MatrixQuestion;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class MatrixTextAdapter extends RecyclerView.Adapter<MatrixTextAdapter.TextViewHolder> {

    Context context;
    ArrayList<Option> options;
    BaseQuestion question;
    /**
     * AnswerItem list for this row, aligned by index with options; null until a response exists or
     * the first save creates it.
     */
    private ArrayList<AnswerItem> answers;
    /**
     * Row index inside the question's response list, distinct from the option index used in bind
     * and save.
     */
    private int position;
    private boolean readOnly;
    private InputListener focusListener;

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public TextViewHolder createHolder(ViewGroup viewGroup, int i) {
        return new TextViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_matrix_text_question, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(TextViewHolder textViewHolder, int i) {
        bindHolder(textViewHolder, i);
    }

    /**
     * Takes the response entry at the row position as this row's answer list, so a present
     * response must already hold an entry for this row.
     */
    MatrixTextAdapter(Context context, BaseQuestion question, ArrayList<Option> options, int position, InputListener focusListener, boolean readOnly) {
        this.options = options;
        this.context = context;
        this.focusListener = focusListener;
        this.question = question;
        this.readOnly = readOnly;
        this.position = position;
        ArrayList response = question.getAnswerObject().getResponse();
        if(response != null) {
            answers = (ArrayList<AnswerItem>) response.get(position);
        }
    }

    /**
     * The position parameter shadows the row field. The focus listener therefore saves under the
     * option index bound here, while the code below uses getAdapterPosition.
     */
    public void bindHolder(final TextViewHolder holder, final int position) {
        final boolean externalFlag = "Y".equals(question.getExternalFlag());
        if(!readOnly) {
            // The focus listener is attached only when editable; read-only fields also have focus
            // disabled in the holder.
            holder.valueField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (externalFlag) {
                        if (hasFocus) {
                            if (focusListener != null) {
                                focusListener.onInputReady(question, holder.valueField);
                            }
                        } else {
                            saveAnswer(holder.valueField.getText().toString(), position);
                        }
                    } else {
                        if (!hasFocus) {
                            saveAnswer(holder.valueField.getText().toString(), position);
                        }
                    }
                }
            });
        }
        int index = holder.getAdapterPosition();
        Option option = options.get(index);
        holder.label.setText(option.getLabel());
        // The question is cast to MatrixQuestion, so this adapter needs that subclass; a size of
        // "20" caps the field at 20 characters.
        if(!TextUtils.isEmpty(((MatrixQuestion) question).getSize())) {
            int size = StorePulseUtils.parseIntOrDefault(((MatrixQuestion) question).getSize());
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(size);
            holder.valueField.setFilters(filterArray);
        }
        // Restoring a saved value also calls saveAnswer, so binding a row writes its current value
        // back through the store.
        if (answers != null && answers.size() > index) {
            AnswerItem answerItem = answers.get(index);
            holder.valueField.setText(answerItem.getValue());
            saveAnswer(answerItem.getValue(), index);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Lazily builds one empty AnswerItem per option, keyed by label, so the index is valid before
     * its value is set. The response is stored only when PulseStore returns an answer with a
     * response. The row entry is replaced only if the list reaches this row's index, yet the
     * response is stored either way.
     */
    private void saveAnswer(String answerText, int index) {

        if (answers == null) {
            answers = new ArrayList<>();
            int size = options.size();
            for (int i = 0; i < size; ++i) {
                AnswerItem answerItem = new AnswerItem();
                answerItem.setKey(options.get(i).getLabel());
                answerItem.setValue("");
                answers.add(answerItem);
            }
        }
        AnswerItem existAnswerItem = answers.get(index);
        existAnswerItem.setValue(answerText);

        PulseStore pulseStore = new PulseStore();
        Answer answer = pulseStore.withQuestion(question).getAnswer();
        if (answer != null && answer.getResponse() != null) {
            ArrayList res = answer.getResponse();
            if (res.size() > this.position) {
                res.remove(this.position);
                res.add(this.position, answers);
            }
            question.store(false, answer.getResponse());
        }

    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        EditText valueField;

        public TextViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tvLabel);
            valueField = (EditText) itemView.findViewById(R.id.etValue);
            // Read-only fields cannot take focus, so their focus listener, when one was attached,
            // never triggers a save.
            valueField.setFocusable(!readOnly);
        }
    }
}
