/*
 * Shows coded priority options in a grid, each cell with an icon loaded by code, a label and a
 * tick. The selection lives in priorities of the FeedFilter fetched under "calendar" when forCal
 * is true and "incoming" otherwise. Binding reads that collection to set the tick, and a tap
 * toggles the option's code there and then rebinds only that cell.
 */
package com.valmeza.android.storepulse.project.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.items.CodedOption;
import com.valmeza.android.storepulse.project.pulse.feed.FeedIconLoader;

import java.util.ArrayList;

public class PriorityAdapter extends RecyclerView.Adapter {

    private final FeedFilter selections;
    /**
     * Options appear in the given order with no filtering, and this list is never reassigned.
     */
    private final ArrayList<CodedOption> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPriorityHolder((PriorityHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createPriorityHolder(parent, position);
    }

    public PriorityAdapter(ArrayList<CodedOption> items, boolean forCal) {
        this.items = items;
        if (forCal)
            this.selections = FeedFilter.getInstance("calendar");
        else
            this.selections = FeedFilter.getInstance("incoming");
    }

    public PriorityHolder createPriorityHolder(ViewGroup parent, int position) {
        return new PriorityHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_priority, parent, false));

    }

    public void bindPriorityHolder(PriorityHolder holder, int position) {
        CodedOption item = items.get(position);
        // The icon comes from the shared FeedIconLoader, keyed by the option's code.
        FeedIconLoader.getInstance().loadIcon(holder.image, item.code);

        holder.label.setText(item.label);
        // Both branches set the tick because grid cells are recycled.
        if (selections.priorities.contains(item.code)) holder.tick.setVisibility(View.VISIBLE);
        else holder.tick.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    class PriorityHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView label;
        ImageView tick;
        LinearLayout layout;

        public PriorityHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.priority_img);
            label = (TextView) itemView.findViewById(R.id.priorityText);
            layout = (LinearLayout) itemView.findViewById(R.id.priority_img_ll);
            tick = (ImageView) itemView.findViewById(R.id.ivSelection);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // reflects where the holder currently sits.
                    int pos = getAdapterPosition();
                    CodedOption item = items.get(pos);
                    // A present code is removed and an absent one is added, so a second tap undoes
                    // the first and several priorities can be ticked together.
                    if (selections.priorities.contains(item.code)) selections.priorities.remove(item.code);
                    else selections.priorities.add(item.code);
                    notifyItemChanged(pos);
                }
            });

        }
    }
}
