/*
 * Shows an employee's leave balances and their leave requests for one month, and switches between
 * the two with a pair of radio buttons. The balance side posts a JSON request for the date in the
 * header, sorts the returned reason codes by description and lists them. Tapping a balance row
 * checks the balance and opens ESSAddAccrualRequestActivity, whose OK result moves the screen to
 * the requests side. The requests side takes a month from requestDate (or today) plus monthOffset,
 * fetches that month's requests, can chain an availability fetch, and merges day-off, time-off and
 * availability rows under header rows. The month arrows, the month popup and onActivityResult all
 * change monthOffset or requestDate and then rebuild the title and reload, because those two
 * fields are the only inputs to the month math shared by updateMonthTitle and both loading tasks;
 * other state passes through the static ESSSliderActivity.sliderEnabled flag and AppState fields.
 */
package com.valmeza.android.rws.ess.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.BalanceResponse;
import com.valmeza.android.rws.ess.model.LeaveRequest;
import com.valmeza.android.rws.ess.model.RequestList;
import com.valmeza.android.rws.ess.model.ShiftEntry;
import com.valmeza.android.rws.ess.model.ShiftListResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.requests.adapters.AccrualAdapter;
import com.valmeza.android.rws.ess.requests.adapters.RequestAdapter;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AccrualRequestBoardFragment extends BaseFragment3 {
    /**
     * Holds only the most recently started requests load; it is reassigned on every reload and is
     * not read anywhere else here.
     */
    private RequestListTask requestTask;
    /**
     * Last availability response, parsed by AvailabilityLoadTask in the background and read in its
     * onPostExecute on the main thread; the field keeps its value between loads.
     */
    private ShiftListResponse availability;
    /**
     * Availability entries converted to LeaveRequest rows for the current month. Callers empty it
     * before each month reload, and displayRequests appends it after the day-off and time-off
     * groups.
     */
    private ArrayList < LeaveRequest > requests = new ArrayList < LeaveRequest > ();
    /**
     * Flattened list the request adapter shows, header rows included; row clicks index into it by
     * list position, so it must be the list the current adapter was built from.
     */
    private ArrayList < LeaveRequest > requestItems;
    /**
     * Keys of the availability rows displayRequests has already added, used to skip repeats; its
     * size also feeds the option count passed on a row click.
     */
    private ArrayList < String > requestKeys = new ArrayList < String > ();
    /**
     * Months added to the anchor date (requestDate, or today when it is blank); 0 means the
     * anchor's own month and negative values go back in time.
     */
    private int monthOffset = 0;
    private ESSApplication app;
    /**
     * Balance date in AppState.dateFormatSlashed form. It is copied from the header text when a
     * balance load starts and parsed again by buildAccrualJson.
     */
    private String selectedDate = "";
    /**
     * Anchor date taken from the REQUEST_DATE extra of a finished add request; it stays blank
     * until then, so month math starts from today.
     */
    private String requestDate = "";
    /**
     * Raw list position of the last clicked request row, header rows included, passed to the
     * navigation listener.
     */
    private int selectedIndex;
    /**
     * Read from the NativeCalender preferences; true makes the header open the platform
     * DatePickerDialog instead of DatePickerPopup.
     */
    boolean nativeCalendarEnabled;
    String timeFormat;
    String dateFormat;
    /**
     * Configured first day of the week, 1 to 7 for Sunday to Saturday as in the Calendar
     * constants; it stays 0 when the cache has no value, and the picker treats 0 as Sunday.
     */
    int weekStart;
    private static final String logTag = "$" + AccrualRequestBoardFragment.class.getSimpleName() + "$";
    /**
     * Set from the FROM_MY_WORK argument; true opens the requests side and swaps the drawer button
     * for a back button that finishes the activity.
     */
    boolean fromMyWork = false;
    private ImageButton navButton, legendButton, backButton;
    private RadioButton accrualRadio, myRequestsRadio;
    private TextView dateHeaderText, monthText, emptyText, myRequestsText;
    private LinearLayout monthSelector, accrualSelector, accrualViewLayout, leftArrowLayout, rightArrowLayout,
            checkButtonLayout;
    private RelativeLayout myRequestsLayout, accrualDetailsLayout;
    private ListView requestList, accrualList;
    private Button weekRightButton, weekLeftButton;

    /**
     * Inflates the layout, binds every view, applies the arguments and config flags, then calls
     * setupListeners, which picks and loads the starting side. The view is returned even when
     * binding throws; the error is only logged.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInsanceState) {
        View requestView = inflater.inflate(R.layout.ess_fragment_accrual_request_board, container, false);
        try {
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                // find views that hide others based on selections
                app = (ESSApplication) getActivity().getApplicationContext();
                navButton = (ImageButton) requestView.findViewById(R.id.ib_nav_lines);
                legendButton = (ImageButton) requestView.findViewById(R.id.BTN_legend);
                accrualRadio = (RadioButton) requestView.findViewById(R.id.seg_rb_accrual);
                myRequestsRadio = (RadioButton) requestView.findViewById(R.id.seg_rb_my_requests);
                monthSelector = (LinearLayout) requestView.findViewById(R.id.LL_month_selector);
                accrualSelector = (LinearLayout) requestView.findViewById(R.id.LL_accrual_selector);
                monthText = (TextView) requestView.findViewById(R.id.TV_month);
                dateHeaderText = (TextView) requestView.findViewById(R.id.tv_date_hdr);
                emptyText = (TextView) requestView.findViewById(R.id.tv_empty);
                leftArrowLayout = (LinearLayout) requestView.findViewById(R.id.ll_arrow_left);
                rightArrowLayout = (LinearLayout) requestView.findViewById(R.id.ll_arrow_right);
                weekLeftButton = (Button) requestView.findViewById(R.id.IB_week_left);
                weekRightButton = (Button) requestView.findViewById(R.id.IB_week_right);
                accrualDetailsLayout = (RelativeLayout) requestView.findViewById(R.id.LL_accrual_details);
                myRequestsLayout = (RelativeLayout) requestView.findViewById(R.id.LL_my_req);
                accrualViewLayout = (LinearLayout) requestView.findViewById(R.id.LL_accrual_view);
                requestList = (ListView) requestView.findViewById(R.id.LV_req_details);
                accrualList = (ListView) requestView.findViewById(R.id.LV_accrual_details);
                backButton = (ImageButton) requestView.findViewById(R.id.btn_back);
                checkButtonLayout = (LinearLayout) requestView.findViewById(R.id.requestCheckButtonLayout);
                myRequestsText = (TextView) requestView.findViewById(R.id.tv_my_req);
                // The month label opens a month picker. The chosen month becomes an offset from
                // the same anchor updateMonthTitle uses, so the title and the fetched month agree.
                monthText.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // show a popup to select a month
                        new DatePickerPopup(getActivity(), monthText, 3, new DatePickerPopup.OnDateSelectedListener() {
                            @Override public void onDateSelected(final String dateStr) {
                                try {
                                    // make sure we're still attached
                                    if (isAdded() && getActivity() != null) {
                                        // determine offset from the selected month
                                        try {
                                            // Parsed as MMMM yyyy in the default locale, the same
                                            // pattern updateMonthTitle writes into this label.
                                            final Date pickedDate = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(dateStr);
                                            final Calendar pickCal = Calendar.getInstance();
                                            final Calendar nowCal = Calendar.getInstance();
                                            // Only a parseable requestDate moves the anchor; a bad
                                            // one is logged and nowCal stays on today.
                                            if (!ViewUtils.isBlank(requestDate)) {
                                                try {
                                                    nowCal.setTime(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(requestDate));
                                                } catch (ParseException pe) {
                                                    EssLog.infoException(logTag, pe);
                                                }
                                            }
                                            pickCal.setTime(pickedDate);
                                            final int yearDiff = pickCal.get(Calendar.YEAR) - nowCal.get(Calendar.YEAR);
                                            final int monthDiff = pickCal.get(Calendar.MONTH) - nowCal.get(Calendar.MONTH);
                                            // The offset counts months from the anchor month, as updateMonthTitle does.
                                            // Picking February while it is November gives 1 * 12 +
                                            // (1 - 10) = 3, and picking November of last year
                                            // gives -12.
                                            monthOffset = yearDiff * 12 + monthDiff;
                                        } catch (ParseException e) {
                                            // A parse failure only prints the trace; the reload
                                            // below still runs with the previous monthOffset.
                                            e.printStackTrace();
                                        }
                                        // go load the requests
                                        requests = new ArrayList < LeaveRequest > ();
                                        requestKeys = new ArrayList < String > ();
                                        updateMonthTitle();
                                        requestTask = new RequestListTask();
                                        requestTask.execute();
                                    }
                                } catch (Exception sme) {
                                    EssLog.infoException(logTag, sme);
                                }
                            }
                        });
                    }
                });
                // Arguments are optional; without them fromMyWork stays false.
                Bundle transData = this.getArguments();
                if (transData != null) {
                    // getBoolean returns false when the key is absent, so a bundle without it
                    // behaves like no arguments.
                    fromMyWork = transData.getBoolean("FROM_MY_WORK");
                }
                if (fromMyWork) {
                    // Static flag that setupListeners reads once to start on the requests side;
                    // setupListeners then clears it.
                    ESSSliderActivity.sliderEnabled = true;
                    myRequestsRadio.setChecked(true);
                    navButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    navButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                }
                // The balance/requests switch is shown only when both day-off and time-off adds
                // are enabled. Otherwise the plain requests caption takes its place and the static
                // flag forces the requests side.
                if (ConfigParser.hasYesFlag("ESSDAYSOFF", "ADD") && ConfigParser.hasYesFlag("ESSTMOFF", "ADD")) {
                    checkButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    checkButtonLayout.setVisibility(View.GONE);
                    myRequestsText.setVisibility(View.VISIBLE);
                    ESSSliderActivity.sliderEnabled = true;
                }
                // The preference file and key are spelled as they are stored; changing either
                // spelling would read false.
                nativeCalendarEnabled = ESSApplication.getInstance().getSharedPreferences("NativeCalender", Context.MODE_PRIVATE).getBoolean("nativecalenderstatus", false);
                SharedPreferences prefs = ESSApplication.getInstance().getPreferences();
                timeFormat = prefs.getString("timeformat", null);
                dateFormat = prefs.getString("dateFormat", null);
                // A missing weekStart is only printed and leaves weekStart at 0.
                try {
                    weekStart = AppState.jsonCache.getInt("weekStart");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Needs every view above to be bound; it also chooses the starting side and loads
                // it.
                setupListeners();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return requestView;
    }

    /**
     * Wires every click and text listener, then starts either the requests side (consuming
     * sliderEnabled) or the balance side.
     */
    private void setupListeners() {
        try {
            // The empty text starts hidden; each load decides whether to show it.
            emptyText.setVisibility(View.GONE);
            // set the current date for the selected date
            final Date today = new Date();
            final DateFormat sdf = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
            selectedDate = sdf.format(today);
            // The header is set to today before the TextWatcher below is attached, so this
            // assignment alone does not start a balance load.
            dateHeaderText.setText(selectedDate);
            // day moving action listeners
            weekLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    previousMonth();
                }
            });
            weekRightButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    nextMonth();
                }
            });
            leftArrowLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    previousMonth();
                }
            });
            rightArrowLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    nextMonth();
                }
            });
            navButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // make sure we're still attached
                    if (isAdded() && getActivity() != null) {
                        ((NavigationListener) getActivity()).toggleDrawer(view);
                    }
                }
            });
            legendButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    showLegend();
                }
            });
            myRequestsRadio.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    showMyRequests();
                }
            });
            accrualRadio.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    showAccrualView();
                }
            });
            // Either picker ends by writing new text to the header, which the TextWatcher turns
            // into a balance reload.
            dateHeaderText.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // if we are native calendar then show a normal android date picker
                    if (nativeCalendarEnabled) {
                        showDatePicker(dateHeaderText);
                    } else { // otherwise, use the RWS custom date picker
                        showPickerForView(v);
                    }
                }
            });
            // Back finishes the whole host activity rather than only removing this fragment.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    getActivity().finish();
                }
            });
            // update the availability list anytime the date is changed
            dateHeaderText.addTextChangedListener(new TextWatcher() {
                @Override public void afterTextChanged(final Editable arg0) {
                    try {
                        // make sure we're still attached
                        if (isAdded() && getActivity() != null && !ViewUtils.isBlank(dateHeaderText.getText().toString())) {
                            // Any non-blank change to the header text, from either picker, reloads
                            // balances for the new date.
                            new AccrualLoadTask().execute();
                        }
                    } catch (Exception sme) {
                        EssLog.infoException(logTag, sme);
                    }
                }
                @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    // don't care about calling this sub-method
                }
                @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // don't care about calling this sub-method
                }
            });
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                // The requests side is shown here without a fetch. onResume runs after view
                // creation, finds the requests radio checked and starts RequestListTask. The flag
                // is then cleared, so a later view creation starts on balances unless something
                // sets it again.
                if (ESSSliderActivity.sliderEnabled) {
                    myRequestsRadio.setChecked(true);
                    // The checked radio gets dark blue text and the other gets white, the same
                    // styling that showMyRequests and showAccrualView apply.
                    myRequestsRadio.setTextColor(getResources().getColor(R.color.ess_dark_blue));
                    accrualRadio.setChecked(false);
                    accrualRadio.setTextColor(getResources().getColor(R.color.ess_white_color));
                    monthSelector.setVisibility(View.VISIBLE);
                    accrualSelector.setVisibility(View.GONE);
                    accrualViewLayout.setVisibility(View.GONE);
                    myRequestsLayout.setVisibility(View.VISIBLE);
                    accrualDetailsLayout.setVisibility(View.GONE);
                    requests = new ArrayList < LeaveRequest > ();
                    requestKeys = new ArrayList < String > ();
                    updateMonthTitle();
                    ESSSliderActivity.sliderEnabled = false;
                } else {
                    showAccrualView();
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Only the requests side reloads on resume; balances reload only through the header text or
     * the radio.
     */
    @Override public void onResume() {
        super.onResume();
        try {
            // reload requests for current month, in case they have changed while we were out
            if (myRequestsRadio.isChecked()) {
                requestTask = new RequestListTask();
                requestTask.execute();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Switches to the requests side and reloads the month for the current monthOffset from
     * scratch; monthOffset is kept, so coming back from balances shows the month that was open
     * before.
     */
    private void showMyRequests() {
        try {
            myRequestsRadio.setChecked(true);
            myRequestsRadio.setTextColor(getResources().getColor(R.color.ess_dark_blue));
            accrualRadio.setChecked(false);
            accrualRadio.setTextColor(getResources().getColor(R.color.ess_white_color));
            monthSelector.setVisibility(View.VISIBLE);
            accrualSelector.setVisibility(View.GONE);
            accrualViewLayout.setVisibility(View.GONE);
            accrualDetailsLayout.setVisibility(View.GONE);
            // The balance list is hidden here; AccrualLoadTask makes it visible again only when it
            // has rows.
            accrualList.setVisibility(View.GONE);
            myRequestsLayout.setVisibility(View.VISIBLE);
            // reset request list to refresh it
            requests = new ArrayList < LeaveRequest > ();
            requestKeys = new ArrayList < String > ();
            updateMonthTitle();
            requestTask = new RequestListTask();
            requestTask.execute();
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Switches to the balance side and reloads balances for the header date; the requests list is
     * hidden but its data is kept.
     */
    private void showAccrualView() {
        try {
            myRequestsRadio.setChecked(false);
            myRequestsRadio.setTextColor(getResources().getColor(R.color.ess_white_color));
            accrualRadio.setChecked(true);
            accrualRadio.setTextColor(getResources().getColor(R.color.ess_dark_blue));
            monthSelector.setVisibility(View.GONE);
            accrualSelector.setVisibility(View.VISIBLE);
            accrualViewLayout.setVisibility(View.VISIBLE);
            myRequestsLayout.setVisibility(View.GONE);
            // The requests list stays hidden until displayRequests has rows to show.
            requestList.setVisibility(View.GONE);
            accrualDetailsLayout.setVisibility(View.VISIBLE);
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                new AccrualLoadTask().execute();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * reads the offset and presents the month and year as the header for the list
     */
    private void updateMonthTitle() {
        // Uses the same anchor rule as RequestListTask: requestDate if it parses, otherwise today.
        // Calendar.add carries into the year, so an anchor in May with offset -13 gives April of
        // the year before.
        try {
            Date today = new Date();
            if (!ViewUtils.isBlank(requestDate)) {
                try {
                    today = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(requestDate);
                } catch (ParseException e) {
                    today = new Date();
                    EssLog.infoException(logTag, e);
                }
            }
            final Calendar cal = Calendar.getInstance();
            cal.setTime(today);
            // Calendar.add also clamps the day, so an anchor on the 31st plus one month lands on
            // the last day of the next month and does not spill into the month after.
            cal.add(Calendar.MONTH, monthOffset);
            final Date date = cal.getTime();
            final DateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
            final String newTitle = sdf.format(date);
            monthText.setText(newTitle);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * When the month arrow is clicked to advance the month
     */
    private void nextMonth() {
        try {
            // The offset has no bound; each step empties the lists, retitles and refetches.
            monthOffset++;
            requests = new ArrayList < LeaveRequest > ();
            requestKeys = new ArrayList < String > ();
            updateMonthTitle();
            requestTask = new RequestListTask();
            requestTask.execute();
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Mirror of nextMonth that goes one month back.
     */
    private void previousMonth() {
        try {
            monthOffset--;
            requests = new ArrayList < LeaveRequest > ();
            requestKeys = new ArrayList < String > ();
            updateMonthTitle();
            requestTask = new RequestListTask();
            requestTask.execute();
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void showPickerForView(final View view) {
        try {
            // Custom popup for the header date; writing the chosen text back to the view is what
            // starts the balance reload.
            new DatePickerPopup(getActivity(), (TextView) view, 2, new DatePickerPopup.OnDateSelectedListener() {
                @Override public void onDateSelected(final String dateStr) {
                    ((TextView) view).setText(dateStr);
                }
            });
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void showLegend() {
        try {
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                hostActivity = getActivity();
                // remove any previous dialog before showing the legend
                final FragmentTransaction ft = hostActivity.getSupportFragmentManager().beginTransaction();
                final Fragment prev = hostActivity.getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                // The legend is shown under the dialog tag so that the next call can find and
                // remove it.
                new RequestStatusPopupFragment().show(ft, "dialog");
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Builds the balance request for the single day in selectedDate. The date is parsed from the
     * slashed format, written as yyyyMMdd into both effDate and endDate, and the unit comes from
     * the cached associate details. Every lookup that can fail comes before the first put, so on
     * failure the trace is printed and an empty object is returned.
     */
    private JSONObject buildAccrualJson() {
        // construct the accrual details request
        final JSONObject request = new JSONObject();
        try {
            final Date selectDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(selectedDate);
            // For example, a header naming day 7 of month 3 in year Y becomes Y0307.
            final String formattedDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectDate);
            final JSONObject jsonCache = AppState.jsonCache;
            final JSONObject assocDetails = jsonCache.getJSONObject("associateBasicDetailsBO");
            final String unitLabel = assocDetails.getString("homeUnitId");
            request.put("effDate", formattedDate);
            request.put("endDate", formattedDate);
            request.put("startTime", -1);
            request.put("endTime", -1);
            request.put("fetchAllReasonCodes", true);
            request.put("fetchAllBalances", true);
            request.put("fetchReasonCdBalance", false);
            request.put("fetchDuration", false);
            request.put("fetchConflicts", false);
            request.put("reasonCd", "");
            request.put("unitId", unitLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Posts the balance request off the main thread, then fills the balance list or shows the
     * no-balance text on the main thread. onPreExecute copies the header into selectedDate, so the
     * background call uses the date that started this load.
     */
    private class AccrualLoadTask extends AsyncTask < Void, Void, String > {
        @Override protected void onPreExecute() {
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                // get the selected date
                selectedDate = dateHeaderText.getText().toString();
                // show progress while the balances are posted for
                app.showProgressDialog(getActivity());
            }
        }

        /**
         * Returns an empty string when the fragment is detached or the call throws; onPostExecute
         * treats a blank result as no balances.
         */
        @Override protected String doInBackground(final Void...params) {
            String response = "";
            try {
                // make sure we're still attached
                if (isAdded() && getActivity() != null) {
                    // Built here so it reads selectedDate as onPreExecute set it.
                    final JSONObject request = buildAccrualJson();
                    // using the RWS httpclient
                    response = RwsHttpClient.send(getString(R.string.fetch_accrual_data), request.toString(), getString(R.string.POST), getString(R.string.json), getActivity(), false);
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String response) {
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                app.hideProgress();
                try {
                    // There are four outcomes. A blank response or one without usable codes shows
                    // the no-balance text, a response that parses to null leaves the screen
                    // unchanged, and anything else fills the list.
                    if (!ViewUtils.isBlank(response)) {
                        final BalanceResponse balanceResponse = (BalanceResponse) new FieldFactorySelector().createField(response, 41, "JSON", getActivity());
                        if (balanceResponse != null) {
                            // The reason map, its items and the code list must all be present, and
                            // the next check requires them non-empty.
                            if (balanceResponse.getReasonMap() != null && balanceResponse.getReasonMap().getItems() != null && balanceResponse.getReasonCodes() != null) {
                                if (balanceResponse.getReasonMap().getItems().size() > 0 && balanceResponse.getReasonCodes().size() > 0) {
                                    accrualDetailsLayout.setVisibility(View.VISIBLE);
                                    accrualList.setVisibility(View.VISIBLE);
                                    emptyText.setVisibility(View.GONE);
                                    // sort the balances by header
                                    final ArrayList < Pair < String, String >> pairs = new ArrayList < Pair < String, String >> ();
                                    // Each code is paired with the second value of its reason-map
                                    // entry, which is the sort key, and codes missing from the map
                                    // are dropped. For codes X and Y whose entries hold Vacation
                                    // and Annual, the sorted keys are Y then X.
                                    for (int i = 0; i < balanceResponse.getReasonCodes().size(); i++) {
                                        if (balanceResponse.getReasonMap().getItems().containsKey(balanceResponse.getReasonCodes().get(i))) {
                                            pairs.add(new Pair < String, String > (balanceResponse.getReasonMap().getItems().get(balanceResponse.getReasonCodes().get(i)).getSecond(), balanceResponse.getReasonCodes().get(i)));
                                        }
                                    }
                                    // String.compareTo is case-sensitive, so descriptions starting
                                    // in uppercase sort before those starting in lowercase.
                                    Collections.sort(pairs, new Comparator() {
                                        @Override public int compare(Object o1, Object o2) {
                                            return comparePairs((Pair < String, String > ) o1, (Pair < String, String > ) o2);
                                        }
                                        public int comparePairs(Pair < String, String > o1, Pair < String, String > o2) {
                                            return o1.first.compareTo(o2.first);
                                        }
                                    });
                                    final ArrayList < String > sortedKeyList = new ArrayList < String > ();
                                    for (final Pair < String, String > pair: pairs) {
                                        sortedKeyList.add(pair.second);
                                    }
                                    // make sure we're still attached
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        // set the accrual adapter to the list
                                        final AccrualAdapter accrualAdapter = new AccrualAdapter(getActivity(), R.layout.ess_accrual_list_item, sortedKeyList, balanceResponse.getBalances(), balanceResponse.getReasonMap().getItems());
                                        // The adapter gets the sorted keys plus the full balance
                                        // and reason maps, so list order comes only from
                                        // sortedKeyList.
                                        accrualList.setAdapter(accrualAdapter);
                                        // set the click listener for this list
                                        accrualList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override public void onItemClick(AdapterView < ? > parent, final View view, int position, long id) {
                                                // make sure we're still attached
                                                if (isAdded() && getActivity() != null) {
                                                    // Row data comes from the view holder tag the
                                                    // adapter set, and amount is the balance text
                                                    // checked below.
                                                    final AccrualAdapter.AccrualViewHolder accrualHolder = (AccrualAdapter.AccrualViewHolder) view.getTag();
                                                    // With validation on, a balance of 8.0 passes, while
                                                    // 0.0 or -2.5 shows the no-balance alert.
                                                    final String balance = accrualHolder.amount;
                                                    try {
                                                        // allow the request when balance validation is off, or the balance is blank or positive
                                                        if (((AppState.jsonCache.getJSONObject("productFeatures").has("BALANCE_VALIDATION")) && (AppState.jsonCache.getJSONObject("productFeatures").getString("BALANCE_VALIDATION").equals("N"))) ||
                                                            ViewUtils.isBlank(balance) || (!balance.equals("0.0") && !(Double.parseDouble(balance) < 0.0))) {
                                                            // Time-off rows also need the time-off add
                                                            // permission; rows with other units skip this check.
                                                            if ("TO".equals(accrualHolder.unit) && !ConfigParser.hasYesFlag("ESSTMOFF", "ADD")) {
                                                                showAlert(getString(R.string.ess_request), getString(R.string.ess_user_not_auth_request));
                                                            } else {
                                                                // The extras carry the pay code, description, add
                                                                // type, whether a balance was found and the header
                                                                // date; request code 10 is what onActivityResult
                                                                // waits for.
                                                                final Intent addAccrualRequest = new Intent(getActivity(), ESSAddAccrualRequestActivity.class);
                                                                addAccrualRequest.putExtra("PAY_CODE", accrualHolder.key);
                                                                addAccrualRequest.putExtra("PAY_CODE_DESC", accrualHolder.name);
                                                                // DO and TO units map to the D and T add types; any
                                                                // other unit is passed through unchanged.
                                                                if ("DO".equals(accrualHolder.unit)) {
                                                                    addAccrualRequest.putExtra("ADD_TYPE", "D");
                                                                } else if ("TO".equals(accrualHolder.unit)) {
                                                                    addAccrualRequest.putExtra("ADD_TYPE", "T");
                                                                } else {
                                                                    addAccrualRequest.putExtra("ADD_TYPE", accrualHolder.unit);
                                                                }
                                                                addAccrualRequest.putExtra("HAS_BALANCE", accrualHolder.found);
                                                                addAccrualRequest.putExtra("BALANCE_DATE", dateHeaderText.getText().toString());
                                                                // Starting through the fragment routes the result
                                                                // back to this fragment's onActivityResult.
                                                                startActivityForResult(addAccrualRequest, 10);
                                                                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                            }
                                                        } else {
                                                            // display a message that user does not have balance
                                                            showAlert(getString(R.string.ess_request), getString(R.string.ess_not_balance_msg));
                                                        }
                                                    } catch (JSONException e) {
                                                        // Only JSON errors from the productFeatures lookup
                                                        // are caught here; they are logged and the tap does
                                                        // nothing.
                                                        EssLog.debug(logTag, e);
                                                    }

                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // show the empty text
                                    accrualDetailsLayout.setVisibility(View.GONE);
                                    // Reached when the map and code list exist but one of them is
                                    // empty.
                                    emptyText.setVisibility(View.VISIBLE);
                                    // set the empty request text
                                    emptyText.setText(getString(R.string.ess_no_balance));
                                }
                            } else {
                                // Reached when the reason map, its items or the code list is
                                // missing.
                                accrualDetailsLayout.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                // set the empty request text
                                emptyText.setText(getString(R.string.ess_no_balance));
                            }
                        }
                    } else {
                        // show the empty text
                        accrualDetailsLayout.setVisibility(View.GONE);
                        // Reached for a blank response, which includes a detached fragment or a
                        // failed background call.
                        emptyText.setVisibility(View.VISIBLE);
                        // set the empty request text
                        emptyText.setText(getString(R.string.ess_no_balance));
                    }
                    EssLog.debug(logTag, getString(R.string.ess_data_displayed));
                } catch (final Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        }
    }

    /**
     * Fetches the month's leave requests and stores them in AppState.requestList. It then hands
     * them either to AvailabilityLoadTask or straight to displayRequests.
     */
    private class RequestListTask extends AsyncTask < Void, Void, RequestList > {
        @Override protected void onPreExecute() {
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                // The progress dialog shown here is hidden in onPostExecute, or in
                // AvailabilityLoadTask's onPostExecute when availability is read.
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }

        @Override protected RequestList doInBackground(Void...arg0) {
            // A detached fragment or a failed call returns this empty list, which displays without
            // day-off or time-off rows.
            RequestList requests = new RequestList();
            try {
                // make sure we're still attached
                if (isAdded() && getActivity() != null) {
                    // use today's data if no date is set yet
                    Date today = new Date();
                    // Same anchor and offset math as updateMonthTitle, so the fetched month
                    // matches the title.
                    if (!ViewUtils.isBlank(requestDate)) {
                        try {
                            today = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(requestDate);
                        } catch (ParseException e) {
                            today = new Date();
                            EssLog.infoException(logTag, e);
                        }
                    }
                    final Calendar cal = Calendar.getInstance();
                    cal.setTime(today);
                    cal.add(Calendar.MONTH, monthOffset);
                    final Date date = cal.getTime();
                    // TimeUtils gives the first and last days of the computed date's month for the
                    // request range.
                    final Date firstDate = TimeUtils.startOfMonth(date);
                    final Date lastDate = TimeUtils.endOfMonth(date);
                    final String getUrl = getString(R.string.leave_req_list);
                    // The path is a B segment followed by the first and last days in yyyyMMdd
                    // form, as in /B/<first yyyyMMdd>/<last yyyyMMdd>.
                    final String urlParams = "/B/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(firstDate) + "/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(lastDate);
                    // using the RWS httpclient
                    final String urlResponse = RwsHttpClient.send(getUrl, urlParams, getString(R.string.GET), getString(R.string.json), getActivity());
                    // requestList may be null at this stage
                    AppState.requestList = (RequestList) new FieldFactorySelector().createField(urlResponse, 3, "JSON", getActivity());
                    // use a new requestList if response was empty
                    if (AppState.requestList == null) {
                        AppState.requestList = new RequestList();
                    }
                    // The title records the month as MMMM yyyy; AppState.requestList is static
                    // state and is replaced on every load.
                    AppState.requestList.setTitle(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(firstDate));
                    // The returned list is the same object that AppState.requestList now holds.
                    requests = AppState.requestList;
                }
            } catch (final Exception e) {
                EssLog.infoException(logTag, e);
            }
            return requests;
        }

        @Override
        protected void onPostExecute(RequestList loadedRequests) {
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                try {
                    // With availability read permission the progress dialog stays up and display
                    // waits for the availability load; otherwise the requests show now.
                    if (ConfigParser.hasYesFlag("ESSAVAIL", "READ")) {
                        // load relevant availabilities after the requests
                        new AvailabilityLoadTask(loadedRequests).execute();
                    } else {
                        app.hideProgress();
                        displayRequests(loadedRequests);
                        EssLog.debug(logTag, getString(R.string.ess_data_displayed));
                    }
                } catch (final Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        }

    }

    /**
     * Second step of a requests load. It fetches availability for the same month, converts the
     * entries into LeaveRequest rows in the shared requests list, and then displays them together
     * with the requests passed in.
     */
    private class AvailabilityLoadTask extends AsyncTask < Void, Void, Void > {
        /**
         * yyyyMMdd bounds of the month, computed in the background and appended to the
         * availability URL.
         */
        String startKey;
        String endKey;

        /**
         * First day of the month; availability entries dated before it are dropped on display.
         */
        private Date rangeStart;
        private RequestList requestIn;
        private AvailabilityLoadTask(final RequestList requestIn) {
            this.requestIn = requestIn;
        }
        /**
         * No progress handling happens here; the dialog RequestListTask showed stays up until this
         * task's onPostExecute.
         */
        @Override protected void onPreExecute() {}
        @Override protected Void doInBackground(final Void...params) {
            try {
                // make sure we're still attached
                if (isAdded() && getActivity() != null) {
                    // With an anchor date the month comes from it plus monthOffset, as in
                    // RequestListTask; without one it starts from today.
                    if (!ViewUtils.isBlank(requestDate)) {
                        Date today;
                        try {
                            today = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(requestDate);
                        } catch (ParseException e) {
                            EssLog.infoException(logTag, e);
                            today = new Date();
                        }
                        final Calendar cal = Calendar.getInstance();
                        cal.setTime(today);
                        cal.add(Calendar.MONTH, monthOffset);
                        final Date date = cal.getTime();
                        rangeStart = TimeUtils.startOfMonth(date);
                        startKey = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(rangeStart);
                        endKey = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.endOfMonth(date));
                    } else {
                        // get the month based on the offset
                        final GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
                        // Moving to day 1 first means the offset is added from the first day of
                        // the month, so no day clamping is involved.
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal.add(Calendar.MONTH, monthOffset);
                        // get the start and end times
                        rangeStart = TimeUtils.startOfMonth(cal.getTime());
                        startKey = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(rangeStart);
                        endKey = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.endOfMonth(cal.getTime()));
                    }
                    // Unlike the requests call, the keys are appended to the URL and the body is
                    // empty.
                    final String getUrl = getString(R.string.leave_req_avail_list) + startKey + "/" + endKey;
                    // using the RWS httpclient
                    final String availResponse = RwsHttpClient.send(getUrl, "", getString(R.string.GET), getString(R.string.json), getActivity(), false);
                    // The parsed result goes into the availability field for onPostExecute to
                    // read.
                    availability = (ShiftListResponse) new FieldFactorySelector().createField(availResponse, 19, "JSON", getActivity());
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void params) {
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                // Hides the progress dialog that RequestListTask showed.
                app.hideProgress();
                try { // convert dates into proper display
                    // The title is recomputed from the same anchor and offset before the list is
                    // rebuilt.
                    updateMonthTitle();
                    // Temporary availability is shown unless the UI config turns it off; the
                    // default is true.
                    final boolean showTemp = ConfigParser.getUicBoolean("availibilityPreferences", "TEMPORARY", true);
                    // add the availabilities to a full list of events
                    if (availability != null) {
                        // Duplicates are removed by notes text before conversion, and requests is
                        // replaced only when a response exists.
                        final ShiftListResponse distinctList = removeDuplicateEntries(availability.getShifts());
                        final ArrayList < ShiftEntry > shifts = distinctList.getShifts();
                        requests = new ArrayList < LeaveRequest > ();
                        for (int i = 0; i < shifts.size(); i++) {
                            try {
                                // make sure we're still attached
                                if (isAdded() && getActivity() != null) {
                                    // The shift id is read as a yyyyMMdd date. An id that throws
                                    // ParseException is logged and skipped, and one dated before
                                    // rangeStart is dropped.
                                    final String dateKey = "" + shifts.get(i).getShiftId();
                                    final Date eventDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(dateKey);
                                    if (!eventDate.before(rangeStart)) {
                                        final LeaveRequest event = new LeaveRequest();
                                        event.setEndTime(shifts.get(i).getEndTime());
                                        // Type A marks these rows, and displayRequests puts every
                                        // entry of requests into the group after its A header.
                                        event.setType("A");
                                        event.setStartTime(shifts.get(i).getStartTime());
                                        event.setShiftId("" + shifts.get(i).getShiftId());
                                        event.setDayIndex("" + shifts.get(i).getDayIndex());
                                        event.setNotes(shifts.get(i).getNotes());
                                        // Only P entries, and T entries when showTemp is true, are
                                        // kept; any other availability type is left out.
                                        if ("P".equals(event.getAvailabilityType())) {
                                            requests.add(event);
                                        } else if ("T".equals(event.getAvailabilityType()) && showTemp) {
                                            requests.add(event);
                                        }
                                    }
                                }
                            } catch (final ParseException e) {
                                // shouldn't happen, but catch it just in case
                                EssLog.infoException(logTag, e);
                            }
                        }
                    }
                    // display the requests and events
                    if (requestIn != null) {
                        // A null requestIn is replaced by an empty list, so availability rows
                        // still show.
                        displayRequests(requestIn);
                    } else {
                        requestIn = new RequestList();
                        displayRequests(requestIn);
                    }
                } catch (final Exception e) {
                    EssLog.infoException(logTag, e);
                }
                EssLog.debug(logTag, getString(R.string.ess_data_displayed));
            }
        }
    }

    /**
     * Keeps the first entry for each distinct notes value and drops later ones, preserving order;
     * notes a, b, a keep the first two entries. Null notes also count as one value, so only the
     * first null entry stays. On an error the result is returned without shifts set.
     */
    private ShiftListResponse removeDuplicateEntries(ArrayList < ShiftEntry > data) {
        ShiftListResponse result = new ShiftListResponse();
        try {
            final ArrayList < ShiftEntry > newData = new ArrayList < ShiftEntry > ();
            final Set < String > notesIds = new HashSet < String > ();
            for (int i = 0; i < data.size(); i++) {
                final ShiftEntry item = data.get(i);
                final String notesId = item.getNotes();
                if (!notesIds.contains(notesId)) {
                    notesIds.add(notesId);
                    newData.add(data.get(i));
                }
            }
            result.setShifts(newData);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return result;
    }

    /**
     * Builds requestItems as up to three groups, each led by a header row of its type: day offs
     * (D), then time offs (T), then the availability rows in the requests field; other types are
     * left out. For example, items typed T, D, D become header D, D, D, header T, T. With no rows
     * at all, the no-requests text replaces the list.
     */
    private void displayRequests(RequestList items) {
        try {
            emptyText.setVisibility(View.GONE);
            final ArrayList < LeaveRequest > dayOffs = new ArrayList < LeaveRequest > ();
            final ArrayList < LeaveRequest > timeOffs = new ArrayList < LeaveRequest > ();
            // split the requests by type
            for (int i = 0; i < items.size(); i++) {
                final String type = items.get(i).getType();
                if ("D".equals(type)) {
                    dayOffs.add(items.get(i));
                } else if ("T".equals(type)) {
                    timeOffs.add(items.get(i));
                }
            }
            // construct the list with the sorted days and times
            requestItems = new ArrayList < LeaveRequest > ();
            if (dayOffs.size() > 0) {
                LeaveRequest event = new LeaveRequest();
                event.setHeader(true);
                event.setType("D");
                requestItems.add(event);
                for (int i = 0; i < dayOffs.size(); i++) {
                    requestItems.add(dayOffs.get(i));
                }
            }
            if (timeOffs.size() > 0) {
                LeaveRequest event = new LeaveRequest();
                event.setHeader(true);
                event.setType("T");
                requestItems.add(event);
                for (int i = 0; i < timeOffs.size(); i++) {
                    requestItems.add(timeOffs.get(i));
                }
            }

            // Availability rows are filtered by key. The first row's entry key is recorded; each
            // later row is added only when its entry key is not yet recorded, and then its group
            // key is recorded.
            if (requests.size() > 0) {
                LeaveRequest event = new LeaveRequest();
                event.setHeader(true);
                event.setType("A");
                requestItems.add(event);
                // requestKeys is rebuilt on each display, so its size reflects only the
                // availability rows now shown.
                requestKeys = new ArrayList < String > ();
                for (int i = 0; i < requests.size(); i++) {
                    if (requestKeys == null || requestKeys.size() == 0) {
                        requestItems.add(requests.get(i));
                        requestKeys.add(requests.get(i).getEntryKey());
                    } else {
                        // only add the request if its key has not been added yet
                        if (requestKeys == null || !requestKeys.contains(requests.get(i).getEntryKey())) {
                            requestItems.add(requests.get(i));
                            requestKeys.add(requests.get(i).getGroupKey());
                        }
                    }
                }
            }
            // make sure we have items to show before setting the adapter
            if (requestItems != null && requestItems.size() > 0) {
                emptyText.setVisibility(View.GONE);
                myRequestsLayout.setVisibility(View.VISIBLE);
                requestList.setVisibility(View.VISIBLE);
                // A new adapter and click listener are set on every display, so clicks use the
                // requestItems built just above.
                RequestAdapter adapter = new RequestAdapter(getActivity(), R.layout.ess_request_list_item, requestItems);
                requestList.setAdapter(adapter);
                setRequestClickListener();
            } else {
                // With nothing to list, the request layout is hidden and the no-requests message
                // is shown.
                emptyText.setVisibility(View.VISIBLE);
                myRequestsLayout.setVisibility(View.GONE);
                emptyText.setText(getString(R.string.ess_no_requests));
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Header rows ignore clicks. Other rows publish the selection and a copy of all rows through
     * AppState before calling the activity's onRequestClick.
     */
    private void setRequestClickListener() {
        requestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(final AdapterView < ? > parent, final View view, final int position, final long arg3) {
                try {
                    // make sure we're still attached
                    if (isAdded() && getActivity() != null) {
                        // The position is the raw list index, so header rows are counted in it.
                        selectedIndex = position;
                        if (!requestItems.get(position).isHeader()) {
                            final NavigationListener listener = (NavigationListener) getActivity();
                            AppState.selectedRequest = requestItems.get(position);
                            // A copy is stored, so later rebuilds of requestItems here do not
                            // change what AppState holds.
                            AppState.requestItems = new ArrayList < LeaveRequest > (requestItems);
                            // Zero when no availability keys were recorded, otherwise the key
                            // count plus one; three keys give 4.
                            int optionSize = (requestKeys.size() == 0) ? 0 : requestKeys.size()+1;
                            listener.onRequestClick(view, selectedIndex, optionSize);
                        }
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        });
    }

    /**
     * Acts only on request code 10 with RESULT_OK. The returned REQUEST_DATE becomes the new
     * anchor, monthOffset resets to 0 so the anchor's own month shows, and the view switches to
     * requests and reloads.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // on success, show the updated request list
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            try {
                // reset the list for the changes to be reflected
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    if (extras.containsKey("REQUEST_DATE")) {
                        requestDate = extras.getString("REQUEST_DATE");
                    }
                }
                monthOffset = 0;
                updateMonthTitle();
                showMyRequests();
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
        }
    }

    /**
     * general use message box
     */
    private void showAlert(final String title, final String message) {
        try {
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                final AlertDialog alertDialog;
                // Built with one OK button that only dismisses; no callback runs afterwards.
                alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage(message);
                alertDialog.setTitle(title);
                alertDialog.setIcon(null);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    @Override public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * show a picker based on date format from config
     */
    public void showDatePicker(final TextView taskHolder) {
        try {
            // make sure we're still attached
            if (isAdded() && getActivity() != null) {
                // The dialog always opens on today, not on the date in the header.
                final Calendar now = Calendar.getInstance();
                final int year = now.get(Calendar.YEAR);
                final int month = now.get(Calendar.MONTH);
                final int day = now.get(Calendar.DAY_OF_MONTH);
                final DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // Calendar months start at 0, so one is added. Text is written unpadded,
                        // month first or day first as AppState.dateFormatSlashed, which the
                        // balance request parses. Setting it fires the header TextWatcher, which
                        // reloads balances.
                        if (AppState.dateFormatSlashed.startsWith("M")) {
                            taskHolder.setText(selectedMonth + 1 + "/" + selectedDay + "/" + selectedYear);
                        } else {
                            taskHolder.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                        }
                    }
                }, year, month, day);
                // weekStart 1 to 7 maps to Calendar.SUNDAY through SATURDAY, whose values are also
                // 1 to 7; anything else, including the 0 left when the cache lacks it, uses
                // Sunday. The first day can only be set on API 21 and later, so older devices keep
                // the platform default.
                if (weekStart == 1) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.SUNDAY);
                    }
                } else if (weekStart == 2) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
                    }
                } else if (weekStart == 3) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.TUESDAY);
                    }
                } else if (weekStart == 4) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.WEDNESDAY);
                    }
                } else if (weekStart == 5) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.THURSDAY);
                    }
                } else if (weekStart == 6) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.FRIDAY);
                    }
                } else if (weekStart == 7) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.SATURDAY);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        pickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.SUNDAY);
                    }
                }
                pickerDialog.show();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }
}
