/*
 * Lists selectable stores, marks chosen ones with a check image, filters them by name and tracks a
 * multi-selection map from store code to display name. The constructor sorts the incoming list in
 * place and keeps a copy in allStores as the unfiltered source. The Filter rebuilds the visible
 * rows from that copy, and publishResults swaps them into visibleStores. Tapping a row updates
 * selectedStores, redraws every row and reports the map to the SelectionListener. The codes "ALL"
 * and "NONE" are special entries: ALL selects every visible store, and NONE clears everything
 * else.
 */
package com.valmeza.android.rws.ess.alternateworklocation.adapter;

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
import com.valmeza.android.rws.ess.model.TextPair2;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectStoreAdapter extends RecyclerView.Adapter implements Filterable {

    private static final String logTag = "$" + SelectStoreAdapter.class.getSimpleName() + "$";

    /**
     * The list currently shown and the one row taps index into; publishResults replaces it after
     * each filter pass.
     */
    private List<TextPair2> visibleStores;
    /**
     * Maps store code to display name. It may be null until the first tap, and tap handling can
     * replace it with a new map, so after such a tap the constructor's map is no longer the one
     * being updated.
     */
    private HashMap<String, String> selectedStores;
    private final SelectionListener listener;

    //filtering
    private List<TextPair2> allStores;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindStore((SelectStoreViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStoreHolder(parent, viewType);
    }

    public interface SelectionListener {
        /**
         * Receives the adapter's current map after every tap, including a map created during that
         * tap.
         */
        void onSelectionChanged(HashMap<String, String> selected);
    }

    public SelectStoreAdapter(List<TextPair2> visibleStores, HashMap<String, String> selectedStores, SelectionListener listener) {
        this.visibleStores = visibleStores;
        // This sorts the caller's own list, because visibleStores is the same reference. allStores
        // is then a sorted copy.
        Collections.sort(this.visibleStores, new StoreNameComparator());
        allStores = new ArrayList<>(visibleStores);
        this.selectedStores = selectedStores;
        this.listener = listener;
    }

    @NonNull
    public SelectStoreViewHolder createStoreHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ess_select_alternate_store_item, parent, false);

        return new SelectStoreViewHolder(itemView);
    }

    public void bindStore(@NonNull SelectStoreViewHolder holder, int position) {
        try {

            TextPair2 entry = visibleStores.get(position);
            holder.nameView.setText(entry.getSecond());

            // With a null map the check view is left untouched, so a recycled row keeps its
            // previous check state.
            if (selectedStores != null) {
                if (selectedStores.containsKey(entry.getFirst())) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public int getItemCount() {
        return visibleStores.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence queryString) {

                FilterResults filterResults = new FilterResults();
                try {
                    List<TextPair2> arrayList = new ArrayList<>(0);
                    // An empty query returns allStores itself, not a copy. The publishResults sort
                    // then acts on allStores, and visibleStores becomes that same list.
                    if (queryString == null || queryString.length() == 0) {
                        filterResults.count = allStores.size();
                        filterResults.values = allStores;

                    } else {
                        for (TextPair2 store : allStores) {
                            // ALL and NONE rows are dropped from any non-empty search. Matching is
                            // a case-insensitive substring test, so the query "main" matches "Main
                            // Street".
                            if (!("ALL".equals(store.getFirst())) && !("NONE".equals(store.getFirst()))) {
                                if (store.getSecond().toLowerCase().contains(queryString.toString().toLowerCase())) {
                                    arrayList.add(store);
                                }
                            }
                        }

                        filterResults.count = arrayList.size();
                        filterResults.values = arrayList;
                    }

                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                try {
                    visibleStores = (ArrayList<TextPair2>) filterResults.values;
                    // An empty result is replaced by a fresh empty list, so getItemCount and
                    // bindStore still have a list to read.
                    if (ViewUtils.isEmptyList(visibleStores)) {
                        visibleStores = new ArrayList<>(0);
                    }
                    Collections.sort(visibleStores, new StoreNameComparator());
                    notifyDataSetChanged();
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        };
    }

    class SelectStoreViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView checkView;

        public SelectStoreViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.tv_alternate_store);
            checkView = view.findViewById(R.id.im_check);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The position is read at click time rather than bind time, because
                        // filtering or sorting may have moved rows since they were bound.
                        int position = getAdapterPosition();
                        TextPair2 entry = visibleStores.get(position);
                        String key = entry.getFirst();
                        String value = entry.getSecond();

                        // ALL keeps existing entries and adds each visible store except NONE,
                        // including the ALL row itself; with a filter active, only the filtered
                        // rows are added. Any NONE entry is then removed. Example: with visible
                        // rows [ALL, NONE, S1, S2] and {S3} selected, the result is {S3, ALL, S1,
                        // S2}.
                        if ("ALL".equals(key)) {
                            for (int i = 0; i < visibleStores.size(); i++) {
                                TextPair2 store = visibleStores.get(i);
                                String store_code = store.getFirst();
                                String store_options = store.getSecond();
                                if (!"NONE".equals(store_code)) {
                                    if (selectedStores != null && selectedStores.size() > 0) {
                                        if (!selectedStores.containsKey(store_code)) {
                                            selectedStores.put(store_code, store_options);
                                        }
                                    } else {
                                        selectedStores = new HashMap<String, String>();
                                        selectedStores.put(store_code, store_options);
                                    }
                                }
                            }

                            if (selectedStores.containsKey("NONE")) {
                                selectedStores.remove("NONE");
                            }

                        } else if ("NONE".equals(key)) {
                            // NONE discards the whole selection and leaves a new map that holds
                            // only NONE.
                            selectedStores = new HashMap<String, String>();
                            selectedStores.put(key, value);

                        } else {

                            // A single store toggles: the ALL and NONE markers are cleared first,
                            // then the store's code is removed if present or added if absent.
                            if (selectedStores != null && selectedStores.containsKey("ALL")) {
                                selectedStores.remove("ALL");
                            }

                            if (selectedStores != null && selectedStores.containsKey("NONE")) {
                                selectedStores.remove("NONE");
                            }

                            if (selectedStores != null && selectedStores.size() > 0) {
                                if (selectedStores.containsKey(key)) {
                                    selectedStores.remove(key);
                                } else {
                                    selectedStores.put(key, value);
                                }
                            } else {
                                selectedStores = new HashMap<String, String>();
                                selectedStores.put(key, value);
                            }

                        }

                        // Every row is redrawn because ALL and NONE can change the check marks on
                        // rows other than the one tapped.
                        notifyDataSetChanged();
                        listener.onSelectionChanged(selectedStores);

                    } catch (Exception e) {
                        EssLog.infoException(logTag, e);
                    }
                }
            });

        }
    }

    /**
     * Orders stores by display name, but any pair in which either code is ALL or NONE compares as
     * equal (0) instead of by name.
     */
    private class StoreNameComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareStores((TextPair2) lhs, (TextPair2) rhs);
        }

        public int compareStores(TextPair2 store1, TextPair2 store2) {
            int result = 0;
            if (!"NONE".equals(store1.getFirst()) && !"NONE".equals(store2.getFirst())) {
                if (!"ALL".equals(store1.getFirst()) && !"ALL".equals(store2.getFirst())) {
                    return store1.getSecond().compareTo(store2.getSecond());
                }
            }

            return result;
        }
    }

}
