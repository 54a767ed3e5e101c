/*
 * Lists form actions as colored text labels and reports the chosen action to one optional
 * listener. Binding colors each label from its OrderedLabel index. A click passes the item's order
 * value, not its row position, to OnActionClickListener.onActionSelected. The listener can be set
 * or replaced at any time, and clicks are ignored while it is null.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.data.OrderedLabel;
import com.valmeza.android.storepulse.util.AppLogger;

import java.util.ArrayList;

public class FormActionAdapter extends RecyclerView.Adapter<FormActionAdapter.FormActionViewHolder> {

    ArrayList<OrderedLabel> items;
    Context context;
    OnActionClickListener listener;

    /**
     * The list is kept by reference, so changes the caller makes to it show up only after the
     * adapter is notified.
     */
    public FormActionAdapter(ArrayList<OrderedLabel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    public interface OnActionClickListener {
        /**
         * The argument is the OrderedLabel's order value, which can differ from where the row sits
         * in the list.
         */
        void onActionSelected(int position);
    }

    @Override
    public FormActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public FormActionViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new FormActionViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_action, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(FormActionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * A failure while binding, such as an invalid color resource, is logged and leaves the row's
     * label unchanged.
     */
    public void bindItem(FormActionViewHolder holder, int position) {
        try {
            // The row is read from the position argument, which is the row being bound.
            final int pos = position;
            OrderedLabel item = items.get(pos);
            // A zero color resource falls back to the accent color
            int color = ContextCompat.getColor(context, item.getIndex() != 0? item.getIndex() : R.color.colorAccent);
            holder.label.setText(item.getLabel());
            holder.label.setTextColor(color);
        } catch (Exception e) {
            AppLogger.logException("FormActionAdapter", e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FormActionViewHolder extends RecyclerView.ViewHolder {

        public final TextView label;

        public FormActionViewHolder(View view) {
            super(view);
            // The layout must give its label the support library's "title" id, not an app id.
            label = (TextView) view.findViewById(android.support.v4.R.id.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = getAdapterPosition();
                    // NO_POSITION occurs while the row is being removed or before layout, so such
                    // clicks are dropped.
                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onActionSelected(items.get(pos).getOrder());
                    }
                }
            });
        }
    }
}
