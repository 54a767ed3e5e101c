package com.valmeza.android.storepulse.project.calendar.adapters;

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
import com.valmeza.android.storepulse.project.response.PriorityResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Searchable priority list with a tick for the selected ones. A tap toggles the row in the leadership
 * filter's orgFilters map, keyed by getCode with the shown text as value.
 */
public class PriorityAdapter extends RecyclerView.Adapter<PriorityAdapter.ItemHolder> implements Filterable {

    private ArrayList<PriorityResponse.Priority> items;
    private final ArrayList<PriorityResponse.Priority> allItems;
    private final FeedFilter selectionStore;

    public PriorityAdapter(ArrayList<PriorityResponse.Priority> items) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.selectionStore = FeedFilter.getInstance("leadership");
        if (selectionStore.orgFilters == null) {
            selectionStore.orgFilters = new LinkedHashMap<>(0);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_entity_group_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        PriorityResponse.Priority item = items.get(position);
        holder.nameView.setText(StorePulseUtils.htmlToText(item.getDescription()));
        holder.checkIcon.setVisibility(selectionStore.orgFilters.containsKey(item.getCode()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                FilterResults results = new FilterResults();
                ArrayList<PriorityResponse.Priority> matches = new ArrayList<>(0);
                if (query == null || query.length() == 0) {
                    matches.addAll(allItems);
                } else {
                    for (PriorityResponse.Priority item : allItems) {
                        String label = StorePulseUtils.htmlToText(item.getDescription());
                        if (label != null && label.toLowerCase().contains(query.toString().toLowerCase())) {
                            matches.add(item);
                        }
                    }
                }
                results.count = matches.size();
                results.values = matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                items = results.values != null ? (ArrayList<PriorityResponse.Priority>) results.values : new ArrayList<PriorityResponse.Priority>(0);
                notifyDataSetChanged();
            }
        };
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkIcon;

        ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_tick);
            checkIcon.setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PriorityResponse.Priority item = items.get(getAdapterPosition());
                    if (selectionStore.orgFilters.containsKey(item.getCode())) {
                        selectionStore.orgFilters.remove(item.getCode());
                    } else {
                        selectionStore.orgFilters.put(item.getCode(), StorePulseUtils.htmlToText(item.getDescription()));
                    }
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
