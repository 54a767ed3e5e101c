/*
 * Shows a nested vertical list of entity groups for the criteria item, built by
 * EntityGroupAdapter. The constructor sets up the divider and the layout manager once. configure
 * collapses the list when there is nothing to show, and otherwise attaches a new adapter on every
 * bind.
 */
package com.valmeza.android.storepulse.project.smartsearch.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.smartsearch.adapter.EntityGroupAdapter;
import com.valmeza.android.storepulse.project.callback.ActivityCallback;
import com.valmeza.android.storepulse.project.model.CodedLabel;
import com.valmeza.android.storepulse.project.model.SearchCriteria;

public class RecyclerViewHolder extends SmartSearchViewHolder {

    private RecyclerView recyclerView;

    public RecyclerViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void configure(SearchCriteria item, ActivityCallback listener, CodedLabel label) {
        this.item = item;
        this.listener = listener;

        // A null item, or one whose application category is still null, hides the row instead of
        // building an adapter. The category is filled in by
        // SmartSearchSelectViewHolder.selectApplication.
        if (item == null || item.getApplicationCategory() == null) {
            recyclerView.setVisibility(View.GONE);
            return;
        }


        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setAdapter(new EntityGroupAdapter(context, item));
    }

}
