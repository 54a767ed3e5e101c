/*
 * Shows the published store schedule for one selected day as a grouped, filterable list of
 * associates and their shifts. Loading runs as a chain of background tasks. PublishStatusTask asks
 * whether the week holding the selected day is published, GenShiftTask fetches a generated-shift
 * id, AssociateListTask loads and sorts the unit's associates, and ScheduleDataTask posts for the
 * shift data before refreshList builds the rows. Each stage keeps its result in a fragment field,
 * so later stages and refreshList depend on earlier stages having run for the same week. Day
 * steps, date picks, search text and the filter screen either restart the chain in the cases each
 * handler checks, mainly on entering another week, or just rerun refreshList over the cached data.
 */
package com.valmeza.android.rws.ess.storeschedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.ContactInfo;
import com.valmeza.android.rws.ess.model.DayStatus;
import com.valmeza.android.rws.ess.model.EmployeeRoster;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.GeneratedShift;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.storeschedule.adapters.StoreScheduleAdapter;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick dispatches every button by view id. The hosting activity must implement
 * NavigationListener for the drawer button to work.
 */
public class StoreScheduleFragment extends BaseFragment3 implements View.OnClickListener  {

    private static final String LOG_TAG = "$"+StoreScheduleFragment.class.getSimpleName()+"$";
    private View rootView;
    private TextView weekHeader;
    private TextView weekHeaderInvisible;
    private RelativeLayout mainHeader;
    private LinearLayout searchLayout;
    /**
     * selectedDate is the day whose rows are shown. weekStart and weekEnd bound the week around it
     * as TimeUtils computes it, and weekStart keys the publish-status and generated-shift
     * requests.
     */
    private Date weekStart, weekEnd, selectedDate;
    /**
     * Associates for the current load, filled by AssociateListTask and sorted before use.
     * refreshList reads it again on every filter change without refetching.
     */
    private EmployeeRoster associateList;
    /**
     * Shift data from ScheduleDataTask. refreshList picks each associate's shifts for selectedDate
     * out of it.
     */
    private GeneratedShift scheduleResponse;
    /**
     * unitId comes from the cached homeUnitId and goes into every request. deptId is the home
     * department, used as the default department filter.
     */
    private String unitId = "", deptId = "";
    /**
     * Starts empty and is replaced only when GenShiftTask gets a body without a statusCode field.
     * It is sent in the associate list URL and the schedule request body.
     */
    private String genShiftId = "";
    private ESSApplication app;
    private RecyclerView recyclerView;
    /**
     * Only the date picker callback uses this. There it holds the week start that was loaded
     * before the pick, not the current date.
     */
    private Date today = new Date();
    /**
     * Gate for refreshList: rows are built only while the last publish-status check found the unit
     * published.
     */
    private boolean isPublished = false;
    private EditText searchEditText;
    /**
     * Current search box text. refreshList keeps only associates whose name contains it, ignoring
     * case.
     */
    private String searchText = "";
    /**
     * showScheduled keeps associates with a shift that day, showNotScheduled keeps those with
     * none, and both true keeps everyone. Both start false and are set by loadDepartmentFilters or
     * the filter screen.
     */
    private boolean showScheduled = false, showNotScheduled = false;
    /**
     * Department ids to show when allDepartmentsSelected is false. An empty set hides every
     * associate. showFilter may add the marker ALL before passing the set to the filter screen.
     */
    private HashSet<String> selectedDepartments = new HashSet<>();
    /**
     * Department ids seen among the loaded associates. It is emptied when new schedule data
     * arrives and refilled by refreshList, and it limits which departments the filter screen
     * offers.
     */
    private HashSet<String> departmentIds = new HashSet<>();
    /**
     * Department list from ConfigParser. showFilter matches it against departmentIds.
     */
    private ArrayList<ContactInfo> allDepartments;
    private TextView emptyView;
    /**
     * Rows handed to StoreScheduleAdapter. Each map is a department header, a staff group
     * sub-header or an associate row, told apart by its IS_HEADER and IS_SUB_HEADER values.
     */
    private List<Map<String, Object>> listItems = new ArrayList<>();
    /**
     * Created once. It is removed before each rebuild and added back only when rows exist, so
     * repeated refreshes never stack dividers.
     */
    private DividerItemDecoration itemDecoration;
    /**
     * When true, refreshList skips the department filter entirely.
     */
    private boolean allDepartmentsSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.ess_fragment_store_schedule, container, false);
        // Setup only runs while attached, since the application context and every later step need
        // the activity.
        if (isAdded() && getActivity() != null) {
            app = (ESSApplication) getActivity().getApplicationContext();

            try {
                // The home unit id comes from the cached associate details. If the key is missing
                // or parsing fails, unitId stays empty and later requests are built with an empty
                // unit.
                if (AppState.jsonCache != null && AppState.jsonCache.has("associateBasicDetailsBO")) {
                    unitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                }
            } catch (JSONException je) {
                EssLog.warnException(LOG_TAG, je);
            }

            allDepartments = new ArrayList<>();
            // Replaces the empty list created above. showFilter later narrows these departments to
            // the ones present in the loaded roster.
            allDepartments = ConfigParser.getDepartments();

            // Binds views, sets the default filters and starts the first load.
            loadSchedule();
        }
        return rootView;
    }

    /**
     * Reads the starting day, sets the default filters, binds every view and listener, then starts
     * PublishStatusTask. The outer catch logs any failure, so a missing view or bad argument
     * leaves the screen without a list instead of crashing.
     */
    private void loadSchedule() {

        try {
            if (isAdded() && getActivity() != null) {

                Bundle arguments = getArguments();
                // The SELECTED_DATE argument is expected in yyyy-MM-dd form. A missing or
                // unparsable value falls back to the current day.
                if (arguments != null && arguments.containsKey("SELECTED_DATE")) {
                    String selectedDateStr = arguments.getString("SELECTED_DATE");
                    try {
                        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(selectedDateStr);
                    } catch (ParseException e) {
                        selectedDate = new Date();
                        EssLog.infoException(LOG_TAG, e);
                    }
                } else {
                    selectedDate = new Date();
                }

                try {
                    // deptId must be read before loadDepartmentFilters, because that method seeds
                    // selectedDepartments with it.
                    if (AppState.jsonCache != null && AppState.jsonCache.has("associateBasicDetailsBO")) {
                        deptId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeDeptId");
                    }
                } catch (JSONException je) {
                    EssLog.warnException(LOG_TAG, je);
                }
                loadDepartmentFilters();

                // weekEnd is derived from weekStart, so both describe the week that holds
                // selectedDate.
                weekStart = TimeUtils.startOfWeek(selectedDate);
                weekEnd = TimeUtils.endOfWeek(weekStart);

                weekHeader = (TextView) rootView.findViewById(R.id.TV_week_hdr);
                weekHeaderInvisible = (TextView) rootView.findViewById(R.id.TV_week_hdr_invis);
                mainHeader = (RelativeLayout) rootView.findViewById(R.id.RL_main_header);
                searchLayout = (LinearLayout) rootView.findViewById(R.id.LL_search);
                LinearLayout ll_arrow_left = (LinearLayout) rootView.findViewById(R.id.ll_arrow_left);
                LinearLayout ll_arrow_right = (LinearLayout) rootView.findViewById(R.id.ll_arrow_right);
                Button prev = (Button) rootView.findViewById(R.id.IB_week_left);
                Button next = (Button) rootView.findViewById(R.id.IB_week_right);

                recyclerView = (RecyclerView) rootView.findViewById(R.id.store_schedule_recycler_view);
                ImageButton nav = (ImageButton) rootView.findViewById(R.id.ib_nav_lines);
                ImageButton legend = (ImageButton) rootView.findViewById(R.id.BTN_legend);
                ImageButton search = (ImageButton) rootView.findViewById(R.id.BTN_search);
                ImageView filter = (ImageView) rootView.findViewById(R.id.BTN_filter);

                Button cancel = (Button) rootView.findViewById(R.id.BTN_cancel);
                ImageView clear = (ImageView) rootView.findViewById(R.id.BTN_clear);
                searchEditText = (EditText) rootView.findViewById(R.id.search_et);
                emptyView = (TextView) rootView.findViewById(R.id.tv_empty);

                // use a linear layout manager
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                itemDecoration =
                        new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);

                // Drops rows from an earlier load before the chain refills them.
                listItems.clear();

                weekHeader.setOnClickListener(this);
                ll_arrow_left.setOnClickListener(this);
                ll_arrow_right.setOnClickListener(this);
                prev.setOnClickListener(this);
                next.setOnClickListener(this);
                nav.setOnClickListener(this);
                legend.setOnClickListener(this);
                search.setOnClickListener(this);
                filter.setOnClickListener(this);
                cancel.setOnClickListener(this);

                clear.setOnClickListener(this);

                // Every edit reruns refreshList over the cached roster and shifts, so searching
                // never triggers a network request.
                searchEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence text, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence text, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (searchEditText.getText().toString() != null) {
                            searchText = searchEditText.getText().toString();
                            refreshList();
                        }
                    }
                });

                // The header shows the selected day, not the week range.
                SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault());
                weekHeader.setText(sdf.format(selectedDate));

                // Starts the load chain. refreshList runs only after ScheduleDataTask reports
                // success.
                PublishStatusTask task = new PublishStatusTask();
                task.execute();
            }
        }catch(Exception e){
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Sets the initial department and status filters from the uicMap.essStoreSchedule block of the
     * cached configuration JSON. Every branch without configuration, and the exception path, apply
     * the same defaults: scheduled associates only, limited to the home department when deptId is
     * not blank.
     */
    private void loadDepartmentFilters(){
        try {
            // If AppState.jsonCache is null this call throws, and the catch applies the defaults.
            if (AppState.jsonCache.has("uicMap")) {
                if (AppState.jsonCache.getJSONObject("uicMap").has("essStoreSchedule")) {
                    JSONObject essStoreJson = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("essStoreSchedule");
                    if (essStoreJson.has("defaultDepartmentFilter")) {
                        // The comparison ignores case, so All or ALL also selects every
                        // department. Any other value limits the list to the home department.
                        if ("all".equals(essStoreJson.getString("defaultDepartmentFilter").toLowerCase())) {
                            allDepartmentsSelected = true;
                        } else {
                            selectedDepartments = new HashSet<>();
                            if (!ViewUtils.isBlank(deptId)) {
                                selectedDepartments.add(deptId);
                            }
                            allDepartmentsSelected = false;
                        }
                    } else {
                        selectedDepartments = new HashSet<>();
                        if (!ViewUtils.isBlank(deptId)) {
                            selectedDepartments.add(deptId);
                        }
                        allDepartmentsSelected = false;
                    }
                    if (essStoreJson.has("defaultStatusFilter")) {
                        JSONArray statusArray = essStoreJson.getJSONArray("defaultStatusFilter");
                        if (statusArray != null) {
                            // An entry containing non, ignoring case, turns on showNotScheduled,
                            // and any other entry turns on showScheduled. For example, Scheduled
                            // plus Non-Scheduled turns on both. An empty array sets neither,
                            // leaving both false, so refreshList lists nobody until the filter
                            // screen changes them.
                            for (int i = 0; i < statusArray.length(); i++) {
                                String text = statusArray.getString(i);
                                if (text.toLowerCase().contains("non")) {
                                    showNotScheduled = true;
                                }
                                if (!text.toLowerCase().contains("non")) {
                                    showScheduled = true;
                                }
                            }
                        }else{
                            showScheduled = true;
                        }
                    } else {
                        showScheduled = true;
                    }
                } else {
                    showScheduled = true;
                    selectedDepartments = new HashSet<>();
                    if (!ViewUtils.isBlank(deptId)) {
                        selectedDepartments.add(deptId);
                    }
                    allDepartmentsSelected = false;
                }
            }else{
                showScheduled = true;
                selectedDepartments = new HashSet<>();
                if (!ViewUtils.isBlank(deptId)) {
                    selectedDepartments.add(deptId);
                }
                allDepartmentsSelected = false;
            }

        }catch(Exception e){
            EssLog.warnException(LOG_TAG, e);
            // Fallback when reading the configuration fails: scheduled associates from the home
            // department only.
            showScheduled = true;
            selectedDepartments = new HashSet<>();
            if (!ViewUtils.isBlank(deptId)) {
                selectedDepartments.add(deptId);
            }
            allDepartmentsSelected = false;
        }
    }

    @Override
    public void onClick(View view) {
        try {
       if (isAdded()&&getActivity()!=null) {
            if (view.getId() == R.id.IB_week_left) {
                previousWeek();
            } else if (view.getId() == R.id.IB_week_right) {
                nextWeek();
            } else if (view.getId() == R.id.ll_arrow_left) {
                previousWeek();
            } else if (view.getId() == R.id.ll_arrow_right) {
                nextWeek();
            } else if (view.getId() == R.id.BTN_filter) {
                showFilter();
            } else if (view.getId() == R.id.ib_nav_lines) {
                // The cast throws if the host activity does not implement NavigationListener, and
                // the outer catch logs it.
                if (isAdded() && getActivity()!=null)
                    ((NavigationListener) getActivity()).toggleDrawer(view);
            } else if (view.getId() == R.id.BTN_legend) {
                showLegend();
            } else if (view.getId() == R.id.BTN_search) {
                // Search mode swaps the main header for the search bar and raises the keyboard.
                mainHeader.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                showKeyboard();
                searchEditText.requestFocus();

            } else if (view.getId() == R.id.BTN_cancel) {
                // Clearing the text fires the TextWatcher, so the list is rebuilt without a search
                // term before the header returns.
                searchEditText.setText("");
                hideKeyboard();
                mainHeader.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            } else if (view.getId() == R.id.BTN_clear) {
                // Resets the search like cancel does but keeps the search bar open. The
                // TextWatcher refreshes the list.
                searchEditText.setText("");
            } else if (view.getId() == R.id.TV_week_hdr) {

                // The hidden TextView is filled with the current selection in the slashed format
                // before the picker opens. The callback parses the picked date with that same
                // format.
                SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
                String datestr = sdf.format(selectedDate);
                weekHeaderInvisible.setText(datestr);
                new DatePickerPopup(getContext(), weekHeaderInvisible,
                        2, new DatePickerPopup.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected (String date){
                                try {
                                    if (isAdded() && getActivity() != null){
                                    // remember the previously loaded week start
                                    today.setTime(weekStart.getTime());
                                    SimpleDateFormat pickerFormat = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
                                    // The picked date is parsed twice: once to derive the new week
                                    // bounds and once to become selectedDate.
                                    weekStart = pickerFormat.parse(date);
                                    weekStart = TimeUtils.startOfWeek(weekStart);
                                    weekEnd = TimeUtils.endOfWeek(weekStart);
                                    selectedDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(date);
                                    pickerFormat = new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault());
                                    weekHeader.setText(pickerFormat.format(selectedDate));
                                    // Dates are compared as yyyyMMdd strings, so the time of day
                                    // does not affect the match.
                                    String selectedDateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedDate);
                                    String selectedWeekStartStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(weekStart);
                                    String todayDateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(today);

                                    // If the pick stays in the same week, choosing the week's
                                    // first day reloads through PublishStatusTask, and any other
                                    // day only refilters the cached data. A pick in a different
                                    // week records its start in today and reloads the whole chain.
                                    if ((todayDateStr).equals(String.valueOf(selectedWeekStartStr))) {
                                        if (selectedWeekStartStr.equals(String.valueOf(selectedDateStr))) {
                                            PublishStatusTask task = new PublishStatusTask();
                                            task.execute();
                                        } else {
                                            refreshList();
                                        }
                                    } else {
                                        today.setTime(weekStart.getTime());
                                        PublishStatusTask task = new PublishStatusTask();
                                        task.execute();
                                    }
                                }

                            }catch(ParseException pe) {
                                pe.printStackTrace();
                            }
                            }
                        });
            }
        }
        }catch(Exception e){
            // A failure in any handler is logged at info level and leaves the screen as it was.
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Forces the soft keyboard up for the focused view and sets the window to keep it visible. It
     * is called just before the search field requests focus.
     */
    public void showKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Moves selectedDate back one day and recomputes the week around it.
     */
    private void previousWeek() {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);

            cal.add(Calendar.DATE, -1);
            selectedDate = cal.getTime();
            weekStart = TimeUtils.startOfWeek(selectedDate);
            weekEnd = TimeUtils.endOfWeek(weekStart);

            SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault());
            weekHeader.setText(sdf.format(selectedDate));
            String selectedDateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedDate);
            String selectedWeekEndStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(weekEnd);
            // If the new day equals the computed weekEnd, the step crossed into the earlier week,
            // so the chain reloads. Otherwise the loaded week still holds the day, and refreshList
            // just refilters the cached data for it.
            if (selectedWeekEndStr.equals(String.valueOf(selectedDateStr))) {
                PublishStatusTask task = new PublishStatusTask();
                task.execute();
            } else {
                refreshList();
            }
        }catch(Exception e){
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Moves selectedDate forward one day. Landing on the computed weekStart means the step entered
     * a new week, so the chain reloads; any other day is shown from the cached data by
     * refreshList.
     */
    private void nextWeek() {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            cal.add(Calendar.DATE, 1);
            selectedDate = cal.getTime();
            weekStart = TimeUtils.startOfWeek(selectedDate);
            weekEnd = TimeUtils.endOfWeek(weekStart);
            SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault());
            weekHeader.setText(sdf.format(selectedDate));
            String selectedDateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedDate);
            String selectedWeekStartStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(weekStart);
            if (selectedWeekStartStr.equals(String.valueOf(selectedDateStr))) {
                PublishStatusTask task = new PublishStatusTask();
                task.execute();
            } else {
                refreshList();
            }
        }catch(Exception e){
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Shows the legend as a dialog fragment under the tag dialog. Any fragment already under that
     * tag is removed in the same transaction.
     */
    private void showLegend(){
        try {
            if (isAdded() && getActivity() != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                StoreScheduleLegendPopup legendPopup = new StoreScheduleLegendPopup();
                legendPopup.show(ft, "dialog");
            }
        }catch(Exception e){
            EssLog.infoException(LOG_TAG, e);
        }

    }

    /**
     * Opens the filter screen for a result with request code 11, which onActivityResult checks.
     * Only departments that appear in configuration and also occur among the loaded associates are
     * offered.
     */
    private void showFilter(){
        try{
            if (isAdded() && getActivity() != null) {
                HashMap<String, ContactInfo> map = new HashMap<>();
                ArrayList<ContactInfo> filteredDepartments = new ArrayList<>();
                try {
                    // Each configured department whose getFirstName value matches an id in
                    // departmentIds is kept once, and the map drops duplicates. The list is built
                    // from HashMap values, so its order does not follow the configuration order.
                    if (allDepartments != null && allDepartments.size() > 0) {
                        for (int i = 0; i < allDepartments.size(); i++) {
                            ContactInfo department = allDepartments.get(i);
                            if (departmentIds != null && departmentIds.size() > 0) {
                                for (String id : departmentIds) {
                                    if (department.getFirstName().equals(id)) {
                                        if (!map.containsKey(id)) {
                                            map.put(id, department);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    filteredDepartments = new ArrayList<>(map.values());
                }catch(Exception e){
                    EssLog.warnException(LOG_TAG, e);
                }
                // In all-departments mode, the selection passed over holds the ALL marker plus
                // every offered department id.
                if (allDepartmentsSelected) {
                    selectedDepartments = new HashSet<>();
                    selectedDepartments.add("ALL");
                    for (int i = 0; i < filteredDepartments.size(); i++) {
                        ContactInfo dept = filteredDepartments.get(i);
                        selectedDepartments.add(dept.getFirstName());
                    }
                }


                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                // The current status flags and department selection go along as extras, so the
                // screen starts from the present state.
                Intent i = new Intent(getActivity(), ESSStoreScheduleFilterPopup.class);
                i.putExtra("DEPARTMENT_LIST", filteredDepartments);
                i.putExtra("SELECTED_DEPARTMENTS", selectedDepartments);
                i.putExtra("SCHEDULED", showScheduled);
                i.putExtra("NOT_SCHEDULED", showNotScheduled);
                startActivityForResult(i, 11);
            }

        }catch(Exception ex){
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Builds the POST body for ScheduleDataTask. Of the fill flags only fillShiftInfo is true.
     * genShiftId and unitId tie the request to the generated shift from GenShiftTask, so the body
     * must be built after that task ran. A JSONException is logged and the partly filled object is
     * still returned.
     */
    private JSONObject buildScheduleRequest(){
        JSONObject request = new JSONObject();
        try {
            request.put("dayIntervalDuration", 1440);
            request.put("dayIntervalStart", 0);
            request.put("fillDeclineShiftInfo", false);
            request.put("fillDeclineShiftTaskInfo", false);
            request.put("fillOpenShiftInfo", false);
            request.put("fillOpenShiftTaskInfo", false);
            request.put("fillScheduleStatusInfoMap", false);
            request.put("fillShiftAlertNoteCountInfo", false);
            request.put("fillShiftInfo", true);
            request.put("fillTaskInfo", false);
            request.put("genShiftId", genShiftId);
            request.put("includeCrossDayShifts", true);
            request.put("includeNextDayShifts", true);
            request.put("includeNonStoreShifts", true);
            request.put("unitId", unitId);
        }catch(JSONException jex){
            EssLog.warnException(LOG_TAG, jex);
        }
        return request;
    }

    /**
     * Second stage of the chain. It fetches the latest generated-shift id for the unit and week,
     * and on success starts AssociateListTask.
     */
    private class GenShiftTask extends AsyncTask<Void, Void, Integer> {

        private String dateKey = "";
        private LabeledResponse response;

        /**
         * The work runs off the main thread, but fetchGenShift still reads fragment state such as
         * weekStart and unitId from there.
         */
        protected Integer doInBackground(Void... params) {
            return fetchGenShift(params);
        }

        protected Integer fetchGenShift(Void... params){

            try {
                if (isAdded() && getActivity() != null) {

                    Locale locale = Locale.US;
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMdd", locale);
                    // The week key is formatted as yyyyMMdd under Locale.US, so the URL does not
                    // depend on the device locale.
                    dateKey = myFormat.format(weekStart);

                    List<String> urlParams = new ArrayList<String>();
                    urlParams.add(unitId);
                    urlParams.add(dateKey);
                    String genShiftUrl = ResourceUtils.formatString(getActivity(), R.string.latest_genshift_url, urlParams);

                    String reqMsg = "";
                    String method = getString(R.string.GET);
                    String mediaType = getString(R.string.json);
                    String genShiftInfo = RwsHttpClient.send(genShiftUrl, reqMsg, method, mediaType, getActivity());
                    // A body containing statusCode is treated as a structured reply. A status of
                    // -1 or an unparsable reply fails, and any other status counts as success but
                    // leaves genShiftId at its earlier value. A body without statusCode is taken
                    // whole as the new genShiftId.
                    if (genShiftInfo.contains("statusCode")) {
                        response = (LabeledResponse) new FieldFactorySelector().createField(genShiftInfo, 17, "JSON", getContext());
                        if (response == null) {
                            return -1;
                        }
                        if ("-1".equals(response.getStatusCode())) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        genShiftId = genShiftInfo;
                        return 1;
                    }
                }
            } catch (Exception e) {
                EssLog.warnException(LOG_TAG, e);
            }
            // Returned when detached or on any exception. The post handler treats it as no
            // schedule for the week.
            return -1;
        }

        /**
         * Each stage hides any current progress indicator and shows a new one. Its post handler
         * hides it again.
         */
        protected void onPreExecute() {
            if (isAdded() && getActivity()!=null) {
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }

        protected void onPostExecute(Integer result){
            onGenShiftLoaded(result);
        }

        protected void onGenShiftLoaded(Integer result){
            try {
                if (isAdded() && getActivity() != null) {
                    app.hideProgress();
                    // Only 1 continues the chain. -1 shows the no-schedule message for the week.
                    if (result == 1) {
                        AssociateListTask task = new AssociateListTask();
                        task.execute();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.ess_no_sch_selected_week));
                        EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
                    }
                }
            }catch(Exception ex){
                // If updating the views fails, the progress indicator is hidden and the
                // no-schedule message is shown.
                EssLog.infoException(LOG_TAG, ex);
                if (isAdded() && getActivity()!=null){
                    app.hideProgress();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.ess_no_sch_selected_week));
                }
            }
        }
    }

    /**
     * Third stage of the chain. It loads the associate roster for the unit and generated shift,
     * returning 1 for a non-blank body and 0 for a blank body or any failure.
     */
    private class AssociateListTask extends AsyncTask<Void, Void, Integer> {


        protected Integer doInBackground(Void... params) {
            return fetchAssociates(params);
        }

        protected Integer fetchAssociates(Void... params){

            try {
                if (isAdded() && getActivity() != null) {

                    List<String> urlParams = new ArrayList<String>();
                    urlParams.add(unitId);
                    urlParams.add(genShiftId);
                    // The URL is filled with unitId and then genShiftId, in that order.
                    String associateListUrl = ResourceUtils.formatString(getActivity(), R.string.associate_list_url, urlParams);

                    String mediaType = getString(R.string.json);
                    String req = "";
                    String method = getString(R.string.GET);
                    String associateListString = RwsHttpClient.send(associateListUrl, req, method, mediaType, getActivity());

                    if (!ViewUtils.isBlank(associateListString)) {
                        // A non-blank body counts as success even if parsing yields null. In that
                        // case onAssociatesLoaded falls to the no-data message.
                        associateList = (EmployeeRoster) new FieldFactorySelector().createField(associateListString, 31, "JSON", getContext());
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } catch (Exception e) {
                EssLog.warnException(LOG_TAG, e);
            }
            return 0;
        }

        protected void onPreExecute() {
            if (isAdded() && getActivity()!=null) {
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }


        protected void onPostExecute(Integer result){

            onAssociatesLoaded(result);
        }

        protected void onAssociatesLoaded(Integer result){
            try {
                if (isAdded() && getActivity() != null) {
                    app.hideProgress();

                    if (result == 1) {
                        // Sorting by department, staff group and name is required. refreshList
                        // emits headers only when those values change from the previous associate,
                        // so unsorted input would repeat headers.
                        if (associateList!=null && associateList.getAssociates().size() > 0) {
                            Collections.sort(associateList.getAssociates(), new ProfileComparator());

                            ScheduleDataTask sd = new ScheduleDataTask();
                            sd.execute();
                        } else {
                            // An empty roster shows the no-data message rather than the
                            // unpublished-week one.
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(getString(R.string.ess_no_sch_data));
                            EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.ess_no_sch_selected_week));
                        EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
                    }
                }
            }catch(Exception ex){
                // If updating the views fails, the progress indicator is hidden and the
                // no-schedule message is shown.
                EssLog.infoException(LOG_TAG, ex);
                if (isAdded() && getActivity()!=null) {
                    app.hideProgress();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.ess_no_sch_selected_week));
                }
            }
        }
    }

    /**
     * First stage of the chain. It asks whether the unit's schedule for the week at weekStart is
     * published. The raw response string, or null, goes to onPublishStatusLoaded.
     */
    private class PublishStatusTask extends AsyncTask<Void, Void, String> {

        private String dateKey = "";

        protected String doInBackground(Void... params) {
           return fetchPublishStatus(params);
        }

        protected String fetchPublishStatus(Void... params){
            try {
                if (isAdded() && getActivity() != null) {

                    Locale locale = Locale.US;
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMdd", locale);
                    dateKey = myFormat.format(weekStart);
                    List<String> urlParams = new ArrayList<String>();
                    urlParams.add(dateKey);
                    String schPublishStatusUrl = ResourceUtils.formatString(getActivity(), R.string.fetch_schedule_publish_status, urlParams);

                    // unitId is inserted into the JSON array as is. For a unit id abc the body
                    // becomes ["abc"].
                    String reqMsg = "[\"" + unitId + "\"]";
                    String mediaType = getResources().getString(R.string.json);
                    String method = getResources().getString(R.string.POST);
                    return RwsHttpClient.send(schPublishStatusUrl, reqMsg, method, mediaType, getActivity());
                }
            }catch(Exception ex){
                EssLog.warnException(LOG_TAG, ex);
            }
            // null on detach or failure. The post handler shows the error message for it.
            return null;
        }

        protected void onPreExecute() {
            if (isAdded() && getActivity()!=null) {
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }



        @Override
        protected void onPostExecute(String result) {
           onPublishStatusLoaded(result);
        }

        protected void onPublishStatusLoaded(String result){
            if (isAdded() && getActivity()!=null) {
                app.hideProgress();

                // Reset first, so a true left from an earlier week cannot let refreshList render
                // old data while this check fails.
                isPublished = false;
                try {
                    // Blank replies, HTML pages and bodies not starting with an opening brace all
                    // show the error message. Only a JSON object is read.
                    if (!ViewUtils.isBlank(result)) {
                        if (!result.contains("<html>")) {
                            if (result.startsWith("{")) {
                                JSONObject pubStatus = new JSONObject(result);
                                // The reply is keyed by unit id. With unitId abc, a reply of
                                // {"abc":true} continues to GenShiftTask, while false or a missing
                                // key shows the no-schedule message.
                                if (pubStatus.has(unitId)) {
                                    isPublished = pubStatus.getBoolean(unitId);
                                }
                                if (isPublished) {
                                    GenShiftTask task = new GenShiftTask();
                                    task.execute();
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.setText(getString(R.string.ess_no_sch_selected_week));
                                    EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
                                }
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText(getString(R.string.ess_error_sch_selected_week));
                                EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(getString(R.string.ess_error_sch_selected_week));
                            EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.ess_error_sch_selected_week));
                        EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
                    }
                } catch (Exception e) {
                    EssLog.warnException(LOG_TAG, e);
                    if (isAdded() && getActivity()!=null) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.ess_error_sch_selected_week));
                        EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
                    }
                }
            }
        }
    }

    /**
     * Last stage of the chain. It posts buildScheduleRequest to the schedule URL and keeps the
     * parsed shifts in scheduleResponse, returning 1 on a non-blank reply and -1 otherwise.
     */
    private class ScheduleDataTask extends AsyncTask<Void, Void, Integer> {


        protected Integer doInBackground(Void... params) {
           return fetchSchedule(params);
        }

        /**
         * The URL takes only unitId. The week is chosen through genShiftId in the request body.
         */
        protected Integer fetchSchedule(Void... params){
            try{
                if (isAdded() && getActivity()!=null) {
                   List<String> urlParams = new ArrayList<>();
                    urlParams.add(unitId);
                    String req = ResourceUtils.formatString(getActivity(), R.string.schedule_core_url, urlParams);

                    String reqMsg = buildScheduleRequest().toString();
                    String mediaType = getString(R.string.json);
                    String method = getString(R.string.POST);
                    String s = RwsHttpClient.send(req, reqMsg, method, mediaType, getActivity());
                    if (!ViewUtils.isBlank(s)) {
                        scheduleResponse = (GeneratedShift) new FieldFactorySelector().createField(s, 32, "JSON", getContext());
                        return 1;
                    }
                }
            } catch (Exception e) {
                EssLog.warnException(LOG_TAG, e);
            }
            return -1;
        }

        protected void onPreExecute() {
            if (isAdded() && getActivity()!=null) {
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }

        protected void onPostExecute(Integer result){
            onScheduleLoaded(result);
        }

        protected void onScheduleLoaded(Integer result){
            if (isAdded() && getActivity()!=null) {
                app.hideProgress();

                if (result == 1) {
                    // departmentIds is emptied so refreshList rebuilds it from the associates of
                    // this load only.
                    departmentIds = new HashSet<>();
                    refreshList();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.ess_no_sch_selected_week));
                }
                // The log line is written on success and failure alike.
                EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
            }
        }
    }

    /**
     * Builds the rows for selectedDate from the cached roster and shift data and the current
     * filters, then installs a new adapter. It needs isPublished true and both associateList and
     * scheduleResponse loaded; if either is null, the exception path shows the no-data message. It
     * is called by the last load stage, search edits, day steps within the loaded week and the
     * filter result.
     */
    private void refreshList(){
        if (isAdded() && getActivity()!=null) {
            try {

                if (isPublished) {
                    ArrayList<AssociateDetails> associates = associateList.getAssociates();

                    ArrayList<ChapterSection> shiftDetail = scheduleResponse.getShifts();
                    // dateKey is the selected day as yyyyMMdd. It is matched against each shift's
                    // date and against the keys of each associate's day status map.
                    String dateKey = new SimpleDateFormat("yyyyMMdd", Locale.US).format(selectedDate);
                    listItems.clear();
                    // The decoration is removed here and added back only when rows exist.
                    recyclerView.removeItemDecoration(itemDecoration);

                    // Starting empty makes the first listed associate get a department header and
                    // a group sub-header, unless its ids are themselves empty.
                    String prevDept = "";
                    String prevGroup = "";

                    listItems = new ArrayList<Map<String, Object>>();
                    if (associates != null) {
                        for (AssociateDetails profile : associates) {
                            // Collected before any filter runs, so the filter screen lists every
                            // department in the roster, including hidden ones.
                            departmentIds.add(profile.getDepartmentId());

                            // Department filter: skipped in all-departments mode. Otherwise an
                            // empty selection, or an id not in the selection, drops the associate.
                            if (!allDepartmentsSelected && (ViewUtils.isEmptySet(selectedDepartments) || !selectedDepartments.contains(profile.getDepartmentId()))) {
                                continue;
                            }

                            if (!ViewUtils.isBlank(searchText) &&
                                    !profile.getName().toLowerCase().contains(searchText.toLowerCase())) {
                                continue;
                            }

                            ArrayList<ChapterSection> dayShiftDetail = new ArrayList<>();
                            if (shiftDetail != null) {
                                for (ChapterSection eachShift : shiftDetail) {
                                    // A shift belongs to the associate when its employee id equals
                                    // the user number and its date, as a string, equals dateKey.
                                    // An associate may get several shifts for the day.
                                    if (profile.getUserNumber() == eachShift.getEmployeeId() &&
                                            dateKey.equals(String.valueOf(eachShift.getDate()))) {
                                        dayShiftDetail.add(eachShift);
                                    }
                                }
                            }

                            DayStatus dayStatusInfo = null;
                            // dayStatusInfo stays null when the associate has no day info or no
                            // entry for dateKey, and the row carries that null.
                            if(profile!=null && profile.getDayInfo()!=null && profile.getDayInfo().getDayStatusMap()!=null){
                                HashMap<String, DayStatus> map = profile.getDayInfo().getDayStatusMap();
                                if(map!=null && map.size()>0){
                                    dayStatusInfo = map.get(dateKey);
                                }
                            }

                            // With both status filters on, every associate that passed the
                            // department and search filters is listed, with or without shifts.
                            if (showScheduled && showNotScheduled) {
                                // Headers come from comparing with the previously listed
                                // associate. With sorted rows A(D1,G1), B(D1,G2), C(D2,G2) the
                                // list is: D1 header, G1 sub-header, A, G2 sub-header, B, D2
                                // header, C. C gets no sub-header because prevGroup is not reset
                                // when the department changes.
                                if (!prevDept.equals(profile.getDepartmentId())) {
                                    Map<String, Object> item2 = new TreeMap<String, Object>();
                                    item2.put("IS_HEADER", true);
                                    item2.put("IS_SUB_HEADER", false);
                                    item2.put("DEPT_ID", profile.getDepartmentId());
                                    prevDept = profile.getDepartmentId();
                                    listItems.add(item2);
                                }

                                if (!prevGroup.equals(profile.getStaffGroupId())) {
                                    Map<String, Object> item3 = new TreeMap<String, Object>();
                                    item3.put("IS_HEADER", false);
                                    item3.put("IS_SUB_HEADER", true);
                                    item3.put("STAFF_GROUP_ID", profile.getStaffGroupId());
                                    prevGroup = profile.getStaffGroupId();
                                    listItems.add(item3);
                                }
                                Map<String, Object> item = new TreeMap<String, Object>();
                                item.put("IS_HEADER", false);
                                item.put("IS_SUB_HEADER", false);

                                item.put("PROFILE_DATA", profile);
                                item.put("SCHEDULED", showScheduled);
                                item.put("NOT_SCHEDULED", showNotScheduled);
                                item.put("DAY_INFO_DATA", dayStatusInfo);
                                item.put("SHIFT_DATA", dayShiftDetail);

                                listItems.add(item);
                            } else {
                                // Counts as scheduled when the day has at least one shift and the
                                // first shift has a nonzero id. Only the first shift's id is
                                // checked.
                                if (dayShiftDetail !=null &&
                                        !dayShiftDetail.isEmpty() && dayShiftDetail.get(0).getShiftId() != 0) {
                                    if (showScheduled) {
                                        // for scheduled
                                        if (!prevDept.equals(profile.getDepartmentId())) {
                                            Map<String, Object> item2 = new TreeMap<String, Object>();
                                            item2.put("IS_HEADER", true);
                                            item2.put("IS_SUB_HEADER", false);
                                            item2.put("DEPT_ID", profile.getDepartmentId());
                                            prevDept = profile.getDepartmentId();
                                            listItems.add(item2);
                                        }

                                        if (!prevGroup.equals(profile.getStaffGroupId())) {
                                            Map<String, Object> item3 = new TreeMap<String, Object>();
                                            item3.put("IS_HEADER", false);
                                            item3.put("IS_SUB_HEADER", true);
                                            item3.put("STAFF_GROUP_ID", profile.getStaffGroupId());
                                            prevGroup = profile.getStaffGroupId();
                                            listItems.add(item3);
                                        }
                                        Map<String, Object> item = new TreeMap<String, Object>();
                                        item.put("IS_HEADER", false);
                                        item.put("IS_SUB_HEADER", false);

                                        item.put("PROFILE_DATA", profile);
                                        item.put("SCHEDULED", showScheduled);
                                        item.put("NOT_SCHEDULED", showNotScheduled);
                                        item.put("DAY_INFO_DATA", dayStatusInfo);
                                        item.put("SHIFT_DATA", dayShiftDetail);

                                        listItems.add(item);
                                    }
                                } else {
                                    // Counts as not scheduled when the day has no shift. An
                                    // associate whose first shift has id 0 is listed by neither
                                    // single-status branch.
                                    if (showNotScheduled &&
                                            (dayShiftDetail == null || dayShiftDetail.isEmpty() ||
                                                    (dayShiftDetail != null && dayShiftDetail.size() == 0))) {
                                        // for not scheduled

                                        if (!prevDept.equals(profile.getDepartmentId())) {
                                            Map<String, Object> item2 = new TreeMap<String, Object>();
                                            item2.put("IS_HEADER", true);
                                            item2.put("IS_SUB_HEADER", false);
                                            item2.put("DEPT_ID", profile.getDepartmentId());
                                            prevDept = profile.getDepartmentId();
                                            listItems.add(item2);
                                        }

                                        if (!prevGroup.equals(profile.getStaffGroupId())) {
                                            Map<String, Object> item3 = new TreeMap<String, Object>();
                                            item3.put("IS_HEADER", false);
                                            item3.put("IS_SUB_HEADER", true);
                                            item3.put("STAFF_GROUP_ID", profile.getStaffGroupId());
                                            prevGroup = profile.getStaffGroupId();
                                            listItems.add(item3);
                                        }
                                        Map<String, Object> item = new TreeMap<String, Object>();
                                        item.put("IS_HEADER", false);
                                        item.put("IS_SUB_HEADER", false);

                                        item.put("PROFILE_DATA", profile);
                                        item.put("SCHEDULED", showScheduled);
                                        item.put("NOT_SCHEDULED", showNotScheduled);
                                        item.put("DAY_INFO_DATA", dayStatusInfo);
                                        item.put("SHIFT_DATA", dayShiftDetail);

                                        listItems.add(item);
                                    }
                                }
                            }
                        }

                        // A new adapter is set on each refresh with the freshly built list.
                        if (listItems != null && listItems.size() > 0) {
                            recyclerView.addItemDecoration(itemDecoration);
                            StoreScheduleAdapter adapter = new StoreScheduleAdapter(getActivity(), listItems);

                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(getString(R.string.ess_no_sch_data));
                        }
                    } else {
                        // Shown when the roster has no associate list.
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.ess_no_sch_data));
                    }
                } else {
                    // Unpublished week. This is also shown whenever refreshList runs before a
                    // successful publish check.
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.ess_no_sch_selected_week));
                }

            } catch (Exception e) {
                EssLog.warnException(LOG_TAG, e);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.ess_no_sch_data));
            }
        }
    }

    /**
     * Orders associates by department id, then staff group id, then name, using case-sensitive
     * String.compareTo. refreshList's header grouping depends on this order. Ids compare as text,
     * so department 10 sorts before 9.
     */
    private class ProfileComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            // Declared over Object, so any element that is not an AssociateDetails throws
            // ClassCastException during the sort.
            return compareProfiles((AssociateDetails)o1,(AssociateDetails)o2);
        }

        public int compareProfiles(AssociateDetails profile1, AssociateDetails profile2) {
            int retval = profile1.getDepartmentId().compareTo(profile2.getDepartmentId());

            if (retval != 0) {
                return retval;
            }

            retval = profile1.getStaffGroupId().compareTo(profile2.getStaffGroupId());

            if (retval != 0) {
                return retval;
            }
            return profile1.getName().compareTo(
                    profile2.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
            Bundle b = data.getExtras();
            if(b!=null) {
                selectedDepartments = (HashSet<String>) b.getSerializable("SELECTED_DEPARTMENTS");
                showScheduled = b.getBoolean("SCHEDULED");
                showNotScheduled = b.getBoolean("NOT_SCHEDULED");
                // IS_ALL_SELECTED replaces allDepartmentsSelected. When it is true, refreshList
                // skips the department check.
                allDepartmentsSelected = b.getBoolean("IS_ALL_SELECTED");
                refreshList();
            }

        }
    }
}
