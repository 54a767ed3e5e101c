/*
 * Lists departments and shows a tick on each one whose id is a key in the roleFilters map of the
 * shared "leadership" FeedFilter; tapping a row toggles that key. Search runs through getFilter,
 * which matches against a snapshot taken at construction and then swaps the displayed list.
 * Because the selection lives in FeedFilter and not in the adapter, ticks made while the list is
 * filtered are kept when the full list returns. Other code reading the same FeedFilter instance
 * sees each tap immediately.
 */
package com.valmeza.android.storepulse.project.adapters3;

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
import com.valmeza.android.storepulse.project.response.DeptResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class EntityGroupAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The rows currently displayed; publishResults replaces this list on each filter pass.
     */
    private ArrayList<DeptResponse.Dept> items;
    /**
     * Copied once in the constructor, so later changes to the caller's list do not affect search
     * results.
     */
    private final ArrayList<DeptResponse.Dept> allItems;
    /**
     * Shared selection state obtained by key; each map value is the plain-text department name.
     */
    FeedFilter selectionStore;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EntityGroupHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EntityGroupAdapter(ArrayList<DeptResponse.Dept> items) {
        this.items = items;
        this.selectionStore = FeedFilter.getInstance("leadership");
        this.allItems = new ArrayList<>(items);
    }

    public EntityGroupHolder createHolder(ViewGroup parent, int viewType) {
        return new EntityGroupHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_entity_group_type, parent, false));
    }

    public void bindHolder(EntityGroupHolder holder, int position) {
        DeptResponse.Dept dept = items.get(position);
        holder.nameView.setText(StorePulseUtils.htmlToText(dept.getDescription()));
        // Both branches set the tick from the shared map, so a recycled row cannot keep a tick
        // from its previous item.
        if (selectionStore.roleFilters.containsKey(dept.getDeptId())) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                final ArrayList<DeptResponse.Dept> filteredArrayList = new ArrayList<>(0);

                // A null or empty query publishes the snapshot list itself rather than a copy of
                // it.
                if (charSequence == null || charSequence.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;

                } else {
                    for (DeptResponse.Dept item : allItems) {
                        // Matching uses the HTML-stripped text shown in the row, lowercased on
                        // both sides, so "bak" matches a row displaying "Bakery".
                        String description = StorePulseUtils.htmlToText(item.getDescription());
                        String lowerCased = description.toLowerCase();
                        if (lowerCased.contains(charSequence.toString().toLowerCase())) {
                            filteredArrayList.add(item);
                        }
                    }
                    results.count = filteredArrayList.size();
                    results.values = filteredArrayList;

                }
                return results;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android runs this on the UI thread after performFiltering has finished on a
                // worker thread. A null or empty result becomes a fresh empty list, so
                // getItemCount and bindHolder still have a list to read.
                items = (ArrayList<DeptResponse.Dept>) filterResults.values;
                if (StorePulseUtils.isEmptyList(items)) {
                    items = new ArrayList<>(0);
                }
                notifyDataSetChanged();
            }
        };
    }

    class EntityGroupHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView checkIcon;
        ImageView imageView;

        public EntityGroupHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_tick);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            // Starts hidden, so a freshly inflated row shows no tick until bindHolder checks the
            // map.
            checkIcon.setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    DeptResponse.Dept dept = items.get(position);
                    // A tap on a selected department removes its id; a tap on an unselected one
                    // adds it with its display text, so repeated taps toggle.
                    if (selectionStore.roleFilters.containsKey(dept.getDeptId())) {
                        selectionStore.roleFilters.remove(dept.getDeptId());
                    } else {
                        selectionStore.roleFilters.put(dept.getDeptId(), StorePulseUtils.htmlToText(dept.getDescription()));
                    }
                    // Rebinds only this row, which is enough because the tick of no other row
                    // depends on this key.
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }

}
