/*
 * Shows project types as tickable rows with a remote icon, narrowed by a name filter. Picked type
 * ids go into feedTypeIds of the FeedFilter fetched under "calendar" or "incoming", chosen by
 * forCal. Each bind reads feedTypeIds to decide the tick, and each tap adds or removes the tapped
 * type's id and then rebinds that row, so the adapter holds no selection of its own. Filtering
 * always scans the copy taken at construction, and publishing swaps the list that binds and clicks
 * index.
 */
package com.valmeza.android.storepulse.project.adapters2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.items.ProjectType;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter implements Filterable {

    private Context context;
    private FeedFilter selections;
    private ArrayList<ProjectType> items;
    /**
     * Unchanged copy of the constructor list, used as the search source.
     */
    private ArrayList<ProjectType> filteredItems;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemHolder((ItemHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createItemHolder(parent, i);
    }

    public ItemAdapter(Context context, ArrayList<ProjectType> entityTypes, boolean forCal) {
        this.context = context;
        this.items = entityTypes;
        this.filteredItems = new ArrayList<>(entityTypes);
        if (forCal)
            this.selections = FeedFilter.getInstance("calendar");
        else
            this.selections = FeedFilter.getInstance("incoming");

    }

    public ItemHolder createItemHolder(ViewGroup parent, int position) {
        // Inflation uses the context given to the constructor, not the parent's.
        return new ItemHolder(
                LayoutInflater.from(context).inflate(R.layout.list_item_entity_group_type, parent, false));
    }

    public void bindItemHolder(ItemHolder holder, int position) {
        ProjectType item = items.get(position);
        holder.label.setText(item.getTypeName());
        // The type id is stored as the label's tag, so the id can be read back from the label view
        // alone.
        holder.label.setTag(item.getTypeId());
        // Both branches set visibility so a recycled row never keeps another type's tick.
        if (selections.feedTypeIds.contains(item.getTypeId())) holder.tick.setVisibility(View.VISIBLE);
        else holder.tick.setVisibility(View.INVISIBLE);
        // The icon URL joins the server base with a path built from the type id, and Glide loads
        // it into the row image asynchronously.
        String url = StorePulseUtils.getServerUrl(context) + StorePulseUtils.buildProjectTypeImageUrl(context, item.getTypeId());
        Glide.with(context).load(url).into(holder.image);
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
                List<ProjectType> FilteredArrayNames = new ArrayList<>(0);

                // A null or empty query yields the full copy itself, and items shares that list
                // afterwards.
                if (constraint == null || constraint.length() == 0) {
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                        for (ProjectType item : filteredItems) {
                            // This is a case-sensitive substring test: "Audit" matches "Store
                            // Audit" but "audit" does not.
                            if (item.getTypeName().contains(constraint)) FilteredArrayNames.add(item);
                        }
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<ProjectType>) results.values;
                // An empty result is swapped for a fresh empty list before the redraw.
                if(StorePulseUtils.isEmptyList(items)) {
                    items = new ArrayList<>(0);
                }
                notifyDataSetChanged();
            }
        };
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView tick;
        ImageView image;

        public ItemHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
            tick = (ImageView) itemView.findViewById(R.id.iv_tick);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            // The shared layout's image is made visible because project types show an icon.
            image.setVisibility(View.VISIBLE);
            itemView.setTag(getAdapterPosition());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Taps are dropped when the holder has no adapter position.
                    if (pos == RecyclerView.NO_POSITION) return;
                    ProjectType item = items.get(pos);
                    // Example: with ids {3}, tapping type 5 gives {3, 5}, and tapping 3 next gives
                    // {5}. Each branch then rebinds only the tapped row.
                    if (selections.feedTypeIds.contains(item.getTypeId())) {
                        selections.feedTypeIds.remove(item.getTypeId());
                        notifyItemChanged(pos);
                    }
                    else {
                        selections.feedTypeIds.add(item.getTypeId());
                        notifyItemChanged(pos);
                    }
                }
            });

        }
    }
}
