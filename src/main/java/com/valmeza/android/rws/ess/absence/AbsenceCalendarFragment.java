/*
 * Shows a month grid of absence requests and, for a tapped day, a list of the people absent that
 * day. Each month load (AbsenceLoadTask) requests the entries between the first and last day of
 * the month that lies monthOffset months from today. It keeps only entries whose department name,
 * request-type label and status label all appear in the filter list kept in the "Absence filter"
 * preferences, and hands them to a new AbsenceCalendarAdapter bound to cal. A tap on a day
 * collects the matching entries into parallel lists that share one index, then starts
 * AccrualLoadTask, which fills the reason code-to-name lists, and ProfileDetailsLoadTask, which
 * posts the ids and builds a sorted person list from the reply. Buttons and swipes move
 * monthOffset, cal and currentMonth together before reloading, and onResume reloads with the
 * latest saved filter.
 */
package com.valmeza.android.rws.ess.absence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.SwipeListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AbsenceProfile;
import com.valmeza.android.rws.ess.model.ProfileEntry;
import com.valmeza.android.rws.ess.model.ProfileListResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the activity field inherited from BaseFragment3 for the swipe listeners, the header
 * TextViews and the fragment manager.
 */
public class AbsenceCalendarFragment extends BaseFragment3{

    private static final String LOG_TAG = "$" + AbsenceCalendarFragment.class.getSimpleName() + "$";
    private ImageButton legendButton;
    private ImageButton filterButton;
    private GridView calendarGrid;
    private ImageButton drawerButton;
    private AbsenceCalendarListener listener;
    private Button nextButton;
    private Button prevButton;
    /**
     * Months between today and the month shown, negative for earlier months. loadAbsences adds it
     * to the current date to pick the month it requests, so it must move in step with cal and
     * currentMonth.
     */
    private int monthOffset = 0;
    private TextView headerTitle;
    private TextView empty;
    /**
     * First day of the displayed month, used only to format the "MMMM yyyy" header and stepped by
     * one month on each navigation.
     */
    private Date currentMonth;
    private AbsenceCalendarAdapter calendarAdapter;
    private ListView detailsListView;
    /**
     * Calendar handed to each new AbsenceCalendarAdapter; the month navigation helpers move it to
     * day 1 of the adjacent month.
     */
    private GregorianCalendar cal;
    private GregorianCalendar month;
    /**
     * Date string of the tapped grid cell, compared against ProfileEntry descriptions and sliced
     * as yyyyMMdd by buildParams.
     */
    private String selectedDate;
    private String unitId;
    private String departmentId;
    private ArrayList<AbsenceProfile> profileItems = new ArrayList<>();
    private AbsenceProfileAdapter profileAdapter;
    private String profileResponse;
    private String personId;
    /**
     * Entries of the loaded month that passed the filter; showAbsences replaces this list on every
     * load and the grid click handler searches it for the tapped date.
     */
    private ArrayList<ProfileEntry> filteredItems = new ArrayList<ProfileEntry>();
    private ESSApplication app;
    /**
     * personIds, leaveReasons, requestType, startTime and endTime are filled together for each
     * matching entry, so the same index refers to the same entry in all five; showProfileDetails
     * depends on this.
     */
    ArrayList<String> personIds;
    ArrayList<String> leaveReasons;
    private String leaveReason;
    private View view;
    private ProfileEntry selectedProfileEntry;
    private View header;
    private ArrayList<String> daysList;
    private SharedPreferences prefs;
    /**
     * Saved filter exactly as List.toString() wrote it, e.g. "[A, B]", or "" when nothing has been
     * saved.
     */
    private String filterValues;
    private SharedPreferences.Editor editor;
    private ArrayList<ProfileEntry> profileEntries;
    private JSONArray departmentsMap;
    private JSONObject statusMap;
    private JSONObject typeMap;
    private JSONObject codesetMaps;
    /**
     * requestTypeCode and requestTypeName are parallel lists from the leave-reason reply: the name
     * at index i belongs to the code at index i.
     */
    private ArrayList<String> requestTypeCode = new ArrayList<>();
    private ArrayList<String> requestTypeName = new ArrayList<>();
    private ArrayList<String> requestType = new ArrayList<>();
    private ArrayList<Integer> startTime = new ArrayList<>();
    private ArrayList<Integer> endTime = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.ess_absencecalendar_fragment,container,false);
        // The same preferences file holds the saved filter values under "filtered" and the flag
        // under "filter", both read in showAbsences.
        prefs = getContext().getSharedPreferences("Absence filter", Context.MODE_PRIVATE);
        editor = prefs.edit();

        try{
            // A missing departments array leaves departmentsMap null; if the cache lacks the codeset
            // map, the JSONException is only printed and the maps stay null. The default filter
            // skips null maps.
            departmentsMap = AppState.jsonCache.optJSONArray("departments");
            codesetMaps = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap");
            statusMap = codesetMaps.optJSONObject("ESS_REQ_STATUS");
            typeMap = codesetMaps.optJSONObject("ESS_REQ_TYPE");

        }catch (JSONException e){
            e.printStackTrace();
        }
        personIds = new ArrayList<>();
        leaveReasons = new ArrayList<>();
        calendarGrid = (GridView) view.findViewById(R.id.gridview);
        drawerButton = (ImageButton) view.findViewById(R.id.ib_nav_lines);
        nextButton = (Button)view.findViewById(R.id.IB_month_right);
        prevButton = (Button)view.findViewById(R.id.IB_month_left);
        headerTitle = (TextView) view.findViewById(android.support.v4.R.id.title);
        empty = (TextView)view.findViewById(R.id.empty);
        legendButton = (ImageButton) view.findViewById(R.id.BTN_legend);
        app = (ESSApplication) getContext().getApplicationContext();
        detailsListView = (ListView) view.findViewById(R.id.userdetails);
        filterButton = (ImageButton) view.findViewById(R.id.BTN_filter);
        header = view.findViewById(R.id.header2);
        cal = (GregorianCalendar) GregorianCalendar.getInstance();
        month = (GregorianCalendar) cal.clone();
        daysList = new ArrayList<>();
        // Adds one header TextView per weekday name; a null array from TimeUtils adds no titles.
        String[] weekdayNames = TimeUtils.weekdayNames(getActivity());
        for(int i = 0; weekdayNames != null && i < weekdayNames.length; i++){
            TextView tv = new TextView(activity);
            tv.setText(weekdayNames[i]);
            //each weekday title takes an equal share of the header width.
            LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            tv.setLayoutParams(layoutParams);
            tv.setTextColor(getResources().getColor(R.color.ess_label_color));
            // Then finally setting title's gravity to center
            tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            tv.setPadding(0, 4, 0, 4);

            ((ViewGroup)header).addView(tv);
        }
        // currentMonth starts at the first day of today's month, matching monthOffset 0.
        currentMonth = TimeUtils.startOfMonth(new Date());
        headerTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentMonth));
        // Swipes on the root view: onTouch rereads the week-navigation flag and the
        // comma-separated swipe preference before delegating to SwipeListener, so each gesture
        // uses the current resource values.
        view.setOnTouchListener(new SwipeListener(activity)
        {
            private boolean swipeWeekNav;
            private String[] directions;

            @Override
            public void onSwipeRight()
            {
                // Walks the preference entries in order: an entry starting with 'R' is passed
                // over, and the first one starting with 'W' moves back a month when week swipe
                // navigation is enabled. The loop stops there, so one swipe changes the month at
                // most once.
                boolean flagBlock= false;
                for(String s:directions)
                {
                    switch (s.charAt(0))
                    {
                        case 'R':
                        {
                            break;
                        }
                        case 'W':
                        {
                            if(swipeWeekNav)
                            {
                                flagBlock = true;
                                showPreviousMonth();
                            }
                            break;
                        }
                    }
                    if(flagBlock)
                        break;
                }
            }

            @Override
            public void onSwipeLeft()
            {
                // Mirror of onSwipeRight: a 'W' entry with the flag enabled moves forward one
                // month on a left swipe.
                boolean flagBlock= false;
                for(String s:directions)
                {
                    switch (s.charAt(0))
                    {
                        case 'R':
                        {
                            break;
                        }
                        case 'W':
                        {
                            if(swipeWeekNav)
                            {
                                flagBlock = true;
                                showNextMonth();
                            }
                            break;
                        }
                    }
                    if(flagBlock)
                        break;
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                swipeWeekNav = getResources().getBoolean(R.bool.ESS_ENABLE_SWIPE_WEEK_NAV);
                directions = getResources().getString(R.string.ESS_SWIPE_PREFERENCE).split(",");
                return super.onTouch(v, event);
            }
        });

        // The grid gets the same swipe handling as the root view, so swipes that land on the
        // calendar cells also change the month.
        calendarGrid.setOnTouchListener(new SwipeListener(activity)
        {
            private boolean swipeWeekNav;

            private String[] directions;

            @Override
            public void onSwipeRight()
            {
                // Same direction walk as the root listener: the first 'W' entry with the flag on
                // moves back one month.
                boolean flagBlock= false;
                for(String s:directions)
                {
                    switch (s.charAt(0))
                    {
                        case 'R':
                        {
                            break;
                        }
                        case 'W':
                        {
                            if(swipeWeekNav)
                            {
                                flagBlock = true;
                                showPreviousMonth();
                            }
                            break;
                        }
                    }
                    if(flagBlock)
                        break;
                }
            }

            @Override
            public void onSwipeLeft()
            {
                // Same walk as the root listener's left swipe: the first 'W' entry with the flag
                // on moves forward one month.
                boolean flagBlock= false;
                for(String s:directions)
                {
                    switch (s.charAt(0))
                    {
                        case 'R':
                        {
                            break;
                        }
                        case 'W':
                        {
                            if(swipeWeekNav)
                            {
                                flagBlock = true;
                                showNextMonth();
                            }
                            break;
                        }
                    }
                    if(flagBlock)
                        break;
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Reread on every touch, as in the root listener.
                swipeWeekNav = getResources().getBoolean(R.bool.ESS_ENABLE_SWIPE_WEEK_NAV);
                directions = getResources().getString(R.string.ESS_SWIPE_PREFERENCE).split(",");
                return super.onTouch(v, event);
            }
        });

        legendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLegend();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter();
            }
        });

        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //clicking on the specific gridview item i.e date
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // The adapter's date list is indexed by grid position; a blank entry is
                    // ignored.
                    selectedDate = AbsenceCalendarAdapter.getDates().get(position);
                    EssLog.debug(LOG_TAG, "Details for :"+selectedDate);
                    if(!ViewUtils.isBlank(selectedDate)){
                        // Clearing all five parallel lists first keeps their indexes aligned with
                        // the newly tapped date's entries only.
                        personIds.clear();
                        leaveReasons.clear();
                        requestType.clear();
                        startTime.clear();
                        endTime.clear();

                        for (int i = 0; i < filteredItems.size(); i++) {
                            // Each entry whose description equals the tapped date adds one element
                            // to every list. unitId and departmentId are overwritten on each
                            // match, so the last matching entry decides the person-info URL.
                            if(filteredItems.get(i).getDescription().equals(selectedDate)){

                                //clicking on the specific date,we are getting particular dateId and description from the profileList values.
                                personId = String.valueOf(filteredItems.get(i).getEntryId());
                                personIds.add(personId);
                                unitId = filteredItems.get(i).getDescription();
                                departmentId = filteredItems.get(i).getReference();

                                leaveReason = filteredItems.get(i).getLabel();
                                leaveReasons.add(leaveReason);

                                requestType.add(filteredItems.get(i).getType());
                                startTime.add(filteredItems.get(i).getLevel());
                                endTime.add(filteredItems.get(i).getRank());

                            }

                        }
                        // Both lists grow together, so both tasks start or neither does.
                        // AccrualLoadTask is started first; if its reason codes are not in place
                        // when the person list is built, the raw reason text is shown instead.
                        if(leaveReasons.size() !=0) {
                            new AccrualLoadTask().execute();
                        }
                        if(personIds.size() != 0)
                            new ProfileDetailsLoadTask().execute();
                    }

                }catch (Exception e) {
                    // Any failure, such as a position past the end of the date list, is only
                    // logged.
                    EssLog.infoException(LOG_TAG, e);
                }
            }
        });
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationListener)getActivity()).toggleDrawer(v);

            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPreviousMonth();

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextMonth();

            }
        });
        return view;
    }


    /**
     * Builds the JSON body for the leave-reason request from selectedDate, which must begin with
     * eight digits in yyyyMMdd order. The digits are rearranged to MM/dd/yyyy, parsed with
     * AppState.dateFormatSlashed and formatted back to yyyyMMdd, and that one date is sent as both
     * effDate and endDate.
     */
    private JSONObject buildParams(){
        JSONObject paramsMap = new JSONObject();
        try{
            // Characters 0–3 are the year, 4–5 the month and 6–7 the day. A shorter string throws
            // here, the exception is printed, and the map comes back empty because nothing has
            // been put yet.
            String selectedDate1 = selectedDate.substring(0,4);
            String selectedDate2 = selectedDate.substring(4,6);
            String selectedDate3 = selectedDate.substring(6,8);

            String datefinal = selectedDate2+"/"+selectedDate3+"/"+selectedDate1;
            Log.e("dateformatfinal",datefinal);

            SimpleDateFormat format = new  SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
            Date effDate = null;

            effDate=format.parse(datefinal);
            Log.e("effDate",""+effDate);
            java.text.SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd", Locale.US);

            String dateFormat = format2.format(effDate);

            // This unitId is a local taken from the home unit in the cached basic details, not the
            // field set by the grid click.
            JSONObject basicDetails = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
            String unitId = basicDetails.getString("homeUnitId");


            paramsMap.put("effDate", dateFormat);
            paramsMap.put("endDate", dateFormat);
            // -1 for both times, with no reason code, asks about the whole day.
            paramsMap.put("startTime", -1);
            paramsMap.put("endTime", -1);
            // Asks for every reason code and every balance but no per-reason balance, duration or
            // conflicts.
            paramsMap.put("fetchAllReasonCodes", true);
            paramsMap.put("fetchAllBalances", true);
            paramsMap.put("fetchReasonCdBalance", false);
            paramsMap.put("fetchDuration", false);
            paramsMap.put("fetchConflicts", false);
            paramsMap.put("reasonCd", "");
            paramsMap.put("unitId",unitId);

            Log.e("paramsMap",""+paramsMap);
        }catch (Exception e){
            e.printStackTrace();
        }

        return paramsMap;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the saved filter string, or "" when none was saved; showAbsences parses it on
        // every load.
        if(prefs.contains("filtered"))  filterValues = prefs.getString("filtered", null);
        else filterValues = "";

        // A non-empty saved filter clears the details list, so no person list from an earlier
        // filter stays on screen.
        if(!filterValues.equalsIgnoreCase("")) detailsListView.setAdapter(null);

        Log.e("filteredlist", ""+filterValues);

        // Reloads the month at the current monthOffset each time the fragment resumes, including
        // after returning from the filter screen.
        new AbsenceLoadTask().execute();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void showLegend(){
        // Any fragment already tagged "dialog" is removed in the same transaction that shows the
        // new legend, so only one such dialog stays open.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment dialogFragment = new AbsenceLegendDialog();
        dialogFragment.show(ft, "dialog");
    }

    private void openFilter(){
        // Opens the filter screen as a separate activity; onResume reloads the grid when control
        // comes back.
        Intent i = new Intent(getContext(),AbsenceFilterActivity.class);
        startActivity(i);
    }

    public interface AbsenceCalendarListener { }

    private void advanceCalendarMonth()
    {
        // From the last month of the year the calendar goes to the first month of the next year,
        // day 1; otherwise to day 1 of the next month.
        if (cal.get(GregorianCalendar.MONTH) == cal.getActualMaximum(GregorianCalendar.MONTH))
        {
            cal.set((cal.get(GregorianCalendar.YEAR) + 1), cal.getActualMinimum(GregorianCalendar.MONTH), 1);
        }
        else
        {
            cal.set(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH) + 1, 1);
        }
        // Rebinds the current adapter, which is null before the first load finishes, and clears
        // the person list because it belonged to a date in the old month.
        calendarGrid.setAdapter(calendarAdapter);
        detailsListView.setAdapter(null);

    }

    private void retreatCalendarMonth()
    {
        // From the first month of the year the calendar goes to the last month of the previous
        // year, day 1; otherwise to day 1 of the previous month.
        if (cal.get(GregorianCalendar.MONTH) == cal.getActualMinimum(GregorianCalendar.MONTH))
        {
            cal.set((cal.get(GregorianCalendar.YEAR) - 1), cal.getActualMaximum(GregorianCalendar.MONTH), 1);
        }
        else
        {
            cal.set(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH) - 1, 1);
        }
        // Same rebinding and clearing as advanceCalendarMonth.
        calendarGrid.setAdapter(calendarAdapter);
        detailsListView.setAdapter(null);
    }

    //showing previous month's page model by decreasing the month offset and reloading the respective calendar.
    private void showPreviousMonth()
    {
        // Order of steps: cal moves first and the existing adapter refreshes its dates, then
        // monthOffset and currentMonth step by the same amount, and the reload builds a new
        // adapter from the server reply. Example: at offset 0 a tap gives offset -1, and
        // loadAbsences requests the month before today's.
        retreatCalendarMonth();
        refreshCalendar();

        monthOffset--;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentMonth);
        calendar.add(Calendar.MONTH, -1);
        currentMonth = calendar.getTime();
        headerTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentMonth));
        new AbsenceLoadTask().execute();
        // Rebinds the old adapter right away; AbsenceLoadTask swaps in a fresh one when its reply
        // arrives.
        calendarGrid.setAdapter(calendarAdapter);

    }

    //showing next month's page model by increasing the month offset and reloading the respective calendar.
    private void showNextMonth()
    {
        // Same sequence as showPreviousMonth in the other direction: offset 0 becomes 1 and the
        // following month is requested.
        advanceCalendarMonth();
        refreshCalendar();

        monthOffset++;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentMonth);
        calendar.add(Calendar.MONTH, 1);
        currentMonth = calendar.getTime();
        headerTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentMonth));
        new AbsenceLoadTask().execute();
        calendarGrid.setAdapter(calendarAdapter);
    }

    //refreshing the calendar.
    private void refreshCalendar(){
        // Before the first successful load there is no adapter to refresh.
        if (calendarAdapter == null) return;
        calendarAdapter.refreshDates();
        calendarAdapter.notifyDataSetChanged();
    }

    // loading the absences of the month at the current month offset.
    private class AbsenceLoadTask extends AsyncTask<Void, Void, ProfileListResponse> {
        @Override
        protected ProfileListResponse doInBackground(Void... params) {
            return loadAbsences(params);
        }

        @Override
        protected void onPostExecute(ProfileListResponse result) {
            showAbsences(result);
        }



        @Override
        protected void onPreExecute() {
            // Hides any earlier progress indicator before showing a new one.
            app.hideProgress();
            app.showProgressDialog(getActivity());

            //disabling the prev and next buttons during the fecthing of data from server.
            if(nextButton != null){
                nextButton.setClickable(false);
                nextButton.setEnabled(false);

            }
            if(prevButton != null){
                prevButton.setClickable(false);
                prevButton.setEnabled(false);
            }

        }

        protected ProfileListResponse loadAbsences(Void... arg0)
        {
            // Finds the month by adding monthOffset months to today. Calendar.add keeps the day
            // inside the target month, e.g. adding 1 to the 31st of a 31-day month lands on the
            // last day of a 30-day month, so startOfMonth and endOfMonth still bound the intended
            // month.
            final Date INITIAL = new Date();
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTime(INITIAL);
            tempCal.add(Calendar.MONTH, monthOffset);
            Date dayOfMonth = tempCal.getTime();
            List<String> args = new ArrayList<>();
            String firstDayOfMonth = (new SimpleDateFormat("yyyyMMdd", Locale.US)).format(TimeUtils.startOfMonth(dayOfMonth));

            String lastDayOfMonth = (new SimpleDateFormat("yyyyMMdd", Locale.US)).format(TimeUtils.endOfMonth(dayOfMonth));

            String contentType = getString(R.string.json);
            String GET = getString(R.string.GET);

            // The two yyyyMMdd bounds are passed in this order to format absence_calendar_url.
            args.add(firstDayOfMonth);
            args.add(lastDayOfMonth);
            Log.e("args",""+args);
            String url = ResourceUtils.formatString(getActivity().getApplicationContext(), R.string.absence_calendar_url, args);
            String resStr = RwsHttpClient.send(url, "", GET, contentType, getActivity());
            // The raw reply is converted to a ProfileListResponse; a null result leads
            // showAbsences to the empty view.
            return (ProfileListResponse) new FieldFactorySelector().createField(resStr, 42, "JSON", getContext());
        }


        protected void showAbsences(ProfileListResponse result)
        {
            try{
                // Fresh lists on each load, so the grid click handler never matches entries from
                // the previous month.
                profileEntries = new ArrayList<>();
                filteredItems = new  ArrayList<ProfileEntry>();
                profileEntries.clear();
                filteredItems.clear();
                if(result != null){
                    // Undoes List.toString(): "[A, B]" becomes "A,B", which the branches below
                    // split on commas.
                    String myFilterValues = filterValues.replace("[","");
                    String myValues = myFilterValues.replace("]","");
                    String filteredValues = myValues.replace(", ",",");
                    Log.e("filtedatalist",""+filteredValues);
                    profileEntries = result.getEntries();
                    Log.e("GridList",""+profileEntries);
                    if(!ViewUtils.isEmptyList(profileEntries)){
                        empty.setVisibility(View.GONE);
                        header.setVisibility(View.VISIBLE);
                        calendarGrid.setVisibility(View.VISIBLE);
                        ViewUtils.removeAllViews(calendarGrid);
                        Log.e("gridList",""+profileEntries);
                        // With empty saved values, a stored "filter" flag decides what happens;
                        // without the flag, a default filter is built, applied and saved.
                        if(filteredValues.equalsIgnoreCase("")){
                            //no saved filter values: use the stored filter flag, or build and save the default filter.
                            if(prefs.contains("filter")){
                                if(prefs.getBoolean("filter",false)){
                                    List<String> filterItems = new ArrayList<>(Arrays.asList(filteredValues.split(",")));
                                    Log.e("myList",""+filterItems);
                                    // For each entry, the department code becomes a name and the
                                    // type and status codes become fixed labels; the entry is kept
                                    // only if all three appear in filterItems.
                                    for(int i = 0;i<profileEntries.size();i++){
                                        String code = profileEntries.get(i).getCode();
                                        String requestTypeName = profileEntries.get(i).getType();
                                        String statusName = profileEntries.get(i).getCategory();
                                        String name = ConfigParser.getDepartmentName(code);
                                        String requestType = null;
                                        String status = null;

                                        // Type codes DO, TO, SW and AB map to fixed labels; any
                                        // other code leaves requestType null. The lists searched
                                        // below never hold null, so such entries never pass.
                                        if(requestTypeName.equalsIgnoreCase("DO")){
                                            requestType = "Day-Off";

                                        }else if(requestTypeName.equalsIgnoreCase("TO")){
                                            requestType = "Time-Off";

                                        }else if(requestTypeName.equalsIgnoreCase("SW")){
                                            requestType = "Swap-Shifts";

                                        }else if(requestTypeName.equalsIgnoreCase("AB")){
                                            requestType = "Availablity";
                                        }

                                        // Status codes A, C, D and R map to fixed labels; any
                                        // other code leaves status null and the entry is dropped.
                                        if(statusName.equalsIgnoreCase("A")){
                                            status = "Approved";

                                        }else if(statusName.equalsIgnoreCase("C")){
                                            status = "Canceled";

                                        }else if(statusName.equalsIgnoreCase("D")){
                                            status = "Denied";

                                        }else if(statusName.equalsIgnoreCase("R")){
                                            status = "Not Reviewed";
                                        }

                                        if(filterItems.contains(name) && filterItems.contains(requestType) && filterItems.contains(status))  {
                                            selectedProfileEntry = profileEntries.get(i);
                                            filteredItems.add(selectedProfileEntry);
                                        }
                                    }
                                    calendarAdapter = new AbsenceCalendarAdapter(getActivity(), cal, filteredItems);

                                }

                            }else{

                                // Default filter: every department name from the cache, plus the
                                // status description for A and the type descriptions for AB, DO,
                                // SW and TO from the codeset maps. A null map simply contributes
                                // nothing.
                                List<String> myList = new ArrayList<>();
                                if (departmentsMap != null && departmentsMap.length() > 0) {
                                    for(int i = 0;i<departmentsMap.length();i++){
                                        JSONObject mapObject = departmentsMap.optJSONObject(i);
                                        String deptName = mapObject.optString("deptName");
                                        myList.add(deptName);
                                    }
                                }
                                if(statusMap != null){
                                    myList.add(statusMap.optString("A"));
                                }
                                if(typeMap != null){
                                    myList.add(typeMap.optString("AB"));
                                    myList.add(typeMap.optString("DO"));
                                    myList.add(typeMap.optString("SW"));
                                    myList.add(typeMap.optString("TO"));
                                }

                                // An entry passes only where the codeset descriptions equal the
                                // fixed labels below, since those labels are what is looked up in
                                // myList.
                                for (int i = 0; i < profileEntries.size(); i++) {
                                    String code = profileEntries.get(i).getCode();
                                    String name = ConfigParser.getDepartmentName(code);
                                    String requestTypeName = profileEntries.get(i).getType();
                                    String statusName = profileEntries.get(i).getCategory();
                                    String requestType = null;
                                    String status = null;

                                    if(requestTypeName.equalsIgnoreCase("DO")){
                                        requestType = "Day-Off";

                                    }else if(requestTypeName.equalsIgnoreCase("TO")){
                                        requestType = "Time-Off";

                                    }else if(requestTypeName.equalsIgnoreCase("SW")){
                                        requestType = "Swap-Shifts";

                                    }else if(requestTypeName.equalsIgnoreCase("AB")){
                                        requestType = "Availablity";
                                    }

                                    if(statusName.equalsIgnoreCase("A")){
                                        status = "Approved";

                                    }else if(statusName.equalsIgnoreCase("C")){
                                        status = "Canceled";

                                    }else if(statusName.equalsIgnoreCase("D")){
                                        status = "Denied";

                                    }else if(statusName.equalsIgnoreCase("R")){
                                        status = "Not Reviewed";
                                    }

                                    if(myList.contains(name) &&  myList.contains(requestType) && myList.contains(status)){
                                        selectedProfileEntry = profileEntries.get(i);
                                        filteredItems.add(selectedProfileEntry);
                                    }
                                    Log.e("filtergridList",""+filteredItems);
                                }
                                // Saved as list.toString() with commit, which writes
                                // synchronously, so the next load and onResume take the
                                // saved-values branch instead of rebuilding the default.
                                String output = myList.toString();
                                editor.putString("filtered", output);
                                editor.commit();
                            }

                            // Runs for both the flag path and the default path; when the flag is
                            // false, filteredItems is still empty and the grid shows no entries.
                            calendarAdapter = new AbsenceCalendarAdapter(getActivity(), cal, filteredItems);
                        }
                        else{
                            //applying the saved filter values to the calendar entries.
                            List<String> filterItems = new ArrayList<>(Arrays.asList(filteredValues.split(",")));
                            Log.e("myList",""+filterItems);
                            // Same per-entry match as the flag branch: the department name, type
                            // label and status label must all be in filterItems.
                            for(int i = 0;i<profileEntries.size();i++){
                                String code = profileEntries.get(i).getCode();
                                String requestTypeName = profileEntries.get(i).getType();
                                String statusName = profileEntries.get(i).getCategory();
                                String name = ConfigParser.getDepartmentName(code);
                                String requestType = null;
                                String status = null;

                                if(requestTypeName.equalsIgnoreCase("DO")){
                                    requestType = "Day-Off";

                                }else if(requestTypeName.equalsIgnoreCase("TO")){
                                    requestType = "Time-Off";

                                }else if(requestTypeName.equalsIgnoreCase("SW")){
                                    requestType = "Swap-Shifts";

                                }else if(requestTypeName.equalsIgnoreCase("AB")){
                                    requestType = "Availablity";
                                }

                                if(statusName.equalsIgnoreCase("A")){
                                    status = "Approved";

                                }else if(statusName.equalsIgnoreCase("C")){
                                    status = "Canceled";

                                }else if(statusName.equalsIgnoreCase("D")){
                                    status = "Denied";

                                }else if(statusName.equalsIgnoreCase("R")){
                                    status = "Not Reviewed";
                                }

                                if(filterItems.contains(name) && filterItems.contains(requestType) && filterItems.contains(status))  {
                                    selectedProfileEntry = profileEntries.get(i);
                                    filteredItems.add(selectedProfileEntry);
                                }
                            }
                            calendarAdapter = new AbsenceCalendarAdapter(getActivity(), cal, filteredItems);

                        }

                        // Binding the new adapter replaces whatever month the grid showed before.
                        calendarGrid.setAdapter(calendarAdapter);
                        app.hideProgress();
                    }else{
                        // An empty entry list and a null reply are treated alike: the weekday
                        // header and grid are hidden and the empty text is shown.
                        app.hideProgress();
                        header.setVisibility(View.GONE);
                        calendarGrid.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    }
                }else{
                    app.hideProgress();
                    header.setVisibility(View.GONE);
                    calendarGrid.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                }

            }catch (Exception e){
                // Any exception while filtering leaves the previous adapter bound. Progress is
                // hidden, and the buttons are still re-enabled below because that step sits
                // outside the try.
                app.hideProgress();
                EssLog.infoException(LOG_TAG, e);
            }
            //enabling the prev and next buttons after the fecthing of data from server.
            if(nextButton != null){
                nextButton.setClickable(true);
                nextButton.setEnabled(true);

            }
            if(prevButton != null){
                prevButton.setClickable(true);
                prevButton.setEnabled(true);
            }
        }

    }

    // loading the particular date's absence profiles
    private class ProfileDetailsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return loadProfileDetails(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showProfileDetails(result);
        }

        @Override
        protected void onPreExecute() {
            // Hides any earlier progress indicator before showing its own.
            app.hideProgress();
            app.showProgressDialog(getActivity());
        }

        protected Void loadProfileDetails(Void... arg0)
        {
            List<String> args = new ArrayList<>();
            // unitId holds the last matching entry's description, which equals the tapped date,
            // and departmentId holds its reference; both fill get_basic_persons_info.
            args.add(unitId);
            args.add(departmentId);
            String url = ResourceUtils.formatString(getContext(), R.string.get_basic_persons_info, args);
            String contentType = getString(R.string.json);
            String POST = getString(R.string.POST);

            // The body is personIds.toString(), e.g. "[12, 34]"; the reply is kept in
            // profileResponse for onPostExecute to read.
            profileResponse = RwsHttpClient.send(url, personIds.toString(), POST, contentType, getContext());

            return null;
        }
        //displaying the profiles from the api response for the date clicked in the calendar.
        protected void showProfileDetails(Void result)
        {
            // With a null reply, nothing below builds a list and only the progress indicator is
            // hidden.
            profileItems.clear();
            if (profileResponse != null)
            {
                try
                {
                    JSONArray jarr = new JSONArray(profileResponse);
                    String reasonCode = null;
                    if(jarr.length() == 0){
                        Toast.makeText(app, "No details found", Toast.LENGTH_SHORT).show();
                        detailsListView.setAdapter(null);
                    }else {
                        // time and reasonCode live outside the loop, so a person object whose
                        // personId matches no collected id keeps the previous object's values.
                        String time = null;
                        AbsenceProfile profileEntry = null;
                        for(int j=0;j<jarr.length();j++){
                            JSONObject obj = jarr.optJSONObject(j);

                            String reason = obj.optString("reason");
                            Log.e("reason",""+reason);
                            // The loop does not stop at the first match, so if an id occurs twice,
                            // the last matching index supplies the time and reason. Index i is
                            // valid in all five parallel lists because the click handler filled
                            // them together. getString throws when personId is absent, which ends
                            // the whole list build.
                            for(int i=0;i<personIds.size();i++){
                                if(personIds.get(i).equalsIgnoreCase(obj.getString("personId"))){
                                    // Only time-off ("TO") entries show a time range: their level
                                    // and rank are formatted with TimeUtils.formatMinutes and
                                    // joined with " - ". Other types get an empty time.
                                    if(requestType.get(i).equalsIgnoreCase("TO")){
                                        int start_time = startTime.get(i);
                                        int end_time = endTime.get(i);
                                        Log.e("starttime",""+start_time);
                                        Log.e("endtime",""+end_time);
                                        String startTimeTimeOff = TimeUtils.formatMinutes(start_time,getContext());
                                        String endTimeTimeOff = TimeUtils.formatMinutes(end_time,getContext());
                                        Log.e("start",""+startTimeTimeOff);
                                        Log.e("end",""+endTimeTimeOff);
                                        time = startTimeTimeOff +" - " + endTimeTimeOff;
                                    }else{
                                        time = "";
                                    }
                                    reasonCode = leaveReasons.get(i);
                                }
                            }

                            // A reason code found in the accrual lists is shown by the name at the
                            // same index; otherwise the raw reason code is shown, which is also
                            // the result when the accrual reply has not been parsed yet.
                            if(requestTypeCode != null){
                                if(requestTypeCode.contains(reasonCode)){
                                    Log.e("index",""+requestTypeCode.indexOf(reasonCode));
                                    int index = requestTypeCode.indexOf(reasonCode);
                                    profileEntry = new AbsenceProfile(obj.optString("displayName"), obj.optString("profileImageURL"),
                                            requestTypeName.get(index), obj.optString("department"), time,obj.optString("genderCd"));
                                }else{
                                    profileEntry = new AbsenceProfile(obj.optString("displayName"),obj.optString("profileImageURL"),
                                            reasonCode, obj.optString("department"),time,obj.optString("genderCd"));
                                }

                            }
                            profileItems.add(profileEntry);
                        }
                        if (profileItems != null && profileItems.size() > 0) {
                            // Sorted by display name ignoring case, so the list order does not
                            // follow the server's order.
                            Collections.sort(profileItems, new Comparator<AbsenceProfile>() {
                                @Override
                                public int compare(AbsenceProfile p1, AbsenceProfile p2) {
                                    return compareByName(p1, p2);
                                }


                                public int compareByName(AbsenceProfile p1,
                                                  AbsenceProfile p2) {
                                    return p1.getDisplayName()
                                            .compareToIgnoreCase(p2.getDisplayName());
                                }
                            });
                        }

                        profileAdapter = new AbsenceProfileAdapter(getContext(), R.layout.ess_absenceprofiledetails_model, profileItems);
                        detailsListView.setAdapter(profileAdapter);

                    }



                } catch (JSONException e) {
                    // A malformed reply or an absent personId is only printed; the progress
                    // indicator is still hidden below.
                    e.printStackTrace();
                }
            }
            app.hideProgress();


        }

    }

    //fetching the reason code data from server.
    private class AccrualLoadTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... arg0)
        {
            return fetchAccrualData(arg0);
        }

        @Override
        protected void onPostExecute(String result)
        {
            parseLeaveReasons(result);
        }

        @Override
        protected void onPreExecute()
        {
            // Shows the shared progress dialog without first hiding an earlier one, unlike the
            // other two tasks.
            app.showProgressDialog(getActivity());
        }

        protected String fetchAccrualData(Void... arg0)
        {
            String resStr = "";
            try{

                // buildParams reads selectedDate when this runs, so it uses the date tapped most
                // recently.
                JSONObject paramsMap = buildParams();

                String url = getString(R.string.fetch_accrual_data);
                String args = paramsMap.toString();
                String contentType = getString(R.string.json);
                String POST = getString(R.string.POST);

                // On any exception the error is logged and "" is returned; parseLeaveReasons then
                // fails to parse it and leaves both lists empty.
                resStr = RwsHttpClient.send(url, args, POST, contentType, getActivity(),false);
                Log.e("resStr",""+resStr);
            }catch (Exception e){
                EssLog.infoException(LOG_TAG, e);
            }
            return resStr;
        }

        protected void parseLeaveReasons(String result)
        {
            // Cleared before parsing so codes from a previous date never pair with names from the
            // new reply; the progress indicator is hidden whatever the outcome.
            requestTypeCode.clear();
            requestTypeName.clear();
            app.hideProgress();
            if (result != null)
            {
                try
                {
                    JSONObject jsObj = new JSONObject(result);
                    // A reply without rwsLeaveReasonCodes throws, is printed, and leaves both
                    // lists empty.
                    JSONArray jsArr = jsObj.getJSONArray("rwsLeaveReasonCodes");
                    for (int i = 0; i < jsArr.length(); i++)
                    {
                        JSONObject obj = jsArr.optJSONObject(i);
                        // Name and code are appended together for each reason, keeping the two
                        // lists index-aligned for showProfileDetails; absent fields become empty
                        // strings through optString.
                        requestTypeName.add(obj.optString("requestTypeName"));
                        requestTypeCode.add(obj.optString("requestTypeCode"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
