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
import com.valmeza.android.storepulse.project.response.GroupResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Searchable execution level list with a tick for the selected ones. A tap toggles the row in the leadership
 * filter's calFilterOrgLevel map, keyed by getGroupLevel with the shown text as value.
 */
public class OrgLevelAdapter extends RecyclerView.Adapter<OrgLevelAdapter.ItemHolder> implements Filterable {

    private ArrayList<GroupResponse.Group> items;
    private final ArrayList<GroupResponse.Group> allItems;
    private final FeedFilter selectionStore;

    public OrgLevelAdapter(ArrayList<GroupResponse.Group> items) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.selectionStore = FeedFilter.getInstance("leadership");
        if (selectionStore.calFilterOrgLevel == null) {
            selectionStore.calFilterOrgLevel = new LinkedHashMap<>(0);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_entity_group_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        GroupResponse.Group item = items.get(position);
        holder.nameView.setText(item.getGroupName());
        holder.checkIcon.setVisibility(selectionStore.calFilterOrgLevel.containsKey(item.getGroupLevel()) ? View.VISIBLE : View.INVISIBLE);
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
                ArrayList<GroupResponse.Group> matches = new ArrayList<>(0);
                if (query == null || query.length() == 0) {
                    matches.addAll(allItems);
                } else {
                    for (GroupResponse.Group item : allItems) {
                        String label = item.getGroupName();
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
                items = results.values != null ? (ArrayList<GroupResponse.Group>) results.values : new ArrayList<GroupResponse.Group>(0);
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
                    GroupResponse.Group item = items.get(getAdapterPosition());
                    if (selectionStore.calFilterOrgLevel.containsKey(item.getGroupLevel())) {
                        selectionStore.calFilterOrgLevel.remove(item.getGroupLevel());
                    } else {
                        selectionStore.calFilterOrgLevel.put(item.getGroupLevel(), item.getGroupName());
                    }
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
