/*
 * Lists feeds as tickable rows with a remote icon that can be narrowed by feed name. It records
 * picks in messageTypes of one FeedFilter: "calendar" when forCal is true, "incoming" otherwise.
 * Binding reads that collection to set each tick, and a tap toggles the feed id in it and then
 * rebinds just that row. The Filter searches the copy of the list taken at construction, and
 * publishResults replaces the displayed list, so later positions refer to the new list.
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
import com.valmeza.android.storepulse.model.pulse.Feed;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class EntityAdapter extends RecyclerView.Adapter implements Filterable {

    private final Context context;
    private List<Feed> items;
    private final FeedFilter selections;
    /**
     * Copy of the constructor list. Searches always scan it, never the subset currently shown.
     */
    private List<Feed> filteredItems;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindEntityHolder((EntityHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createEntityHolder(parent, i);
    }

    public EntityAdapter(List<Feed> entityTypes, boolean forCal, Context context) {
        this.items = entityTypes;
        this.filteredItems = new ArrayList<>(entityTypes);
        if (forCal)
            this.selections = FeedFilter.getInstance("calendar");
        else
            this.selections = FeedFilter.getInstance("incoming");
        this.context = context;
    }

    public EntityHolder createEntityHolder(ViewGroup parent, int position) {
        return new EntityHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity_group_type, parent, false));

    }

    public void bindEntityHolder(EntityHolder holder, int position) {
        Feed item = items.get(position);
        holder.label.setText(item.getFeedName());
        // Tick visibility is set in both branches because recycled holders keep the previous row's
        // state.
        if (selections.messageTypes.contains(item.getFeedId())) holder.tick.setVisibility(View.VISIBLE);
        else holder.tick.setVisibility(View.INVISIBLE);
        // The icon address joins the server base URL with a path built from the feed id, and Glide
        // loads it into the row image asynchronously.
        String url = StorePulseUtils.getServerUrl(context) + StorePulseUtils.buildMessageTypeImageUrl(context, item.getFeedId());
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
                List<Feed> FilteredArrayNames = new ArrayList<>(0);

                // A null or empty query returns the copy itself, so items and filteredItems then
                // share one list.
                if (constraint == null || constraint.length() == 0) {
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                    for (Feed item : filteredItems) {
                        // This is a case-sensitive substring match on the feed name.
                        if (item.getFeedName().contains(constraint)) FilteredArrayNames.add(item);
                    }
                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<Feed>) results.values;
                // An empty result becomes a fresh empty list before the redraw.
                if(StorePulseUtils.isEmptyList(items)) {
                    items = new ArrayList<>(0);
                }
                notifyDataSetChanged();
            }
        };
    }

    class EntityHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView tick;
        ImageView image;

        public EntityHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
            tick = (ImageView) itemView.findViewById(R.id.iv_tick);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            image.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Taps are dropped when the holder has no adapter position, such as while the
                    // row is being removed.
                    if (pos == RecyclerView.NO_POSITION) return;
                    Feed item = items.get(pos);
                    // A second tap on the same feed removes the id the first tap added, and any
                    // number of feeds may be ticked at once.
                    if (selections.messageTypes.contains(item.getFeedId())) selections.messageTypes.remove(item.getFeedId());
                    else selections.messageTypes.add(item.getFeedId());
                    // Only this row's tick changes, so refreshing a single item is enough.
                    notifyItemChanged(pos);
                }
            });
        }
    }
}
