/*
 * Binds matrix rows as numeric fields with step-up and step-down buttons, and saves valid entries
 * into one slot of the question's answer. Bounds come from a NumericStep when one is given, or
 * else from a MatrixQuestion's min and max. They are kept on each view holder for stepping and
 * validation. Values are saved when the field loses focus and validate() passes. For external
 * questions, gaining focus also hands the field to the InputListener. saveValue creates the
 * per-row answer list if needed and writes it back at the adapter's position in the stored
 * response.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher.InputListener;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.MatrixQuestion;
import com.valmeza.android.storepulse.project.form.question.NumericStep;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class MatrixNumericAdapter extends RecyclerView.Adapter<MatrixNumericAdapter.NumericViewHolder> {

    ArrayList<Option> items;
    Context context;
    BaseQuestion question;
    private InputListener focusListener;
    private ArrayList<AnswerItem> answers;
    private NumericStep range;
    private boolean readOnly;
    private int position;

    /**
     * This constructor leaves range null, so bindItem takes bounds from the question when it is a
     * MatrixQuestion.
     */
    MatrixNumericAdapter(Context context, BaseQuestion question, ArrayList<Option> items, int position, InputListener focusListener, boolean readOnly) {
        this.items = items;
        this.focusListener = focusListener;
        this.context = context;
        this.question = question;
        this.readOnly = readOnly;
        this.position = position;
        final ArrayList serializables = question.getAnswerObject().getResponse();
        if (null != serializables) this.answers = (ArrayList<AnswerItem>) serializables.get(position);
    }

    /**
     * Unlike the other constructor, this one also skips an empty response, leaving answers null so
     * that saveValue builds it later.
     */
    MatrixNumericAdapter(Context context, BaseQuestion question, NumericStep range, ArrayList<Option> items, int position, InputListener focusListener, boolean readOnly) {
        this.items = items;
        this.context = context;
        this.focusListener = focusListener;
        this.question = question;
        this.range = range;
        this.readOnly = readOnly;
        this.position = position;
        final ArrayList serializables = question.getAnswerObject().getResponse();
        if (null != serializables && serializables.size() > 0)
            this.answers = (ArrayList<AnswerItem>) serializables.get(position);
    }

    @Override
    public NumericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public NumericViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new NumericViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_matrix_numeric_question, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(NumericViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final NumericViewHolder holder, int position) {
        final boolean isExternal = "Y".equals(question.getExternalFlag());
        // pos is the holder's adapter position at bind time, and the focus listener captures it
        // for saving.
        final int pos = holder.getAdapterPosition();
        Option item = items.get(pos);
        // Bounds are set only when both min and max are present. Otherwise the row gets 0 up to
        // Integer.MAX_VALUE (the field takes no sign, and an empty field steps to 0).
        if (range == null && question instanceof MatrixQuestion) {
            MatrixQuestion qna = (MatrixQuestion) question;
            if (!TextUtils.isEmpty(qna.getMinNum()) && !TextUtils.isEmpty(qna.getMaxNum())) {
                holder.setMinValue(StorePulseUtils.parseIntOrDefault(qna.getMinNum()));
                holder.setMaxValue(StorePulseUtils.parseIntOrDefault(qna.getMaxNum()));
            } else {
                holder.setMinValue(0);
                holder.setMaxValue(Integer.MAX_VALUE);
            }
        } else if (range != null && !TextUtils.isEmpty(range.getMinNum()) && !TextUtils.isEmpty(range.getMaxNum())) {
            holder.setMinValue(StorePulseUtils.parseIntOrDefault(range.getMinNum()));
            holder.setMaxValue(StorePulseUtils.parseIntOrDefault(range.getMaxNum()));
        } else {
            holder.setMinValue(0);
            holder.setMaxValue(Integer.MAX_VALUE);
        }
        // In read-only mode no listeners are attached, and the field is also unfocusable because
        // of the holder constructor.
        if (!readOnly) {
            holder.stepDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stepValue(v, holder);
                }
            });

            holder.stepUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stepValue(v, holder);
                }
            });
            holder.valueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // External questions report focus gain to focusListener. Both kinds save only
                    // on focus loss, and only when validate() accepts the text.
                    if (isExternal) {
                        if (hasFocus) {
                            if (focusListener != null)
                                focusListener.onInputReady(question, holder.valueEdit);
                        } else {
                            if (holder.validate())
                                saveValue(holder.valueEdit.getText().toString(), pos);
                        }
                    } else {
                        if (holder.validate() && !hasFocus) {
                            saveValue(holder.valueEdit.getText().toString(), pos);
                        }
                    }
                }
            });
        }
        holder.label.setText(item.getLabel());
        // The field shows the saved value for this row, or is cleared so a recycled holder drops
        // the previous row's text.
        if (answers != null && answers.size() > pos) {
            AnswerItem item1 = answers.get(pos);
            holder.valueEdit.setText(item1.getValue());
        } else {
            holder.valueEdit.setText("");
        }
    }

    /**
     * Text that does not parse as a number is treated as empty. With bounds 0..10: "" or "abc"
     * gives 0, "15" gives 10, "9" plus up gives 10, "10" plus up is capped at 10, and "3.7" plus
     * up gives 4.7, shown as 4.
     */
    private void stepValue(View view, NumericViewHolder holder) {
        if (readOnly) return;
        double maxValue = 0, minValue = 0;
        try {
            maxValue = holder.maxValue;
            minValue = holder.minValue;
        } catch (Exception e1) {
            maxValue = Integer.MAX_VALUE;
        }
        // Focus moves to the field so that a later focus loss runs the validate-and-save path for
        // the stepped value.
        holder.valueEdit.requestFocus();
        String fieldValue = holder.valueEdit.getText().toString();
        try {
            if (!StorePulseUtils.isEmptyString(fieldValue)) Double.parseDouble(fieldValue);
        } catch (NumberFormatException e) {
            fieldValue = "";
        }
        double curVal = 0;
        // Empty or out-of-range values snap to the nearest bound instead of stepping
        if (StorePulseUtils.isEmptyString(fieldValue) || Double.parseDouble(fieldValue) < minValue)
            curVal = minValue;
        else if (Double.parseDouble(fieldValue) > maxValue)
            curVal = maxValue;
        else if (view.getId() == holder.stepUpButton.getId()) {
            curVal = Double.parseDouble(fieldValue) + 1;
            if (curVal > maxValue) curVal = maxValue;
        } else if (view.getId() == holder.stepDownButton.getId()) {
            curVal = Double.parseDouble(fieldValue) - 1;
            if (curVal < minValue) curVal = minValue;
        }
        // The value is cast to int, which truncates any fraction before display. The text is only
        // set here, and saving waits for focus loss.
        holder.valueEdit.setText(String.valueOf((int) curVal));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * When no answers exist yet, one blank AnswerItem is built per row, keyed by that row's label,
     * so index lines up with the row position.
     */
    private void saveValue(String value, int index) {
        if (null == answers) {
            answers = new ArrayList<>();
            for (int i = 0, size = items.size(); i < size; i++) {
                AnswerItem answerItem = new AnswerItem();
                answerItem.setKey(items.get(i).getLabel());
                answerItem.setValue("");
                answers.add(answerItem);
            }
        }
        answers.get(index).setValue(value);
        Answer answerObj = new PulseStore().withQuestion(question).getAnswer();
        if (answerObj != null && answerObj.getResponse() != null) {
            ArrayList result = answerObj.getResponse();
            // The row list replaces the element at position only when the response already reaches
            // that index. Otherwise the stored answer is re-stored as it was.
            if (result.size() > position) {
                result.remove(position);
                result.add(position, answers);
            }
            question.store(false, answerObj.getResponse());
        }
    }

    class NumericViewHolder extends RecyclerView.ViewHolder {

        EditText valueEdit;
        TextView errorText;

        TextView label;
        /**
         * These hold the bounds set by bindItem and are read by stepValue and validate(). They
         * default to 0 until the first bind.
         */
        int minValue, maxValue;
        private ImageButton stepUpButton;
        private ImageButton stepDownButton;


        public NumericViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.tvLabel);
            errorText = (TextView) view.findViewById(R.id.tvError);
            stepUpButton = (ImageButton) view.findViewById(R.id.numericStepperUp);
            stepDownButton = (ImageButton) view.findViewById(R.id.numericStepperDown);
            valueEdit = (EditText) view.findViewById(R.id.etValue);
            // readOnly is read from the adapter when the holder is created.
            valueEdit.setFocusable(!readOnly);
        }

        public void setMinValue(int minValue) {
            this.minValue = minValue;
        }

        public void setMaxValue(int maxValue) {
            this.maxValue = maxValue;
        }

        /**
         * An empty field counts as valid and hides the error. With bounds 1..5, "7" shows the
         * range error prefixed with "-" and returns false. Text that parses to 3 hides the error
         * and returns true.
         */
        boolean validate() {
            String value = valueEdit.getText().toString();
            if (!TextUtils.isEmpty(value)) {
                float field = StorePulseUtils.parseFloatOrDefault(value);
                if (field < minValue || field > maxValue) {
                    errorText.setText(String.format("-%s", context.getString(R.string.NUM_RANGE_ERROR, "" + minValue, "" + maxValue)));
                    errorText.setVisibility(View.VISIBLE);
                    return false;
                } else {
                    errorText.setVisibility(View.GONE);
                    return true;
                }
            } else {
                errorText.setVisibility(View.GONE);
            }
            return true;
        }
    }
}
