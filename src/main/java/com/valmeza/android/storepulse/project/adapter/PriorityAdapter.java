/*
 * Shows priority options as a grid of icon-and-label cells. Each cell's icon is chosen by
 * FeedIconLoader from the item's code after converting it to an int, and the label shows the
 * description. A tap on a cell passes its current position to onItemSelected, which does nothing
 * here, so a subclass or anonymous instance overrides it to react.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.PriorityItem;
import com.valmeza.android.storepulse.project.pulse.feed.FeedIconLoader;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class PriorityAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so the positions passed to onItemSelected index into the caller's list.
     */
    private final ArrayList<PriorityItem> priorities;


    public PriorityAdapter(ArrayList<PriorityItem> items) {
        this.priorities = items;
    }

    @Override
    public PriorityAdapter.PriorityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public PriorityViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_priority, parent, false);
        return new PriorityViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rHolder, int position) {
        PriorityViewHolder holder = (PriorityViewHolder) rHolder;
        bindPriority(holder, position);
    }

    public void bindPriority(final PriorityViewHolder holder, final int position) {
        PriorityItem item = priorities.get(position);
        // The string code is converted by StorePulseUtils.parseIntOrDefault before it reaches
        // FeedIconLoader, which takes an int.
        FeedIconLoader.getInstance().loadIcon(holder.icon,
                StorePulseUtils.parseIntOrDefault(item.getCode()));
        holder.label.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return priorities.size();
    }

    class PriorityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView label;
        LinearLayout container;
        ImageView checkIcon;

        public PriorityViewHolder(View v) {
            super(v);
            this.icon = (ImageView) v.findViewById(R.id.priority_img);
            this.label = (TextView) v.findViewById(R.id.priorityText);
            this.container = (LinearLayout) v.findViewById(R.id.priority_img_ll);
            this.checkIcon = (ImageView) v.findViewById(R.id.ivSelection);
            // The whole cell is the click target, not only the icon.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the adapter position at tap time so the reported index matches the cell's
            // current place in the grid.
            onItemSelected(getAdapterPosition());
        }

    }

    /**
     * Empty hook; override it to handle a selected priority position.
     */
    public void onItemSelected(int position) {

    }

}
