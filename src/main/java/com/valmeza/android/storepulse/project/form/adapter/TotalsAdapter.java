/*
 * Edits the numeric parts of a total-type question, one row per Option, where the last answer item
 * holds the computed total. Each bind attaches a TotalTextWatcher tied to the row's position. On
 * every edit the watcher writes the text into the matching AnswerItem, re-sums the other items
 * with sumAmounts, writes the sum into the last item, asks for the total row to rebind and stores
 * the whole list through the model. The constructor casts the question to TotalRule, so it must be
 * given one. Editing is off when either the readOnly argument is true or the rule's read-only flag
 * is "Y".
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.TotalRule;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class TotalsAdapter extends RecyclerView.Adapter<TotalsAdapter.ItemViewHolder> {
    Context context;
    ArrayList<Option> items;
    TotalRule model;
    /**
     * Set for the length of bindItemViewHolder so the watcher does not ask for a rebind of the
     * total row while a bind is still running.
     */
    private boolean isBinding;
    private boolean readOnly;

    public TotalsAdapter(ArrayList<Option> items, Context context, BaseQuestion model, boolean readOnly) {
        this.items = items;
        this.context = context;
        this.model = (TotalRule) model;
        this.readOnly = readOnly;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public TotalsAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_totals_item, parent, false);
        return new TotalsAdapter.ItemViewHolder(view);
    }

    public void bindItemViewHolder(final ItemViewHolder viewHolder, int position) {
        isBinding = true;
        final int pos = viewHolder.getAdapterPosition();
        // A recycled holder still carries the watcher from its previous position, and removing it
        // first stops the setText below from writing this row's value into that other position's
        // answer.
        if (viewHolder.watcher != null) {
            viewHolder.valueInput.removeTextChangedListener(viewHolder.watcher);
            viewHolder.watcher = null;
        }
        Option option = items.get(pos);
        viewHolder.label.setText(option.getLabel());
        viewHolder.valueInput.setFocusable(!"Y".equals(model.getReadOnlyFlag()) && !readOnly);

        // In decimal mode the field accepts a sign and a decimal point, and the filter turns a
        // leading "." into "0."; otherwise the keyboard offers only signed whole numbers.
        if ("Y".equals(model.getAllowDecimal())) {
            viewHolder.valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            DecimalInputFilter filter = new DecimalInputFilter();
            viewHolder.valueInput.setFilters(new InputFilter[] {filter});
        } else {
            viewHolder.valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        Answer answers = model.getAnswerObject();

        // Answers are matched to options by index, so a row past the end of the stored response,
        // or one with no response yet, shows an empty field.
        if (answers != null && answers.getResponse() != null && answers.getResponse().size() > pos) {
            AnswerItem item = (AnswerItem) answers.getResponse().get(pos);
            viewHolder.valueInput.setText(item.getValue());
        } else {
            viewHolder.valueInput.setText("");
        }

        GradientDrawable bg = (GradientDrawable) viewHolder.valueInput.getBackground();

        // The row keyed "TOTAL" is greyed and never focusable, since its value is computed rather
        // than typed.
        if ("TOTAL".equals(option.getKey())) {
            bg.setColor(ContextCompat.getColor(context, R.color.light_gray));
            viewHolder.valueInput.setFocusable(false);
        } else {
            bg.setColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.valueInput.setFocusable("Y".equals(model.getReadOnlyFlag()) || readOnly ? false : true);
        }

        // No watcher is attached in read-only mode, so nothing typed is written back to the model.
        if (!"Y".equals(model.getReadOnlyFlag()) && !readOnly) {
            viewHolder.watcher = new TotalTextWatcher(pos);
            viewHolder.valueInput.addTextChangedListener(viewHolder.watcher);
        }

        isBinding = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Sums every entry except the last one, which holds the total.
    public float sumAmounts(ArrayList<?> objects) {
        Float total = 0.0f;
        // With values "3", "", "4.5" and a total entry, the loop covers indices 0 to 2, skips the
        // empty one and returns 7.5; a list of one or no entries returns 0 because the bound is
        // size minus one.
        for (int i = 0, len = objects.size() - 1; i < len; i++) {
            AnswerItem item = (AnswerItem) objects.get(i);
            String value = item.getValue();
            if (!TextUtils.isEmpty(value)) {
               total += StorePulseUtils.parseFloatOrDefault(value);
            }
        }

        return total;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public EditText valueInput;
        public TotalTextWatcher watcher;
        public ItemViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.tvLabel);
            valueInput = (EditText) view.findViewById(R.id.etValue);
        }
    }

    class TotalTextWatcher implements TextWatcher {
        int position;

        public TotalTextWatcher(int pos) {
            this.position = pos;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            ArrayList<AnswerItem> objects;
            Answer answers = model.getAnswerObject();
            if (answers != null && answers.getResponse() != null) {
                // Without a stored response the rule builds a new answer list, and its last entry
                // is again treated as the total.
                objects = (ArrayList<AnswerItem>) answers.getResponse();
            } else {
                objects = (ArrayList<AnswerItem>) model.createAnswers(context);
            }

            // position is the adapter position captured when bindItemViewHolder created this
            // watcher.
            AnswerItem item = objects.get(position);
            item.setValue(s.toString());
            int totalPos = objects.size() - 1;
            AnswerItem total = objects.get(totalPos);
            float sum = sumAmounts(objects);

            // Whole-number mode rounds the sum, so 7.5 is stored as "8"; decimal mode keeps
            // String.valueOf of the float, such as "7.5" or "12.0".
            if ("Y".equals(model.getAllowDecimal())) {
                total.setValue(String.valueOf(sum));
            } else {
                total.setValue(String.valueOf(Math.round(sum)));
            }

            if (!isBinding) {
                notifyItemChanged(totalPos);
            }

            // The full list, including the recomputed total, is stored after every change to the
            // text.
            model.store(false, objects);
        }
    }

    private class DecimalInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null keeps the typed text as it is, so the only input rewritten is a "."
            // typed into an empty field.
            if (source.toString().equals(".") && dest.length() == 0) {
                return "0.";
            }

            return null;
        }
    }
}
