/*
 * Shows store entries as a tickable list that can be narrowed by name, and keeps the picks in
 * calFilterUnit of the "calendar" FeedFilter rather than in the adapter. Each bind reads that map
 * by unit key to show or hide the row's tick. A tap writes the map and redraws every row. The
 * Filter always searches the copy taken at construction, and publishResults swaps the list that
 * binds and clicks index.
 */
package com.valmeza.android.storepulse.project.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.items.StoreResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class CalendarGroupAdapter extends RecyclerView.Adapter implements Filterable {

    private ArrayList<StoreResponse.StoreEntry> items;
    /**
     * Copy of the constructor list. Every search scans it, so deleting characters from the query
     * widens the result again.
     */
    private ArrayList<StoreResponse.StoreEntry> filteredItems;
    private FeedFilter selections;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTypeHolder((GroupHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createTypeHolder(parent, position);
    }

     public CalendarGroupAdapter(ArrayList<StoreResponse.StoreEntry> items) {
        this.items = items;
        // The copy is kept apart from items because publishResults reassigns items.
        this.filteredItems = new ArrayList<>(items);
        this.selections = FeedFilter.getInstance("calendar");
    }

    public GroupHolder createTypeHolder(ViewGroup parent, int position) {
        return new GroupHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity_group_type, parent, false));

    }

    public void bindTypeHolder(GroupHolder holder, int position) {
        StoreResponse.StoreEntry item = items.get(position);
        holder.label.setText(item.getStoreName());
        // Both branches set visibility because a recycled holder keeps the previous row's tick.
        if (selections.calFilterUnit.containsKey(item.getUnitSkey())) holder.tick.setVisibility(View.VISIBLE);
        else holder.tick.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                List<StoreResponse.StoreEntry> FilteredArrayNames = new ArrayList<>(0);

                // A null or empty query publishes the copy itself, so items and filteredItems then
                // share one list.
                if (constraint == null || constraint.length() == 0) {
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                    for (StoreResponse.StoreEntry item : filteredItems) {
                        // String.contains is case-sensitive and matches substrings: "Park" matches
                        // "Oak Park Mall" but "park" does not.
                        if (item.getStoreName().contains(constraint)) FilteredArrayNames.add(item);
                    }
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<StoreResponse.StoreEntry>) results.values;
                // When the helper reports the result empty, a fresh empty list takes its place
                // before the redraw.
                if(StorePulseUtils.isEmptyList(items)) {
                    items = new ArrayList<>(0);
                }
                notifyDataSetChanged();
            }
        };
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView tick;
        ImageView image;

        public GroupHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
            tick = (ImageView) itemView.findViewById(R.id.iv_tick);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            // Store rows have no picture, so the shared layout's image is set to GONE and takes no
            // space.
            image.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A tap can arrive while the holder has no adapter position, and then there is
                    // no entry to index.
                    if (position == RecyclerView.NO_POSITION) return;
                    StoreResponse.StoreEntry item = items.get(position);
                    // A single shown entry toggles; otherwise the tapped entry becomes the only selection
                    if (items.size() == 1) {
                        if (selections.calFilterUnit.containsKey(item.getUnitSkey())) selections.calFilterUnit.remove(item.getUnitSkey());
                        else selections.calFilterUnit.put(item.getUnitSkey(), item.getStoreName());
                    }else{
                        // Example: with unit A ticked and three entries shown, tapping B clears A
                        // and stores B, so at most one unit stays selected.
                        selections.calFilterUnit.clear();
                        selections.calFilterUnit.put(item.getUnitSkey(), item.getStoreName());
                    }
                    // The whole list is refreshed because clearing the map can untick rows other
                    // than the tapped one.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
