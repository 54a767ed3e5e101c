/*
 * Shows a list of Associate entries in a RecyclerView, marks the one whose code equals selectedId
 * with a check icon, and narrows the list with a case-insensitive text search. items is what gets
 * displayed, counted and clicked, while filteredItems is a copy of the constructor's list that
 * each search scans from scratch. The Filter swaps items for its result and calls
 * notifyDataSetChanged. A tap on a row looks up the associate at that row's adapter position in
 * items and hands it to the SelectionListener.
 */
package com.valmeza.android.rws.ess.availibility.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.Associate;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.List;

public class FilterableItemAdapter extends RecyclerView.Adapter implements Filterable {
    private static final String logTag = "$" + FilterableItemAdapter.class.getSimpleName() + "$";

    private String selectedId;
    /**
     * items is replaced by each published filter result, while filteredItems is copied once in the
     * constructor and only read afterwards, so an empty query brings back the full list.
     */
    private List<Associate> items,filteredItems;
    private final Context context;

    private final SelectionListener listener;

    public FilterableItemAdapter(List<Associate> associateList, String selectedId,
                                 Context c, SelectionListener selectionListener) {
        items = associateList;
        filteredItems = new ArrayList<>(associateList);
        this.selectedId = selectedId;
        this.context = c;
        listener = selectionListener;
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder itemHolder, int position) {
        // The cast holds because createItemViewHolder is the only factory this adapter uses.
        bindItemViewHolder((ItemViewHolder) itemHolder, position);
    }

    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.ess_selected_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Reads from items, so after a search the position indexes the filtered list. The check icon
     * is hidden with INVISIBLE rather than GONE, so it keeps its space and names stay aligned
     * across rows. Any exception, such as one from a null selectedId, is logged instead of thrown.
     */
    public void bindItemViewHolder(@NonNull ItemViewHolder holder, final int position) {
        try {
            final Associate item = items.get(position);
            holder.nameText.setText(item.getDisplayText());
            if (selectedId.equals(item.getCode())) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag,e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();

    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView checkIcon;

        public ItemViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.TV_associate);
            checkIcon = (ImageView) v.findViewById(R.id.im_check);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // getAdapterPosition returns NO_POSITION (-1) while the row is being
                        // removed or the data is changing; items.get then throws, the catch only
                        // logs it, and the tap is dropped.
                        int position = ItemViewHolder.this.getAdapterPosition();
                        Associate associate = items.get(position);
                        listener.onItemSelected(associate);
                    } catch (Exception e) {
                        EssLog.infoException(logTag, e);
                    }
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                try {
                    List<Associate> filteredItemsList = new ArrayList<>(0);
                    if (constraint == null || constraint.length() == 0) {
                        //if no constraints like someOneName[or null constraint than returning all the associate list.
                        results.count = filteredItems.size();
                        results.values = filteredItems;
                    } else {
                        for (Associate associate : filteredItems) {
                            //Searching corresponding associate.
                            if (associate.getDisplayText().toLowerCase()
                                    .contains(constraint.toString().toLowerCase())) {
                                filteredItemsList.add(associate);
                            }
                        }
                        results.count = filteredItemsList.size();
                        results.values = filteredItemsList;
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
                return results;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    if (results != null && results.values != null) {
                        // Runs on the main thread. The cast holds because performFiltering only
                        // stores ArrayLists; with an empty query, items becomes the filteredItems
                        // object itself.
                        items = (ArrayList<Associate>) results.values;
                        //Emptyfilter list if there is now searching corresponding list.
                        if (ViewUtils.isEmptyList(items)) {
                            items = new ArrayList<>(0);
                        }
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        };
    }


    //Custom interface to pass selected item in selected Associate recyclerView
    public interface SelectionListener {
        /**
         * Called from the row click handler with the associate at the tapped row's position in the
         * list currently shown.
         */
        void onItemSelected(Associate associate);
    }
}
