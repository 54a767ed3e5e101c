/*
 * Shows a filterable, multi-select list of stores grouped under parent rows, and reports the
 * selected codes through a listener. The constructor walks the records once. Each row whose phone
 * value is "F" becomes a parent, and every other row records the street value of the last parent
 * above it. Rows are bound from the current, possibly filtered, list. Clicks on a parent or store
 * row update one shared set of street codes by scanning the full unfiltered list, then every row
 * is redrawn and the listener receives the set.
 */
package com.valmeza.android.rws.ess.shiftrequest.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AlternateStoreAdapter extends RecyclerView.Adapter implements Filterable {

    private static final String logTag = "$" + AlternateStoreAdapter.class.getSimpleName() + "$";
    /**
     * stores is what the rows show and is replaced by each filter result; allStores keeps every
     * record in constructor order and is what filtering and parent toggles scan.
     */
    private List<AddressRecord> stores, allStores;
    private final SelectionListener listener;
    /**
     * Maps each non-parent street code to its parent's street code; a code that appears twice
     * keeps the parent of its last occurrence.
     */
    private Map<String, String> parentCodes;

    /**
     * Street codes currently checked, parents included. The set object passed in is changed in
     * place, except when a click finds it null or empty and swaps in a new one.
     */
    private HashSet<String> selectedCodes;
    public interface SelectionListener {
        void onSelectionChanged(HashSet<String> selectedCodes);
    }

    /**
     * Only replaces the set used by later binds and clicks; rows are not redrawn here, so visible
     * checks change only after the next notify.
     */
    public void setSelectedCodes(HashSet<String> selectedCodes) {
        this.selectedCodes = selectedCodes;
    }


    /**
     * The records themselves are changed: each store row's city is overwritten with its parent
     * code. Example: records P(F), A, B, Q(F), C give A and B the parent P, and C the parent Q.
     */
    public AlternateStoreAdapter(HashSet<String> alternateCodes, List<AddressRecord> stores, SelectionListener listener) {
        this.selectedCodes = alternateCodes;
        String parentCode = "";
        parentCodes = new HashMap<>();
        // rows flagged "F" are parents; the rows after one belong to it
        for (AddressRecord record : stores) {
            if (record.getPhone().equals("F")) {
                parentCode = record.getStreet();
            } else {
                record.setCity(parentCode);
                parentCodes.put(record.getStreet(), parentCode);
            }
        }
        this.stores = stores;
        // allStores is a separate copy of the list, while stores keeps the caller's list object
        // until the first filter result replaces it.
        this.allStores = new ArrayList<>(stores);
        this.listener = listener;
    }


    @NonNull
    @Override
    public AlternateStoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlternateStoreViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ess_select_alternate_store_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each row shows the record's state value as its name. The check icon uses INVISIBLE
        // rather than GONE, so the row layout stays the same whether checked or not, and parent
        // rows get a light gray background. Any exception, such as a null selected set, is logged
        // and leaves the row as last bound.
        AlternateStoreViewHolder viewHolder = (AlternateStoreViewHolder) holder;
        try {
            AddressRecord record = stores.get(position);
            viewHolder.nameView.setText(record.getState());
            if (selectedCodes.contains(record.getStreet())) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkView.setVisibility(View.INVISIBLE);
            }
            if (record.getPhone().equals("F")) {
                viewHolder.containerView.setBackgroundColor(Color.LTGRAY);
            } else {
                viewHolder.containerView.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                try {
                    List<AddressRecord> result = new ArrayList<>(0);
                    String filterString;
                    if (constraint == null || constraint.length() == 0) {
                        filterResults.count = allStores.size();
                        filterResults.values = allStores;
                    } else {
                        filterString = constraint.toString().toLowerCase();
                        for (AddressRecord record : allStores) {
                            if (record.getState().toLowerCase().contains(filterString)) {
                                result.add(record);
                            }
                        }
                        filterResults.count = result.size();
                        filterResults.values = result;
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                try {
                    stores = (ArrayList<AddressRecord>) results.values;
                    if (ViewUtils.isEmptyList(stores)) {
                        stores = new ArrayList<>(0);
                    }
                    notifyDataSetChanged();
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        };
    }


    /**
     * Holds the row's name, check and container views; its click listener makes every selection
     * change.
     */
    class AlternateStoreViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView checkView;
        LinearLayout containerView;

        public AlternateStoreViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_alternate_store);
            checkView = (ImageView) itemView.findViewById(R.id.im_check);
            containerView = (LinearLayout) itemView.findViewById(R.id.ll_select_store_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The position indexes the filtered list. A row that is no longer bound
                        // gives -1, and the exception from get is caught and logged, leaving the
                        // selection unchanged.
                        int position = getAdapterPosition();
                        AddressRecord record = stores.get(position);
                        String selectedCode = record.getStreet();
                        boolean isParentStore = false;
                        if ("F".equals(record.getPhone())) {
                            isParentStore = true;
                        }

                        // Both parent branches loop over allStores, so stores hidden by the
                        // current filter are selected or cleared along with the visible ones.
                        if (isParentStore) {
                            // toggle the clicked parent row together with its stores
                            if (selectedCodes.contains(selectedCode)) {
                                // Deselecting removes the clicked parent's code and its own
                                // stores.
                                for (int i = 0; i < allStores.size(); i++) {
                                    AddressRecord loopRecord = allStores.get(i);
                                    String loopCode = loopRecord.getStreet();
                                    if ("F".equals(loopRecord.getPhone())) {
                                        // Only the parent whose code matches the click is removed.
                                        // The empty-set branch merely swaps in a new set, and this
                                        // path starts with the clicked code already in the set.
                                        if (selectedCodes != null && selectedCodes.size() > 0) {
                                            if (loopCode.equals(selectedCode) && selectedCodes.contains(loopCode)) {
                                                selectedCodes.remove(loopCode);
                                            }
                                        } else {
                                            selectedCodes = new HashSet<>();
                                        }
                                    } else {
                                        // A store row is cleared when its mapped parent equals the
                                        // clicked code; e.g. clicking a checked P removes P, A and
                                        // B but leaves C under Q.
                                        if (!CollectionUtils.isEmptyMap(parentCodes)) {
                                            if (parentCodes.containsKey(loopCode)) {
                                                if (selectedCode.equals(parentCodes.get(loopCode))) {
                                                    if (selectedCodes != null && selectedCodes.size() > 0) {
                                                        if (selectedCodes.contains(loopCode)) {
                                                            selectedCodes.remove(loopCode);
                                                        }
                                                    } else {
                                                        selectedCodes = new HashSet<>();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Selecting a parent adds its own code and every store mapped to
                                // it. Codes already present stay as they are, and a null or empty
                                // set is first replaced by a new one.
                                for (int i = 0; i < allStores.size(); i++) {
                                    AddressRecord loopRecord = allStores.get(i);
                                    String loopCode = loopRecord.getStreet();
                                    if ("F".equals(loopRecord.getPhone())) {
                                        if (selectedCodes != null && selectedCodes.size() > 0) {
                                            if (loopCode.equals(selectedCode) && !selectedCodes.contains(loopCode)) {
                                                selectedCodes.add(loopCode);
                                            }
                                        } else {
                                            selectedCodes = new HashSet<>();
                                            if (loopCode.equals(selectedCode)) {
                                                selectedCodes.add(loopCode);
                                            }
                                        }
                                    } else if (!CollectionUtils.isEmptyMap(parentCodes)) {
                                        if (parentCodes.containsKey(loopCode)) {
                                            if (selectedCode.equals(parentCodes.get(loopCode))) {
                                                if (selectedCodes != null && selectedCodes.size() > 0) {
                                                    if (!selectedCodes.contains(loopCode)) {
                                                        selectedCodes.add(loopCode);
                                                    }
                                                } else {
                                                    selectedCodes = new HashSet<>();
                                                    selectedCodes.add(loopCode);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // toggle a single store and keep its parent in sync
                            if (selectedCodes != null && selectedCodes.size() > 0) {
                                // Unchecking a store also unchecks its parent, since that parent
                                // no longer has all its stores; the parent's other stores stay
                                // checked.
                                if (selectedCodes.contains(selectedCode)) {
                                    selectedCodes.remove(selectedCode);
                                    if (!CollectionUtils.isEmptyMap(parentCodes)) {
                                        if (parentCodes.containsKey(selectedCode)) {
                                            String parentCode = parentCodes.get(selectedCode);
                                            if (selectedCodes.contains(parentCode)) {
                                                selectedCodes.remove(parentCode);
                                            }
                                        }
                                    }
                                } else {
                                    // After adding, the parent is added only when no store mapped
                                    // to it is still unchecked. Example: P has A and B and A is
                                    // checked; checking B finds nothing remaining, so P is added.
                                    // Checking A alone finds B remaining, so P stays unchecked.
                                    selectedCodes.add(selectedCode);
                                    if (parentCodes != null && !parentCodes.isEmpty()) {
                                        String parentCode = "";
                                        if (parentCodes.containsKey(selectedCode)) {
                                            parentCode = parentCodes.get(selectedCode);
                                        }
                                        boolean remaining = false;
                                        for (Map.Entry storeCode : parentCodes.entrySet()) {
                                            if (parentCode.equals(storeCode.getValue()) && !selectedCodes.contains(storeCode.getKey())) {
                                                remaining = true;
                                                break;
                                            }
                                        }
                                        if (!remaining) {
                                            selectedCodes.add(parentCode);
                                        }
                                    }
                                }
                            } else {
                                // With nothing selected yet, the parent is added only when this
                                // store is its only one, counted by how often the parent code
                                // appears among the map's values; a parent with just A is checked
                                // together with A.
                                selectedCodes = new HashSet<>();
                                selectedCodes.add(selectedCode);
                                if (parentCodes != null && parentCodes.containsKey(selectedCode)
                                        && Collections.frequency(parentCodes.values(), parentCodes.get(selectedCode)) == 1) {
                                    selectedCodes.add(parentCodes.get(selectedCode));
                                }
                            }
                        }
                        // Every row is redrawn because a parent click can change many rows. The
                        // listener then gets the set, which is a new object when this click
                        // started from an empty set.
                        notifyDataSetChanged();
                        listener.onSelectionChanged(selectedCodes);
                    } catch (Exception e) {
                        EssLog.infoException(logTag, e);
                    }
                }
            });
        }
    }
}
