/*
 * Lists stores in a RecyclerView, each row a list of strings whose entry 1 is the title and entry
 * 0 goes to a description view that is always hidden. Subclasses handle taps through onRowClicked,
 * which receives the row's list. A copy of the full row list is the filter's source, and the
 * displayed list is replaced with each filter result. Filtering matches the title by
 * case-sensitive substring.
 */
package com.valmeza.android.storepulse.project.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ReportStoreAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Shallow copy of the outer list: the inner row lists are shared with the caller.
     */
    private List<List<String>> allRows;
    /**
     * Starts as the caller's list and is replaced each time filter results are published.
     */
    private List<List<String>> visibleRows;
    private final Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StoreHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ReportStoreAdapter(Context context, List<List<String>> stores) {
        this.context = context;
        this.visibleRows = stores;
        this.allRows = new ArrayList<>(stores);
    }

    class StoreHolder extends RecyclerView.ViewHolder {

        TextView descView;
        TextView titleView;

        public StoreHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.store_title_tv);
            descView = (TextView) view.findViewById(R.id.store_title_desc);
            // Hidden for every row even though bindHolder still fills it.
            descView.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position refers to the currently visible rows, so taps after filtering
                    // return the filtered row.
                    List<String> row = visibleRows.get(getAdapterPosition());
                    onRowClicked(row);
                }
            });
        }
    }

    public abstract void onRowClicked(List<String> row);

    public StoreHolder createHolder(ViewGroup parent, int type) {
        View item = LayoutInflater.from(context).inflate(R.layout.report_store_layout, parent, false);
        return new StoreHolder(item);
    }

    public void bindHolder(StoreHolder holder, int position) {
        // Each row needs at least two entries; a shorter row throws IndexOutOfBoundsException
        // here.
        List<String> store = visibleRows.get(position);
        holder.descView.setText(store.get(0));
        holder.titleView.setText(store.get(1));
    }

    @Override
    public int getItemCount() {
        return visibleRows.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();
                List<List<String>> filteredRows = new ArrayList();
                // A null or empty constraint shows every row again.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.count = allRows.size();
                    filterResults.values = ReportStoreAdapter.this.allRows;
                } else {
                    Iterator rows = allRows.iterator();
                    while (rows.hasNext()) {
                        List<String> subList = (List<String>) rows.next();
                        // Case-sensitive: "Main" matches "Main St" but not "main st".
                        if (subList.get(1).contains(constraint)) {
                            filteredRows.add(subList);
                        }
                    }
                    filterResults.count = filteredRows.size();
                    filterResults.values = filteredRows;
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Swaps in the result list and redraws all rows.
                ReportStoreAdapter.this.visibleRows = (List<List<String>>) results.values;
                ReportStoreAdapter.this.notifyDataSetChanged();
            }
        };
    }
}
