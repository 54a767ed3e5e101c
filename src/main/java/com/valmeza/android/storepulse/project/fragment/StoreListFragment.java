/*
 * Pager page that shows stores either as a flat, filterable StoreAdapter list or as a
 * HierarchyAdapter tree, both built from AddTaskActivity's static data. newInstance packs the two
 * mode flags and the hierarchy into arguments. onCreate reads the flags back, and onCreateView
 * builds the RecyclerView and installs the adapter for the chosen mode. Afterwards the host can
 * call filterStores to narrow the flat list. It can call refresh, and onPrepareOptionsMenu runs as
 * well, to redraw whichever adapter is attached.
 */
package com.valmeza.android.storepulse.project.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.components.activities.AddTaskActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model.addtask.UnitHierarchy;
import com.valmeza.android.storepulse.model.addtask.UnitHierarchyEnvelope;
import com.valmeza.android.storepulse.project.adapter.HierarchyAdapter;
import com.valmeza.android.storepulse.project.adapter.StoreAdapter;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;

import java.util.ArrayList;

public class StoreListFragment
        extends ProgressPagerFragment
 {
    private final static String TAG = "StoreListFragment";
    private RecyclerView recyclerView;
    private StoreAdapter storeAdapter;
    private HierarchyAdapter hierarchyAdapter;
    private LinearLayoutManager layoutManager;
    public boolean isListView;
    public boolean isHierarchyView;
    private UnitHierarchyEnvelope unitHierarchy;
    ArrayList<OrgLevel> listItems;
    ArrayList<OrgLevel> hierarchyItems;

    /**
     * The message goes straight to the fragment through setMessage, not into the arguments. The
     * hierarchy is stored in the arguments as a Serializable, but the views built here read
     * AddTaskActivity.unitHierarchy instead.
     */
    public static StoreListFragment newInstance(String message, UnitHierarchy unitHierarchy, boolean isListView, boolean isHierarchyView) {
        StoreListFragment fragment = new StoreListFragment();
        Bundle args = new Bundle();
        fragment.setMessage(message);
        args.putBoolean("isListView", isListView);
        args.putBoolean("isHierarchyView", isHierarchyView);
        args.putSerializable("mUnitHierarchyData", unitHierarchy);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags stay false, and no adapter is installed.
        if (getArguments() != null) {
            isListView = getArguments().getBoolean("isListView");
            isHierarchyView = getArguments().getBoolean("isHierarchyView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewPad = inflater.inflate(R.layout.fragment_store_list, container, false);
        View view = createPagerView(inflater, container, viewPad);

        recyclerView = view.findViewById(R.id.list_RecyclerView);
        // context is provided by ProgressPagerFragment.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // If both flags are set, the hierarchy adapter is installed last and replaces the list
        // adapter, although isListView stays true.
        if (isListView) {
            showListView();
        }
        if (isHierarchyView) {
            showHierarchyView();
        }
        recyclerView.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Any exception, such as having no adapter attached yet, is logged instead of breaking
        // menu preparation.
        try {
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    public void showHierarchyView() {
        // update view
        unitHierarchy = AddTaskActivity.unitHierarchy;
        // Nothing changes unless the static hierarchy has a root unit.
        if (unitHierarchy != null && unitHierarchy.getData() != null &&
                unitHierarchy.getData().getRootUnit() != null) {
            hierarchyItems = new ArrayList<>();
            OrgLevel parent = unitHierarchy.getData().getRootUnit();
            // The root is first marked collapsed. When it has children, a copy of it flagged
            // multi-type is added as the second row and the root is marked expanded. So the tree
            // starts with two rows for a root with children and one row otherwise.
            parent.setExpanded(false);
            hierarchyItems.add(parent);
            if (parent.hasChild()) {
                OrgLevel child = new OrgLevel(parent);
                child.setMultiType(true);
                parent.setExpanded(true);
                hierarchyItems.add(child);
            }
            hierarchyAdapter = new HierarchyAdapter(context, hierarchyItems, 1, AddTaskActivity.orgListMap);
            recyclerView.setAdapter(hierarchyAdapter);
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    public void showListView() {
        // update view
        listItems = AddTaskActivity.storeList;
        storeAdapter = new StoreAdapter(listItems, context);
        recyclerView.setAdapter(storeAdapter);
    }

    public void filterStores(String query) {
        // Filtering applies only in list mode and only after showListView has created the adapter.
        if (isListView && storeAdapter != null)
            storeAdapter.getFilter().filter(query);
    }

    public void refresh() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
