/*
 * Shows a flat list of report folders and report items in a RecyclerView, folders as view type 1
 * and items as type 0. Both types use the same row layout and differ only in text, background
 * colour and left margin. Subclasses supply onItemClicked, which receives the node behind a tapped
 * row. A fixed snapshot of the original nodes is the filter's source, while the displayed list is
 * swapped whenever filter results are published. Filtering keeps every folder and matches items by
 * name, ignoring case.
 */
package com.valmeza.android.storepulse.project.report;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.report.ReportFolder;
import com.valmeza.android.storepulse.model.report.ReportItem;
import com.valmeza.android.storepulse.model.report.ReportNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ReportListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Snapshot of all nodes, filled in the constructor and only read afterwards, so each filter
     * starts from the full set.
     */
    private ArrayList<ReportNode> filteredItems;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Displayed list; at first it is the caller's list object, and later whatever list the filter
     * published.
     */
    private ArrayList<ReportNode> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ReportNode reportNode = items.get(position);
        // Anything that is not a ReportFolder is type 0, and bindHolder casts those rows to
        // ReportItem.
        return reportNode instanceof ReportFolder ? 1 : 0;
    }

    public ReportListAdapter(Context context, ArrayList<ReportNode> items) {
        this.context = context;
        this.items = items;
        // Copied so the filter source stays intact after items is replaced by filtered results.
        this.filteredItems = new ArrayList(0);
        this.filteredItems.addAll(items);
        this.inflater = LayoutInflater.from(context);
    }

    public ItemHolder createHolder(ViewGroup parent, int type) {
        ItemHolder holder = null;
        switch (type) {
            case 0:
                // Inflating with a null root means the layout params on the row's root element are
                // not applied against the RecyclerView.
                View item = inflater.inflate(R.layout.report_list_item, null);
                holder = new ItemHolder(item);
                break;
            case 1:
                View folder = inflater.inflate(R.layout.report_list_item, null);
                holder = new ItemHolder(folder);
                break;
        }
        // A view type other than 0 or 1 leaves the holder null.
        return holder;
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        View container;

        ItemHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(com.valmeza.android.rws.ess.quickcheck.quickchek.R.id.item_title);
            this.container = view.findViewById(android.support.design.R.id.container);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition indexes the currently displayed list, so after filtering
                    // a tap reaches the filtered node.
                    onItemClicked(ReportListAdapter.this.items.get(getAdapterPosition()));
                }
            });
        }
    }

    public abstract void onItemClicked(ReportNode reportNode);

    public void bindHolder(ItemHolder holder, int position) {
        int rowType = getItemViewType(position);
        // The cast requires the title view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        switch (rowType) {
            case 0:
                ReportItem reportItem = (ReportItem)items.get(position);
                holder.titleView.setText(reportItem.getName());
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                // Left margins are in pixels: items get 25 and folders 10, so items sit indented
                // under folders.
                layoutParams.setMargins(25, 0, 0, 0);
                break;
            case 1:
                ReportFolder reportFolder = (ReportFolder)items.get(position);
                holder.titleView.setText(reportFolder.getScopeName());
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
                layoutParams.setMargins(10, 0, 0, 0);
                break;
            default:
                break;
        }
        // Setting the params again applies the changed margin.
        holder.titleView.setLayoutParams(layoutParams);
    }


    public Filter getFilter() {
        return new Filter() {
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                List filteredRows = new ArrayList();
                // A null or empty constraint restores the full snapshot.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.count = ReportListAdapter.this.filteredItems.size();
                    filterResults.values = ReportListAdapter.this.filteredItems;
                } else {
                    // Folders are always kept; items are matched by name, ignoring case
                    Iterator rows = ReportListAdapter.this.filteredItems.iterator();
                    while (rows.hasNext()) {
                        ReportNode nodes = (ReportNode)rows.next();
                        if (nodes instanceof ReportFolder) {
                            filteredRows.add(nodes);
                        } else {
                            ReportItem item = (ReportItem) nodes;
                            // Both sides are lower-cased, so for example "SAL" matches an item
                            // named "Weekly sales".
                            if (item.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filteredRows.add(nodes);
                            }
                        }
                    }
                    filterResults.count = filteredRows.size();
                    filterResults.values = filteredRows;
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // For an empty constraint this makes items the snapshot list object itself.
                ReportListAdapter.this.items = (ArrayList<ReportNode>) results.values;
                ReportListAdapter.this.notifyDataSetChanged();
            }
        };
    }
}
