/*
 * Shows a searchable list of filter entities for one of seven list types, chosen by an integer:
 * category types, exec (org) levels, units, profiles, departments, legends or priorities. Once the
 * activity is created, loadData picks a loader by type. Each loader first reads a cached response
 * from AppPreferences and calls the server through CalenderService only when nothing usable is
 * cached; the matching show method then sets a type-specific adapter or shows the empty text.
 * Units, profiles and departments are requested with exec levels taken from the filter model's
 * chosen levels or, failing that, from the cached org groups, which are fetched first when absent.
 * Selections live in FeedFilter maps, which the clear button and several fresh server lists empty,
 * and typing in the search box filters the current adapter when it is Filterable.
 */
package com.valmeza.android.storepulse.project.calendar.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.LSCFilterActivity;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.dataservices.CalenderService;
import com.valmeza.android.components.views.CustomEditText;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.adapters3.EntityGroupAdapter;
import com.valmeza.android.storepulse.project.calendar.adapters.PriorityAdapter;
import com.valmeza.android.storepulse.project.calendar.adapters.OrgLevelAdapter;
import com.valmeza.android.storepulse.project.adapters3.EntityGroupTypeAdapter;
import com.valmeza.android.storepulse.project.adapters3.EntityTypeAdapter;
import com.valmeza.android.storepulse.project.adapters3.PulseAdapter;
import com.valmeza.android.storepulse.project.adapters3.SingleSelectAdapter;
import com.valmeza.android.storepulse.project.response.DeptResponse;
import com.valmeza.android.storepulse.project.response.GroupResponse;
import com.valmeza.android.storepulse.project.response.LegendResponse;
import com.valmeza.android.storepulse.project.response.PriorityResponse;
import com.valmeza.android.storepulse.project.response.ProfileResponse;
import com.valmeza.android.storepulse.project.response.PulseListResponse;
import com.valmeza.android.storepulse.project.response.UnitResponse;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment that shows a searchable list of filter entities for the selected list type.
 */
public class EntityListFragment extends ProgressPagerFragment {

    /**
     * Tag passed to AppLogger with every exception logged by the loaders and their callbacks.
     */
    private static final String TAG = "EntityListFragment";
    /**
     * Holds the selection maps for this screen, fetched with the key "leadership". clearSelection
     * and the unit, profile and department requests empty these maps, and those three lists read
     * calFilterOrgLevel to build the exec levels they send.
     */
    private FeedFilter filterModel = FeedFilter.getInstance("leadership");
    /**
     * Which list is shown: 1 category types, 2 exec levels, 3 units, 4 profiles, 5 departments, 6
     * legends, 7 priorities. Any other value loads nothing and sets a null title.
     */
    private int selectedType;

    private View searchTextLayout;

    /**
     * Search box whose edits reach filterList through textWatcher.
     */
    private CustomEditText searchEditText;
    /**
     * Clear-search button, shown only while the search box holds text.
     */
    private View searchButton;

    /**
     * Shown in place of entityList when a load fails, a parse throws or the response has no items.
     */
    private TextView emptyText;

    /**
     * Gets one adapter type per list type; filterList, clearSelection and every show method work
     * on whatever adapter it currently holds.
     */
    private RecyclerView entityList;

    private View buttonContainer;

    /**
     * Tapping it asks an LSCFilterActivity host to remove this fragment; showUnits also clicks it
     * in code once a unit is picked.
     */
    private View doneButton;

    private View clearButton;

    /**
     * Creates the fragment for the given list type.
     */
    public static EntityListFragment newInstance(int selectedType) {
        EntityListFragment fragment = new EntityListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        // The type is kept only in this field, because the arguments bundle is left empty.
        // onSaveInstanceState is therefore what carries the type across recreation.
        fragment.setSelectedType(selectedType);

        return fragment;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by restoreState under the same key. getInt returns 0 when the key is absent,
        // and loadData treats 0 as no list.
        outState.putInt("selectedType", selectedType);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        selectedType = savedInstanceState.getInt("selectedType");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_entity_list, container, false);
        // The view returned by createPagerView, not the bare inflated layout, is what gets bound
        // and returned.
        view = createPagerView(inflater, container, view);
        // Binding must happen here, before onActivityCreated runs loadData, because every show
        // method touches emptyText and entityList.
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        searchTextLayout = view.findViewById(R.id.serach_text_layout);
        entityList = (RecyclerView) view.findViewById(R.id.entityList);
        // Items are laid out vertically, with a divider drawn from bg_diver between rows.
        entityList.setLayoutManager(new LinearLayoutManager(context));
        entityList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        searchEditText = (CustomEditText) view.findViewById(R.id.et_search_id);

