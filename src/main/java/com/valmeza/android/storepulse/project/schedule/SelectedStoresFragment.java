/*
 * Shows, read-only, the items held by SelectionManager, using the same list layout as the project
 * type screen but with its search view hidden. The list is copied once in onActivityCreated and is
 * not refreshed afterwards. The toolbar navigation click goes back through the host.
 */
package com.valmeza.android.storepulse.project.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmeza.android.components.views.InlineSearchView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.grouptype.SelectedGroupAdapter;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.navigation.InflatedScreenBuilder;
import com.valmeza.android.storepulse.navigation.ToolbarBuilder;
import com.valmeza.android.storepulse.navigation.ToolbarFragment;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;

public class SelectedStoresFragment extends ToolbarFragment implements View.OnClickListener {
    private RecyclerView typeList;

    public SelectedStoresFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View.OnClickListener getNavigationClickListener() {
        return this;
    }

    @Override
    protected ToolbarBuilder createBuilder() {
        InflatedScreenBuilder inflatedScreenBuilder = InflatedScreenBuilder.forLayout(R.layout.fragment_storework_typelist)
                .withTitleBar();

        inflatedScreenBuilder.setTitle(getString(R.string.SELECTED_STORES));

        return inflatedScreenBuilder.setNavigationIconType(1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeList = ViewUtils.findView(view, R.id.typeList);
        InlineSearchView searchView = ViewUtils.findView(view, R.id.searchView);
        // The shared layout includes a search view, but this screen has nothing to filter, so it
        // is hidden.
        searchView.setVisibility(View.GONE);
        typeList.setLayoutManager(new LinearLayoutManager(context));
        typeList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so typeList already has its layout manager when the adapter is
        // set.
        applyConfig();
    }

    @Override
    public void onClick(View v) {
        host.onBackPressed();
    }


    private void applyConfig() {
        // Copies the selection into a new list, so later changes in SelectionManager do not reach
        // this adapter. The list is a raw ArrayList passed as is to SelectedGroupAdapter.
        ArrayList items = new ArrayList<>(SelectionManager.getInstance().getSelectedItems());
        SelectedGroupAdapter typeAdapter = new SelectedGroupAdapter(items);
        typeList.setAdapter(typeAdapter);
    }
}
