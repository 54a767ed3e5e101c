/*
 * Lists selectable items by name in an AdapterView and ticks those in a selection set. A Filter
 * does a case-insensitive substring search over a full snapshot taken at construction:
 * performFiltering builds the matches from originalItems, and publishResults swaps them into items
 * and refreshes the view. getView reads the selection set on every bind, so setSelected followed
 * by notifyDataSetChanged is enough to update the ticks.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class CreatorAdapter extends BaseAdapter implements Filterable {

    Context context;
    /**
     * The list currently shown; filtering replaces this reference with the filter result.
     */
    ArrayList<SelectItem> items;
    /**
     * Full copy made at construction; every filter pass starts from it, so narrowing a search
     * never loses items.
     */
    ArrayList<SelectItem> originalItems;

    /**
     * Replaced wholesale by setSelected; matching uses SelectItem's equals and hashCode.
     */
    private HashSet<SelectItem> selected = new HashSet<>(0);

    public CreatorAdapter(Context context, ArrayList<SelectItem> items) {
        this.context = context;
        this.items = items;
        originalItems = new ArrayList<>(items);
    }

    public HashSet<SelectItem> getSelected() {
        return selected;
    }

    public void setSelected(HashSet<SelectItem> selected) {
        this.selected = selected;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever a filter changes the list.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        CreatorViewHolder holder;
        // A new row inflates once and stores its holder in the tag; recycled rows reuse it.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.creator_list_item, viewGroup, false);
            holder = new CreatorViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CreatorViewHolder) view.getTag();
        }
        // Row text comes from toString, while the filter matches on getName.
        holder.nameText.setText(getItem(i).toString());
        // The tick is hidden first because a recycled row may still show it from an earlier item.
        holder.tickIcon.setVisibility(View.INVISIBLE);

        if (!StorePulseUtils.isEmptySet(selected) && selected.contains(items.get(i))) {
            holder.tickIcon.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class CreatorViewHolder {

        public CustomTextView nameText;
        public ImageView tickIcon;

        public CreatorViewHolder(View root) {
            nameText = (CustomTextView) root.findViewById(R.id.tvName);
            tickIcon = (ImageView) root.findViewById(R.id.iv_tick);
        }

    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The framework delivers results here on the UI thread; the unchecked cast matches
                // what performFiltering stores.
                items = (ArrayList<SelectItem>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults fs = new FilterResults();
                ArrayList<SelectItem> filteredArray = new ArrayList<>();

                if (originalItems == null)
                    originalItems = new ArrayList<>(items);
                // The length check always passes, so any non-null query filters. An empty query
                // matches every item because contains("") is true. For example, "ab" matches "Cab"
                // and "ABC", but not "Bca".
                if (charSequence != null && charSequence.toString().length() >= 0) {
                    for (int i = 0; i < originalItems.size(); i++) {
                        SelectItem item = originalItems.get(i);
                        if (item.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredArray.add(item);
                        }
                    }
                    fs.count = filteredArray.size();
                    fs.values = filteredArray;
                } else {
                    fs.count = originalItems.size();
                    fs.values = originalItems;
                }

                return fs;
            }
        };
    }
}
