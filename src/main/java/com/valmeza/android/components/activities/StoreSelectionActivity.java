/*
 * Lets the user pick stores for a task from three tabs: a flat list, a hierarchy and an entry tab.
 * All of them read and write the shared static AddTaskActivity.selectedUnits collection. A bar
 * shows how many are selected, and tapping it opens a bottom sheet where tapping an item deselects
 * it. Each change refreshes the list tab and recounts the bar through execute. The TabLayout and
 * ViewPager drive each other: selecting a tab moves the pager, and a page change selects the tab
 * and shows or hides the search button. Every way out goes through finish, which returns the
 * selection.
 */
package com.valmeza.android.components.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model.addtask.UnitHierarchyEnvelope;
import com.valmeza.android.storepulse.project.smartsearch.SearchToolbarAnimator;
import com.valmeza.android.storepulse.project.adapter.BottomSheetAdapter;
import com.valmeza.android.storepulse.project.fragment.StoreListFragment;
import com.valmeza.android.storepulse.project.fragment.StoreSearchFragment;
import com.valmeza.android.storepulse.project.addtask.callback.ActionCallback;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreSelectionActivity extends LogoutActivity implements TabLayout.OnTabSelectedListener, ActionCallback {

    /**
     * Copied from AddTaskActivity.unitHierarchy in onCreate before loadTabs reads it; when it is
     * null no tabs or pager adapter are created.
     */
    public static UnitHierarchyEnvelope addTaskModel;

    private ViewPager pager;
    private TabLayout tabLayout;
    private StoreSelectionPagerAdapter pagerAdapter;
    /**
     * The same list instance is handed to the pager adapter, so an index here is both the tab
     * position and the page position.
     */
    private ArrayList<ProgressPagerFragment> tabs = new ArrayList<ProgressPagerFragment>(0);
    private LinearLayout selectedStoreLayout;
    private TextView selectedStoreText;
    private RecyclerView bottomSheetRecycler;
    private ImageButton searchButton;
    private EditText searchEditText;
    private View searchCard;
    private Toolbar toolbar;
    private ImageView searchBackImage, clearSearchImage;
    private SearchToolbarAnimator searchHelper;
    /**
     * Page shown before the latest page change, used to clear its filter when the user leaves the
     * list tab with search open.
     */
    private ProgressPagerFragment currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutWithToolbar(R.layout.activity_store_selection, StorePulseUtils.isTablet(this));

        searchHelper = new SearchToolbarAnimator();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        selectedStoreLayout = (LinearLayout) findViewById(R.id.selected_store_layout);
        selectedStoreText = (TextView) findViewById(R.id.selected_store_tv);

        // ViewPager treats any limit below 1 as 1, so the pages next to the current one are still
        // kept alive.
        pager.setOffscreenPageLimit(0);

        addTaskModel = AddTaskActivity.unitHierarchy;

        hideKeyboard();
        // Order matters here. setupSelectedStoresSheet uses selectedStoreLayout, found above. initToolbar finds the
        // search views that setupSearch and setupSearchListeners attach to. execute runs last so
        // the count bar shows any selection already made.
        setupSelectedStoresSheet();
        initToolbar();
        setupSearch();
        setupSearchListeners();
        loadTabs();
        execute();

    }

    /**
     * Wires the toolbar's done, back and search controls and stores the search views as fields for
     * the later setup methods.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        // done btn
        toolbar.findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        // search btn
        searchButton = (ImageButton) toolbar.findViewById(R.id.serach_btn);
        searchEditText = (EditText) toolbar.findViewById(R.id.edit_text_search);
        searchCard = toolbar.findViewById(R.id.card_search);
        searchBackImage = (ImageView) toolbar.findViewById(R.id.image_search_back);
        clearSearchImage = (ImageView) toolbar.findViewById(R.id.clearSearch);

        final ImageButton btnBack = (ImageButton) toolbar.findViewById(R.id.ib_back_navigation);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // On tablets the back button shows a delete icon instead of a back arrow, but it still
        // calls onBackPressed.
        if(StorePulseUtils.isTablet(this))
        {
            btnBack.setImageResource(R.drawable.ic_action_delete);
        }
        else
        {
            btnBack.setImageResource(R.drawable.back_arrow3);
        }
        if (searchButton != null) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchToolbarAnimator.toggleSearchBar(StoreSelectionActivity.this, searchCard, toolbar, searchEditText);
                    // Focus is requested after the toggle so typing goes straight into the search
                    // field once the bar is shown.
                    searchEditText.requestFocus();
                }
            });
        }
    }

    /**
     * Builds one dialog that is reused for every tap on the count bar; only its list content is
     * rebuilt each time.
     */
    public void setupSelectedStoresSheet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet, null);
        dialog.setContentView(sheetView);
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) sheetView.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A swiped-away sheet is put back to collapsed before dismissing, so the next show
                // opens it collapsed rather than hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    dialog.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        selectedStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateBottomSheet(dialog);
                dialog.show();
            }
        });
    }

    /**
     * Creates a fresh two-column adapter on each call, so the sheet always reflects the current
     * selection when it opens.
     */
    public void populateBottomSheet(final BottomSheetDialog dialog) {

        bottomSheetRecycler = (RecyclerView) dialog.findViewById(R.id.bottom_sheet_recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        bottomSheetRecycler.setHasFixedSize(false);
        bottomSheetRecycler.setLayoutManager(layoutManager);
        BottomSheetAdapter adapter = new BottomSheetAdapter(this) {
            @Override
            public void onItemClick(int position, OrgLevel item) {
                // The adapter's list shrinks before notifyItemRemoved so the RecyclerView
                // animation matches the data. setStoreSelected clears the item and its children,
                // and updateParentSelection then clears any ancestors that had been marked
                // selected.
                if (AddTaskActivity.selectedUnits.contains(item)) {
                    AddTaskActivity.selectedUnits.remove(item);
                    getItems().remove(position);
                    setStoreSelected(item, false);
                    updateParentSelection(item, false);
                    notifyItemRemoved(position);
                    refreshCurrentTab();
                }
                // Closing the sheet once the last item is removed avoids showing an empty grid.
                if (AddTaskActivity.selectedUnits.isEmpty()) {
                    dialog.dismiss();
                }
                // Runs even when the tapped item was not in the selection, so the count bar is
                // recomputed on every tap.
                StoreSelectionActivity.this.execute();
            }
        };
        bottomSheetRecycler.setAdapter(adapter);
    }

    /**
     * Text changes filter the current tab on every keystroke, so the keyboard's search action does
     * not need to start the filtering itself.
     */
    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear icon becomes transparent on empty text but keeps its click listener.
                if (searchEditText.getText().toString().length() == 0) {
                    clearSearchImage.setImageResource(android.R.color.transparent);
                } else {
                    clearSearchImage.setImageResource(R.mipmap.mw_ic_close);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterCurrentTab(s.toString());
            }
        });

        clearSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which clears the filter and hides
                // the clear icon.
                searchEditText.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
        });
    }

    /**
     * Filtering only applies to a StoreListFragment whose isListView is set. Any other page is
     * left unchanged, and a position of -1 (no tab selected) yields a null page.
     */
    private void filterCurrentTab(String text) {
        int position = tabLayout.getSelectedTabPosition();
        ProgressPagerFragment page = position >= 0 ? tabs.get(position) : null;
        if (page != null && page instanceof StoreListFragment) {
            final StoreListFragment fragment = (StoreListFragment) page;
            if (fragment.isListView) {
                fragment.filterStores(text);
            }
        }
    }

    /**
     * The back image is also clicked from code in onPageSelected to close the search bar when the
     * user leaves the list tab.
     */
    private void setupSearchListeners() {
        // back
        searchBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(1, InputMethodManager.SHOW_IMPLICIT);
                SearchToolbarAnimator.toggleSearchBar(StoreSelectionActivity.this, searchCard, toolbar, searchEditText);
            }
        });
        // keyboard action
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search action is always consumed, but the keyboard is hidden only when
                    // the text is not blank.
                    if (searchEditText.getText().toString().trim().length() > 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Insertion order fixes the positions: 0 is the list tab, 1 the hierarchy tab, 2 the store
     * entry tab. setupViewPager starts on index 1, and onPageSelected recognises the list tab by
     * its LIST title.
     */
    public void loadTabs() {
        if (addTaskModel != null) {
            tabs.add(StoreListFragment.newInstance(getString(R.string.LIST), addTaskModel.getData(), true, false));
            tabs.add(StoreListFragment.newInstance(getString(R.string.HIERARCHY), addTaskModel.getData(), false, true));
            tabs.add(StoreSearchFragment.newInstance(getString(R.string.ENTER_STORES)));
            addTabsToLayout(tabs);
            setupViewPager(tabs);
        }
    }

    private void addTabsToLayout(ArrayList<ProgressPagerFragment> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabs.get(i).getMessage());
            tabLayout.addTab(tab);
        }
        // The listener is registered only after all tabs exist. TabLayout auto-selects the first
        // tab added, and that selection must not reach onTabSelected before the pager has an
        // adapter.
        tabLayout.addOnTabSelectedListener(this);
    }

    public void setupViewPager(final ArrayList<ProgressPagerFragment> tabs) {
        pagerAdapter = new StoreSelectionPagerAdapter(getSupportFragmentManager(), tabs);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                ProgressPagerFragment fragment = StoreSelectionActivity.this.tabs.get(position);
                if (tab != null && fragment != null) {
                    tab.select();
                    // Tabs are told apart by title, compared ignoring case, so the search button
                    // is shown only on the tab titled with the LIST string.
                    if (fragment.getMessage().equalsIgnoreCase(getString(R.string.LIST))) {
                        searchButton.setVisibility(View.VISIBLE);
                    } else {
                        // leaving the list tab: clear any active search and close the search bar
                        if (searchCard.getVisibility() == View.VISIBLE) {
                            if (currentTab instanceof StoreListFragment) {
                                ((StoreListFragment) currentTab).filterStores("");
                            }
                            searchBackImage.callOnClick();
                        }
                        searchButton.setVisibility(View.GONE);
                    }
                    // Updated only when both the tab and its fragment exist, so currentTab always
                    // names the page last shown.
                    currentTab = fragment;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Starts on the hierarchy tab. Calling onTabSelected directly moves the pager to page 1,
        // and the page-change callback then selects tab 1 and hides the search button.
        currentTab = this.tabs.get(1);
        onTabSelected(tabLayout.getTabAt(1));
    }

    /**
     * Every close path, including back and the done button, returns the selection with RESULT_OK.
     */
    @Override
    public void finish() {
        returnSelection();
    }

    /**
     * Calls super.finish rather than finish, because finish is overridden to call back into this
     * method. A null selection is sent as an empty list under "INTENT_DATA".
     */
    private void returnSelection() {
        Intent intent = new Intent();
        ArrayList<OrgLevel> selectedList = new ArrayList<>();

        if (AddTaskActivity.selectedUnits != null)
            selectedList.addAll(AddTaskActivity.selectedUnits);
        intent.putExtra("INTENT_DATA", selectedList);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only the pager is moved here; onPageSelected handles the search bar and currentTab.
        pager.setCurrentItem(tab.getPosition());
        refreshCurrentTab();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void execute() {
        if (!AddTaskActivity.selectedUnits.isEmpty()) {
            selectedStoreLayout.setVisibility(View.VISIBLE);
            String selectedStoreText = AddTaskActivity.selectedUnits.size() + " " + getString(R.string.SELECTED_STORES);
            this.selectedStoreText.setText(selectedStoreText);
        } else {
            selectedStoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only list-type pages are refreshed, and the count bar is updated only in that case.
     */
    public void refreshCurrentTab() {
        ProgressPagerFragment page = tabs.get(tabLayout.getSelectedTabPosition());
        if (page != null && page instanceof StoreListFragment) {
            final StoreListFragment fragment = (StoreListFragment) page;
            fragment.refresh();
            execute();
        }
    }

    /**
     * Sets the flag on the node and all its descendants. Only leaves whose parsed org level equals
     * AddTaskActivity.hierarchyLevel enter or leave selectedUnits. For example, with
     * hierarchyLevel 4, a leaf at level "4" is added, while a leaf at level "3" only gets its flag
     * set.
     */
    public static void setStoreSelected(final OrgLevel orgLvl, final boolean selected) {
        orgLvl.setSelected(selected);
        if (orgLvl.hasChild()) {
            List<OrgLevel> children = orgLvl.getChildren();
            for (final OrgLevel orgLevelChild : children) {
                setStoreSelected(orgLevelChild, selected);
            }
        } else {
            if (StorePulseUtils.parseIntOrDefault(orgLvl.getStOrgLevel()) == AddTaskActivity.hierarchyLevel) {
                if (selected)
                    AddTaskActivity.selectedUnits.add(orgLvl);
                else
                    AddTaskActivity.selectedUnits.remove(orgLvl);
            }
        }
    }

    /**
     * Walks up the tree one level per call and stops at AddTaskActivity.unitLevel or at the first
     * ancestor whose flag already matches. The parent is found in orgListMap under the level
     * above, so a node at level "3" looks up map "2" by its parentId.
     */
    public static void updateParentSelection(OrgLevel orgLevel, boolean selected) {
        if (StorePulseUtils.parseIntOrDefault(orgLevel.getStOrgLevel()) > AddTaskActivity.unitLevel) {
            OrgLevel parent = AddTaskActivity.orgListMap.get(String.valueOf((StorePulseUtils.parseIntOrDefault(orgLevel.getStOrgLevel()) - 1))).get(orgLevel.getParentId());
            if (selected != parent.isSelected()) {
                // a parent only becomes selected once all of its children are selected
                if (selected) {
                    boolean allSelected = true;
                    for (OrgLevel orgLevelChild : parent.getChildren()) {
                        if (!orgLevelChild.isSelected()) {
                            allSelected = false;
                            break;
                        }
                    }
                    // If any sibling is still unselected, selected becomes false; the parent stays
                    // unselected and that value is passed upward.
                    selected = allSelected;
                }

                parent.setSelected(selected);
                updateParentSelection(parent, selected);
            }
        }
    }

    /**
     * Serves the prebuilt fragments from the shared tabs list instead of creating pages on demand,
     * so the page count always equals the number of tabs.
     */
    class StoreSelectionPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<ProgressPagerFragment> fragments;

        public StoreSelectionPagerAdapter(FragmentManager fm, final ArrayList<ProgressPagerFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