        searchButton = view.findViewById(R.id.btn_search_id);
        // textWatcher is a field initializer, so it already exists when it is registered here.
        searchEditText.addTextChangedListener(textWatcher);

        emptyText = (TextView) view.findViewById(R.id.empty_tv);

        buttonContainer = view.findViewById(R.id.btn_container);
        buttonContainer.setVisibility(View.VISIBLE);
        doneButton = view.findViewById(R.id.entity_done);
        clearButton = view.findViewById(R.id.entity_clear_selection);
        // Each button listener is attached only if the layout provides that view.
        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an LSCFilterActivity host can remove the fragment; with any other host
                    // the tap does nothing.
                    if (context instanceof LSCFilterActivity) {
                        ((LSCFilterActivity) context).removeEntityFragment(null);
                    }
                }
            });
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelection();
                }
            });
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Clearing the text fires afterTextChanged, which hides this button and
                    // refilters with an empty string so the whole list is shown again.
                    searchEditText.setText("");
                    searchButton.setVisibility(View.GONE);
                    ((LogoutActivity) context).hideKeyboard();

                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has bound the views that the show methods need.
        loadData();
    }

    private void loadData() {
        String title = null;
        // The title and the loader are picked together. For example, type 5 gives the DEPARTMENT
        // title and loadDepartments. A type outside 1 to 7 leaves title null and starts no load.
        switch (selectedType) {
            case 1:
                title = getString(R.string.TYPE);
                loadCategoryTypes();
                break;
            case 2:
                title = getString(R.string.EXEC_LEVEL);
                // With every flag false, the org groups are shown as the list itself rather than
                // used to load another list.
                loadOrgSetup(false, false, false);
                break;
            case 3:
                title = getString(R.string.SELECT_VIEW);
                loadUnits();
                break;
            case 4:
                title = getString(R.string.ASSIGNTO);
                loadProfiles();
                break;
            case 5:
                title = getString(R.string.DEPARTMENT);
                loadDepartments();
                break;
            case 6:
                title = getString(R.string.LEGEND);
                loadLegends();
                break;
            case 7:
                title = getString(R.string.PRIORITY);
                loadPriorities();
                break;
        }
        setTitle(title);
    }

    public void setTitle(String title) {
        // The title is set only while the fragment is attached and hosted by a LogoutActivity;
        // otherwise the call does nothing.
        if (isAdded() && context instanceof LogoutActivity)
            ((LogoutActivity) context).setTitle(title);
    }

    private void clearSelection() {
        // Maps each list type to the map holding its selections: exec levels (2) use
        // calFilterOrgLevel, units (3) teamFilters, profiles (4) levelFilters and departments (5)
        // roleFilters. These are the same maps that requestUnits, requestProfiles and
        // requestDepartments reset. Clearing calFilterOrgLevel also changes which exec levels
        // later unit, profile and department loads send.
        switch (selectedType) {
            case 4:
                filterModel.levelFilters.clear();
                break;
            case 1:
                filterModel.locationFilters.clear();
                break;
            case 5:
                filterModel.roleFilters.clear();
                break;
            case 2:
                filterModel.calFilterOrgLevel.clear();
                break;
            case 3:
                filterModel.teamFilters.clear();
                break;
            case 6:
                filterModel.unitFilters.clear();
                break;
            case 7:
                filterModel.orgFilters.clear();
                break;
        }
        // No adapter exists yet while a request is pending or after a failed load. When one
        // exists, notifyDataSetChanged rebinds every row so the list reflects the emptied map.
        if (entityList != null && entityList.getAdapter() != null) {
            entityList.getAdapter().notifyDataSetChanged();
        }
    }

    private void loadCategoryTypes() {
        // A response stored under key "63" by an earlier successful call is shown at once, and no
        // request is made. The TypeToken gives getObject the full response type to rebuild.
        PulseListResponse cachedObject = (PulseListResponse) AppPreferences.getInstance().getObject("63", new TypeToken<PulseListResponse>() {
        }.getType());
        if (cachedObject != null)
            showCategoryTypes(cachedObject);
        else {
            showProgressDialog(getString(R.string.LOADING_TITLE));
            HashMap<String, String> params = new HashMap<>(0);
            // Adds the isLdrShip flag to the request's parameters.
            params.put("isLdrShip", Constants.FLAG_YES);
            ApiClient.createService(context, CalenderService.class, StorePulseUtils.getBaseUrlKey())
                    .getLSCFilterService("restAPI/FilterServiceData/getCategoryProjectTypeList", StorePulseUtils.getLoginAuthToken(),
                            StorePulseUtils.getLangCode(), params, new Callback<String>() {
                                @Override
                                public void failure(RetrofitError error) {
                                    AppLogger.logException(TAG, error);
                                    showCategoryTypes((PulseListResponse) null);
                                    hideProgressDialog();
                                }

                                @Override
                                public void success(String s, Response response) {
                                    handleResponse(s, response);
                                }

                                // The body is URL-decoded before Gson parses it. URLDecoder turns
                                // '+' into a space and throws IllegalArgumentException on a
                                // malformed '%' escape, which the catch turns into the empty
                                // state. An empty body skips parsing and display, leaving the list
                                // as it was, but still closes the dialog.
                                public void handleResponse(String s, Response response) {
                                    try {
                                        if (!StorePulseUtils.isEmptyString(s)) {
                                            s = URLDecoder.decode(s, "UTF-8");
                                            PulseListResponse pulseListResponse = new Gson().fromJson(s, PulseListResponse.class);
                                            // The response is cached before it is displayed, so
                                            // the next open of this list skips the request.
                                            AppPreferences.getInstance().putObject("63", pulseListResponse);
                                            showCategoryTypes(pulseListResponse);
                                        }
                                        hideProgressDialog();
                                    } catch (Exception e) {
                                        AppLogger.logException(TAG, e);
                                        showCategoryTypes((PulseListResponse) null);
                                        hideProgressDialog();
                                    }
                                }

                            });
        }
    }

    private void showCategoryTypes(PulseListResponse pulseListResponse) {
        // With no response or no data, the list is hidden and the empty text is shown. The other
        // branch only sets the adapter and hides the empty text.
        if (pulseListResponse == null || StorePulseUtils.isEmptyList(pulseListResponse.getData())) {
            emptyText.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        } else {
            entityList.setAdapter(new PulseAdapter(pulseListResponse.getData()));
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same cache-then-request flow as loadCategoryTypes, with cache key "64" and no
     * request parameters.
     */
    private void loadLegends() {
        LegendResponse cachedObject = (LegendResponse) AppPreferences.getInstance().getObject("64", new TypeToken<LegendResponse>() {
        }.getType());
        if (cachedObject != null)
            showLegends(cachedObject);
        else {
            showProgressDialog(getString(R.string.LOADING_TITLE));
            HashMap<String, String> params = new HashMap<>(0);
            ApiClient.createService(context, CalenderService.class, StorePulseUtils.getBaseUrlKey())
                    .getLSCFilterService("restAPI/LeadershipService/getLegends", StorePulseUtils.getLoginAuthToken(),
                            StorePulseUtils.getLangCode(), params,
                            new Callback<String>() {
                                @Override
                                public void failure(RetrofitError error) {
                                    AppLogger.logException(TAG, error);
                                    showLegends((LegendResponse) null);
                                    hideProgressDialog();
                                }

                                @Override
                                public void success(String s, Response response) {
                                    handleResponse(s, response);
                                }

                                public void handleResponse(String s, Response response) {
                                    try {
                                        if (!StorePulseUtils.isEmptyString(s)) {
                                            s = URLDecoder.decode(s, "UTF-8");
                                            LegendResponse legendResponse = new Gson().fromJson(s, LegendResponse.class);
                                            // Drop legends that have no text
                                            if (legendResponse != null && !StorePulseUtils.isEmptyList(legendResponse.getItems())) {
                                                // Example: items whose texts are "A", "" and "B"
                                                // keep "A" and "B". The kept items are copied back
                                                // into the response's own list (clear, then addAll),
                                                // so the filtered list is the one that gets cached
                                                // and shown.
                                                List<LegendResponse.LegendItem> _list = new ArrayList<>(0);
                                                for (LegendResponse.LegendItem item : legendResponse.getItems()) {
                                                    if (!StorePulseUtils.isEmptyString(item.getLegendText())) {
                                                        _list.add(item);
                                                    }
                                                }
                                                legendResponse.getItems().clear();
                                                legendResponse.getItems().addAll(_list);
                                                _list.clear();
                                            }
                                            // A response whose item list was null or empty is
                                            // still cached, and showLegends then shows the empty
                                            // text.
                                            AppPreferences.getInstance().putObject("64", legendResponse);
                                            showLegends(legendResponse);
                                        }
                                        hideProgressDialog();
                                    } catch (Exception e) {
                                        AppLogger.logException(TAG, e);
                                        showLegends((LegendResponse) null);
                                        hideProgressDialog();
                                    }
                                }

                            });
        }
    }

    private void showLegends(LegendResponse legendResponse) {
        if (legendResponse == null || StorePulseUtils.isEmptyList(legendResponse.getItems())) {
            emptyText.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        } else {
            // Legends are shown through EntityTypeAdapter.
            entityList.setAdapter(new EntityTypeAdapter(legendResponse.getItems()));
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same cache-then-request flow, with cache key "65" and no request parameters.
     */
    private void loadPriorities() {
        PriorityResponse cachedObject = (PriorityResponse) AppPreferences.getInstance().getObject("65", new TypeToken<PriorityResponse>() {
        }.getType());
        if (cachedObject != null)
            showPriorities(cachedObject);
        else {
            showProgressDialog(getString(R.string.LOADING_TITLE));
            HashMap<String, String> params = new HashMap<>(0);
            ApiClient.createService(context, CalenderService.class, StorePulseUtils.getBaseUrlKey())
                    .getLSCFilterService("restAPI/prioritylist", StorePulseUtils.getLoginAuthToken(),
                            StorePulseUtils.getLangCode(), params,
                            new Callback<String>() {
                                @Override
                                public void failure(RetrofitError error) {
                                    AppLogger.logException(TAG, error);
                                    showPriorities((PriorityResponse) null);
                                    hideProgressDialog();
                                }

                                @Override
                                public void success(String s, Response response) {
                                    handleResponse(s, response);
                                }

                                public void handleResponse(String s, Response response) {
                                    try {
                                        if (!StorePulseUtils.isEmptyString(s)) {
                                            s = URLDecoder.decode(s, "UTF-8");
                                            PriorityResponse priorityResponse = new Gson().fromJson(s, PriorityResponse.class);
                                            AppPreferences.getInstance().putObject("65", priorityResponse);
                                            showPriorities(priorityResponse);
                                        }
                                        hideProgressDialog();
                                    } catch (Exception e) {
                                        AppLogger.logException(TAG, e);
                                        showPriorities((PriorityResponse) null);
                                        hideProgressDialog();
                                    }
                                }

                            });
        }
    }

    private void showPriorities(PriorityResponse priorityResponse) {
        if (priorityResponse == null || StorePulseUtils.isEmptyList(priorityResponse.getItems())) {
            emptyText.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        } else {
            // Priorities are shown through PriorityAdapter.
            entityList.setAdapter(new PriorityAdapter(priorityResponse.getItems()));
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The flags name the list that needed the org groups. loadProfiles, loadUnits and
     * loadDepartments each set only their own flag, and loadData sets none. A group response
     * cached under "66" is shown as the org list whatever the flags say, so a caller that arrives
     * with cached but empty groups ends at the empty text instead of requesting again.
     */
    private void loadOrgSetup(final boolean loadProfile, final boolean loadUnits, final boolean loadDepartments) {
        GroupResponse cachedObject = (GroupResponse) AppPreferences.getInstance().getObject("66",
                new TypeToken<GroupResponse>() {
                }.getType());
        if (cachedObject != null)
            showOrgList(cachedObject);
        else {
            showProgressDialog(getString(R.string.LOADING_TITLE));
            HashMap<String, String> params = new HashMap<>(0);
            ApiClient.createService(context, CalenderService.class, StorePulseUtils.getBaseUrlKey())
                    .getOrgService(StorePulseUtils.getLoginAuthToken(), "S", params,
                            new Callback<String>() {
                                @Override
                                public void failure(RetrofitError error) {
                                    AppLogger.logException(TAG, error);
                                    // Failure traces: loadProfile leads to showProfiles(null),
                                    // loadUnits to showUnits(null), and loadDepartments alone
                                    // fails the outer test and reaches showOrgList(null). Every
                                    // branch ends at the empty text.
                                    if (loadProfile || loadUnits) {
                                        if (loadProfile)
                                            showProfiles((ProfileResponse) null);
                                        else if (loadDepartments) {
                                            showDepartments((DeptResponse) null);
                                        } else
                                            showUnits((UnitResponse) null);
                                    } else {
                                        showOrgList((GroupResponse) null);
                                    }
                                    hideProgressDialog();
                                }

                                @Override
                                public void success(String s, Response response) {
                                    handleResponse(s, response);
                                }

                                public void handleResponse(String s, Response response) {
                                    // Unlike the other lists, this body goes to Gson without URL
                                    // decoding. A parse failure shows the empty org list, closes
                                    // the dialog and returns before anything is cached.
                                    if (!StorePulseUtils.isEmptyString(s)) {
                                        GroupResponse groupResponse;
                                        try {
                                            groupResponse = new Gson().fromJson(s, GroupResponse.class);
                                        } catch (Exception e) {
                                            AppLogger.logException(TAG, e);
                                            showOrgList((GroupResponse) null);
                                            hideProgressDialog();
                                            return;
                                        }
                                        // The groups are cached before the nested load runs, so
                                        // loadProfiles, loadUnits or loadDepartments find them
                                        // under "66" and build their exec-level parameter from
                                        // them.
                                        AppPreferences.getInstance().putObject("66", groupResponse);
                                        // With the org levels cached, continue loading the list that needed them
                                        if (loadProfile || loadUnits || loadDepartments) {
                                            if (loadProfile)
                                                loadProfiles();
                                            else if (loadDepartments) {
                                                loadDepartments();
                                            } else
                                                loadUnits();
                                        } else {
                                            showOrgList(groupResponse);
                                        }
                                    }
                                    // Also runs for an empty body, which caches and shows nothing.
                                    hideProgressDialog();
                                }
                            });
        }
    }

    private void showOrgList(GroupResponse groupResponse) {
        if (groupResponse == null || StorePulseUtils.isEmptyList(groupResponse.getGroups())) {
            emptyText.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        } else {
            // Org groups are shown through OrgLevelAdapter.
            entityList.setAdapter(new OrgLevelAdapter(groupResponse.getGroups()));
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Exec levels come first from calFilterOrgLevel, then from the cached org groups. When neither
     * is available, loadOrgSetup fetches the groups and calls back here. The level string last
     * requested is stored under "73", and the department list cached under "67" is reused only
     * when the newly built string equals it.
     */
    private void loadDepartments() {
        GroupResponse cachedObject = (GroupResponse) AppPreferences.getInstance().getObject("66",
                new TypeToken<GroupResponse>() {
                }.getType());
        DeptResponse cachedDepts = (DeptResponse) AppPreferences.getInstance().getObject("67",
                new TypeToken<DeptResponse>() {
                }.getType());
        String execLevels = AppPreferences.getInstance().getString("73");
        String selExecLvl;
        HashMap<String, String> params = new HashMap<>(0);
        // The cached list is reused only when it was loaded for the same exec levels
        if (!StorePulseUtils.isEmptyMap(filterModel.calFilterOrgLevel)) {
            // Example: keys "10" and "20" give keySet text "[10, 20]". After stripQuotes,
            // replaceAll drops every space, so the same keys in the same iteration order rebuild
            // the same string and reuse the cache.
            selExecLvl = StorePulseUtils.stripQuotes(filterModel.calFilterOrgLevel.keySet().toString())
                    .replaceAll(" ", "");
            if (selExecLvl.equals(execLevels) && cachedDepts != null) {
                showDepartments(cachedDepts);
            } else {
                params.put("execLevel", selExecLvl);
                // The string is saved before the request is sent, as the value that later loads
                // compare against.
                AppPreferences.getInstance().putString("73", selExecLvl);
                requestDepartments(params);
            }
        } else if (cachedObject != null && !StorePulseUtils.isEmptyList(cachedObject.getGroups())) {
            // Without chosen levels, the string is built from the cached groups' list text, which
            // depends on the group objects' own toString.
            selExecLvl = StorePulseUtils.stripQuotes(cachedObject.getGroups().toString())
                    .replaceAll(" ", "");
            if (selExecLvl.equals(execLevels) && cachedDepts != null) {
                showDepartments(cachedDepts);
            } else {
                params.put("execLevel", selExecLvl);
                AppPreferences.getInstance().putString("73", selExecLvl);
                requestDepartments(params);
            }
        } else {
            // The flag makes loadOrgSetup call loadDepartments again once the groups are cached.
            loadOrgSetup(false, false, true);
        }
    }

    private void requestDepartments(HashMap<String, String> params) {
        showProgressDialog(getString(R.string.LOADING_TITLE));
        ApiClient.createService(context, CalenderService.class, StorePulseUtils.getBaseUrlKey())
                .getLSCFilterService("pulse/OrgSetupDetails/DeptList", StorePulseUtils.getLoginAuthToken(),
                        StorePulseUtils.getLangCode(), params,
                        new Callback<String>() {
                            @Override
                            public void failure(RetrofitError error) {
                                AppLogger.logException(TAG, error);
                                showDepartments((DeptResponse) null);
                                hideProgressDialog();
                            }

                            @Override
                            public void success(String s, Response response) {
                                handleResponse(s, response);
                            }

                            public void handleResponse(String s, Response response) {
                                try {
                                    if (!StorePulseUtils.isEmptyString(s)) {
                                        s = URLDecoder.decode(s, "UTF-8");
                                        // This body is a JSON array of departments, not a wrapper
                                        // object, so it is wrapped in a DeptResponse for caching
                                        // and display.
                                        DeptResponse.Dept[] depts = new Gson().fromJson(s, DeptResponse.Dept[].class);
                                        if (depts != null && depts.length > 0) {
                                            ArrayList<DeptResponse.Dept> mArray = new ArrayList<>(Arrays.asList(depts));
                                            // Only the first entry is checked: it is dropped when
                                            // its dept id is empty, so [{"" }, {"D1"}] becomes
                                            // [D1]. An empty array skips this whole block and
                                            // leaves the list as it was.
                                            if (StorePulseUtils.isEmptyString(mArray.get(0).getDeptId()))
                                                mArray.remove(0);
                                            DeptResponse deptResponse = new DeptResponse(mArray);
                                            AppPreferences.getInstance().putObject("67", deptResponse);
                                            // roleFilters is emptied, or created if missing,
                                            // whenever a new department list arrives, so no kept
                                            // selection refers to entries of an earlier list.
                                            if (filterModel.roleFilters == null)
                                                filterModel.roleFilters = new LinkedHashMap<>(0);
                                            else
                                                filterModel.roleFilters.clear();
                                            showDepartments(deptResponse);
                                        }
                                    }
                                    hideProgressDialog();
                                } catch (Exception e) {
                                    AppLogger.logException(TAG, e);
                                    showDepartments((DeptResponse) null);
                                    hideProgressDialog();
                                }
                            }

                        });
    }

    private void showDepartments(DeptResponse deptResponse) {
        if (deptResponse == null || StorePulseUtils.isEmptyList(deptResponse.getDepts())) {
            emptyText.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        } else {
            // Departments are shown through EntityGroupAdapter.
            entityList.setAdapter(new EntityGroupAdapter(deptResponse.getDepts()));
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Works like loadDepartments, but caches units under "68" and the level string under "72", and
     * sends the level string as selExecLvl instead of execLevel.
     */
    private void loadUnits() {
        GroupResponse cachedObject = (GroupResponse) AppPreferences.getInstance().getObject("66",
                new TypeToken<GroupResponse>() {
                }.getType());
        UnitResponse cachedUnits = (UnitResponse) AppPreferences.getInstance().getObject("68",
                new TypeToken<UnitResponse>() {
                }.getType());
        String selExecLvlValue = AppPreferences.getInstance().getString("72");
        String selExecLvl;
        HashMap<String, String> params = new HashMap<>(0);
        if (!StorePulseUtils.isEmptyMap(filterModel.calFilterOrgLevel)) {
            selExecLvl = StorePulseUtils.stripQuotes(filterModel.calFilterOrgLevel.keySet().toString())
                    .replaceAll(" ", "");
            if (selExecLvl.equals(selExecLvlValue) && cachedUnits != null) {
                showUnits(cachedUnits);
            } else {
                params.put("selExecLvl", selExecLvl);
                AppPreferences.getInstance().putString("72", selExecLvl);
                requestUnits(params);
            }
        } else if (cachedObject != null && !StorePulseUtils.isEmptyList(cachedObject.getGroups())) {
            selExecLvl = StorePulseUtils.stripQuotes(cachedObject.getGroups().toString())
                    .replaceAll(" ", "");
            if (selExecLvl.equals(selExecLvlValue) && cachedUnits != null) {
                showUnits(cachedUnits);
            } else {
                params.put("selExecLvl", selExecLvl);
                AppPreferences.getInstance().putString("72", selExecLvl);
                requestUnits(params);
            }
        } else {
            // The flag makes loadOrgSetup call loadUnits again once the groups are cached.
            loadOrgSetup(false, true, false);
        }
    }

    private void requestUnits(HashMap<String, String> params) {
        showProgressDialog(getString(R.string.LOADING_TITLE));
        // Adds unit, domain and infotype parameters to the exec-level entry that loadUnits already
        // put in params.
        params.put("unitId", StorePulseUtils.getUnitId());
        params.put("domainId", StorePulseUtils.getDomainId(context));
        params.put("infotype", "AU");
        ApiClient.createService(context, CalenderService.class, StorePulseUtils.getBaseUrlKey())
                .getLSCFilterService("pulse/unitInformation", StorePulseUtils.getLoginAuthToken(),
                        StorePulseUtils.getLangCode(), params,
                        new Callback<String>() {
                            @Override
                            public void failure(RetrofitError error) {
                                AppLogger.logException(TAG, error);
                                showUnits((UnitResponse) null);
                                hideProgressDialog();
                            }

                            @Override
                            public void success(String s, Response response) {
                                handleResponse(s, response);
                            }

                            public void handleResponse(String s, Response response) {
                                try {
                                    if (!StorePulseUtils.isEmptyString(s)) {
                                        s = URLDecoder.decode(s, "UTF-8");
                                        // This body is a wrapper object, with the units at
                                        // getData().getAllUnits().
                                        UnitResponse unitResponse = new Gson().fromJson(s, UnitResponse.class);
                                        AppPreferences.getInstance().putObject("68", unitResponse);
                                        showUnits(unitResponse);
                                        // teamFilters is emptied, or created, after the new
                                        // adapter is set.
                                        if (filterModel.teamFilters == null)
                                            filterModel.teamFilters = new LinkedHashMap<>(0);
                                        else
                                            filterModel.teamFilters.clear();
                                    }
                                    hideProgressDialog();
                                } catch (Exception e) {
                                    AppLogger.logException(TAG, e);
                                    showUnits((UnitResponse) null);
                                    hideProgressDialog();
                                }
                            }

                        });
    }

    private void showUnits(UnitResponse unitResponse) {
        // Each level of the nested path is checked, so a missing data object also leads to the
        // empty text.
        if (unitResponse == null || unitResponse.getData() == null || StorePulseUtils.isEmptyList(unitResponse.getData().getAllUnits())) {
            emptyText.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        } else {
            // Only one unit can be picked. Picking one clicks the done button, which asks an
            // LSCFilterActivity host to remove the fragment, so the list closes right after the
            // choice.
            entityList.setAdapter(new SingleSelectAdapter(unitResponse.getData().getAllUnits()) {
                @Override
                public void onSelectionChanged() {
                    if (doneButton != null) doneButton.performClick();
                }
            });
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Works like loadDepartments, but caches profiles under "69" and the level string under "71".
     */
    private void loadProfiles() {
        GroupResponse cachedObject = (GroupResponse) AppPreferences.getInstance().getObject("66",
                new TypeToken<GroupResponse>() {
                }.getType());
        ProfileResponse cachedProfiles = (ProfileResponse) AppPreferences.getInstance().getObject("69",
                new TypeToken<ProfileResponse>() {
                }.getType());
        String execLevels = AppPreferences.getInstance().getString("71");
        String selExecLvl;
        HashMap<String, String> params = new HashMap<>(0);
        if (!StorePulseUtils.isEmptyMap(filterModel.calFilterOrgLevel)) {
            selExecLvl = StorePulseUtils.stripQuotes(filterModel.calFilterOrgLevel.keySet().toString())
                    .replaceAll(" ", "");
            if (selExecLvl.equals(execLevels) && cachedProfiles != null) {
                showProfiles(cachedProfiles);
            } else {
                params.put("execLevel", selExecLvl);
                AppPreferences.getInstance().putString("71", selExecLvl);
                requestProfiles(params);
            }
        } else if (cachedObject != null && !StorePulseUtils.isEmptyList(cachedObject.getGroups())) {
            selExecLvl = StorePulseUtils.stripQuotes(cachedObject.getGroups().toString())
                    .replaceAll(" ", "");
            if (selExecLvl.equals(execLevels) && cachedProfiles != null) {
                showProfiles(cachedProfiles);
            } else {
                params.put("execLevel", selExecLvl);
                AppPreferences.getInstance().putString("71", selExecLvl);
                requestProfiles(params);
            }
        } else {
            loadOrgSetup(true, false, false);
        }
    }

    private void requestProfiles(HashMap<String, String> params) {
        showProgressDialog(getString(R.string.LOADING_TITLE));
        String url;
        // The forLdrShp flag is added to the exec-level parameter that loadProfiles supplied.
        params.put("forLdrShp", Constants.FLAG_YES);
        url = "pulse/OrgSetupDetails/ProfileList";
        ApiClient.createService(context, CalenderService.class, StorePulseUtils.getBaseUrlKey())
                .getLSCFilterService(url, StorePulseUtils.getLoginAuthToken(),
                        StorePulseUtils.getLangCode(), params,
                        new Callback<String>() {
                            @Override
                            public void failure(RetrofitError error) {
                                AppLogger.logException(TAG, error);
                                showProfiles((ProfileResponse) null);
                                hideProgressDialog();
                            }

                            @Override
                            public void success(String s, Response response) {
                                handleResponse(s, response);
                            }

                            public void handleResponse(String s, Response response) {
                                try {
                                    if (!StorePulseUtils.isEmptyString(s)) {
                                        s = URLDecoder.decode(s, "UTF-8");
                                        // This body is a JSON array of profiles, which is wrapped
                                        // in a ProfileResponse for caching and display.
                                        ProfileResponse.Profile[] profiles = new Gson().fromJson(s, ProfileResponse.Profile[].class);
                                        if (profiles != null) {
                                            ArrayList<ProfileResponse.Profile> mArray = new ArrayList<>(Arrays.asList(profiles));
                                            // The first profile is dropped when its id or its
                                            // description is empty. The size check guards get(0),
                                            // so an empty array still produces an empty
                                            // ProfileResponse, which is cached and shows the empty
                                            // text.
                                            if (!StorePulseUtils.isEmptyList(mArray) &&
                                                    (StorePulseUtils.isEmptyString(mArray.get(0).getProfileId()) ||
                                                            StorePulseUtils.isEmptyString(mArray.get(0).getDescription())))
                                                mArray.remove(0);
                                            ProfileResponse profileResponse = new ProfileResponse(mArray);
                                            AppPreferences.getInstance().putObject("69", profileResponse);
                                            // levelFilters, which clearSelection empties for type
                                            // 4, is reset, or created, whenever a new profile list
                                            // arrives.
                                            if (filterModel.levelFilters == null)
                                                filterModel.levelFilters = new LinkedHashMap<>(0);
                                            else
                                                filterModel.levelFilters.clear();
                                            showProfiles(profileResponse);
                                        }
                                    }
                                    hideProgressDialog();
                                } catch (Exception e) {
                                    AppLogger.logException(TAG, e);
                                    showProfiles((ProfileResponse) null);
                                    hideProgressDialog();
                                }
                            }

                        });
    }

    private void showProfiles(ProfileResponse profileResponse) {
        if (profileResponse == null || StorePulseUtils.isEmptyList(profileResponse.getProfiles())) {
            emptyText.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        } else {
            // Profiles are shown through EntityGroupTypeAdapter.
            entityList.setAdapter(new EntityGroupTypeAdapter(profileResponse.getProfiles()));
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Only afterTextChanged acts; it runs on each edit, including the clear done by the search
     * button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear-search button is shown exactly when the box holds text.
            if (s.length() == 0) {
                searchButton.setVisibility(View.GONE);
            } else {
                searchButton.setVisibility(View.VISIBLE);
            }
            // Every edit refilters, so deleting the last character passes an empty string to the
            // filter.
            filterList(s.toString());
        }
    };

    private void filterList(String s) {
        // Only Filterable adapters react. With any other adapter, or none, typing changes only the
        // clear button.
        if (entityList.getAdapter() instanceof Filterable) {
            ((Filterable) entityList.getAdapter()).getFilter().filter(s);
        }
    }
}
