/*
 * Shows a list of NotesAction entries as icon-and-label rows and reports taps to a
 * NotesActionListener. The list and listener are fixed at construction. Each row's holder
 * registers itself as the click listener and resolves the tapped action by its current adapter
 * position.
 */
package com.valmeza.android.storepulse.project.notes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;

public class NotesActionAdapter extends RecyclerView.Adapter<NotesActionAdapter.ActionViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes show only after the caller
     * notifies this adapter.
     */
    ArrayList<NotesAction> items;
    private NotesActionListener listener;


    public NotesActionAdapter(ArrayList<NotesAction> items, NotesActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_action_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    private void bindItem(ActionViewHolder viewHolder, int position) {
        NotesAction action = items.get(position);
        viewHolder.icon.setImageResource(action.getIconResId());
        viewHolder.label.setText(action.getTitle());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner rather than static, so onClick can read the adapter's items and listener directly.
     */
    public class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView label;

        public ActionViewHolder(View itemView) {
            super(itemView);
            icon = ((ImageView) itemView.findViewById(R.id.actionImage));
            label = ((TextView) itemView.findViewById(R.id.actionText));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reflects pending list changes, so the action resolved is the one
            // now at this row.
            listener.onItemClick(items.get(getAdapterPosition()));
        }
    }
}
