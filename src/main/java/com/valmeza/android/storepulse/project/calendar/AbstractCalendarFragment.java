/*
 * Base fragment for the calendar screens. It keeps the selected year, month and date in static
 * fields shared by every instance, and builds a toolbar header holding the source title, a filter
 * button and a Gantt/calendar switch. Filter results and fiscal picker choices clear the cached
 * pulse data off the UI thread and then reload. Week data comes from the in-memory weekList first,
 * then from saved preferences, and only then from a FiscalManager fetch; applyFirstWeek then sets
 * the selection from the first week. Subclasses supply handleResult, and onFiscalDataLoaded,
 * onDataLoaded and setViewType do nothing here.
 */
package com.valmeza.android.storepulse.project.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.FilterActivity;
import com.valmeza.android.components.activities.SurveyFilterActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.CalenderService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.pulse.notice.Notice;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.selection.FilterState;
import com.valmeza.android.storepulse.model.selection.SortOption;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.project.groups.fiscal.FiscalManager;
import com.valmeza.android.storepulse.project.calendar.fragments.LeaderCalendarFragment;
import com.valmeza.android.storepulse.project.response.CalendarMap;
import com.valmeza.android.storepulse.project.response.DateStatus;
import com.valmeza.android.storepulse.project.response.WeekInfo;
import com.valmeza.android.storepulse.project.response.WeekListResponse;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.project.items.SourceInfo;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Relies on the inherited context, showProgress/hideProgress and restoreState from
 * ProgressPagerFragment.
 */
public abstract class AbstractCalendarFragment extends ProgressPagerFragment {
    private static final String TAG = "AbstractCalendarFragment";
    /**
     * Per-instance list of fiscal weeks. It is final, so it is cleared and refilled in place, and
     * its first element drives applyFirstWeek. onSaveInstanceState saves it whole.
     */
    final ArrayList<WeekInfo> weekList = new ArrayList<>(0);
    /**
     * Static, so the selection is shared by every calendar fragment and outlives the recreation of
     * any one of them. onCreate resets it to 0 only on a fresh start. The fiscal picker stores the
     * month as its spinner position plus one.
     */
    public static int selectedMonth;
    public static int selectedYear;
    public static Date selectedDate;
    public static ArrayList<String> headerDayList = new ArrayList<>(0);
    public static ArrayList<String> gridList = new ArrayList<>(0);
    public static final ArrayList<DateStatus> dateStatusList = new ArrayList<>(0);
    /**
     * fiscalDays is the same list object as dateStatusList, not a copy, so setDateRange's clear
     * and refill show through both names.
     */
    public static final ArrayList<DateStatus> fiscalDays = dateStatusList;
    public boolean isStoreProject = false;
    boolean refreshPending = true;
    /**
     * Compared against permission string resources to choose the filter screen and the filter icon
     * state. The default CALENDAR value is the only one that asks FilterActivity to show the
     * project type list.
     */
    public String sourceId = "CALENDAR";
    public String returnType;
    public String selectedDateLabel = "";
    public String fromDateText = "";
    public String toDateText = "";
    public int viewType;
    public CalendarMap fiscalYearData;
    public boolean fiscalMode;
    protected Toolbar toolbar;
    protected ImageButton filterButton;
    protected LinearLayout headerContainer;
    private TextView titleView;

    public ArrayList<Notice> priorityDataList = new ArrayList<>(0);
    /**
     * Gates the year spinner listener in showFiscalPicker. It stays false until the month spinner
     * reports a selection, so the initial selection events do not rebuild the month list.
     */
    public boolean pickerTouched;
    public View switchView;
    public TextView switchLabel;

    /**
     * Called on the UI thread for RESULT_OK results with request code 1212 or 1313, after the
     * cache clears in onActivityResult have finished.
     */
    public abstract void handleResult(int requestCode, Intent data);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, so the shared static selection left by an earlier
        // instance is reset. On recreation the static values are kept as they are.
        if (savedInstanceState == null) {
            selectedYear = 0;
            selectedMonth = 0;
            selectedDate = new Date();
            if (dateStatusList != null) {
                dateStatusList.clear();
            }
        }

