/*
 * Lists OrgLevel stores, each with a checkbox, and toggles a store's selection on tap. onClick
 * keeps three records of selection in step: the shared AddTaskActivity.selectedUnits set, the
 * store's own selected flag, and the static selection and parent bookkeeping in
 * StoreSelectionActivity. Binding reads only the store's flag. Filtering searches the full copy in
 * filteredStores and replaces stores, which drives counts, binding and clicks. After a toggle, the
 * hosting context is notified if it implements ActionCallback.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valmeza.android.components.activities.AddTaskActivity;
import com.valmeza.android.components.activities.StoreSelectionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.project.addtask.callback.ActionCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StoreAdapter
    extends RecyclerView.Adapter
    implements Filterable {
    private List<OrgLevel> stores;
    /**
     * Despite its name, holds the unfiltered copy of the constructor list, and every filter pass
     * searches it.
     */
    private List<OrgLevel> filteredStores;
    private ActionCallback listener;
    /**
     * The same set object that AddTaskActivity exposes statically, so changes made here are
     * visible wherever that set is read.
     */
    private HashSet<OrgLevel> selectedStores = AddTaskActivity.selectedUnits;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((StoreViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStoreViewHolder(parent, viewType);
    }

    public StoreAdapter(ArrayList<OrgLevel> stores, Context context) {
        this.stores = stores;
        this.filteredStores = new ArrayList<>(stores);
        // The listener is optional: a context that does not implement ActionCallback gets no
        // callback after taps.
        if (context instanceof ActionCallback) {
            this.listener = (ActionCallback) context;
        }
    }

    public StoreViewHolder createStoreViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_list_item, parent, false);
        return new StoreViewHolder(v);
    }

    public void bindViewHolder(StoreViewHolder holder, int position) {
        OrgLevel item = stores.get(position);

        holder.titleView.setText(item.getDistributionTitle());
        // The checkbox mirrors the store's selected flag, which onClick sets, rather than the
        // store's membership in the shared set.
        holder.checkBox.setChecked(item.isSelected());
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<OrgLevel> filteredStoreList = new ArrayList<>();
                // A null or empty query restores the full list.
                if (constraint == null || constraint.length() == 0) {
                    results.count = filteredStores.size();
                    results.values = filteredStores;
                } else {
                    for (OrgLevel store : filteredStores) {
                        // Case-sensitive substring match against the distribution title.
                        if (store.getDistributionTitle().contains(constraint)) {
                            filteredStoreList.add(store);
                        }
                    }
                    results.count = filteredStoreList.size();
                    results.values = filteredStoreList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered result becomes the displayed list that getItemCount, binding and
                // clicks read.
                stores = (ArrayList<OrgLevel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class StoreViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView titleView;
        AppCompatCheckBox checkBox;

        StoreViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.store_distribution_title_tv);
            this.checkBox = itemView.findViewById(R.id.ivTick);
            this.checkBox.setButtonDrawable(R.drawable.hierarchy_button_drawable);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tapped store is looked up in the currently displayed list.
            OrgLevel store = stores.get(getAdapterPosition());
            // Membership in the shared set decides the toggle: a selected store is removed and
            // unchecked, and any other store is added and checked.
            if (selectedStores.contains(store)) {
                selectedStores.remove(store);
                checkBox.setChecked(false);
            } else {
                selectedStores.add(store);
                checkBox.setChecked(true);
            }
            // The new checkbox state is then copied to the store and passed to
            // StoreSelectionActivity, so its selection and parent state follow.
            store.setSelected(checkBox.isChecked());
            StoreSelectionActivity.setStoreSelected(store, checkBox.isChecked());
            StoreSelectionActivity.updateParentSelection(store, checkBox.isChecked());

            // Rebinding the row re-reads the store's flag, which now matches the checkbox.
            notifyItemChanged(getAdapterPosition());
            if (listener != null) {
                listener.execute();
            }
        }
    }
}
