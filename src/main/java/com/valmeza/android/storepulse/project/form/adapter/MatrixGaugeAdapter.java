/*
 * Binds one row of a matrix question as a slider, and stores each slider move into the question's
 * answer. The constructor takes the per-row answer list at position from the question's response.
 * bindRow sets the range, restores any saved value and locks the slider when read-only. saveAnswer
 * writes one value into that list, puts the list back at the same position in the stored answer
 * and stores the question. The row list and the answer list are matched by index.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.components.views.Slider;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.MatrixQuestion;
import com.valmeza.android.storepulse.project.form.question.NumericStep;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class MatrixGaugeAdapter extends RecyclerView.Adapter<MatrixGaugeAdapter.GaugeViewHolder> {

    private boolean readOnly;
    ArrayList<Option> rows;
    Context context;
    BaseQuestion question;
    private NumericStep range;
    private ArrayList<AnswerItem> answers;
    private int position;

    /**
     * position selects this matrix row within the question's response. The response is a list with
     * one AnswerItem list per matrix row, and a null response leaves answers null.
     */
    MatrixGaugeAdapter(Context context, BaseQuestion question, NumericStep range, ArrayList<Option> rows, int position, boolean readOnly) {
        this.rows = rows;
        this.context = context;
        this.question = question;
        this.readOnly = readOnly;
        this.range = range;
        this.position = position;
        final ArrayList serializables = question.getAnswerObject().getResponse();
        if (null != serializables) this.answers = (ArrayList<AnswerItem>) serializables.get(position);
    }

    @Override
    public GaugeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GaugeViewHolder holder, int position) {
        bindRow(holder, position);
    }

    public GaugeViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new GaugeViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_matrix_gauge_question, parent, false)
        );
    }

    public void bindRow(final GaugeViewHolder holder, int position) {
        // The row index comes from the holder's adapter position, not the position argument, and
        // the slider listener captures that index.
        final int pos = holder.getAdapterPosition();
        Option row = rows.get(pos);
        holder.label.setText(row.getLabel());
        final int max;
        final int min;
        final int stepSize;
        // An effective type of "C" takes its bounds from the NumericStep passed in. Any other type
        // casts the question to MatrixQuestion, so it must be one.
        if (!question.getEffectiveType().equals("C")) {
            max = StorePulseUtils.parseIntOrDefault(((MatrixQuestion) question).getStepEnd());
            min = StorePulseUtils.parseIntOrDefault(((MatrixQuestion) question).getStepStart());
            stepSize = StorePulseUtils.parseIntOrDefault(((MatrixQuestion) question).getStepSize());
        } else {
            max = StorePulseUtils.parseIntOrDefault(range.getStepEnd());
            min = StorePulseUtils.parseIntOrDefault(range.getStepStart());
            stepSize = StorePulseUtils.parseIntOrDefault(range.getStepSize());
        }
        holder.seekBar.setMax(max);
        holder.seekBar.setMin(min);
        holder.seekBar.setStep(stepSize);
        // The listener is cleared before the thumb is reset to min, so the reset does not fire a
        // save into this row, or into the row a recycled holder last showed.
        holder.seekBar.setOnThumbValueChangeListener(null);
        holder.seekBar.getThumb(0).setValue(min);
        holder.currentStepText.setText("");
        holder.maxStepText.setText(String.valueOf(max));
        holder.minStepText.setText(String.valueOf(min));

        // Moves are saved only when neither the question's read-only flag ("Y") nor the adapter's
        // readOnly is set.
        if (!"Y".equals(question.getReadOnlyFlag()) && !readOnly)
            holder.seekBar.setOnThumbValueChangeListener(new Slider.OnThumbValueChangeListener() {
                @Override
                public void onValueChanged(Slider slider, Slider.Thumb thumb, int thumbIndex, final int value) {
                    saveAnswer(pos, value);
                    holder.currentStepText.setText(String.valueOf(value));
                }
            });

        // Restoring a saved value also calls saveAnswer directly with the parsed number. For
        // example, a stored "7" sets the thumb to 7, writes "7" back and re-stores the question on
        // every bind.
        if (answers != null && answers.size() > pos) {
            AnswerItem answer = answers.get(pos);
            if (!TextUtils.isEmpty(answer.getValue())) {
                holder.seekBar.getThumb(0).setValue(StorePulseUtils.parseIntOrDefault(answer.getValue()));
                saveAnswer(pos, StorePulseUtils.parseIntOrDefault(answer.getValue()));
                holder.currentStepText.setText(answer.getValue());
            }
        }

        // Consuming all touches keeps a read-only slider from being dragged
        if ("Y".equals(question.getReadOnlyFlag()) || readOnly)
            holder.seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        else holder.seekBar.setOnTouchListener(null);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * answers must already hold an item at index. This method does not create the list, unlike the
     * numeric adapter's saveValue.
     */
    private void saveAnswer(int index, int value) {
        answers.get(index).setValue(String.valueOf(value));
        Answer answerObj = new PulseStore().withQuestion(question).getAnswer();
        if (answerObj != null && answerObj.getResponse() != null) {
            ArrayList result = answerObj.getResponse();
            // The response list is replaced at this row's position only when it is long enough.
            // Otherwise the stored answer is written back unchanged, although answers itself has
            // already been updated.
            if (result.size() > position) {
                result.remove(position);
                result.add(position, answers);
            }
            question.store(false, answerObj.getResponse());
        }
    }

    class GaugeViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        Slider seekBar;
        private final CustomTextView maxStepText;
        private final CustomTextView minStepText;
        private final CustomTextView currentStepText;

        public GaugeViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.tvLabel);
            seekBar = (Slider) view.findViewById(R.id.seekBar);
            maxStepText = (CustomTextView) view.findViewById(R.id.tvMaxStep);
            minStepText = (CustomTextView) view.findViewById(R.id.tvMinStep);
            currentStepText = (CustomTextView) view.findViewById(R.id.tvCurrentStep);
        }
    }
}
