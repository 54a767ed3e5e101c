/*
 * Shows one month of leave requests as a sectioned list and lets the user step between months,
 * pick a month, add a request or open one. Each navigation changes monthOffset, clears the
 * availability rows, relabels the month and starts a RequestsTask, which fetches that month's
 * day-off and time-off requests off the UI thread. When the ESSAVAIL READ flag is set, that task
 * passes its result to an AvailabilityTask, which fetches availability entries and filters them
 * into the requests field; otherwise the list is filled at once. populateList then builds header
 * and item rows in requestRows, and RequestAdapter turns each row into a model that getView draws.
 */
package com.valmeza.android.rws.ess.requests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.SwipeListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.availibility.ESSWeekAvailDetialsActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.RequestList;
import com.valmeza.android.rws.ess.model.LeaveRequest;
import com.valmeza.android.rws.ess.model.ShiftEntry;
import com.valmeza.android.rws.ess.model.ShiftListResponse;
import com.valmeza.android.rws.ess.model2.ItemInfo;
import com.valmeza.android.rws.ess.model2.BaseInfo;
import com.valmeza.android.rws.ess.model2.CarrierInfo;
import com.valmeza.android.rws.ess.model2.StateInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Screen state lives in fields shared by the UI thread and the two AsyncTasks; each task reads
 * monthOffset when its doInBackground runs.
 */
public class RequestListFragment extends BaseFragment3 {
    private static final String TAG = "$" + RequestListFragment.class.getSimpleName() + "$";
    private ImageButton addButton, prevButton, nextButton, drawerButton;
    private TextView monthLabel;
    private ListView listView;
    /**
     * Rows currently bound to the list, headers included, so an index here equals a ListView
     * position; rebuilt on every populateList call.
     */
    private ArrayList<LeaveRequest> requestRows;
    // Stores current number of months before or after the current month
    private int monthOffset = 0;
    /**
     * List position of the last clicked row, headers counted; it is passed on as leaveOffset.
     */
    private int selectedIndex;
    /**
     * Most recently started load; a new task object is created for every load because an AsyncTask
     * instance can execute only once.
     */
    private RequestsTask loadTask;
    /**
     * Availability rows built by displayAvailability; each navigation path clears it before
     * starting a load, so a month with no availability response shows none left over from an
     * earlier month.
     */
    private ArrayList<LeaveRequest> requests = new ArrayList<>();
    /**
     * End times of the availability rows actually added to requestRows; its size tells the click
     * handler how many availability rows sit in the list.
     */
    private ArrayList<String> requestDates = new ArrayList<>();
    /**
     * Written by AvailabilityTask on its background thread and read in its onPostExecute; reset to
     * null at the start of each availability fetch.
     */
    private ShiftListResponse availabilityResponse;
    /**
     * Assigned in onCreateView and used for the progress dialog, so onResume and both tasks rely
     * on the view having been created first.
     */
    private ESSApplication app;

