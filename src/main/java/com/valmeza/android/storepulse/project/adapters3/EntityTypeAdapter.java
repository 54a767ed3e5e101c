/*
 * Lists legend entries and shows a tick on each one whose legend id is a key in the unitFilters
 * map of the shared "leadership" FeedFilter; tapping a row adds or removes that key. The search
 * filter works against a copy of the starting list and replaces the displayed rows with each
 * result. Because selections are stored in the shared FeedFilter and not in the adapter, they
 * survive filtering and are visible to any other holder of that instance. The row layout is shared
 * with the department list, so both lists use the same view ids.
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
import com.valmeza.android.storepulse.project.response.LegendResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class EntityTypeAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The rows being displayed; publishResults swaps it for each new result.
     */
    private ArrayList<LegendResponse.LegendItem> items;
    /**
     * A snapshot made in the constructor; every search starts from it, so earlier results never
     * narrow later ones.
     */
    private final ArrayList<LegendResponse.LegendItem> allItems;
    /**
     * Selection store shared by key; unitFilters maps legend ids to their legend text.
     */
    FeedFilter selectionStore;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EntityTypeHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EntityTypeAdapter(ArrayList<LegendResponse.LegendItem> items) {
        this.items = items;
        this.selectionStore = FeedFilter.getInstance("leadership");
        this.allItems = new ArrayList<>(items);
    }

    public EntityTypeHolder createHolder(ViewGroup parent, int viewType) {
        return new EntityTypeHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_entity_group_type, parent, false));
    }

    public void bindHolder(EntityTypeHolder holder, int position) {
        LegendResponse.LegendItem entity = items.get(position);
        holder.nameView.setText(entity.getLegendText());
        // The tick is set on every bind in both branches, so a reused row always reflects the
        // current map.
        if (selectionStore.unitFilters.containsKey(entity.getLegendId())) {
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
                final ArrayList<LegendResponse.LegendItem> filteredArrayList = new ArrayList<>(0);

                // A null or empty query restores the snapshot list directly.
                if (charSequence == null || charSequence.length() == 0) {
                    results.count = allItems.size();
                    results.values = allItems;

                } else {
                    for (LegendResponse.LegendItem item : allItems) {
                        // The legend text is compared as is, without HTML conversion, lowercased
                        // like the query; "fr" keeps an entry reading "Fresh".
                        String description = item.getLegendText();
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
                // Runs on the UI thread after the worker-thread filtering; a null or empty result
                // is replaced by a new empty list so the count stays zero rather than failing.
                items = (ArrayList<LegendResponse.LegendItem>) filterResults.values;
                if (StorePulseUtils.isEmptyList(items)) {
                    items = new ArrayList<>(0);
                }
                notifyDataSetChanged();
            }
        };
    }

    class EntityTypeHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView checkIcon;
        ImageView imageView;

        public EntityTypeHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_tick);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            // Hidden at creation so a new row shows no tick until bindHolder has looked up the
            // map.
            checkIcon.setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    LegendResponse.LegendItem unit = items.get(position);
                    // Toggles membership: an existing id is removed, and a missing one is added
                    // with its legend text as the value.
                    if (selectionStore.unitFilters.containsKey(unit.getLegendId())) {
                        selectionStore.unitFilters.remove(unit.getLegendId());
                    } else {
                        selectionStore.unitFilters.put(unit.getLegendId(), unit.getLegendText());
                    }
                    // Only this row is redrawn, since only its tick depends on the changed key.
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }

}
