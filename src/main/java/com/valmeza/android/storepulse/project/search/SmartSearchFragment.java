/*
 * Shows a search-criteria form as a RecyclerView of coded rows and keeps one SearchCriteria object
 * that the row adapter and the picker results both change. A two-tab toggle in the toolbar
 * switches between the criteria list (tab 0) and a FilterEntityFragment of saved filters (tab 1).
 * Activities started for results under request codes 1111, 2222 and 3333 update the criteria, and
 * then only the affected rows are redrawn through posted adapter notifications. A search sends its
 * parameters through SearchManager, and the results open in a child SearchResultFragment on
 * tablets or in SmartSearchActivity otherwise. Criteria can also be saved as a delimited summary
 * string through a Retrofit call and later re-applied from a chosen saved filter.
 */
package com.valmeza.android.storepulse.project.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.BaseActivity;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.activities.SelectEntityActivity;
import com.valmeza.android.components.activities.SmartSearchActivity;
import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.filter.FilterEntityFragment;
import com.valmeza.android.storepulse.project.items.SavedFilter;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.smartsearch.adapter.ItemTypeAdapter;
import com.valmeza.android.storepulse.project.callback.ActivityCallback;
import com.valmeza.android.storepulse.project.search2.SearchManager;
import com.valmeza.android.storepulse.project.search2.StoreRepository;
import com.valmeza.android.storepulse.project.model.Category;
import com.valmeza.android.storepulse.project.model.CodedLabel;
import com.valmeza.android.storepulse.project.model.SearchCriteria;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.StoreDetail;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.theme.highlight.HighlightConfig;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.FragmentTransitions;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartSearchFragment extends ProgressPagerFragment implements View.OnClickListener,
        LandingActivity.LandingListener, FilterEntityFragment.EntitySelectionListener, SearchResultFragment.LoadMoreListener, ActivityCallback {

    private static final String TAG = "SmartSearchFragment";

    /**
     * Container inside the activity toolbar that buildHeader fills with the header view; it is
     * looked up once in onCreateView.
     */
    private LinearLayout customViewContainer;

    /**
     * Shared FeedFilter registered under "smartSearch". Its dates list holds the current date
     * range and search reads its first and last entries, so applyDateRange updates both this list
     * and criteria.
     */
    private FeedFilter searchConfig;

    /**
     * Criteria rows; the adapter is attached in populateItems and replaced only there.
     */
    private RecyclerView resultsRecycler;

    // used for header view
    private TextView titleView;
    /**
     * Toolbar toggle whose children are the tab TextViews; a tab index is its child index in this
     * layout.
     */
    private LinearLayout toggleLayout;
    /**
     * Header text; it is saved in instance state, set to the results title by showResults and
     * cleared by removeFragment.
     */
    private String title;

    /**
     * Criteria shared by reference with the ItemTypeAdapter, so field changes made here are what
     * rows show when rebound. It is persisted in AppPreferences under "searchCriteria" rather than
     * in the Bundle.
     */
    private SearchCriteria criteria;

    /**
     * Row codes in display order. Lookups call indexOf with a fresh CodedLabel(code), so a row is
     * found only when CodedLabel equality matches it; a miss (-1) falls back to a full list
     * refresh.
     */
    private ArrayList<CodedLabel> items;

    /**
     * Reference returned by the last search callback; a load-more request sends only this back
     * instead of the full criteria.
     */
    private String searchReference;
    /**
     * -1 means no tab has been chosen yet, and onPrepareOptionsMenu then selects tab 0.
     */
    private int selectedTab = -1;

    /**
     * Message and page number go through the pager base class setters; the argument bundle
     * attached is empty.
     */
    public static SmartSearchFragment newInstance(String message, int pageNumber) {
        SmartSearchFragment f = new SmartSearchFragment();
        Bundle b = new Bundle();
        f.setMessage(message);
        f.setPageNumber(pageNumber);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putInt("selectedTab", selectedTab);
        AppPreferences.getInstance().putObject("searchCriteria", criteria);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // The criteria read from the Bundle is overwritten by the AppPreferences copy whenever
        // that key exists, which is where onSaveInstanceState puts it; Gson rebuilds it through
        // the TypeToken.
        super.restoreState(savedInstanceState);
        title = savedInstanceState.getString("title", title);
        selectedTab = savedInstanceState.getInt("selectedTab", -1);
        criteria = (SearchCriteria) savedInstanceState.getSerializable("searchCriteria");

        if(AppPreferences.getInstance().hasKey("searchCriteria")){
            criteria = (SearchCriteria) AppPreferences.getInstance().getObject("searchCriteria", new TypeToken<SearchCriteria>() {}.getType());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the layout in the pager view, wires three buttons to onClick and prepares the
        // recycler. Rows are not filled here; populateItems runs later from onActivityCreated.
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        // inflate the layout for this fragment
        View view = createPagerView(inflater, container, inflater.inflate(R.layout.fragment_smart_search, container, false));

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setupUI(view);
        }

        // The hosting activity must contain a Toolbar with R.id.toolbar that holds
        // customViewContainer, otherwise these casts and lookups fail.
        Toolbar toolbar = (Toolbar) ((Activity) context).findViewById(R.id.toolbar);
        customViewContainer = (LinearLayout) toolbar.findViewById(R.id.customViewContainer);

        // Must be set before populateItems, because ensureCriteria copies its dates.
        searchConfig = FeedFilter.getInstance("smartSearch");

        ((Button) view.findViewById(R.id.savedFilterBtn)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.clear_button)).setOnClickListener(this);
        ((Button) view.findViewById(android.support.design.R.id.search_button)).setOnClickListener(this);

        resultsRecycler = ((RecyclerView) view.findViewById(R.id.smartSearchRv));
        // Every row is separated by the bg_diver drawable through the divider decoration.
        resultsRecycler.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        resultsRecycler.setLayoutManager(new LinearLayoutManager(context));

        return view;
    }

    /**
     * Needs resultsRecycler and searchConfig from onCreateView, so it runs from onActivityCreated.
     * ensureCriteria runs first so the adapter never gets a null criteria. Nine rows always
     * appear; code 105 is reused, each time with its own label string. When the unit category is
     * not "S" (case-insensitive), two more rows are added for a total of eleven; with "S", row 109
     * is absent and refreshStoreItem falls back to a full refresh.
     */
    private void populateItems() {
        ensureCriteria();

        items = new ArrayList<>(0);
        items.add(new CodedLabel(101));
        items.add(new CodedLabel(102));
        items.add(new CodedLabel(103));
        items.add(new CodedLabel(104));
        items.add(new CodedLabel(105, getString(R.string.DURATION)));
        items.add(new CodedLabel(106));
        items.add(new CodedLabel(107));
        items.add(new CodedLabel(105, getString(R.string.SEARCH_CATEGORY)));
        items.add(new CodedLabel(108));

        if (!"S".equalsIgnoreCase(StorePulseUtils.getUnitCategory())) {
            items.add(new CodedLabel(105, getString(R.string.STORE)));
            items.add(new CodedLabel(109));
        }

        resultsRecycler.setAdapter(new ItemTypeAdapter(items, criteria, this));
        // Holders of view type 103 are not kept in the recycled pool, so each such row gets a
        // newly created holder rather than a reused one.
        resultsRecycler.getRecycledViewPool().setMaxRecycledViews(103, 0);
    }

    /**
     * Builds default criteria only when none was restored. The date range is a copy of
     * searchConfig.dates, so later edits to one list do not change the other. The first entry of
     * the category list stored under "38" becomes the selected application, and its categories
     * become both the available and the selected categories. When that preference is absent
     * (null), application and categories stay unset.
     */
    private void ensureCriteria() {
        if (criteria == null) {
            criteria = new SearchCriteria();
            criteria.setDateRange(new ArrayList<>(searchConfig.dates));

            ArrayList<Category> categories = (ArrayList<Category>) AppPreferences.getInstance()
                    .getObject("38", new TypeToken<ArrayList<Category>>() {}.getType());

            if (categories != null) {
                criteria.setSelectedApplication(categories.get(0));
                criteria.setApplicationCategory(criteria.getSelectedApplication().getCategories());
                criteria.setSelectedCategory(criteria.getSelectedApplication().getCategories());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The view hierarchy exists by now, so the rows and adapter can be built.
        super.onActivityCreated(savedInstanceState);

        populateItems();
    }

    /** @inheritDoc */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Any failure while styling the toolbar is logged instead of breaking menu preparation.
        try {
            super.onPrepareOptionsMenu(menu);

            // The header is rebuilt on every menu preparation; buildHeader clears the container
            // first, so views do not pile up.
            buildHeader();

            Toolbar toolbar = (Toolbar) ((AppCompatActivity) context).findViewById(R.id.toolbar);
            toggleLayout = (LinearLayout) toolbar.findViewById(R.id.ll_toggle);
            // The toggle background must be a GradientDrawable for this cast; its fill and stroke
            // both take the header text color, which gives the outer border.
            GradientDrawable shape = (GradientDrawable) toggleLayout.getBackground();
            shape.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            shape.setStroke(StorePulseUtils.dpToPx(2), StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));

            // Listeners are reattached on each preparation; tab 0 hides the saved-filter overlay
            // and tab 1 shows it.
            TextView tab1TextView = (TextView) toggleLayout.findViewById(R.id.smartSearchTab);
            TextView tab2TextView = (TextView) toggleLayout.findViewById(R.id.savedFilterTab);

            tab1TextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(0);
                    hideFilterFragment();
                }
            });

            tab2TextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(1);
                    showFilterFragment();
                }
            });

            // Restores the tab kept in selectedTab (possibly from saved state), or defaults to tab
            // 0.
            if (selectedTab == -1) {
                selectTab(0);
            } else {
                selectTab(selectedTab);
            }

            // A result fragment restored by the child manager is re-linked, so its removeFragment
            // and other landing callbacks reach this instance.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("SearchResultFragment");

            if (fragment != null && (fragment instanceof SearchResultFragment)) {
                ((SearchResultFragment) fragment).setLandingListener(this);
            }
        } catch (Exception ex) {
            AppLogger.error(TAG, ex);
        }
    }

    /**
     * Works in two passes: every child is first set to the unselected style (header-color fill,
     * transparent 2dp stroke, header-text color, normal typeface), then highlightTab inverts the
     * colors of the chosen one. The index must be a valid child index, and each child must be a
     * TextView with a GradientDrawable background.
     */
    private void selectTab(int index) {
        selectedTab = index;

        for (int i = 0; i < toggleLayout.getChildCount(); ++i) {
            TextView tab = (TextView) toggleLayout.getChildAt(i);
            GradientDrawable shape = (GradientDrawable) tab.getBackground();
            shape.setColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
            shape.setStroke(StorePulseUtils.dpToPx(2),
                    ContextCompat.getColor(context, R.color.transparent));
            tab.setTextColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            tab.setTypeface(null, Typeface.NORMAL);
        }

        View tabView = toggleLayout.getChildAt(index);
        highlightTab(tabView);
    }

    /**
     * Swaps the unselected fill and text colors; the stroke stays transparent from selectTab.
     */
    private void highlightTab(View tabView) {
        GradientDrawable shape = (GradientDrawable) tabView.getBackground();
        shape.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
        ((TextView) tabView).setTextColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
    }

    /**
     * Adds the saved-filter list only if one is not already attached, so repeated taps on tab 1 do
     * not stack copies. The container differs between tablets and phones. The back-stack entry
     * lets Back or hideFilterFragment remove it.
     */
    private void showFilterFragment() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag("FilterEntityFragment") == null) {
            FilterEntityFragment fragment = FilterEntityFragment.newInstance(5, "SEARCH", "");

            FragmentTransaction transaction;
            transaction = FragmentTransitions.apply(manager.beginTransaction(), FragmentTransitions.Transition.AppIn);
            transaction.replace(StorePulseUtils.isTablet(context) ? R.id.main_content : android.support.design.R.id.container, fragment,
                    "FilterEntityFragment")
                    .addToBackStack(null).commit();
        }
    }

    /**
     * A no-op when no filter fragment is attached. After removing it, popBackStackImmediate
     * discards the entry that showFilterFragment added.
     */
    public void hideFilterFragment() {
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag("FilterEntityFragment");

        if (fragment != null) {
            FragmentTransaction transaction;
            transaction = FragmentTransitions.apply(manager.beginTransaction(), FragmentTransitions.Transition.AppOut);
            transaction.remove(fragment).commit();
            manager.popBackStackImmediate();
        }
    }

    /**
     * Does nothing until onCreateView has found the container and a context exists.
     */
    private void buildHeader() {
        if (customViewContainer == null || context == null) {
            return;
        }

        // clear the container
        customViewContainer.removeAllViews();

        // inflate our title
        View view = LayoutInflater.from(context).inflate(R.layout.smart_search_header, customViewContainer, false);
        // The header row is fixed at 40dp high and fills the toolbar width.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                StorePulseUtils.dpToPx(40)));
        customViewContainer.addView(view);

        titleView = ((TextView) view.findViewById(R.id.tvTitle));

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Switches the selected application and resets both category lists to that application's
     * categories, discarding any earlier category choice. This is why onEntitySelected applies
     * saved categories only after calling it. It issues an immediate full notify and then posts
     * redraws of rows 101 and 108, or a posted full refresh when either row is missing. Null
     * criteria leaves everything unchanged.
     */
    private void applySearchParam(Category category) {
        if (criteria != null) {
            criteria.setSelectedApplication(category);
            criteria.setApplicationCategory(category.getCategories());
            criteria.setSelectedCategory(category.getCategories());

            if (resultsRecycler != null && resultsRecycler.getAdapter() != null) {
                resultsRecycler.getAdapter().notifyDataSetChanged();

                if (!StorePulseUtils.isEmptyList(items)) {
                    int index = items.indexOf(new CodedLabel(101));
                    int index2 = items.indexOf(new CodedLabel(108));

                    if (index != -1 && index2 != -1) {
                        notifyItemAt(index);
                        notifyItemAt(index2);
                    } else {
                        notifyDataChanged();
                    }
                } else {
                    notifyDataChanged();
                }
            }
        }
    }

    /**
     * Redraws only row 109; in "S" mode that row does not exist, so the whole list is refreshed.
     */
    private void refreshStoreItem() {
        if (resultsRecycler != null && resultsRecycler.getAdapter() != null) {
            if (!StorePulseUtils.isEmptyList(items)) {
                int index = items.indexOf(new CodedLabel(109));

                if (index == -1) {
                    notifyDataChanged();
                } else {
                    notifyItemAt(index);
                }
            } else {
                notifyDataChanged();
            }
        }
    }

    /** @inheritDoc */
    @Override
    public void onClick(View v) {
        // Clear resets the criteria, search runs a fresh (not load-more) query, and savedFilterBtn
        // asks for a filter name.
        switch (v.getId()) {
            case R.id.clear_button:
                resetCriteria();

                break;

            case android.support.design.R.id.search_button:
                search(false);
                break;

            case R.id.savedFilterBtn:
                promptSaveFilter();
                break;

            // Opens the unit picker with an empty preset list; its result comes back as request
            // 1111.
            case R.id.tvStore:
                Intent intent = new Intent(context, SelectEntityActivity.class);
                intent.putExtra("TITLE", getString(R.string.SELECT_UNIT));
                intent.putExtra("STORE_LIST", new ArrayList<>(0));
                startActivityForResult(intent, 1111);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; cancellations leave the criteria untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1111) {
                if (data != null) {
                    Bundle args = data.getExtras();

                    // A 1111 result carries either an application category, which is applied, or a
                    // store selection, which only triggers a redraw of the store row.
                    if (args.containsKey("SEARCH_PARAM")) {
                        applySearchParam((Category) args.get("SEARCH_PARAM"));
                    } else if (args.containsKey("SELECTED_STORE_LIST")) {
                        ArrayList<?> units =
                                (ArrayList<?>) args.getSerializable("SELECTED_STORE_LIST");

                        refreshStoreItem();
                    }
                }
            } else if (requestCode == 2222) {
                // A 2222 result changes the range only when both dates are present; a single date
                // is ignored.
                if (data != null) {
                    Bundle dateArgs = data.getExtras();
                    Date fromDate = null, toDate = null;
                    if (dateArgs != null) {
                        if (dateArgs.containsKey("FROM_DATE")) {
                            fromDate = (Date) dateArgs.getSerializable("FROM_DATE");
                        }

                        if (dateArgs.containsKey("TO_DATE")) {
                            toDate = (Date) dateArgs.getSerializable("TO_DATE");
                        }
                    }

                    if (fromDate != null && toDate != null) {
                        applyDateRange(fromDate, toDate);
                    }
                }
            } else if (requestCode == 3333) {
                // A 3333 result replaces the tag search term, and row 103 is redrawn at once
                // rather than through a posted notification.
                if (criteria != null) {
                    String tags = data.getStringExtra("TAGS");
                    criteria.setTagForSearch(tags);

                    if (resultsRecycler != null && resultsRecycler.getAdapter() != null) {
                        if (!StorePulseUtils.isEmptyList(items)) {
                            int index = items.indexOf(new CodedLabel(103));

                            if (index != -1) {
                                resultsRecycler.getAdapter().notifyItemChanged(index);
                            } else {
                                resultsRecycler.getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            notifyDataChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * The two dates are expanded into a list of date strings whose first and last entries search
     * later sends as startDate and endDate. The list is stored in searchConfig.dates, and a
     * separate copy goes into criteria. Rows 106 and 107 are then redrawn, or the whole list when
     * either row is missing.
     */
    private void applyDateRange(Date fromDate, Date toDate) {
        //build list of date range
        List<String> datesList = StorePulseUtils.dateRangeList(fromDate, toDate);
        searchConfig.dates = new ArrayList<>(datesList);
        criteria.setDateRange(new ArrayList<>(searchConfig.dates));

        if (resultsRecycler != null && resultsRecycler.getAdapter() != null) {
            if (!StorePulseUtils.isEmptyList(items)) {
                int index = items.indexOf(new CodedLabel(106));
                int index2 = items.indexOf(new CodedLabel(107));

                if (index != -1 && index2 != -1) {
                    notifyItemAt(index);
                    notifyItemAt(index2);
                } else {
                    notifyDataChanged();
                }
            } else {
                notifyDataChanged();
            }
        }
    }

    /**
     * Load-more requests pass the same checks, so the text or tag term must still be set. For a
     * fresh search, searchConfig.dates must be non-empty and criteria must hold a non-null
     * selected-category list.
     */
    public void search(boolean isLoadMore) {
        ((LogoutActivity) context).hideProgress();

        if (criteria == null) {
            return;
        }

        String textTerm = criteria.getTextForSearch();
        String tagTerm = criteria.getTagForSearch();

        // At least one of text or tags is required. Text containing regex-special characters is
        // rejected with a message that names "^$?*".
        if (StorePulseUtils.isEmptyString(textTerm) && StorePulseUtils.isEmptyString(tagTerm)) {
            StorePulseUtils.showToast(context, getString(R.string.VALID_SEARCH_TXT));
            return;
        } else if(StorePulseUtils.containsSpecialRegexChars(textTerm)) {
            StorePulseUtils.showToast(context, getString(R.string.FILTER_STRING_VALIDATE_ERROR, "^$?*"));
            return;
        }

        HashMap<String, String> params = new HashMap<>(0);
        List<String> dateList = new ArrayList<>(searchConfig.dates);

        // A fresh search sends the full user, unit and criteria context with userAction "A".
        // Load-more sends only userAction "N" plus the reference from the previous response.
        if (!isLoadMore) {
            params.put("profileId", StorePulseUtils.getProfileId());
            params.put("startDate", dateList.get(0));
            params.put("endDate", dateList.get(dateList.size() - 1));
            params.put("storeId", StorePulseUtils.getUnitId());
            params.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
            params.put("type", StorePulseUtils.getUnitCategory());
            params.put("userId", StorePulseUtils.getUserId());
            params.put("deptId", StorePulseUtils.getDeptId());
            params.put("orgLevel", StorePulseUtils.getUnitCategoryCode());

            if (!StorePulseUtils.isEmptyString(criteria.getTextForSearch())) {
                params.put("searchData", criteria.getTextForSearch());
            }

            if(!StorePulseUtils.isEmptyString(criteria.getTagForSearch())) {
                params.put("tags", criteria.getTagForSearch());
            }

            params.put("ignoreCase", criteria.isIgnoreCase() ? "Y" : "N");
            params.put("userAction", "A");
            params.put("viewType", StorePulseUtils.getAccessMode());
            // The language parameter always starts with "-1," followed by the user's language
            // code.
            params.put("langCode", "-1," + StorePulseUtils.getLangCode());

            if (criteria.getSelectedApplication() != null) {
                params.put("applicationId", criteria.getSelectedApplication().getKey());
            }

            addTagParams(params);

            // Category keys are joined with commas and the trailing comma is cut. For example,
            // keys "A" and "B" give "A,B," and then "A,B", which is sent under both category and
            // searchCategory. With no categories, neither parameter is sent.
            ArrayList<Category> categories = new ArrayList<>(criteria.getSelectedCategory());
            if (categories.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < categories.size(); ++i) {
                    sb.append(categories.get(i).getKey());
                    sb.append(",");
                }

                params.put("category", sb.substring(0, sb.length() - 1));
                params.put("searchCategory", sb.substring(0, sb.length() - 1));
            }
        } else {
            params.put("userAction", "N");
            params.put("searchReference", searchReference);
        }

        SearchManager.getInstance().fetchSearchData(
                context,
                isLoadMore,
                params,
                new SearchManager.SearchListener() {

                    @Override
                    public void onSearchResult(List<SearchDataEntity> dataList, String reference) {
                        // The reference is stored before the results are handled, so the next
                        // loadMore sends the newest one.
                        SmartSearchFragment.this.searchReference = reference;

                        if (dataList != null) {
                            // A fresh search opens a new result view, while load-more appends to
                            // the existing child result fragment. On phones no such child exists,
                            // so the append is skipped.
                            if (!isLoadMore) {
                                showResults(dataList);
                            } else {
                                try {
                                    SearchResultFragment fragment =
                                            (SearchResultFragment) getChildFragmentManager().findFragmentByTag(
                                                    "SearchResultFragment");
                                    if (fragment != null) {
                                        fragment.appendResults(dataList, searchReference);
                                    }
                                } catch (Exception ex) {
                                    AppLogger.error(TAG, ex);
                                }
                            }
                        } else {
                            // A null list shows a no-data message, whereas onNoData instead tells
                            // an existing result fragment to append nothing.
                            StorePulseUtils.showToast(context, context.getString(R.string.NO_DATA_MSG));
                        }
                    }

                    @Override
                    public void onNoData() {
                        SearchResultFragment fragment = ((SearchResultFragment) getChildFragmentManager()
                                .findFragmentByTag("SearchResultFragment"));
                        if (fragment != null) {
                            fragment.appendResults(null, searchReference);
                        }
                    }
                });
    }

    /**
     * Groups selected unit ids by org level and adds one TAG_<level>_ID parameter per level. For
     * example, stores (2,"10"), (2,"11") and (3,"20") give TAG_2_ID="10,11" and TAG_3_ID="20". The
     * LinkedHashMap keeps levels in order of first appearance. When no stores load, no tag
     * parameters are added.
     */
    private void addTagParams(HashMap<String, String> params) {
        List<StoreDetail> stores = StoreRepository.loadStores(true);

        if (!StorePulseUtils.isEmptyList(stores)) {
            HashMap<Integer, String> tagMap = new LinkedHashMap<>(0);

            for (StoreDetail store : stores) {
                if (tagMap.containsKey(store.getOrgLevel())) {
                    String ids = tagMap.get(store.getOrgLevel());
                    tagMap.put(store.getOrgLevel(), ids + "," + store.getUnitId());
                } else {
                    tagMap.put(store.getOrgLevel(), store.getUnitId());
                }
            }

            for (Integer key : tagMap.keySet()) {
                params.put(String.format("TAG_%s_ID", key), tagMap.get(key));
            }
        }
    }

    private void showResults(List<SearchDataEntity> dataList) {
        hideLoadMoreProgress();

        // getString needs an attached fragment, so results arriving after detachment are dropped
        // here.
        if (!isAdded()) {
            return;
        }

        String highlight = criteria.getTextForSearch();

        // Text is highlighted when present; otherwise the tag term is highlighted.
        if(StorePulseUtils.isEmptyString(highlight)) {
            highlight = criteria.getTagForSearch();
        }

        this.title = getString(R.string.SEARCH_RESULTS);

        // The header switches from the tab toggle to a fixed results title; removeFragment only
        // clears title, and the toggle stays hidden.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            toggleLayout.setVisibility(View.GONE);
            titleView.setText(title);
        }

        openResults(dataList, highlight);
    }

    /**
     * Configures the shared HighlightConfig with the term and case mode before showing results. On
     * tablets it replaces the child container with a SearchResultFragment that holds the list and
     * reports back through this fragment. Otherwise it starts SmartSearchActivity: the list itself
     * is not placed in the intent, only the search reference and flags. Both paths need a non-null
     * selected application.
     */
    private void openResults(List<SearchDataEntity> dataList, String highlight) {
        AppLogger.debug(TAG, "");

        HighlightConfig.getInstance().configure(highlight, criteria.isIgnoreCase());

        if (StorePulseUtils.isTablet(context)) {
            FragmentTransitions.Transition t =
                    FragmentTransitions.Transition.SelectForResult;
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = FragmentTransitions.apply(manager.beginTransaction(), t);
            int resId = android.support.design.R.id.container;

            SearchResultFragment fragment = SearchResultFragment.newInstance(
                    title,
                    dataList,
                    criteria.getSelectedApplication().getCategories(),
                    highlight, searchReference,
                    criteria.isIgnoreCase(),
                    !StorePulseUtils.isEmptyString(criteria.getTextForSearch()),
                    !StorePulseUtils.isEmptyString(criteria.getTagForSearch()));
            fragment.setLandingListener(this);
            transaction.replace(resId, fragment, "SearchResultFragment").commit();
        } else {
            Intent intent = new Intent(context, SmartSearchActivity.class);
            intent.putExtra("selectedApplication", criteria.getSelectedApplication());
            intent.putExtra("isIgnore", criteria.isIgnoreCase());
            intent.putExtra("hasEventTags", !StorePulseUtils.isEmptyString(criteria.getTagForSearch()));
            intent.putExtra("hasSearchText", !StorePulseUtils.isEmptyString(criteria.getTextForSearch()));
            intent.putExtra("searchReference", searchReference);
            intent.putExtra("searchTxt", highlight);
            intent.putExtra("searchData", "");

            startActivity(intent);
        }
    }

    /** @inheritDoc */
    @Override
    public void removeFragment(String fragmentTag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransitions.Transition transition = FragmentTransitions.Transition.ReturnResult;
        FragmentTransaction transaction = FragmentTransitions.apply(fm.beginTransaction(), transition);
        Fragment fragment = fm.findFragmentByTag(fragmentTag);

        title = "";

        if (fragment != null) {
            transaction.remove(fragment).commit();
        }
    }

    /** @inheritDoc */
    @Override
    public void onEntitySelected(SavedFilter savedFilter) {
        if (savedFilter != null) {
            hideFilterFragment();
            resetCriteria();

            if (!StorePulseUtils.isEmptyString(savedFilter.getFromTime())) {
                criteria.setTextForSearch(savedFilter.getFromTime());
            }

            if (!StorePulseUtils.isEmptyString(savedFilter.getTags())) {
                criteria.setTagForSearch(savedFilter.getTags());
            }

            if (!StorePulseUtils.isEmptyString(savedFilter.getItemCode())) {
                criteria.setIgnoreCase("Y".equalsIgnoreCase(savedFilter.getItemCode()));
            }

            ArrayList<Category> categories = (ArrayList<Category>) AppPreferences.getInstance()
                    .getObject("38", new TypeToken<ArrayList<Category>>() {}.getType());

            // The saved application type is matched against the stored category list through
            // Category equality; an unmatched type keeps the application left by resetCriteria.
            if (!StorePulseUtils.isEmptyString(savedFilter.getApplicationType()) && !StorePulseUtils.isEmptyList(categories)) {
                int index = categories.indexOf(new Category(savedFilter.getApplicationType()));

                if(index != -1) {
                    applySearchParam(categories.get(index));
                }
            }

            if (!StorePulseUtils.isEmptyString(savedFilter.getCategory())) {
                ArrayList<Category> categoryList = new ArrayList<>(0);
                String[] tempArray = savedFilter.getCategory().split(",");
                // A string of only commas, such as ",", splits into zero parts, so the selected
                // categories are left as applySearchParam set them.
                if (tempArray.length > 0) {
                    categoryList.clear();
                    for (String code : tempArray) {
                        categoryList.add(new Category(code));
                    }

                    criteria.setSelectedCategory(categoryList);
                }
            }

            // Both dates must parse with the app's date pattern; on any parse failure the error is
            // logged and the seven-day default set by resetCriteria stays in place.
            if (!StorePulseUtils.isEmptyString(savedFilter.getStartDate())
                    && !StorePulseUtils.isEmptyString(savedFilter.getEndDate())) {
                SimpleDateFormat sdf = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
                Date startDate = null;
                Date endDate = null;

                try {
                    startDate = sdf.parse(savedFilter.getStartDate());
                    endDate = sdf.parse(savedFilter.getEndDate());
                } catch (Exception ex) {
                    AppLogger.error(TAG, ex);
                }

                if (startDate != null && endDate != null) {
                    applyDateRange(startDate, endDate);
                }
            }

            // The saved team codes replace the store selection: every store is deselected, then
            // the listed codes are saved as selected.
            if (!StorePulseUtils.isEmptyString(savedFilter.getTeamCodes())) {
                List<String> values = Arrays.asList(savedFilter.getTeamCodes().split(","));

                if (!StorePulseUtils.isEmptyList(values)) {
                    StoreRepository repository = new StoreRepository();
                    repository.setAllSelected(false);
                    repository.saveSelectedStores(true, values);
                    refreshStoreItem();
                }
            }

            selectTab(0);
            search(false);
        }
    }

    /**
     * Restores defaults: criteria.reset(), then a seven-day range ending today. For example, an
     * end on the 10th gives a start on the 4th, since the list covers both ends. All stores are
     * deselected, and any result fragment is asked to remove itself through its landing listener,
     * which clears title.
     */
    private void resetCriteria() {
        criteria.reset();

        Date startDate = null;
        Date endDate = null;

        try {
            Calendar calendar = Calendar.getInstance();
            endDate = calendar.getTime();
            calendar.add(Calendar.DATE, -6);
            startDate = calendar.getTime();
            // getTime returned separate Date objects, so clearing the calendar does not change
            // startDate or endDate.
            calendar.clear();
        } catch (Exception ex) {
            AppLogger.error(TAG, ex);
        }

        if (startDate != null && endDate != null) {
            applyDateRange(startDate, endDate);
        }

        new StoreRepository().setAllSelected(false);
        refreshStoreItem();
        notifyDataChanged();
        // hide results if any
        Fragment resultFragment = getChildFragmentManager().findFragmentByTag("SearchResultFragment");
        if (resultFragment != null && (resultFragment instanceof SearchResultFragment)) {
            ((SearchResultFragment) resultFragment).landingListener.removeFragment("SearchResultFragment");
        }
    }


    /**
     * The input dialog passes the entered name as the clicked view's tag. The progress indicator
     * is hidden 200 ms later, and only a String tag is used as the filter name.
     */
    private void promptSaveFilter() {
        StorePulseUtils.showInputDialog(context,
                getString(R.string.SAVING_FILTER_TITLE),
                getString(R.string.ENTER_FILTER_NAME),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the entered filter name is passed as the view tag
                        if (v.getTag() != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((LogoutActivity) context).hideProgress();
                                }
                            }, 200);

                            Object tag = v.getTag();

                            if (tag instanceof String) {
                                saveFilter((String) tag);
                            }
                        }
                    }
                });
    }

    /**
     * Builds "KEY:value;" pairs: FT text, HT always "Y", TAGS, IC "Y"/"N", FD/TD dates, AP
     * application key, SELCAL/CAT categories and TC stores. For example, text "milk", no tags and
     * ignore-case on start with "FT:milk;HT:Y;IC:Y;".
     */
    private String buildFilterSummary() {
        // build the summary string
        StringBuilder sb = new StringBuilder(0);
        if (!StorePulseUtils.isEmptyString(criteria.getTextForSearch())) {
            sb.append("FT:").append(criteria.getTextForSearch()).append(";");
        }

        sb.append("HT:").append("Y").append(";");

        if (!StorePulseUtils.isEmptyString(criteria.getTagForSearch())) {
            sb.append("TAGS:").append(criteria.getTagForSearch()).append(";");
        }

        sb.append("IC:").append(criteria.isIgnoreCase() ? "Y" : "N").append(";");

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Start and end dates are held in criteria as millisecond strings; Long.parseLong throws
        // NumberFormatException for any non-numeric value. They are written as yyyyMMdd.
        long startMillis = Long.parseLong(criteria.getStartDate());
        long endMillis = Long.parseLong(criteria.getEndDate());
        sb.append("FD:").append(formatter.format(startMillis)).append(";");
        sb.append("TD:").append(formatter.format(endMillis)).append(";");

        if (criteria.getSelectedApplication() != null) {
            sb.append("AP:").append(criteria.getSelectedApplication().getKey()).append(";");
        }


        if (!StorePulseUtils.isEmptyList(criteria.getSelectedCategory())) {
            sb.append("SELCAL:").append("Y").append(";");

            // Categories are written from the list's string form with spaces removed.
            String category = StorePulseUtils.stripQuotes(criteria.getSelectedCategory().toString()).replaceAll(" ", "");
            sb.append("CAT:").append(category).append(";");
        }

        List<StoreDetail> stores = StoreRepository.loadStores(true);

        if (!StorePulseUtils.isEmptyList(stores)) {
            StringBuilder unitsBuilder = new StringBuilder(0);

            // Each selected store becomes "unitId##orgLevel##unitId-unitName^", and the entries
            // are concatenated with no further separator.
            for (StoreDetail store : stores) {
                unitsBuilder.append(String.format("%s##%s##%s-%s^",
                        store.getUnitId(),
                        store.getOrgLevel(),
                        store.getUnitId(),
                        store.getUnitName()));
            }

            sb.append("TC:").append(unitsBuilder.toString()).append(";");
        }

        return sb.toString();
    }

    /**
     * Sends the summary through a string-returning Retrofit service. The progress dialog shown
     * here is hidden in both success and failure callbacks.
     */
    private void saveFilter(String filterName) {
        String filterSummary = buildFilterSummary();

        if (StorePulseUtils.isEmptyString(filterSummary)) {
            StorePulseUtils.showConfirmDialog(context, getString(R.string.ERROR),
                    getString(R.string.FILTER_SELECT_OPTIONS),
                    getString(R.string.OK), null, null, null, false);
        } else {
            showProgressDialog(getString(R.string.LOADING_TITLE));
            RSPAuthenticationService service =
                    ApiClient.createStringService(
                            context, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(context));
            service.saveFilter(
                    StorePulseUtils.getAuthToken(context),
                    filterName,
                    filterSummary,
                    StorePulseUtils.getOrgLevel(),
                    "SEARCH",
                    StorePulseUtils.getUserId(),
                    StorePulseUtils.getDomainId(context),
                    StorePulseUtils.getUserId(),
                    StorePulseUtils.getUnitId(),
                    StorePulseUtils.getDeptId(),
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            handleSaveResult(s, response);
                        }

                        void handleSaveResult(String s, Response response) {
                            hideProgressDialog();

                            if (!StorePulseUtils.isEmptyString(s)) {
                                // A response that contains Constants.STATUS_OK counts as saved;
                                // after 200 ms the saved-filters tab opens so the new entry can be
                                // seen.
                                if (s.contains(Constants.STATUS_OK)) {
                                    StorePulseUtils.showToast(context, getString(R.string.FILTER_SAVED_SUCCESS_MSG));
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectTab(1);
                                            showFilterFragment();
                                        }
                                    }, 200);
                                } else {
                                    // Otherwise the text after the last '|' is shown, so "E|Name
                                    // exists" shows "Name exists"; with no '|', the whole response
                                    // is shown.
                                    s = s.substring(s.lastIndexOf("|") + 1);
                                    StorePulseUtils.showToast(context, s);
                                }
                            } else {
                                StorePulseUtils.showToast(context, getString(R.string.ART_ERROR));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            hideProgressDialog();
                            AppLogger.error(TAG, error);
                        }
                    });
        }
    }

    @Override
    public void loadMore() {
        search(true);
    }

    @Override
    public void onCriteriaSelected(int type, SearchCriteria criteria) {
        AppLogger.debug(TAG, "onCriteriaChanged");

        if (type == 101) {
            try {
                if (!StorePulseUtils.isEmptyList(items)) {
                    int index = items.indexOf(new CodedLabel(108));

                    if (index == -1) {
                        notifyDataChanged();
                    } else {
                        notifyItemAt(index);
                    }
                } else {
                    notifyDataChanged();
                }
            } catch (Exception ex) {
                notifyDataChanged();
                AppLogger.error(TAG, ex);
            }
        }
    }

    @Override
    public void startForResult(int viewType, int requestCode, Intent intent) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Posts the change notification to the current thread's looper, so it runs after the present
     * call stack, outside any layout pass in progress. Recycler and adapter are checked again
     * because the view may be gone by then, and exceptions are logged.
     */
    private void notifyItemAt(final int index) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (resultsRecycler != null && resultsRecycler.getAdapter() != null) {
                    try {
                        resultsRecycler.getAdapter().notifyItemChanged(index);
                    } catch (Exception ex) {
                        AppLogger.error(TAG, ex);
                    }
                }
            }
        });
    }

    /**
     * Same posted, re-checked pattern as notifyItemAt, but it rebinds every row.
     */
    private void notifyDataChanged() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (resultsRecycler != null && resultsRecycler.getAdapter() != null) {
                    try {
                        resultsRecycler.getAdapter().notifyDataSetChanged();
                    } catch (Exception ex) {
                        AppLogger.error(TAG, ex);
                    }
                }
            }
        });
    }
}
