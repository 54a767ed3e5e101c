/*
 * Shows a filterable list of SelectItem names, with one creator_list_item row per item. The
 * constructor keeps the caller's list as the visible list and copies its contents into allItems.
 * Every filter pass searches allItems, so narrowing the list twice never loses items.
 * publishResults swaps in the visible list and notifies the host view, so getCount, getItem and
 * getView always follow the latest filter result.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;

import java.util.ArrayList;

public class CreatorAdapter2 extends BaseAdapter implements Filterable {
    private final Context context;
    /**
     * Snapshot of the constructor's items. It is never reassigned, so it stays the source for
     * every filter pass.
     */
    final ArrayList<SelectItem> allItems = new ArrayList<>(0);
    /**
     * The list currently shown. It starts as the caller's own list and is replaced by each
     * published filter result.
     */
    ArrayList<SelectItem> filteredItems;

    public CreatorAdapter2(ArrayList<SelectItem> items, Context context) {
        filteredItems = items;
        allItems.addAll(items);
        this.context = context;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and given a holder only the first time. Recycled views reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.creator_list_item, parent, false);
            CreatorViewHolder holder = new CreatorViewHolder(convertView);
            convertView.setTag(holder);
        }
        CreatorViewHolder holder = (CreatorViewHolder) convertView.getTag();
        SelectItem item = filteredItems.get(position);
        holder.nameView.setText(item.getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint returns the full snapshot. Any other constraint, including an
                // empty one, goes through the match loop, where an empty string matches every
                // name.
                if (constraint == null || constraint.toString().length() < 0) {
                    results.count = allItems.size();
                    results.values = allItems;
                } else {
                    ArrayList<SelectItem> creators = new ArrayList<>(0);
                    for (SelectItem item : allItems) {
                        // Case-insensitive substring match: constraint "an" keeps "Anna" and "Dan"
                        // but not "Bob".
                        if (item.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                            creators.add(item);
                    }
                    results.count = creators.size();
                    results.values = creators;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after filtering finishes, and the result list becomes the backing list for
                // every adapter method.
                filteredItems = (ArrayList<SelectItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class CreatorViewHolder {
        CustomTextView nameView;

        public CreatorViewHolder(View root) {
            this.nameView = root.findViewById(R.id.tvName);
        }
    }
}
