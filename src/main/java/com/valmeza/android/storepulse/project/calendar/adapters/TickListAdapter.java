/*
 * Shows a list of items, ticks the rows whose key is in a selection map, narrows the rows by a
 * label search and toggles a row's key in that map on tap. Subclasses supply the key, the label
 * and the live map. Every bind, filter and click calls those methods again instead of caching
 * their results. Filtering always starts from the full list taken at construction, and publishing
 * the results replaces the shown list.
 */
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

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Searchable list with a tick for the selected rows. A tap toggles the row in the selection map
 * that the subclass names, keyed by key() with the shown text as value.
 */
public abstract class TickListAdapter<T> extends RecyclerView.Adapter<TickListAdapter<T>.ItemHolder> implements Filterable {

    /**
     * The rows on screen: at first the very list passed in, then whatever the last filter
     * published.
     */
    private ArrayList<T> items;
    /**
     * A copy taken once, so the search always runs over the original items even after the shown
     * list has been narrowed.
     */
    private final ArrayList<T> allItems;

    protected TickListAdapter(ArrayList<T> items) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }

    protected abstract String key(T item);

    protected abstract String label(T item);

    protected abstract LinkedHashMap<String, String> selection();

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_entity_group_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        T item = items.get(position);
        holder.nameView.setText(label(item));
        // INVISIBLE keeps the tick's space in the row whether the row is selected or not.
        holder.checkIcon.setVisibility(selection().containsKey(key(item)) ? View.VISIBLE : View.INVISIBLE);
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
                ArrayList<T> matches = new ArrayList<>(0);
                // A null or empty query restores every original item.
                if (query == null || query.length() == 0) {
                    matches.addAll(allItems);
                } else {
                    for (T item : allItems) {
                        String label = label(item);
                        // Case-insensitive substring match on the label. The query "reg" keeps
                        // "Region" and "Sub Region", and an item with a null label drops out
                        // whenever any text is typed.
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
                // Falls back to an empty list when the results carry no values.
                items = results.values != null ? (ArrayList<T>) results.values : new ArrayList<T>(0);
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
                    int position = getAdapterPosition();
                    // Ignores a tap that arrives while the row has no adapter position, such as
                    // during an update.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    T item = items.get(position);
                    // Toggles the key: one already present is removed, otherwise it is added with
                    // the label as its value. Only this row is redrawn to show or hide its tick.
                    if (selection().containsKey(key(item))) {
                        selection().remove(key(item));
                    } else {
                        selection().put(key(item), label(item));
                    }
                    notifyItemChanged(position);
                }
            });
        }
    }
}
