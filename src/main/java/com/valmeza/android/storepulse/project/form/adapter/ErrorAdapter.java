/*
 * Shows validation errors grouped by question group: each row of the outer list shows a group name
 * above an inner RecyclerView that lists that group's NamedValue entries through an ErrorsAdapter.
 * The caller's list is held by reference and its size drives getItemCount, so changes to it need a
 * matching notify call. The RecyclerView callbacks hand off to public create and bind helpers.
 * Each holder sets up its inner list's vertical LinearLayoutManager once at creation, so a rebind
 * only swaps the inner adapter.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.question.NamedValue;
import com.valmeza.android.storepulse.project.form.question.QuestionGroup;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class ErrorAdapter extends RecyclerView.Adapter<ErrorAdapter.ErrorViewHolder> {
    ArrayList<QuestionGroup> errors;
    Context context;

    public ErrorAdapter(Context context, ArrayList<QuestionGroup> errors) {
        this.context = context;
        this.errors = errors;
    }

    @Override
    public ErrorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createErrorViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(ErrorViewHolder questionViewHolder, int i) {
        bindErrorViewHolder(questionViewHolder, i);
    }

    public ErrorAdapter.ErrorViewHolder createErrorViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.error_item, viewGroup, false);
        return new ErrorAdapter.ErrorViewHolder(view);
    }

    public void bindErrorViewHolder(final ErrorViewHolder viewHolder, int position) {
        // The row is looked up by the holder's adapter position, not the position argument, and
        // that same value decides the title colour.
        final int pos = viewHolder.getAdapterPosition();
        QuestionGroup questionGroup = errors.get(pos);
        viewHolder.title.setText(questionGroup.getName());
        ArrayList<NamedValue> errorList = questionGroup.getQuestions();

        // Only the first group's title is red, and every other row is set back to black, because a
        // recycled holder keeps the colour from its last bind.
        if (pos == 0) {
            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // A new inner adapter is built on every bind, and an empty or missing list clears the
        // adapter so a recycled row does not keep showing the previous group's errors.
        if (!StorePulseUtils.isEmptyList(errorList)) {
            ErrorsAdapter errorsAdapter = new ErrorsAdapter(context, errorList);
            viewHolder.errorList.setAdapter(errorsAdapter);
        } else {
            viewHolder.errorList.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        return errors.size();
    }

    class ErrorViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView errorList;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.support.v4.R.id.text);
            errorList = (RecyclerView) itemView.findViewById(R.id.errorList);
            errorList.setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
