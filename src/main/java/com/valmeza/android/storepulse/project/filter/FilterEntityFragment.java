package com.valmeza.android.storepulse.project.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.FilterActivity;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.dataservices.CalenderService;
import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.components.views.CustomButton;
import com.valmeza.android.components.views.CustomEditText;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.pulse.Feed;
import com.valmeza.android.storepulse.model.pulse.notice.Notice;
import com.valmeza.android.storepulse.model.pulse.items.ProjectType;
import com.valmeza.android.storepulse.model.pulse.status.StatusItem;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.adapters2.CalendarGroupAdapter;
import com.valmeza.android.storepulse.project.adapters2.EntityAdapter;
import com.valmeza.android.storepulse.project.adapters2.EntityGroupAdapter;
import com.valmeza.android.storepulse.project.adapters2.ItemAdapter;
import com.valmeza.android.storepulse.project.adapters2.PriorityAdapter;
import com.valmeza.android.storepulse.project.adapters2.StatusAdapter;
import com.valmeza.android.storepulse.project.items.CodedOption;
import com.valmeza.android.storepulse.project.items.SavedFilter;
import com.valmeza.android.storepulse.project.items.StoreResponse;
import com.valmeza.android.storepulse.project.adapters3.EntityGroupAdapter3;
import com.valmeza.android.storepulse.project.response.GroupResponse;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.search.SmartSearchFragment;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FilterEntityFragment extends ProgressPagerFragment {

    private static final String TAG = "FilterEntityFragment";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_CATEGORY = "category";
    private static final String PARAM_SUBCATEGORY = "subCategory";
    private final ArrayList<SavedFilter> filteredItems = new ArrayList<>(0);
    String category;
    String subCategory;
    int filterType;
    private RecyclerView entityList;
    private CustomEditText searchEditText;
    private CustomButton searchButton;
    private View searchLayout;
    private TextView emptyView;
    private String keyword;
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 0) {
                searchButton.setVisibility(View.VISIBLE);
            } else {
                searchButton.setVisibility(View.GONE);
            }
            applySearchFilter(editable.toString());
        }
    };

    public static FilterEntityFragment newInstance(int filterType, String category, String subCategory) {
        Bundle args = new Bundle();
        args.putInt(PARAM_TYPE, filterType);
        args.putString(PARAM_CATEGORY, category);
        args.putString(PARAM_SUBCATEGORY, subCategory);
        FilterEntityFragment fragment = new FilterEntityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PARAM_TYPE, filterType);
        outState.putString(PARAM_CATEGORY, category);
        outState.putString(PARAM_SUBCATEGORY, subCategory);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        filterType = savedInstanceState.getInt(PARAM_TYPE);
        category = savedInstanceState.getString(PARAM_CATEGORY);
        subCategory = savedInstanceState.getString(PARAM_SUBCATEGORY);
    }

    private void readArguments(Bundle args) {
        filterType = args.getInt(PARAM_TYPE);
        category = args.getString(PARAM_CATEGORY);
        subCategory = args.getString(PARAM_SUBCATEGORY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_entity_list, container, false);
        View fragmentView = createPagerView(inflater, container, view);
        entityList = (RecyclerView) fragmentView.findViewById(R.id.entityList);
        entityList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        entityList.setLayoutManager(new LinearLayoutManager(context));

        searchLayout = fragmentView.findViewById(R.id.serach_text_layout);
        searchEditText = (CustomEditText) fragmentView.findViewById(R.id.et_search_id);
        emptyView = (TextView) fragmentView.findViewById(R.id.empty_tv);

        searchEditText.addTextChangedListener(searchWatcher);
        searchButton = (CustomButton) fragmentView.findViewById(R.id.btn_search_id);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                ((LogoutActivity) context).hideKeyboard();
            }
        });


        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshByType();
    }

    private void refreshByType() {
        switch (filterType) {
            case 1:
                showProjectTypes();
                break;
            case 2:
                showSortedItems();
                break;
            case 3:
                searchLayout.setVisibility(View.GONE);
                showListItems();
                break;
            case 4:
                searchLayout.setVisibility(View.GONE);
                showPriorityIcons();
                break;
            case 5:
                searchLayout.setVisibility(View.GONE);
                fetchFilters();
                break;
            case 6:
                searchLayout.setVisibility(View.GONE);
                showCachedFilters();
                break;
            case 7:
                searchLayout.setVisibility(View.GONE);
                showCalendarFilters();
                break;

        }
    }

    private void showCachedFilters() {
        java.lang.reflect.Type categoryType = new TypeToken<GroupResponse>() {
        }.getType();
        GroupResponse groupResponse = (GroupResponse) AppPreferences.getInstance().getObject("47", categoryType);

        if (groupResponse != null && !StorePulseUtils.isEmptyList(groupResponse.getGroups())) {
            EntityGroupAdapter3 adapter = new EntityGroupAdapter3(groupResponse.getGroups(), true, new EntityGroupAdapter3.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    if (context instanceof FilterActivity) {
                        boolean saveFilter = false;
                        ((FilterActivity) context).submitFilter(saveFilter);
                    }
                }
            });
            emptyView.setVisibility(View.GONE);
            entityList.setAdapter(adapter);
            entityList.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        }
    }

    private void showCalendarFilters() {
        FeedFilter filter = FeedFilter.getInstance("calendar");
        if (!StorePulseUtils.isEmptyMap(filter.calFilterOrgLevel)) {
            String orgLevel = firstKey(filter.calFilterOrgLevel);
            java.lang.reflect.Type categoryType = new TypeToken<StoreResponse>() {
            }.getType();
            StoreResponse storeResponse = (StoreResponse) AppPreferences.getInstance().getObject("48", categoryType);
            if (storeResponse != null) {
                showCalendarEntities(storeResponse);
            } else {
                fetchCalendarEntities(orgLevel);
            }
        } else {
            entityList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(String.format("%s : %s", getString(R.string.FIELD_MANDATORY), getString(R.string.EXEC_LEVEL)));
        }


    }


    private void showCalendarEntities(StoreResponse storeResponse) {


        if (storeResponse != null && !StorePulseUtils.isEmptyList(storeResponse.getStores())) {

            emptyView.setVisibility(View.GONE);
            CalendarGroupAdapter calendarGroupAdapter = new CalendarGroupAdapter(storeResponse.getStores());
            entityList.setAdapter(calendarGroupAdapter);
            entityList.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(context.getString(R.string.NO_DATA_MSG));
            entityList.setVisibility(View.GONE);
        }
    }

    private void fetchCalendarEntities(String orgLevel) {
        showProgressDialog(getString(R.string.LOADING_TITLE));
        FeedFilter.getInstance("calendar").calFilterUnit.clear();
        CalenderService service = ApiClient.createStringService(context, CalenderService.class, StorePulseUtils.getServerUrl(context));
        service.getUnitDetails(StorePulseUtils.getDomainId(context), StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getLangCode()
                , orgLevel, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        hideProgressDialog();
                        if (!StorePulseUtils.isEmptyString(s)) {
                            Gson gson = new Gson();
                            StoreResponse storeResponse = gson.fromJson(s, StoreResponse.class);
                            if (storeResponse != null) {
                                AppPreferences.getInstance().putObject("48", storeResponse);
                                showCalendarEntities(storeResponse);
                                return;
                            }
                        }
                        showCalendarEntities(null);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgressDialog();
                        AppLogger.logError(TAG, error);
                        showCalendarEntities(null);
                    }
                });
    }

    public static String firstKey(LinkedHashMap<String, String> map) {
        Iterator i = map.keySet().iterator();
        if (i.hasNext())
            return (String) i.next();

        return "";
    }

    private void showProjectTypes() {

        java.lang.reflect.Type categoryType = null;
        String key = "";
        ArrayList<ProjectType> projectTypes = null;
        if ("CALENDAR".equals(category)) {
            if ("STORE_PROJECTS".equals(subCategory)) {
                categoryType = new TypeToken<ArrayList<ProjectType>>() {
                }.getType();
                key = "PROJECT_TYPE_LIST_CAL_STOREPROJ";
                projectTypes = (ArrayList<ProjectType>) AppPreferences.getInstance().getObject(key, categoryType);
            } else {
                categoryType = new TypeToken<ArrayList<ProjectType>>() {
                }.getType();
                key = "PROJECT_TYPE_LIST_CAL_MYPROJ";
                projectTypes = (ArrayList<ProjectType>) AppPreferences.getInstance().getObject(key, categoryType);
            }
        } else {
            categoryType = new TypeToken<ArrayList<ProjectType>>() {
            }.getType();
            key = "PROJECT_TYPE_LIST_INC";
            projectTypes = (ArrayList<ProjectType>) AppPreferences.getInstance().getObject(key, categoryType);
        }
        if (!StorePulseUtils.isEmptyList(projectTypes)) {
            ItemAdapter adapter = new ItemAdapter(context, projectTypes, "CALENDAR".equals(category));
            entityList.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        }
    }

    private void showSortedItems() {
        java.lang.reflect.Type type = new TypeToken<HashMap<String, Feed>>() {
        }.getType();
        HashMap<String, Feed> cachedFeedMap = (HashMap<String, Feed>) AppPreferences.getInstance().getObject("11", type);

        if (!StorePulseUtils.isEmptyMap(cachedFeedMap)) {
            ArrayList<Feed> feedList = new ArrayList<>(cachedFeedMap.values());
            Collections.sort(feedList, new NameComparator());
            EntityAdapter entityAdapter = new EntityAdapter(feedList, "CALENDAR".equals(category), context);
            entityList.setAdapter(entityAdapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        }
    }

    private void showListItems() {
        java.lang.reflect.Type categoryType = new TypeToken<ArrayList<StatusItem>>() {
        }.getType();
        ArrayList<StatusItem> statusItems = (ArrayList<StatusItem>) AppPreferences.getInstance().getObject("15", categoryType);
        if (!StorePulseUtils.isEmptyList(statusItems)) {
            StatusAdapter statusAdapter = new StatusAdapter(statusItems, "CALENDAR".equals(category));
            entityList.setAdapter(statusAdapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        }
    }

    private void showPriorityIcons() {
        java.lang.reflect.Type categoryType = new TypeToken<ArrayList<Notice>>() {
        }.getType();
        ArrayList<Notice> notices = (ArrayList<Notice>) AppPreferences.getInstance().getObject("14", categoryType);
        ArrayList<CodedOption> priorities = new ArrayList<>(0);
        int i = 0;
        if (!StorePulseUtils.isEmptyList(notices)) {
            for (Notice notice : notices) {
                CodedOption codedOption = new CodedOption();
                codedOption.code = notice.getPriority();
                codedOption.label = notice.getText();
                priorities.add(codedOption);
            }
        } else {
            TypedArray icons = getResources().obtainTypedArray(R.array.priority_icons);
            while (i < icons.length()) {
                CodedOption codedOption = new CodedOption();
                i++;
                codedOption.code = i;
                codedOption.label = String.valueOf(codedOption.code);
                priorities.add(codedOption);
            }
            icons.recycle();
        }
        PriorityAdapter priorityAdapter = new PriorityAdapter(priorities, "CALENDAR".equals(category));
        entityList.setLayoutManager(new LinearLayoutManager(context));
        entityList.setAdapter(priorityAdapter);
    }


    private void fetchFilters() {
        showProgressDialog(getString(R.string.LOADING_TITLE));
        filteredItems.clear();
        RSPAuthenticationService service = ApiClient.createStringService(context, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(context));
        service.getFilter(StorePulseUtils.getAuthToken(context), StorePulseUtils.getUserId(), StorePulseUtils.getUnitId(), StorePulseUtils.getDeptId(), StorePulseUtils.getOrgLevel()
                , category, StorePulseUtils.getDomainId(context), StorePulseUtils.getProfileId(), StorePulseUtils.getLangCode(), subCategory, new Callback<String>() {
                    @Override
                    public void success(String output, Response response) {
                        handleSuccess(output);
                    }

                    public void handleSuccess(String output) {
                        hideProgressDialog();
                        ArrayList<SavedFilter> savedFilters = new ArrayList<>(0);
                        if (output.contains(Constants.STATUS_OK)) {
                            String[] results = output.split("OK\\|");
                            if (results.length == 2) {
                                results[1] = results[1].trim();
                                String[] filterDeats = results[1].split("\u0006");
                                // Parse each saved filter entry of the response
                                for (String ss : filterDeats) {
                                    try {
                                        if ("SEARCH".equals(category)) {
                                            SavedFilter savedFilter = SavedFilter.parse(ss, false, true);
                                            savedFilters.add(savedFilter);
                                        } else {
                                            SavedFilter savedFilter = SavedFilter.parse(ss, "STOREWALK".equals(category) || ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL).equals(subCategory));
                                            if ((!"SYSTEM".equals(savedFilter.getType())) && "CALENDAR".equals(category)) {
                                                if (subCategory.equals(savedFilter.getSource())) {
                                                    savedFilters.add(savedFilter);
                                                }
                                            } else {
                                                savedFilters.add(savedFilter);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        AppLogger.logError(TAG, ex);
                                    }
                                }
                            }
                        }
                        showEntities(savedFilters);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgressDialog();
                        AppLogger.logError(TAG, error);
                    }
                });
    }


    public interface EntitySelectionListener {
        void onEntitySelected(SavedFilter savedFilter);
    }

    private void showEntities(ArrayList<SavedFilter> savedFilters) {
        for (SavedFilter savedFilter : savedFilters) {
            if (!StorePulseUtils.isEmptyString(savedFilter.getType())) {
                if ((StorePulseUtils.getUserId().equalsIgnoreCase(savedFilter.getType()))
                        || "SYSTEM".equals(savedFilter.getType())) {
                    filteredItems.add(savedFilter);
                }
            }
        }
        if (!StorePulseUtils.isEmptyList(filteredItems)) {
            EntityGroupAdapter adapter = new EntityGroupAdapter(filteredItems, keyword) {
                @Override
                public void onDeleteRequested(int position) {
                    deleteEntity(filteredItems.get(position), position, this);
                }

                @Override
                public void onGroupSelected(int position) {
                    SavedFilter filterdata = null;
                    if (position == -1) {
                        filterdata = new SavedFilter();
                        filterdata.setEnabled(false);
                    } else {
                        filterdata = filteredItems.get(position);
                    }

                    if (context instanceof EntitySelectionListener) {
                        ((EntitySelectionListener) context).onEntitySelected(filterdata);
                    } else if (getParentFragment() != null && getParentFragment() instanceof SmartSearchFragment) {
                        ((SmartSearchFragment) getParentFragment()).onEntitySelected(filterdata);
                    }
                }
            };


            emptyView.setVisibility(View.GONE);
            entityList.setAdapter(adapter);
            entityList.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            entityList.setVisibility(View.GONE);
        }
    }

    private void deleteEntity(SavedFilter savedFilter, final int position, final EntityGroupAdapter adapter) {
        showProgressDialog(getString(R.string.LOADING_TITLE));
        RSPAuthenticationService service = ApiClient.createStringService(context, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(context));

        service.deleteFilter(StorePulseUtils.getAuthToken(context), savedFilter.getSubtitle(),
                StorePulseUtils.getDomainId(context), new Callback<String>() {
                    @Override
                    public void success(String output, Response response) {
                        handleSuccess(output);
                    }

                    public void handleSuccess(String output) {
                        hideProgressDialog();
                        if (!StorePulseUtils.isEmptyString(output)) {
                            if (output.contains(Constants.STATUS_OK)) {
                                filteredItems.remove(position);
                                adapter.notifyItemRemoved(position);
                                StorePulseUtils.showToast(context, context.getString(R.string.FILTER_DEL_MSG));
                                if (StorePulseUtils.isEmptyList(filteredItems)) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    entityList.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AppLogger.logError(TAG, error);
                        hideProgressDialog();

                    }
                });
    }

    private void applySearchFilter(String keyword) {

        if (entityList.getAdapter() instanceof ItemAdapter)
            ((ItemAdapter) entityList.getAdapter()).getFilter().filter(keyword);
        else if (entityList.getAdapter() instanceof EntityAdapter)
            ((EntityAdapter) entityList.getAdapter()).getFilter().filter(keyword);
    }

    private class NameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((Feed) o1, (Feed) o2);
        }

        public int compareNames(Feed o1, Feed o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }
}
