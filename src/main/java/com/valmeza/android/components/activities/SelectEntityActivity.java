/*
 * Shows one of four pickers, chosen by which key the intent extras carry, and returns the choice
 * to the caller as an activity result. Categories, profiles and priorities are single picks that
 * set a result and close the screen. The store picker is multi-select. It shows a store hierarchy
 * loaded from StoreRepository and keeps the picks in selectedStores. That set is shared with the
 * hierarchy adapter and with a bottom sheet where picks can be removed. Leaving by back or clear
 * returns the set as "SELECTED_STORE_LIST".
 */
package com.valmeza.android.components.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.components.views.ItemSpacingDecoration;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.StoreDetail;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.entity.DepartmentProfile;
import com.valmeza.android.storepulse.project.model.Category;
import com.valmeza.android.storepulse.project.search2.StoreRepository;
import com.valmeza.android.storepulse.project.smartsearch.adapter.EntityGroupAdapter;
import com.valmeza.android.storepulse.project.smartsearch.adapter.HierarchyAdapter;
import com.valmeza.android.storepulse.project.ui.adapter.ItemMenuAdapter;
import com.valmeza.android.storepulse.project.adapter.PriorityAdapter;
import com.valmeza.android.storepulse.project.adapter.BottomSheetAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A custom selection activity for entity such as profiles, search criteria {@link com.valmeza.android.storepulse.project.entity.DepartmentProfile}, {@link com.valmeza.android.storepulse.project.model.Category}
 */
public class SelectEntityActivity extends BaseActivity {

    private RecyclerView entityList;