        // selectedDate can be null here, because restoreState sets it to null when the saved
        // bundle had no date.
        if (selectedDate == null) {
            selectedDate = new Date();
        }
        viewType = StorePulseUtils.getDefaultViewType();
    }

    /**
     * Writes per-screen values and the static lists under fixed keys that restoreState reads back.
     * The date is stored as epoch milliseconds and left out when null, and restoreState treats a
     * missing key as a null date.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isStoreProject", isStoreProject);
        outState.putString("sourceId", sourceId);
        outState.putString("returnType", returnType);
        outState.putString("mSelectedDate", selectedDateLabel);
        outState.putString("mFromDate", fromDateText);
        outState.putString("mToDate", toDateText);
        outState.putSerializable("mHeaderDayList",headerDayList);
        outState.putSerializable("mGridList", gridList);
        outState.putSerializable("priorityDataArrayList", priorityDataList);
        outState.putSerializable("mWeekList", weekList);
        if (selectedDate != null) {
            outState.putLong("selectedDate", selectedDate.getTime());
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // weekList is final, so the saved weeks are appended rather than assigned, and any weeks
        // already present stay ahead of them.
        ArrayList<WeekInfo> savedWeekList = (ArrayList<WeekInfo>) savedInstanceState.getSerializable("mWeekList");
        if(!StorePulseUtils.isEmptyList(savedWeekList)){
            weekList.addAll(savedWeekList);
        }
        // Each read falls back to the field's current value when its key is absent.
        isStoreProject = savedInstanceState.getBoolean("isStoreProject", isStoreProject);
        sourceId = savedInstanceState.getString("sourceId", sourceId);
        returnType = savedInstanceState.getString("returnType", returnType);
        selectedDateLabel = savedInstanceState.getString("mSelectedDate", selectedDateLabel);
        fromDateText = savedInstanceState.getString("mFromDate", fromDateText);
        toDateText = savedInstanceState.getString("mToDate", toDateText);
        // These casts replace the static lists outright, and a missing key sets them to null. A
        // null priorityDataList is what lets loadPriorityData reload it from preferences.
        headerDayList = (ArrayList<String>) savedInstanceState.getSerializable("mHeaderDayList");
        gridList = (ArrayList<String>) savedInstanceState.getSerializable("mGridList");
        priorityDataList = (ArrayList<Notice>) savedInstanceState.getSerializable("priorityDataArrayList");

        if (savedInstanceState.containsKey("selectedDate")) {
            selectedDate = new Date(savedInstanceState.getLong("selectedDate"));
        } else {
            selectedDate = null;
        }
    }


    /**
     * The header is rebuilt every time the menu is prepared. Any exception is logged so that a
     * header problem does not break menu preparation.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            setupHeader();
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Replaces whatever the toolbar container holds with a fresh 40dp calendar header, then
     * re-binds the title, filter button and view switch. Does nothing until onCreateView has set
     * headerContainer, or while context is null.
     */
    protected void setupHeader() {
        if (headerContainer != null && context != null) {
            headerContainer.removeAllViews();
            View view = LayoutInflater.from(context).inflate(
                    R.layout.calendar_header, headerContainer, false);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, StorePulseUtils.dpToPx(40)
            ));
            headerContainer.addView(view);

            LinearLayout linearLayout = (LinearLayout) view
                    .findViewById(R.id.ll_title);
            titleView = (TextView) linearLayout
                    .findViewById(R.id.caltitle);
            if (titleView != null) {
                titleView.setText(SourceInfo.loadCurrent().getSourceName());
            }

            filterButton = (ImageButton) view.findViewById(R.id.ibfilter);
            switchView = view.findViewById(R.id.calender_switch);
            switchLabel = (TextView) view.findViewById(R.id.tvCalendarSwitch);
            updateFilterIcon();

            // Both filter screens report back with request code 1212
            if (filterButton != null)
                filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The store-walk calendar source opens SurveyFilterActivity with
                        // store-walk extras. Every other source opens FilterActivity.
                        if (ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL).equals(AbstractCalendarFragment.this.sourceId)) {
                            Intent i = new Intent(context, SurveyFilterActivity.class);
                            i.putExtra("txnCategory", "R");
                            i.putExtra("isStoreWalk", true);
                            i.putExtra("isActOnForm", false);
                            i.putExtra("isScheduleWalk", false);
                            i.putExtra("isCal", true);
                            i.putExtra("forCalender", true);
                            i.putExtra("sourceId", sourceId);
                            i.putExtra("tabCode", "tab-sw-conduct");
                            startActivityForResult(i, 1212);
                        } else {
                            boolean hasProjectTypeFilter = sourceId.equals("CALENDAR");
                            Intent i = new Intent(context, FilterActivity.class);
                            i.putExtra("forCalender", true);
                            i.putExtra("sourceId", sourceId);
                            i.putExtra("showMyProjectTypeList", hasProjectTypeFilter);
                            startActivityForResult(i, 1212);
                        }
                    }
                });


            if (switchView != null) {
                // The switch is shown and labelled by the current viewType only on tablets, but
                // its click listener is attached on every device.
                if (StorePulseUtils.isTablet(context)) {
                    switchView.setVisibility(View.VISIBLE);
                    // 3333 is the Gantt view type
                    if (viewType == 3333) {
                        switchLabel.setText(getString(R.string.GANTT));
                    } else
                        switchLabel.setText(getString(R.string.CALENDAR));
                }
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showViewMenu(v);
                    }
                });
            }
        }
    }

    /**
     * Builds a two-item popup menu. The chosen title becomes the switch label and is matched back
     * to a view type by its text, ignoring case; any title other than Gantt maps to 2222.
     */
    private void showViewMenu(View v) {
        try {
            PopupMenu popup = new PopupMenu(context, v);
            Menu menu = popup.getMenu();
            menu.add(R.string.GANTT);
            menu.add(R.string.CALENDAR);
            popup.show();

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switchLabel.setText(item.getTitle().toString());
                    // 3333: Gantt view, 2222: calendar view
                    if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.GANTT)))
                        setViewType(3333);
                    else
                        setViewType(2222);
                    return false;
                }
            });
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read on every view creation, so fiscal or plain-month handling always follows the
        // current setup.
        fiscalMode = SetupParser.getInstance().isFixedCalendar();
        // The current source is chosen only on a fresh start; on recreation restoreState supplies
        // sourceId. Users with store-project permission get the store-projects source, and
        // everyone else gets My Projects with the calendar permission id.
        if (savedInstanceState == null) {
            if (PermissionStore.getInstance().hasStoreProjects()) {
                AppPreferences.getInstance().putObject("43", SourceInfo.fromName(context.getString(R.string.STORE_PROJECTS)));
                // Uses the stored id for the store-projects key, falling back to that permission
                // id itself when nothing is stored.
                sourceId = AppPreferences.getInstance().getString(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS), ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS));
                isStoreProject = true;
            }
            else {
                AppPreferences.getInstance().putObject("43", SourceInfo.create(getString(R.string.MY_PROJECTS), ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_CALENDAR)));
            }

        }
        // Always reset to CAL, even after a restore.
        returnType = "CAL";

        // Casts context to Activity to reach the host toolbar. setupHeader later inflates the
        // header into this toolbar's customViewContainer.
        toolbar = (Toolbar) ((Activity) context).findViewById(
                R.id.toolbar);
        headerContainer = (LinearLayout) toolbar.findViewById(R.id.customViewContainer);

        // Runs before the superclass builds the view, and only loads anything when
        // priorityDataList is null.
        loadPriorityData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Empty here. fetchFiscalData passes its refresh flag through unchanged.
     */
    public void onFiscalDataLoaded(WeekListResponse weekListResponse, boolean refresh) {
    }


    /**
     * Fills only a null list, which happens after a restore without a saved list. The Notice list
     * is read under key 14 using a Gson TypeToken, and a missing entry leaves the list null.
     */
    public void loadPriorityData() {
        if (this.priorityDataList == null) {
            Type listType = new TypeToken<ArrayList<Notice>>() {
            }.getType();
            ArrayList<Notice> prList = (ArrayList<Notice>) AppPreferences.getInstance().getObject("14", listType);
            if (prList != null)
                priorityDataList = prList;
        }
    }

    /**
     * The icon shows as selected in two cases. The first is a non-store-walk source whose calendar
     * FeedFilter exists with filterActive set. The second is the store-walk source when the CAL
     * FilterState is active. For example, sourceId CALENDAR with filterActive true gives the
     * selected icon.
     */
    void updateFilterIcon() {
        FeedFilter currentFilter = FeedFilter.getInstance("calendar");
        if (filterButton != null) {
            if ((currentFilter != null && (!ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL).equals(sourceId) && currentFilter.filterActive)) ||
                    (ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL).equals(sourceId) && FilterState.getState("CAL").isActive())) {
                filterButton.setImageResource(R.drawable.ic_action_filter_selected);
            } else
                filterButton.setImageResource(R.drawable.ic_action_filter);
        }
    }


    /**
     * Builds a dialog with year and month spinners filled from fiscalYearData, so loadFiscalData
     * must have run first. Apply stores the chosen year and month and reloads through
     * fetchFiscalData.
     */
    public void showFiscalPicker() {
        pickerTouched = false;
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View dialogView = layoutInflaterAndroid.inflate(R.layout.fiscal_year_month_picker_layout, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context, R.style.MWAppTheme_AppCompatAlertDialogStyle);
        alertDialogBuilderUserInput.setView(dialogView);
        final AlertDialog dialog = alertDialogBuilderUserInput.create();

        final Spinner yearPickerSp = (Spinner) dialogView.findViewById(R.id.fiscal_year_picker);
        final Spinner monthPickerSp = (Spinner) dialogView.findViewById(R.id.fiscal_month_picker);
        List<String> yearList = new ArrayList<String>(fiscalYearData.getCalendarMap().keySet());
        // The years are sorted with LeaderCalendarFragment's comparator before the selected year's
        // position is looked up. A year that is not present leaves the spinner at its default
        // position.
        Collections.sort(yearList, LeaderCalendarFragment.numericComparator);
        int index = yearList.indexOf(String.valueOf(selectedYear));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new ArrayList<String>(yearList));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearPickerSp.setAdapter(adapter);
        if (index != -1)
            yearPickerSp.setSelection(index);

        // Month maps are looked up by the month number as text and hold display names, kept in
        // LinkedHashMap insertion order. When selectedYear has no map, the first sorted year's
        // months are shown instead.
        LinkedHashMap<String, String> monthMap = fiscalYearData.getCalendarMap().get(String.valueOf(selectedYear));
        if (monthMap == null && !yearList.isEmpty())
            monthMap = fiscalYearData.getCalendarMap().get(yearList.get(0));
        List<String> monthList = new ArrayList<String>(monthMap.values());
        // Looks up the current month's display name and preselects its position. If there is no
        // match, position 0 is kept.
        String selectedMonthText = monthMap.get(String.valueOf(selectedMonth));
        int monthIndex = 0;
        if (selectedMonthText != null)
            monthIndex = monthList.indexOf(selectedMonthText);

        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, monthList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthPickerSp.setAdapter(adapter);
        if (index != -1)
            monthPickerSp.setSelection(monthIndex);

        yearPickerSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reload the months only after the user has interacted with the picker
                if (pickerTouched) {
                    String selectedYear = (String) yearPickerSp.getSelectedItem();
                    // Swapping the month adapter rebuilds the month spinner with the newly chosen
                    // year's months. A year with no map leaves the old months in place.
                    LinkedHashMap<String, String> monthMap = fiscalYearData.getCalendarMap().get(selectedYear);
                    if (monthMap != null) {
                        List<String> monthList = new ArrayList<String>(monthMap.values());
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new ArrayList<String>(monthList));
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        monthPickerSp.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        monthPickerSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any month selection, including the first one the spinner reports after
                // setAdapter, arms the year listener.
                if (!pickerTouched) {
                    pickerTouched = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        TextView applyTV = (TextView) dialogView.findViewById(R.id.btn_apply);

        applyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year is taken as the spinner's text and the month as its zero-based
                // position, so the third month entry gives "2".
                final String selectedYear = String.valueOf(yearPickerSp.getSelectedItem());
                final String selectedMonth = String.valueOf(monthPickerSp.getSelectedItemPosition());
                new ParamsTask<Object, Void, Void[]>() {
                    @Override
                    protected Void[] doInBackground(Object... params) {
                        // params[0] is the month position and params[1] is the year text. The
                        // stored month is one-based, so one is subtracted before comparing; for
                        // example, selectedMonth 3 matches position "2". Only a changed month or
                        // year updates the statics and, on the background thread, deletes type-2
                        // pulse rows and clears the cache.
                        if (!params[0].equals(String.valueOf(AbstractCalendarFragment.selectedMonth - 1)) || !params[1].equals(String.valueOf(AbstractCalendarFragment.selectedYear))) {
                            try {
                                AbstractCalendarFragment.selectedYear = Integer.parseInt(selectedYear);
                            } catch (Exception e) {
                                AppLogger.logError(TAG, e);

                            }
                            try {
                                // Stored one-based, so position 2 becomes selectedMonth 3.
                                AbstractCalendarFragment.selectedMonth = Integer.parseInt(selectedMonth) + 1;
                            } catch (Exception e) {
                                AppLogger.logError(TAG, e);
                            }
                            DataFactory.getInstance().getPulseDao().deleteByType(2);
                            DataFactory.getInstance().getCacheDao().clearAll();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void... result) {
                        super.onPostExecute(result);
                        // Runs on the UI thread whether or not the choice changed. It recomputes
                        // the filter date range and the selected date, then fetches data for the
                        // stored month and year, and closes the dialog without waiting for the
                        // response.
                        refreshPending = true;
                        updateMonthRange(true);
                        fetchFiscalData(String.valueOf(AbstractCalendarFragment.selectedMonth), String.valueOf(AbstractCalendarFragment.selectedYear), false);
                        dialog.dismiss();
                    }
                }.executeOnExecutor(ParamsTask.DEFAULT_EXECUTOR, selectedMonth, selectedYear);
            }
        });
        dialog.show();
    }


    /**
     * Only RESULT_OK is handled. Type-2 pulse rows and the cache are cleared off the UI thread
     * while progress shows, and then the result is applied. The request code, result code and
     * intent travel as task params 0, 1 and 2.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == Activity.RESULT_OK) {
            new ParamsTask() {

                @Override
                protected Void doInBackground(Object... params) {

                    DataFactory.getInstance().getPulseDao().deleteByType(2);
                    DataFactory.getInstance().getCacheDao().clearAll();
                    return null;
                }

                @Override
                protected void onPostExecuteWithParams(Object result, Object... params) {
                    // The untyped override forwards to the Void-typed overload below, which holds
                    // the actual handling.
                    onPostExecuteWithParams((Void) result, params);
                }

                protected void onPostExecuteWithParams(Void result, Object... params) {
                    super.onPostExecuteWithParams(result, params);
                    hideProgress();
                    int requestCode = (int) params[0];
                    Intent data = (Intent) params[2];
                    //Applying the filter

                    if (requestCode == 1212) {

                        // A SourceChange extra means the filter screen switched the source.
                        // sourceId and the title are reloaded, and isStoreProject becomes true
                        // only for the store-projects or store-suggested-date-projects ids.
                        if (data != null && data.hasExtra("SourceChange")) {
                            sourceId = SourceInfo.loadCurrent().getSourceId();
                            isStoreProject = ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS).equals(sourceId) || ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_SUGGESTED_DATE_PROJECTS).equals(sourceId) ? true : false;
                            if (titleView != null) {
                                titleView.setText(SourceInfo.loadCurrent().getSourceName());
                            }

                            // For sources other than the store walk, a non-empty value under key
                            // 25 applies the saved sort option to the calendar filter.
                            if (!sourceId.equals(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL)) && !TextUtils.isEmpty(AppPreferences.getInstance().getString("25"))) {
                                SortOption.applyTo(context, FeedFilter.getInstance("calendar"));
                            }
                        }
                        // The icon is refreshed on every 1212 result, whether or not the source
                        // changed, before the subclass handles it.
                        updateFilterIcon();
                        handleResult(requestCode, data);

                    }
                    // A 1313 result goes straight to handleResult, without the source and icon
                    // updates.
                    if (requestCode == 1313) {
                        handleResult(requestCode, data);
                    }

                }
            }.executeOnExecutor(ParamsTask.DEFAULT_EXECUTOR, requestCode, resultCode, data);
            // Shown after the task is queued. The hideProgress call in the post-execute step
            // closes it.
            showProgress("");
        }
    }

    /**
     * Hook called only when loadWeekList's FiscalManager fetch returned a non-empty week list. The
     * in-memory and preference paths skip it.
     */
    protected void onDataLoaded() {

    }

    /**
     * Tries three sources in order: the in-memory weekList; then the weeks saved under key 74,
     * provided key 62 also holds calendar data; then a FiscalManager fetch. Each path loads
     * fiscalYearData before the first week is applied.
     */
    public void loadWeekList() {
        if (!StorePulseUtils.isEmptyList(weekList)) {
            loadFiscalData();
            applyFirstWeek(false);
        } else {
            ArrayList<WeekInfo> savedWeekList = (ArrayList<WeekInfo>) AppPreferences.getInstance().getObject("74", new TypeToken<ArrayList<WeekInfo>>() {
            }.getType());
            if (!StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString("62")) && !StorePulseUtils.isEmptyList(savedWeekList)) {
                loadFiscalData();
                weekList.clear();
                weekList.addAll(savedWeekList);
                applyFirstWeek(false);
            } else {
                showProgress(getString(R.string.LOADING_TITLE));
                FiscalManager pm = new FiscalManager();
                pm.fetchFiscalLimits(context, new FiscalManager.FiscalCallback() {
                    @Override
                    public void onComplete() {
                        // After the fetch completes, the weeks are read back from key 74. This
                        // local list shadows the field, which is why the assignments below use the
                        // qualified field name.
                        final ArrayList<WeekInfo> weekList = (ArrayList<WeekInfo>) AppPreferences.getInstance().getObject("74", new TypeToken<ArrayList<WeekInfo>>() {
                        }.getType());

                        loadFiscalData();

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!StorePulseUtils.isEmptyList(weekList)) {
                                    AbstractCalendarFragment.this.weekList.clear();
                                    AbstractCalendarFragment.this.weekList.addAll(weekList);
                                    applyFirstWeek(false);
                                    onDataLoaded();
                                }
                                hideProgress();
                            }
                        });

                    }
                });
            }
        }

    }

    /**
     * The parsed response goes to onFiscalDataLoaded, which subclasses override. A null parse
     * result only hides the progress shown below; on success this method itself does not hide it.
     */
    public void fetchFiscalData(String mSelectedMonth, String mSelectedYear, final boolean refresh) {
        // Month and year are sent as the selMonth and selYear query params, and the login token
        // fills three of the argument positions of getFiscalData.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("selMonth", mSelectedMonth);
        params.put("selYear", mSelectedYear);

        showProgress(getString(R.string.LOADING_TITLE));
        ApiClient.createStringService(context,
                CalenderService.class,
                StorePulseUtils.getServerUrl(context)).getFiscalData(
                StorePulseUtils.getDomainKey(context),
                StorePulseUtils.getLoginAuthToken(),
                StorePulseUtils.getUserId(),
                StorePulseUtils.getLoginAuthToken(),
                StorePulseUtils.getLoginAuthToken(),
                StorePulseUtils.getLangCode(),
                params,
                new Callback<String>() {
                    @Override
                    public void success(String jsonString, Response response) {
                        Gson gson = new Gson();
                        // Gson returns null for a null or empty body, and that case only hides the
                        // progress.
                        WeekListResponse weekListResponse = gson.fromJson(jsonString, WeekListResponse.class);
                        if (weekListResponse != null) {
                            onFiscalDataLoaded(weekListResponse, refresh);

                        } else {
                            hideProgress();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures are logged and the progress is hidden, with no retry.
                        AppLogger.logError(TAG, error);
                        hideProgress();

                    }
                });
    }


    /**
     * Takes the year and month from the first week, then recomputes the filter date range without
     * moving selectedDate. If weekList is empty, get(0) throws inside the try, the error is logged
     * and the selection stays as it was.
     */
    public void applyFirstWeek(boolean refresh) {
        try {
            selectedYear = weekList.get(0).getYear();
            selectedMonth = weekList.get(0).getMonthNo();
            updateMonthRange(false);
            AppLogger.logDebug("*******************", "" + selectedYear + selectedMonth + "*********************");
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Sets the calendar FeedFilter's dates to the days of the selected period. In fiscal mode, an
     * empty dateStatusList leaves the dates unchanged.
     */
    public void updateMonthRange(boolean isClick) {
        if (fiscalMode) {
            // The range ends at the last entry's date and spans as many days as the list holds, so
            // a 35-entry list gives 35 days.
            if (!StorePulseUtils.isEmptyList(dateStatusList))
                FeedFilter.getInstance("calendar").dates = StorePulseUtils.lastDaysList(dateStatusList.get(dateStatusList.size() - 1).getDate(), dateStatusList.size());
        } else {
            // Calendar.MONTH is zero-based, so selectedMonth is used here directly as a zero-based
            // month index. The range ends on that month's last day and covers every day of the
            // month.
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.MONTH, selectedMonth);
            calendar.set(calendar.YEAR, selectedYear);
            calendar.set(calendar.DAY_OF_MONTH, calendar.getActualMaximum(calendar.DAY_OF_MONTH));
            FeedFilter.getInstance("calendar").dates = StorePulseUtils.lastDaysList(calendar.getTime(), calendar.getActualMaximum(calendar.DAY_OF_MONTH));

            // Only a picker click moves selectedDate: to today when the shown month is the current
            // one, otherwise to the first of that month.
            if (isClick) {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                final Calendar currentDateCal = Calendar.getInstance();
                if (currentDateCal.get(currentDateCal.MONTH) == calendar.get(calendar.MONTH) && currentDateCal.get(currentDateCal.YEAR) == calendar.get(calendar.YEAR))
                    selectedDate = currentDateCal.getTime();
                else {
                    selectedDate = calendar.getTime();
                }
            }


        }
    }


    /**
     * Only logs here. It is the call the view menu makes with 3333 or 2222.
     */
    public void setViewType(int type) {
        AppLogger.logDebug(TAG, "View type" + type);
    }

    public void loadFiscalData() {
        // Parses the calendar map JSON stored under key 62. A missing entry leaves fiscalYearData
        // null.
        fiscalYearData = new Gson().fromJson(AppPreferences.getInstance().getString("62"),  CalendarMap.class);
        AppLogger.logDebug(TAG, "View type**************" + viewType);
    }

    /**
     * Replaces the shared dateStatusList, and so fiscalDays, in place with the day entries from
     * date to maxDate. In fiscal mode, updateMonthRange reads this list's last entry and its size.
     */
    public void setDateRange(Date date, Date maxDate, boolean isClick) {
        dateStatusList.clear();
        dateStatusList.addAll(StorePulseUtils.buildDayEntries(date, maxDate, true));
    }
}