    /**
     * Cleared when an opened screen returns result code 101, so the next onResume skips one reload
     * and then sets the flag back.
     */
    private boolean reloadOnResume = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        addButton = null;
        monthLabel = null;
        prevButton = null;
        nextButton = null;
        listView = null;
        drawerButton = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            try {
                // The dialog is shown before the task starts; whichever path finally fills the
                // list hides it again.
                app.showProgressDialog(getActivity());
                requests = new ArrayList<>();
                requestDates = new ArrayList<>();
                updateMonthLabel();
                loadTask = new RequestsTask();
                loadTask.execute();
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
        } else {
            reloadOnResume = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ess_fragment_request_list, container, false);
        try {
            if (isAdded() && getActivity() != null) {
                listView = v.findViewById(R.id.LV_day_off_list);
                monthLabel = v.findViewById(R.id.TV_month);
                addButton = v.findViewById(R.id.BTN_add_day_off);
                prevButton = v.findViewById(R.id.IB_month_left);
                LinearLayout arrowLeft = v.findViewById(R.id.ll_arrow_left);
                nextButton = v.findViewById(R.id.IB_month_right);
                LinearLayout arrowRight = v.findViewById(R.id.ll_arrow_right);
                drawerButton = v.findViewById(R.id.ib_nav_lines);
                ImageButton legendBtn = v.findViewById(R.id.BTN_legend);
                app = (ESSApplication) getActivity().getApplicationContext();
                TextView emptyView = v.findViewById(android.R.id.empty);
                listView.setEmptyView(emptyView);

                // The add button is shown when either the day-off or the time-off ADD flag is set,
                // and hidden only when both are missing.
                boolean enableActions = ConfigParser.hasYesFlag("ESSDAYSOFF", "ADD") || ConfigParser.hasYesFlag("ESSTMOFF", "ADD");
                if (enableActions) {
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.GONE);
                }

                // Tapping the month label opens a month picker whose choice is turned into a new
                // offset from today's month.
                monthLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerPopup picker = new DatePickerPopup(getActivity(), monthLabel,
                                3, new DatePickerPopup.OnDateSelectedListener() {
                                    @Override
                                    public void onDateSelected(String selectedDate) {
                                        if (isAdded() && getActivity() != null) {
                                            try {
                                                // The picked text is parsed with the same pattern
                                                // updateMonthLabel writes; no locale is passed, so
                                                // the default locale applies here as it does there.
                                                Date selecedMonthDate = new SimpleDateFormat("MMMM yyyy").parse(selectedDate);
                                                Calendar selMonth = Calendar.getInstance();
                                                Calendar currentMonth = Calendar.getInstance();
                                                selMonth.setTime(selecedMonthDate);
                                                // The offset is the month difference plus twelve per
                                                // year difference, e.g. today in March (month 2)
                                                // with January of next year picked gives -2 + 0 + 12
                                                // * 1 = 10.
                                                monthOffset = (-currentMonth.get(Calendar.MONTH)) + selMonth.get(Calendar.MONTH)
                                                        + 12 * (-currentMonth.get(Calendar.YEAR) + selMonth.get(Calendar.YEAR));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            // Reached whether or not parsing succeeded, so an
                                            // unparsable string keeps the old offset and simply
                                            // reloads the month already shown.
                                            requests = new ArrayList<>();
                                            requestDates = new ArrayList<>();
                                            updateMonthLabel();
                                            loadTask = new RequestsTask();
                                            loadTask.execute();
                                        }

                                    }
                                });
                    }
                });

                // The same swipe handling is attached to the root view and to the list below, so
                // swipes both over the list and outside it change the month.
                v.setOnTouchListener(new SwipeListener(getActivity()) {
                    private boolean weekNavEnabled;
                    private String[] swipePreferences;

                    @Override
                    public void onSwipeRight() {
                        boolean processed = false;
                        // Preferences are checked in order: entries starting with 'T' are passed
                        // over, and the first entry starting with 'W' moves one month back when
                        // week-swipe navigation is enabled, then ends the loop.
                        for (String swipePreference : swipePreferences) {
                            char swipeChar = swipePreference.charAt(0);
                            if (swipeChar != 'T') {
                                if (swipeChar == 'W' && weekNavEnabled) {
                                    RequestListFragment.this.showPreviousMonth();
                                    processed = true;
                                }
                            }
                            if (processed) break;
                        }
                    }

                    @Override
                    public void onSwipeLeft() {
                        // Mirrors onSwipeRight, except that a matching 'W' entry moves one month
                        // forward.
                        boolean processed = false;
                        for (String swipePreference : swipePreferences) {
                            char swipeChar = swipePreference.charAt(0);
                            if (swipeChar != 'T') {
                                if (swipeChar == 'W' && weekNavEnabled) {
                                    RequestListFragment.this.showNextMonth();
                                    processed = true;
                                }
                            }
                            if (processed) break;
                        }
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Both settings are filled here on every touch, before the event reaches
                        // the base listener; the swipe callbacks read these fields and nothing
                        // else sets them.
                        weekNavEnabled = getResources().getBoolean(R.bool.ESS_ENABLE_SWIPE_WEEK_NAV);
                        swipePreferences = getResources().getString(R.string.ESS_SWIPE_PREFERENCE).split(",");
                        return super.onTouch(v, event);
                    }
                });
                // Same handling as on the root view, attached to the list itself.
                listView.setOnTouchListener(new SwipeListener(getActivity()) {
                    private boolean weekNavEnabled;
                    private String[] swipePreferences;

                    @Override
                    public void onSwipeRight() {
                        boolean processed = false;
                        for (String swipePreference : swipePreferences) {
                            char swipeChar = swipePreference.charAt(0);
                            if (swipeChar != 'T') {
                                if (swipeChar == 'W' && weekNavEnabled) {
                                    RequestListFragment.this.showPreviousMonth();
                                    processed = true;
                                }
                            }
                            if (processed) break;
                        }
                    }

                    @Override
                    public void onSwipeLeft() {
                        boolean processed = false;
                        for (String swipePreference : swipePreferences) {
                            char swipeChar = swipePreference.charAt(0);
                            if (swipeChar != 'T') {
                                if (swipeChar == 'W' && weekNavEnabled) {
                                    RequestListFragment.this.showNextMonth();
                                    processed = true;
                                }
                            }
                            if (processed) break;
                        }
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        weekNavEnabled = getResources().getBoolean(R.bool.ESS_ENABLE_SWIPE_WEEK_NAV);
                        swipePreferences = getResources().getString(R.string.ESS_SWIPE_PREFERENCE).split(",");
                        return super.onTouch(v, event);
                    }
                });


                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAdded()) {
                            Intent addIntent = new Intent(getActivity(), ESSAddRequestActivity.class);
                            // Request code 1233 is shared with the details screen, so returns from
                            // both screens arrive in the same onActivityResult case.
                            startActivityForResult(addIntent, 1233);
                            getActivity().overridePendingTransition(android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right);
                        }
                    }
                });
                prevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RequestListFragment.this.showPreviousMonth();
                    }
                });
                // The wider layout around each arrow button moves the month too, so a tap anywhere
                // on it counts.
                arrowLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RequestListFragment.this.showPreviousMonth();
                    }
                });
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RequestListFragment.this.showNextMonth();
                    }
                });
                arrowRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RequestListFragment.this.showNextMonth();
                    }
                });

                // The hosting activity must implement NavigationListener, otherwise the cast in
                // this handler throws.
                drawerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NavigationListener) getActivity()).toggleDrawer(v);
                    }
                });
                legendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLegendDialog();
                    }
                });
            }

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1233:
                if (resultCode == Activity.RESULT_OK) {
                    // convert the returned request date and move to its month
                    try {
                        // The extra must be in AppState.dateFormatSlashed form; a missing extra or
                        // unparsable text is logged and the offset is left as it was.
                        Date reqDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault())
                                .parse(data.getExtras().getString("REQUEST_DATE"));
                        // get current date
                        Calendar cal = Calendar.getInstance();

                        Calendar requestCal = Calendar.getInstance();
                        requestCal.setTime(reqDate);
                        // Example: today in May (month 4) and a request in February of next year
                        // (month 1) give year = -1 and month = 3, so the offset is -(-12 + 3) = 9.
                        int year = cal.get(Calendar.YEAR) - requestCal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) - requestCal.get(Calendar.MONTH);
                        monthOffset = (-((year * 12) + month));
                    } catch (ParseException e) {
                        EssLog.infoException(TAG, e);
                    } catch (Exception e) {
                        EssLog.infoException(TAG, e);
                    }
                } else if (resultCode == 101) {
                    // skip the reload in onResume
                    reloadOnResume = false;
                }
                break;
        }
    }

    /**
     * Formats today's date shifted by monthOffset months as full month name and year in the
     * default locale; Calendar.add carries across years, e.g. offset -2 in January shows November
     * of the previous year.
     */
    private void updateMonthLabel() {
        try {
            Date currentDate = new Date();

            // get current date
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);

            // add offset to month
            cal.add(Calendar.MONTH, monthOffset);
            Date endCal = cal.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
            String monthFormatted = dateFormat.format(endCal);
            monthLabel.setText(monthFormatted);
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Builds requestRows in a fixed order: a day-off header with its requests, a time-off header
     * with its requests, then an availability header with rows from the requests field. A section
     * and its header are left out when it has no rows.
     */
    private void populateList(RequestList result) {
        try {
            ArrayList<LeaveRequest> dayOffs = new ArrayList<LeaveRequest>();
            ArrayList<LeaveRequest> timeOffs = new ArrayList<LeaveRequest>();


            // Results whose type is neither 'D' nor 'T' are dropped; e.g. types D, T, D become
            // day-off header, first D, second D, time-off header, T.
            for (int i = 0; i < result.size(); i++) {
                if ("D".equals(result.get(i).getType())) dayOffs.add(result.get(i));
                else if ("T".equals(result.get(i).getType())) timeOffs.add(result.get(i));
            }

            requestRows = new ArrayList<LeaveRequest>();
            if (dayOffs.size() > 0) {
                LeaveRequest dayOffHeader = new LeaveRequest();
                dayOffHeader.setHeader(true);
                dayOffHeader.setType("D");
                requestRows.add(dayOffHeader);
                for (int i = 0; i < dayOffs.size(); i++)
                    requestRows.add(dayOffs.get(i));
            }
            if (timeOffs.size() > 0) {
                LeaveRequest timeOffHeader = new LeaveRequest();
                timeOffHeader.setHeader(true);
                timeOffHeader.setType("T");
                requestRows.add(timeOffHeader);
                for (int i = 0; i < timeOffs.size(); i++)
                    requestRows.add(timeOffs.get(i));
            }
            // The availability section comes from the requests field filled by AvailabilityTask,
            // not from result.
            if (requests.size() > 0) {
                LeaveRequest avReqHeader = new LeaveRequest();
                avReqHeader.setHeader(true);
                avReqHeader.setType("A");
                requestRows.add(avReqHeader);
                // requestDates is rebuilt here so it matches exactly the availability rows placed
                // in this list.
                requestDates = new ArrayList<>();
                // An availability row is kept only if no earlier row had the same end time; the
                // first branch just seeds the empty list with the first row.
                for (int i = 0; i < requests.size(); i++) {
                    if (requestDates == null || requestDates.size() == 0) {
                        requestRows.add(requests.get(i));
                        requestDates.add(requests.get(i).getEndTime());
                    } else {
                        if (requestDates != null && !requestDates.contains(requests.get(i).getEndTime())) {
                            requestRows.add(requests.get(i));
                            requestDates.add(requests.get(i).getEndTime());
                        }

                    }
                }
            }
            // A new adapter is made on each fill because RequestAdapter builds all row models in
            // its constructor; the click handler is attached again afterwards.
            RequestAdapter adapter = new RequestAdapter(getActivity(), R.layout.ess_request_list_item, requestRows);
            listView.setAdapter(adapter);
            setItemClickHandler();
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Keeps the first shift for each distinct notes value and preserves order, e.g. notes X, Y, X
     * keep the first and second entries. A null notes value counts as one group; on a failure the
     * response comes back without shifts having been set.
     */
    private ShiftListResponse dedupeAvailability(ArrayList<ShiftEntry> shifts) {
        ShiftListResponse availResponse = new ShiftListResponse();
        try {
            ArrayList<ShiftEntry> availList = new ArrayList<>();
            Set<String> groups = new HashSet<>();
            for (int i = 0; i < shifts.size(); i++) {
                String notes = shifts.get(i).getNotes();
                if (!groups.contains(notes)) {
                    groups.add(notes);
                    availList.add(shifts.get(i));
                }
            }
            availResponse.setShifts(availList);

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return availResponse;
    }

    /**
     * Moves one month forward and reloads; the availability rows are cleared first so the old
     * month's rows cannot appear if the new fetch yields none.
     */
    private void showNextMonth() {
        try {
            monthOffset++;
            requests = new ArrayList<>();
            requestDates = new ArrayList<>();
            updateMonthLabel();
            loadTask = new RequestsTask();
            loadTask.execute();
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

    }

    /**
     * Same steps as showNextMonth, moving one month back.
     */
    private void showPreviousMonth() {
        try {
            monthOffset--;
            requests = new ArrayList<>();
            requestDates = new ArrayList<>();
            updateMonthLabel();
            loadTask = new RequestsTask();
            loadTask.execute();
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Loads the day-off and time-off requests for the month chosen by monthOffset, then either
     * shows them or chains an availability load.
     */
    private class RequestsTask extends AsyncTask<Void, Void, RequestList> {

        /**
         * hideProgress runs before every load and again before the results are shown.
         */
        protected void onPreExecute() {
            // Guarded because the fragment may be detached by the time the task starts.
            if (isAdded() && getActivity() != null) {
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }

        protected RequestList doInBackground(Void... unuseds) {
            // When detached, no request is sent and an empty list is returned.
            if (isAdded() && getActivity() != null) {
                try {

                    Date currentDate = new Date();

                    // get current date
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(currentDate);

                    // add offset to month
                    cal.add(Calendar.MONTH, monthOffset);
                    // The shifted date only selects the month; its start and end bound the query.
                    Date endCal = cal.getTime();
                    Date startDate = TimeUtils.startOfMonth(endCal);
                    Date endDate = TimeUtils.endOfMonth(endCal);

                    String resourceUrl = getString(R.string.leave_req_list);
                    // The query path is '/B/' followed by the start and end dates as yyyyMMdd,
                    // joined by '/'.
                    String params = "/B/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                            .format(startDate) + "/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(endDate);
                    String format = getString(R.string.json);
                    String httpResult = RwsHttpClient.send(resourceUrl, params, getString(R.string.GET), format, getActivity());

                    // The parsed list is also kept in AppState.requestList and stays there
                    // after this fragment is gone.
                    AppState.requestList = (RequestList) new FieldFactorySelector()
                            .createField(httpResult, 3, "JSON", getActivity());
                    // A null parse result becomes an empty list, so the title below can always be
                    // set and callers never get null.
                    if (AppState.requestList == null) AppState.requestList = new RequestList();

                    // set the month header
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                    String monthFormatted = monthFormat.format(startDate);
                    AppState.requestList.setMonthTitle(monthFormatted);

                    return AppState.requestList;
                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                }
            }
            // Reached when detached or after a logged failure, so the screen shows an empty month
            // instead of failing.
            return new RequestList();
        }

        protected void onPostExecute(RequestList result) {
            showRequests(result);
        }

        /**
         * The progress dialog stays up when an AvailabilityTask is chained; that task hides it
         * when it finishes.
         */
        protected void showRequests(RequestList result) {
            if (isAdded() && getActivity() != null) {
                try {
                    if (ConfigParser.hasYesFlag("ESSAVAIL", "READ")) {
                        new AvailabilityTask(result).execute();
                    } else {
                        app.hideProgress();
                        populateList(result);
                        EssLog.debug(TAG, getString(R.string.ess_data_displayed));
                    }
                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                }
            }
        }
    }


    /**
     * Receives the request list from RequestsTask, fetches the month's availability, converts it
     * into 'A' rows in the requests field and then fills the list with both.
     */
    private class AvailabilityTask extends AsyncTask<Void, Void, Void> {

        private Date startDate;
        String startDateText, endDateText;
        private RequestList requestList;

        protected void onPreExecute() {
        }

        AvailabilityTask(RequestList result) {
            requestList = result;
        }

        protected Void doInBackground(Void... unuseds) {
            try {
                // Cleared first so a failed or skipped fetch leaves null, which
                // displayAvailability treats as having no availability.
                availabilityResponse = null;
                if (getActivity() != null && !getActivity().isFinishing()) {
                    GregorianCalendar today = (GregorianCalendar) GregorianCalendar.getInstance();
                    // The calendar is set to day 1 before shifting by monthOffset; startDate keeps
                    // the month start, used later as the cutoff for entries.
                    today.set(Calendar.DAY_OF_MONTH, 1);
                    today.add(Calendar.MONTH, monthOffset);
                    startDate = TimeUtils.startOfMonth(today.getTime());
                    startDateText = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(startDate);
                    endDateText = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.endOfMonth(today.getTime()));
                    // Unlike the request query, the two dates are appended directly to the
                    // resource path with no prefix.
                    String resourceUrl = getString(R.string.leave_req_avail_list) + startDateText + "/" + endDateText;
                    String json = getString(R.string.json);
                    String response = RwsHttpClient.send(resourceUrl, "", getString(R.string.GET), json, getActivity(), false);
                    availabilityResponse = (ShiftListResponse) new FieldFactorySelector()
                            .createField(response, 19, "JSON", getActivity());
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return null;
        }


        protected void onPostExecute(Void unusued) {
            displayAvailability(unusued);
        }

        protected void displayAvailability(Void unused) {
            if (isAdded() && getActivity() != null) {
                // The dialog is hidden before rows are built, even if building then fails.
                app.hideProgress();
                try {
                    // The label is rewritten from monthOffset as it stands when the fetch
                    // completes.
                    updateMonthLabel();
                    // Temporary availability is included unless the configuration turns it off;
                    // the default is true.
                    boolean isTemp = ConfigParser.getUicBoolean("availibilityPreferences", "TEMPORARY", true);

                    // Availability rows are rebuilt only when an availability response exists; the
                    // list is populated either way. requestList may be null here, and an empty list
                    // is then used so the availability rows still show.
                    if (availabilityResponse != null) {
                        // Entries are deduplicated by notes first, so shifts sharing the same
                        // notes give a single row.
                        ShiftListResponse availResponse = dedupeAvailability(availabilityResponse.getShifts());
                        ArrayList<ShiftEntry> availList = availResponse.getShifts();
                        // skip entries before the start of the month
                        requests = new ArrayList<>();
                        for (int k = 0; k < availList.size(); k++) {
                            try {
                                // The shift id is read as a yyyyMMdd date; an id that does not
                                // parse is logged and only that entry is skipped.
                                Date availDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                                        .parse("" + availList.get(k).getShiftId());
                                if (!availDate.before(startDate)) {
                                    // Each kept entry becomes an 'A' LeaveRequest carrying its
                                    // start and end times, the shift id as effective date, the day
                                    // index as type code, and the notes.
                                    LeaveRequest leaveRequest = new LeaveRequest();
                                    leaveRequest.setEndTime(availList.get(k).getEndTime());
                                    leaveRequest.setType("A");
                                    leaveRequest.setStartTime(availList.get(k).getStartTime());
                                    leaveRequest.setEffDate("" + availList.get(k).getShiftId());
                                    leaveRequest.setTypeCode("" + availList.get(k).getDayIndex());
                                    leaveRequest.setNotes(availList.get(k).getNotes());

                                    // Category 'P' rows are always added, 'T' rows only when
                                    // temporary availability is enabled, and any other category is
                                    // dropped.
                                    if ("P".equals(leaveRequest.getCategory())) {
                                        requests.add(leaveRequest);
                                    } else if ("T".equals(leaveRequest.getCategory()) && isTemp) requests.add(leaveRequest);
                                }
                            } catch (ParseException e) {
                                EssLog.infoException(TAG, e);
                            }
                        }
                    }
                    if (requestList != null) {
                        populateList(requestList);
                    } else {
                        requestList = new RequestList();
                        populateList(requestList);
                    }
                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                }
                EssLog.debug(TAG, getString(R.string.ess_data_displayed));
            }
        }
    }

    /**
     * Header rows ignore clicks. A real row is stored in AppState together with a copy of all
     * rows, headers included, and then opened.
     */
    private void setItemClickHandler() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (isAdded() && getActivity() != null) {
                        selectedIndex = position;
                        if (requestRows.get(position).isHeader()) return;
                        AppState.selectedRequest = requestRows.get(position);
                        // The copy keeps this list's rows in AppState even after requestRows is
                        // rebuilt for another month.
                        AppState.leaveRequests = new ArrayList<LeaveRequest>(requestRows);

                        // availRowCount is zero without availability rows, else their count plus
                        // one for their header, e.g. three availability rows give 4.
                        if (requestDates.size() == 0) {
                            openRequestDetails(view, selectedIndex, 0);
                        } else {
                            openRequestDetails(view, selectedIndex, requestDates.size() + 1);
                        }

                    }
                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                }
            }
        });
    }

    /**
     * Opens the details screen for the selected request.
     */
    public void openRequestDetails(View view, int count, int availRowCount) {

        // Reads the row from AppState.selectedRequest, so the click handler must store it first.
        // Availability rows open the availability details with their end time; other rows open the
        // request details with their list position and availRowCount.
        try {
            Intent intent;
            LeaveRequest r = AppState.selectedRequest;

            if ("A".equals(r.getType())) {
                intent = new Intent(getContext(), ESSWeekAvailDetialsActivity.class);
                intent.putExtra("isRequest", true);
                intent.putExtra("RequestedOn", r.getEndTime());

            } else {
                intent = new Intent(getContext(), ESSAccrualRequestDetailsActivity.class);
                intent.putExtra("leaveOffset", count);
                intent.putExtra("availSize", availRowCount);
            }
            // The result comes back to onActivityResult under 1233, as it does for the add screen.
            startActivityForResult(intent, 1233);
            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }


    /**
     * Maps each LeaveRequest row to a BaseInfo model once, keyed by position, and draws rows from
     * those models; convertView is not reused, so every getView call inflates a fresh row.
     */
    private class RequestAdapter extends ArrayAdapter<LeaveRequest> {

        private final HashMap<Integer, BaseInfo> rowModels = new HashMap<Integer, BaseInfo>();

        private RequestAdapter(Context context, int resource, List<LeaveRequest> objects) {
            super(context, resource, objects);
            // Keys run from 0 to size - 1, matching ListView positions.
            for (int i = 0; i < objects.size(); i++) {
                BaseInfo modelTemp = toRowModel(objects.get(i));
                rowModels.put(i, modelTemp);
            }

        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Blank placeholder returned when the activity is gone, the model code is unknown, or
            // an error occurs before any row is inflated.
            View returnView = new View(getActivity());
            try {
                if (getActivity() != null) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();

                    // isActive marks a header model, whose code field holds the header text; item
                    // models hold 'D', 'T' or 'A' there, which picks the layout and the subclass
                    // to cast to.
                    BaseInfo baseInfo = rowModels.get(position);
                    View rowView = null;
                    try {
                        // covering header rows
                        if (baseInfo.isActive()) {
                            rowView = inflater.inflate(R.layout.ess_req_sub_hdr, parent, false);
                            TextView textView = rowView.findViewById(R.id.tv_req_sub_hdr);
                            textView.setText(baseInfo.getCode());
                        } else {
                            if ("D".equals(baseInfo.getCode())) {
                                // day off row
                                CarrierInfo carrierInfo = (CarrierInfo) baseInfo;
                                // The status icon is a theme attribute; it is resolved to a
                                // drawable through the activity's theme, and the TypedArray is
                                // recycled right after reading.
                                int[] attr = {carrierInfo.getCarrierId()};
                                rowView = inflater.inflate(R.layout.ess_request_list_item, parent, false);
                                View imgView = rowView.findViewById(R.id.iv_req_status);
                                TypedArray sta = getActivity().getTheme().obtainStyledAttributes(attr);
                                Drawable d = sta.getDrawable(0);
                                sta.recycle();
                                imgView.setBackground(d);
                                TextView textView = rowView.findViewById(R.id.tv_request_date);
                                textView.setText(carrierInfo.getCarrierName());

                            } else if ("T".equals(baseInfo.getCode())) {
                                // time off row
                                ItemInfo iconInfo = (ItemInfo) baseInfo;
                                int[] attr = {iconInfo.getItemId()};
                                rowView = inflater.inflate(R.layout.ess_request_list_item, parent, false);
                                View imgView = rowView.findViewById(R.id.iv_req_status);
                                TypedArray sta = getActivity().getTheme().obtainStyledAttributes(attr);
                                Drawable d = sta.getDrawable(0);
                                sta.recycle();
                                imgView.setBackground(d);
                                TextView textView = rowView.findViewById(R.id.tv_request_date);
                                textView.setText(iconInfo.getItemName());
                                textView = rowView.findViewById(R.id.tv_off_time);
                                textView.setText(iconInfo.getItemDesc());

                            } else if ("A".equals(baseInfo.getCode())) {
                                // availability row
                                StateInfo iconInfo = (StateInfo) baseInfo;
                                int[] attr = {iconInfo.getStateId()};
                                rowView = inflater.inflate(R.layout.ess_request_list_item, parent, false);
                                View imgView = rowView.findViewById(R.id.iv_req_status);
                                TypedArray sta = getActivity().getTheme().obtainStyledAttributes(attr);
                                Drawable d = sta.getDrawable(0);
                                sta.recycle();
                                imgView.setBackground(d);
                                TextView textView = rowView.findViewById(R.id.tv_request_date);
                                textView.setText(iconInfo.getStateCode());
                                textView = rowView.findViewById(R.id.tv_off_time);
                                textView.setText(iconInfo.getStateName());

                            } else return returnView;
                        }
                    } catch (Exception e) {
                        EssLog.infoException(TAG, e);
                        // an already inflated row is still returned
                        return rowView != null ? rowView : returnView;
                    }
                    // Reached only when one of the branches above inflated a row.
                    returnView = rowView;
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return returnView;
        }

        /**
         * Headers and availability rows return their builders' models directly. Day-off and
         * time-off rows also get a request type name from AppState.jsonCache under requestTypeMap,
         * 'DO' or 'TO', keyed by the row's type code; a failed lookup is printed and the row keeps
         * no type name. Any other type yields a plain BaseInfo.
         */
        private BaseInfo toRowModel(LeaveRequest r) {
            BaseInfo baseInfo = new BaseInfo();
            try {
                if (r.isHeader()) {
                    return buildHeaderRow(r);
                } else if ("D".equals((r.getType()))) {
                    baseInfo = buildDayOffRow(r);
                    try {
                        JSONObject requestTypeMap = AppState.jsonCache.getJSONObject("requestTypeMap");
                        JSONObject configObject = requestTypeMap.getJSONObject("DO");
                        String code = configObject.getString(r.getTypeCode());
                        baseInfo.setRequestTypeName(code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("T".equals((r.getType()))) {
                    baseInfo = buildTimeOffRow(r);

                    try {
                        JSONObject requestTypeMap = AppState.jsonCache.getJSONObject("requestTypeMap");
                        JSONObject configObject = requestTypeMap.getJSONObject("TO");
                        String code = configObject.getString(r.getTypeCode());
                        baseInfo.setRequestTypeName(code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("A".equals((r.getType()))) {
                    return buildAvailRow(r);
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }

            return baseInfo;
        }

        /**
         * Header text comes from the configured request type name for 'TO', 'DO' or 'AB', falling
         * back to a string resource when blank; it is stored in the code field, which getView
         * prints for headers.
         */
        private BaseInfo buildHeaderRow(LeaveRequest r) {

            BaseInfo bsr = new BaseInfo();

            try {
                bsr.setActive(true);

                if ("T".equals(r.getType())) {
                    String name = ConfigParser.getRequestType("TO");
                    if (!ViewUtils.isBlank(name)) {
                        bsr.setCode(name);
                    } else bsr.setCode(getString(R.string.ess_time_off_hdr));
                } else if ("D".equals(r.getType())) {
                    String name = ConfigParser.getRequestType("DO");
                    if (!ViewUtils.isBlank(name)) {
                        bsr.setCode(name);
                    } else bsr.setCode(getString(R.string.ess_day_off_hdr1));
                } else if ("A".equals(r.getType())) {
                    String name = ConfigParser.getRequestType("AB");
                    if (!ViewUtils.isBlank(name)) {
                        bsr.setCode(name);
                    } else bsr.setCode(getString(R.string.ess_avail_hdr));
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }

            return bsr;
        }

        /**
         * The label is a single date when start and end match, else 'start - end'. Status 'A', 'D'
         * and 'C' pick the approved, declined and cancelled icons; 'R' and any other status keep
         * the pending icon.
         */
        private CarrierInfo buildDayOffRow(LeaveRequest r) {
            CarrierInfo bsr = new CarrierInfo();

            try {
                String lbl = r.getEndDate().equals(r.getStartDate()) ? r.getStartDate()
                        : r.getStartDate() + " - " + r.getEndDate();
                int statusIcon = R.attr.ess_img_pending;
                if ("A".equals(r.getStatus())) {
                    statusIcon = R.attr.ess_img_approved;
                } else if ("D".equals(r.getStatus())) {
                    statusIcon = R.attr.ess_img_declined;
                } else if ("R".equals(r.getStatus())) {
                } else if ("C".equals(r.getStatus())) {
                    statusIcon = R.attr.ess_img_cancelled;
                }
                bsr.setCarrierId(statusIcon);
                bsr.setActive(false);
                bsr.setCode("D");
                bsr.setCarrierName(lbl);
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return bsr;

        }

        /**
         * Status maps to an icon as for day-off rows; the name is the start date and the
         * description is the start and end clock times.
         */
        private ItemInfo buildTimeOffRow(LeaveRequest r) {
            ItemInfo bsr = new ItemInfo();
            try {
                int statusIcon = R.attr.ess_img_pending;
                if ("A".equals(r.getStatus())) {
                    statusIcon = R.attr.ess_img_approved;
                } else if ("D".equals(r.getStatus())) {
                    statusIcon = R.attr.ess_img_declined;
                } else if ("R".equals(r.getStatus())) {
                } else if ("C".equals(r.getStatus())) {
                    statusIcon = R.attr.ess_img_cancelled;
                }
                bsr.setActive(false);
                bsr.setCode("T");
                bsr.setItemId(statusIcon);
                bsr.setItemName(r.getStartDate());
                // A non-numeric minutes value throws here or below; the icon, code and name set
                // above remain and the description stays unset.
                String startTime = TimeUtils.formatClockTime(Integer.parseInt(r.getStartMinutes()), getActivity());

                // end minutes past midnight wrap into the next day
                int endMin = Integer.parseInt(r.getEndMinutes());
                // e.g. an end of 1500 minutes becomes 60 and is formatted as one hour past
                // midnight; a value of exactly 1440 is passed through unchanged.
                String endTime = TimeUtils.formatClockTime(endMin > 1440 ? endMin - 1440 : endMin, getActivity());
                bsr.setItemDesc(startTime + " - " + endTime);
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }

            return bsr;
        }

        /**
         * The start date must be yyyyMMdd and is shown in AppState.dateFormatWeekdayMonthDay form.
         * The type label is 'Temporary' or 'Permanent' depending on which string resource the
         * category starts with, and stays null for other categories.
         */
        private StateInfo buildAvailRow(LeaveRequest r) {
            StateInfo bsr = new StateInfo();
            try {
                Date startDate = null;
                try {
                    startDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(r.getStartDate());
                } catch (ParseException e) {
                    EssLog.infoException(TAG, e);
                }

                // If parsing failed, formatting the null date throws and is caught below, so the
                // model is returned without any of its fields set.
                String dateString = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault()).format(startDate);
                int statusIcon = R.attr.ess_img_pending;
                if ("A".equals(r.getStatus())) {
                    statusIcon = R.attr.ess_img_approved;
                } else if ("D".equals(r.getStatus())) {
                    statusIcon = R.attr.ess_img_declined;
                } else if ("R".equals(r.getStatus())) {
                } else if ("C".equals(r.getStatus())) {
                    statusIcon = R.attr.ess_img_cancelled;
                }
                String type = null;
                if (r.getCategory().startsWith(getString(R.string.ess_temp_avail_type))) type = "Temporary";
                else if (r.getCategory().startsWith(getString(R.string.ess_perm_avail_type))) type = "Permanent";
                bsr.setStateId(statusIcon);
                bsr.setActive(false);
                bsr.setCode("A");
                bsr.setStateCode(dateString);
                bsr.setStateName(type);
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return bsr;
        }
    }

    /**
     * Any fragment already tagged 'dialog' is removed in the same transaction that shows the
     * status legend, so at most one such dialog is on screen.
     */
    private void showLegendDialog() {
        try {
            if (isAdded() && getActivity() != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                new RequestStatusPopupFragment().show(ft, "dialog");
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

}
