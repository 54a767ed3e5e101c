/*
 * Lists error messages in a RecyclerView, one row per NamedValue showing its name, with a divider
 * under each row except the last. The RecyclerView callbacks hand off to the typed createHolder
 * and bindHolder methods.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.question.NamedValue;

import java.util.ArrayList;

public class ErrorsAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<NamedValue> errors;

    class ErrorHolder extends RecyclerView.ViewHolder {
        TextView errorText;
        View separator;

        public ErrorHolder(View view) {
            super(view);
            errorText = view.findViewById(android.support.v4.R.id.text);
            separator = view.findViewById(R.id.vSeparator);
        }
    }

    public ErrorHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.error_subitem,
                parent, false);
        return new ErrorHolder(view);
    }

    /**
     * Uses the holder's adapter position, not the position argument. With three errors, rows 0 and
     * 1 show the separator, and row 2, which equals getItemCount() - 1, hides it.
     */
    public void bindHolder(ErrorHolder holder, int position) {

        int adapterPosition = holder.getAdapterPosition();
        NamedValue error = errors.get(adapterPosition);
        holder.errorText.setText(error.getName());
        // Both branches are needed because holders are recycled: a view that was last in the list
        // may be reused mid-list and must show its separator again.
        if(adapterPosition == getItemCount() - 1){
            holder.separator.setVisibility(View.GONE);
        }
        else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return errors.size();
    }

    public ErrorsAdapter(Context context, ArrayList<NamedValue> errors) {
        this.context = context;
        this.errors = errors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ErrorHolder)holder, position);
    }
}