    private LinearLayout selectedStoreLayout;
    private TextView selectedStoreView;
    /**
     * Holds the picks in store mode. The same instance goes to HierarchyAdapter and is edited by
     * the bottom sheet. Duplicates collapse according to StoreDetail's equality.
     */
    private final HashSet<StoreDetail> selectedStores = new HashSet<>(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_select_entity, StorePulseUtils.isTablet(this));
        // Keeps the soft keyboard from opening when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        setupViews();
        loadFromExtras();
    }


    private void setupViews() {
        final ImageButton back = (ImageButton) findViewById(R.id.ib_back_navigation);
        // Clear also goes through onBackPressed, so in store mode it saves the current picks just
        // as back does.
        final ImageButton clear = (ImageButton) findViewById(R.id.ibUtilityBtn3);
        back.setVisibility(View.VISIBLE);
        clear.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // set decoration
        entityList = (RecyclerView) findViewById(R.id.entityList);
        // One dp of spacing between rows, converted to pixels.
        final RecyclerView.ItemDecoration vSpacer = new ItemSpacingDecoration(StorePulseUtils.dpToPx(1));
        entityList.addItemDecoration(vSpacer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // set up layout manager
        entityList.setLayoutManager(layoutManager);
        selectedStoreView = (TextView) findViewById(R.id.selectedStore);
        selectedStoreLayout = (LinearLayout) findViewById(R.id.selected_store_layout);
    }

    /**
     * The extras hold untyped lists, which are handed to the adapters as raw ArrayLists.
     */
    @SuppressWarnings("unchecked")
    private void loadFromExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("TITLE")) {
                String title = extras.getString("TITLE");
                setTitleText(title);
            }
            // The keys are tested in a fixed order and only the first one found is used. Extras
            // holding both "SEARCH_PARAMS" and "STORE_LIST" give the category picker.
            if (extras.containsKey("SEARCH_PARAMS")) {
                ArrayList list = (ArrayList) extras.getSerializable("SEARCH_PARAMS");
                EntityGroupAdapter gridAdapter = new EntityGroupAdapter(this, list, new ArrayList<Category>());
                gridAdapter.setSelectionListener(new EntityGroupAdapter.GroupSelectionListener() {
                    @Override
                    public void onGroupSelected(final Category category) {
                        Intent result = new Intent();
                        result.putExtra("SEARCH_PARAM", category);
                        // The result is set before onBackPressed. saveResult only overwrites it
                        // when "STORE_LIST" is present, which this branch rules out.
                        setResult(RESULT_OK, result);
                        onBackPressed();
                    }
                });
                entityList.setAdapter(gridAdapter);
            } else if (extras.containsKey("PROFILE_LIST")) {
                ArrayList profileList = (ArrayList) extras.getSerializable("PROFILE_LIST");
                ItemMenuAdapter itemMenuAdapter = new ItemMenuAdapter(this, profileList) {
                    @Override
                    public void onItemClick(DepartmentProfile profile) {
                        Intent result = new Intent();
                        result.putExtra("PROFILE", profile);
                        setResult(RESULT_OK, result);
                        onBackPressed();
                    }
                };
                entityList.setAdapter(itemMenuAdapter);
            } else if (extras.containsKey("STORE_LIST")) {
                // The sheet must be built before selectedStoreView receives its click listener,
                // which opens the sheet.
                setupSelectedStoresSheet();
                // A parsed value of -1 is replaced by level 1. For example, an unparseable code
                // that parseIntOrDefault returns as -1 loads the type-1 stores.
                int unitHierarchy = StorePulseUtils.parseIntOrDefault(StorePulseUtils.getUnitCategoryCode());
                if (unitHierarchy == -1) {
                    unitHierarchy = 1;
                }
                List<StoreDetail> root = new StoreRepository().loadStoresByType(unitHierarchy);
                // With no root stores nothing else is set up: the list has no adapter and
                // selectedStores stays empty.
                if (!StorePulseUtils.isEmptyList(root)) {
                    // Fills the shared set with the stores the repository returns for the true
                    // flag before the adapter reads it.
                    selectedStores.addAll(StoreRepository.loadStores(true));
                    // add level stores
                    if (root.get(0).hasDifferentOrgLevel(Integer.valueOf(StorePulseUtils.getMaxOrgLevel()))) {
                        List<StoreDetail> storeDetails = new StoreRepository().loadStoresByKey(root.get(0).getUnitId(), root.get(0).getOrgLevel() + 1);
                        StoreDetail store = new StoreDetail(root.get(0));
                        store.setMultiType(true);
                        store.setExpanded(true);
                        store.setChildren(new ArrayList<StoreDetail>(storeDetails));
                        root.add(store);
                    }
                    // The adapter receives a copy of the root list but the same selectedStores
                    // set. Each change shows the selected-stores bar while the set is non-empty
                    // and hides it once empty.
                    HierarchyAdapter storeAdapter = new HierarchyAdapter(this, new ArrayList<>(root), 1, selectedStores, new HierarchyAdapter.ChangeListener() {
                        @Override
                        public void onChanged() {
                            if (!StorePulseUtils.isEmptySet(selectedStores)) {
                                selectedStoreLayout.setVisibility(View.VISIBLE);
                            } else {
                                selectedStoreLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                    entityList.setAdapter(storeAdapter);
                    // update store container
                    if (selectedStoreLayout.getVisibility() != View.VISIBLE && StoreRepository.countStores(true) > 0) {
                        selectedStoreLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectedStoreLayout.setVisibility(View.GONE);
                    }
                }
            } else if (extras.containsKey("PRIORITY_LIST")) {
                // In priority mode a divider is added and the clear button is hidden. An empty
                // list leaves the screen without an adapter.
                ListDividerDecoration decor = new ListDividerDecoration(this, R.drawable.bg_diver);
                entityList.addItemDecoration(decor);
                findViewById(R.id.ibUtilityBtn3).setVisibility(View.GONE);
                ArrayList priorityList = (ArrayList) extras.getSerializable("PRIORITY_LIST");
                if (!StorePulseUtils.isEmptyList(priorityList)) {
                    PriorityAdapter gridAdapter = new PriorityAdapter(priorityList) {
                        @Override
                        public void onItemSelected(int position) {
                            // Sets "SELECTED_POSITION" and calls finish directly rather than
                            // onBackPressed, so saveResult does not run.
                            super.onItemSelected(position);
                            Intent result = new Intent();
                            result.putExtra("SELECTED_POSITION", position);
                            setResult(RESULT_OK, result);
                            finish();
                        }
                    };
                    entityList.setAdapter(gridAdapter);
                }
            }
        }
    }

    public void setupSelectedStoresSheet() {
        // Builds one dialog for the activity. Its list is rebuilt each time the selected-store
        // view is tapped.
        final BottomSheetDialog sheet = new BottomSheetDialog(this);
        final View sheetView = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet, null);
        sheet.setContentView(sheetView);
        // The inflated view's parent exists only after setContentView, and BottomSheetBehavior
        // attaches to that container.
        View parent = (View) sheetView.getParent();
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Dragging the sheet fully away puts it back to collapsed before dismissing, so
                // the next show does not start hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    sheet.dismiss();
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        selectedStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupSheetList(sheet);
                sheet.show();
            }
        });
    }
    public void setupSheetList(final BottomSheetDialog dialog){
        RecyclerView sheetRV = (RecyclerView) dialog.findViewById(R.id.bottom_sheet_recyclerView);
        // The selected stores are shown in two columns, with a new adapter on each opening.
        final int gridColumn = 2;
        GridLayoutManager sheetRVLayoutManager = new GridLayoutManager(this, gridColumn);
        sheetRV.setHasFixedSize(false);
        sheetRV.setLayoutManager(sheetRVLayoutManager);
        sheetRV.setAdapter(new BottomSheetAdapter((Context) this, true) {
            @Override
            public void onDistributionClick(int position, StoreDetail item) {
                // Marks the unit unselected in the repository, then removes it from the sheet's
                // list and from selectedStores. The list entry must go before notifyItemRemoved so
                // the animation matches the data. The main list is then refreshed so its checks
                // match the shared set.
                StoreRepository.updateStore(item.getUnitId(), false);
                // update bottom sheet list
                getDistributions().remove(position);
                selectedStores.remove(item);
                notifyItemRemoved(position);
                // update main list
                if (entityList != null && entityList.getAdapter() != null) {
                    entityList.getAdapter().notifyDataSetChanged();
                }
                // dismiss
                if (StorePulseUtils.isEmptyList(getDistributions())) {
                    selectedStoreLayout.setVisibility(View.GONE);
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Does not call the superclass; it saves the store result when there is one and then finishes.
     */
    @Override
    public void onBackPressed() {
        saveResult();
        finish();
    }

    /**
     * Applies only in store mode. It always reports RESULT_OK, with a copy of the set that may be
     * empty.
     */
    private void saveResult() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("STORE_LIST")) {
            Intent result = new Intent();
            result.putExtra("SELECTED_STORE_LIST", new ArrayList<>(selectedStores));
            setResult(RESULT_OK, result);
        }
    }

}
