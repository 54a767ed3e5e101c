package com.valmeza.android.rws.ess.events;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.NestedMapResponse;
import com.valmeza.android.rws.ess.model.PagedQuery;
import com.valmeza.android.rws.ess.model.SliderConfigMap;
import com.valmeza.android.rws.ess.model.SlotResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Shows one week of blackouts, special days, store events and meetings as day headers followed by
 * event rows, paging forward or back by whole weeks.
 */
public class EventsFragment extends BaseFragment3 implements View.OnClickListener{
    private final static String TAG = "$" + EventsFragment.class.getSimpleName() + "$";
    private View rootView;
    private SliderConfigMap meetingsResponse;
    private SlotResponse blackoutResponse;
    private SlotResponse specialDayResponse;
    private NestedMapResponse storeEventsResponse;
    private ImageView navLinesView;
    private ImageButton legendButton;
    private Button weekLeftButton = null;
    private Button weekRightButton = null;
    private TextView weekHeader = null;
    private LinearLayout eventsContainer;
    private Date startDate = null;
    private Date endDate;
    private Map<String, ArrayList<PagedQuery>> eventsByDay;
    private String startDateText = "";
    private String endDateText = "";
    private ESSApplication app;
    private LoadEventsTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ess_fragment_events, container, false);
        navLinesView = (ImageView) rootView.findViewById(R.id.ib_nav_lines);
        legendButton = (ImageButton) rootView.findViewById(R.id.BTN_legend);
        weekLeftButton = (Button) rootView.findViewById(R.id.IB_week_left);
        weekRightButton = (Button) rootView.findViewById(R.id.IB_week_right);
        weekHeader = (TextView) rootView.findViewById(R.id.TV_week_hdr);
        eventsContainer = (LinearLayout) rootView.findViewById(R.id.LL_events_main);
        app =  (ESSApplication) getContext().getApplicationContext();
        startDate = new Date();
        // startDate is snapped to the start of its week and endDate is derived from it, so both
        // always bound the same week; the task formats both as yyyyMMdd.
        startDate = TimeUtils.startOfWeek(startDate);
        endDate = TimeUtils.endOfWeek(startDate);

        weekHeader.setText(getString(R.string.ess_week_indicator) + " " + (new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault())).format(startDate));

        navLinesView.setOnClickListener(this);
        legendButton.setOnClickListener(this);
        weekLeftButton.setOnClickListener(this);
        weekRightButton.setOnClickListener(this);

        // Every load runs a new task, which reads startDate and endDate only when it runs in the
        // background.
        LoadEventsTask task = new LoadEventsTask();
        task.execute();

        return rootView;
    }

    @Override
    public void onClick(View view){

        if(view.getId()==R.id.ib_nav_lines) { //handle show/hide the main menu
            NavigationListener listener = (NavigationListener) getActivity();
            listener.toggleDrawer(view);
        } else if(view.getId()==R.id.IB_week_left) { //handle switching to the previous week
            previousWeek();
        } else if(view.getId()==R.id.IB_week_right) { //handle switching to the next week
            nextWeek();
        } else if(view.getId()==R.id.BTN_legend) { //handle showing the legend dialog
            showLegend();
        }
    }

    /**
     * Moving 7 days from a week start and snapping again keeps startDate on a week boundary for
     * the previous week.
     */
    private void previousWeek() {
        Calendar prev = Calendar.getInstance();
        prev.setTime(startDate);
        prev.add(Calendar.DATE, -7); //go back a full week
        startDate = prev.getTime();
        startDate = TimeUtils.startOfWeek(startDate);
        endDate = TimeUtils.endOfWeek(startDate);
        weekHeader.setText(getString(R.string.ess_week_indicator) + " " + (new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault())).format(startDate));
        // Old rows are cleared before the load so the previous week's events are not shown under
        // the new header.
        eventsContainer.removeAllViews();
        LoadEventsTask task = new LoadEventsTask();
        task.execute();
    }

    /**
     * Same steps as previousWeek, moving 7 days forward.
     */
    private void nextWeek() {
        Calendar next = Calendar.getInstance();
        next.setTime(startDate);
        next.add(Calendar.DATE, 7); //go forward a full week
        startDate = next.getTime();
        startDate = TimeUtils.startOfWeek(startDate);
        endDate = TimeUtils.endOfWeek(startDate);
        weekHeader.setText(getString(R.string.ess_week_indicator) + " " + (new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault())).format(startDate));
        eventsContainer.removeAllViews();
        LoadEventsTask task = new LoadEventsTask();
        task.execute();
    }

    private void showLegend() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Removing any existing "dialog" fragment in the same transaction keeps only one legend on
        // screen.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment dlgFragment = new LegendDialogFragment();
        dlgFragment.show(ft, "dialog");
    }

    //figure out which event types we have, then call populateEvents() to display them in the UI
    private void showEvents() {
        // The empty message appears only when all four responses are empty; blackout and special
        // day responses count as empty when their slots are null.
        if(meetingsResponse == null &&
                (blackoutResponse == null || blackoutResponse.getSlots() == null) &&
                (specialDayResponse == null || specialDayResponse.getSlots() == null) &&
                storeEventsResponse == null) //we have no events to display, show no events message
        {
            TextView noEvents = (TextView) (LayoutInflater.from(getActivity()).inflate(R.layout.ess_sch_empty, null, false)); //inflate from an empty layout
            noEvents.setText(getString(R.string.ess_no_events_msg));    //and set the text to be our 'no events' message
            eventsContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent)); //make the background transparent
            eventsContainer.addView(noEvents);
        } else { // we have events to display
            // Store events, meetings, blackouts (B) and special days (A) are merged into this map.
            eventsByDay = new HashMap<String, ArrayList<PagedQuery>>(); //this will be the master list we populate below and later call populateEvents() to display
            if(storeEventsResponse != null) {
                if(storeEventsResponse.getGroups() != null) {
                    // ScheduleBuilder returns the map to use from now on and is given the week's
                    // yyyyMMdd text from the task.
                    eventsByDay = ScheduleBuilder.addDetailEntries(storeEventsResponse, eventsByDay, startDateText, endDateText);
                }
            }
            if(meetingsResponse != null) {
                if(meetingsResponse.getConfigs() != null) {
                    eventsByDay = ScheduleBuilder.addSlotEntries(meetingsResponse, eventsByDay, startDateText, endDateText);
                }
            }
            if(blackoutResponse != null && blackoutResponse.getSlots() != null) {
                eventsByDay = ScheduleBuilder.addPeriodEntries(blackoutResponse, "B", eventsByDay, startDateText, endDateText, null);
            }
            if(specialDayResponse != null && specialDayResponse.getSlots() != null) {
                eventsByDay = ScheduleBuilder.addPeriodEntries(specialDayResponse, "A", eventsByDay, startDateText, endDateText, null);
            }
            // Null only if a ScheduleBuilder call returned null.
            if(eventsByDay != null) { //if we have data we need to display
                // A TreeMap sorts the days by key; since keys are yyyyMMdd, text order equals date
                // order, e.g. the 9th sorts before the 16th, and December before the next January
                // because the year leads.
                eventsByDay = new TreeMap<String, ArrayList<PagedQuery>>(eventsByDay);
                populateEvents(); //populate the UI
            } else { //this probably will not happen
                TextView noEvents = (TextView) (LayoutInflater.from(getActivity()).inflate(R.layout.ess_sch_empty, null, false)); //inflate from an empty layout
                noEvents.setText(getString(R.string.ess_no_events_msg));    //and set the text to be our 'no events' message
                eventsContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent)); //make the background transparent
                eventsContainer.addView(noEvents);
            }
        }
    }

    private void populateEvents() { //populate the UI with our event data
        // Clearing first means a repeated call never duplicates rows.
        eventsContainer.removeAllViews();
        for (Map.Entry<String, ArrayList<PagedQuery>> day : eventsByDay.entrySet()) { //loop through all the days stored in the eventsByDay map
            String event = day.getKey(); //get the current day
            ArrayList<PagedQuery> pagedQueries = day.getValue(); //get the arraylist that is associated with this day
            View thisDayHeader = createDayHeader(R.layout.ess_thm_events_hdr, event); //create and add the day header for this day
            eventsContainer.addView(thisDayHeader);
            // Rows keep the order ScheduleBuilder produced within each day.
            for (int i = 0; i < pagedQueries.size(); i++) { //for each event found on this day
                View eventView = createEventView(R.layout.ess_thm_event_list_item, pagedQueries.get(i)); //create and add a view for this event
                eventsContainer.addView(eventView);
            }
        }
    }

    //Add the day header to the UI
    private View createDayHeader(int layoutResId, String dayStr) {
        //perform the inflation
        ViewGroup dayHeader = (RelativeLayout)  LayoutInflater.from(getActivity()).inflate(layoutResId, eventsContainer, false);
        //set up the day value
        TextView day = (TextView) dayHeader.findViewById(R.id.TV_day);
        try {
            // Keys are parsed with Locale.US so the device locale never affects parsing; on a
            // malformed key the header is still returned, with TV_day left as inflated.
            Date tempDate = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(dayStr); // convert the date in a string format to a Date object
            String dayDisplay = (new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault())).format(tempDate); //then convert the Date object to the format we want
            day.setText(dayDisplay); //then display this on the UI
        } catch(ParseException ex) {
            ex.printStackTrace();
            EssLog.infoException(TAG, ex);
        }
        return dayHeader;
    }

    //Add an event to the UI
    private View createEventView(int layoutResId, PagedQuery pagedQuery) {
        //perform the inflation
        ViewGroup eventItem = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(layoutResId, eventsContainer, false);
        //set up the text values and icons
        TextView eventDescriptionText = (TextView) eventItem.findViewById(R.id.TV_event_desc);
        TextView eventTimeText = (TextView) eventItem.findViewById(R.id.TV_event_duration);
        ImageView imageView = (ImageView) eventItem.findViewById(R.id.IV_event_image);

        // The tag picks icon and text: B blackout, A special day, M meeting, E store event. Any
        // other tag keeps the layout defaults, and a null tag throws.
        if(pagedQuery.getTag().equals("B")) { //blackout
            imageView.setImageResource(R.drawable.ess_blackout_circle);
            eventDescriptionText.setText(getString(R.string.ess_blackout));
            eventTimeText.setVisibility(View.GONE);
        } else if(pagedQuery.getTag().equals("A")) { //special days
            imageView.setImageResource(R.drawable.ess_special_day_circle);
            eventDescriptionText.setText(getString(R.string.ess_special_day));
            eventTimeText.setVisibility(View.GONE);
        } else if(pagedQuery.getTag().equals("M")) { //meetings
            imageView.setImageResource(R.drawable.ess_meeting_circle);
            eventDescriptionText.setText(pagedQuery.getName());
            eventTimeText.setVisibility(View.VISIBLE);
            // getCount is the start and getCount plus getOffset the end, e.g. count 540 and offset
            // 60 give 540 to 600 in whatever units formatTimeRange expects.
            eventTimeText.setText(TimeUtils.formatTimeRange(pagedQuery.getCount(), pagedQuery.getCount()+pagedQuery.getOffset(), getActivity()));
        } else if(pagedQuery.getTag().equals("E")) { //store events
            imageView.setImageResource(R.drawable.ess_store_event_circle);
            eventDescriptionText.setText(getString(R.string.ess_store_hours));
            eventTimeText.setVisibility(View.VISIBLE);
            eventTimeText.setText(TimeUtils.formatTimeRange(pagedQuery.getCount(), pagedQuery.getCount()+pagedQuery.getOffset(), getActivity()));
        }
        return eventItem;
    }

    //load the event data from the server and populate the local class objects
    private class LoadEventsTask extends AsyncTask<Void,Void,Integer> {

        protected void onPreExecute(){
            // Dismisses any dialog still showing before a new one is opened.
            app.hideProgress();
            app.showProgressDialog(getActivity());
            loadTask = this;
        }

        protected Integer doInBackground(Void... voids){
            // The week text is kept in fields so showEvents passes ScheduleBuilder the same bounds
            // the requests used.
            startDateText = (new SimpleDateFormat("yyyyMMdd", Locale.US)).format(startDate);
            endDateText = (new SimpleDateFormat("yyyyMMdd", Locale.US)).format(endDate);
            String homeUnitId = null;
            try {
                // If the cached JSON lacks this key, homeUnitId stays null and is still sent as the
                // first value.
                homeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId"); //get home unit id
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }

            // The URL templates receive the values in this order: home unit id, start date, end
            // date.
            List<String> value = new ArrayList<>();
            value.add(homeUnitId);
            value.add(startDateText);
            value.add(endDateText);

            //Blackout URL
            String url = ResourceUtils.formatString(app, R.string.blackout_url, value); //build the blackout url
            String format = app.getString(R.string.json);
            String res = RwsHttpClient.send(url, "", app.getString(R.string.GET), format, app);
            // The cast must match what createField returns for the given code; blackouts and
            // special days share code 28.
            blackoutResponse = (SlotResponse) new FieldFactorySelector().createField(res, 28, "JSON", app);

            //Special days url
            url = ResourceUtils.formatString(app, R.string.special_day_url, value); //build the special days url
            format = app.getString(R.string.json);
            res = RwsHttpClient.send(url, "", app.getString(R.string.GET), format, app);
            specialDayResponse = (SlotResponse) new FieldFactorySelector().createField(res, 28, "JSON", app);

            //Store events URL
            url = ResourceUtils.formatString(app, R.string.store_events_url, value); //build the store events url
            format = app.getString(R.string.json);
            res = RwsHttpClient.send(url, "", app.getString(R.string.GET), format, app);
            storeEventsResponse = (NestedMapResponse) new FieldFactorySelector().createField(res, 29, "JSON", app);

            //Meetings events URL
            url = ResourceUtils.formatString(app, R.string.fetch_weekly_meetings_details, value); //build the meetings url
            format = app.getString(R.string.json);
            // Unlike the three GETs above, meetings are fetched with a POST and an empty body.
            res = RwsHttpClient.send(url, "", app.getString(R.string.POST), format, app);
            meetingsResponse = (SliderConfigMap) new FieldFactorySelector().createField(res, 23, "JSON", app);

            // The result is always 1, so showEvents runs after the latest load if it ends while
            // the fragment is still added, including when requests return nothing; an older load
            // whose week was left meanwhile builds no rows.
            return 1;
        }

        protected void onPostExecute(Integer result){
            onLoadFinished(result);
        }

        protected void onLoadFinished(Integer result){
            if(result == 1 && isAdded() && loadTask == this){
                showEvents(); //tell the class it's ready to display
            }
            // The progress dialog is dismissed only after the rows have been built.
            app.hideProgress();
        }
    }
}
