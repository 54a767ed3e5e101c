/*
 * Shows one shift's request page as a details tab plus, depending on config flags and the shift
 * kind, a swap, responses or offered tab and an advertise tab. onCreate calls loadIntentData,
 * which copies the intent extras into static fields, works out the week range and the tab count,
 * and then starts RequestLoadTask. When RequestLoadTask finishes, it starts ScheduleLoadTask,
 * which fetches the week's schedule, fills the header and shiftsByDate, and only then calls
 * setupTabs to build the pager through ShiftPagerAdapter. The statics are visible to other classes
 * in the package and outlive the instance until onDestroy resets most of them. The tabs depend on
 * that order: the response badge needs responsesResponse, and the header needs selectedShift, both
 * of which the first task sets.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.events.ScheduleBuilder;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.ImageMetadata;
import com.valmeza.android.rws.ess.model.PagedQuery;
import com.valmeza.android.rws.ess.model.PeriodRecord;
import com.valmeza.android.rws.ess.model.PersonsInfo;
import com.valmeza.android.rws.ess.model.ScheduleData;
import com.valmeza.android.rws.ess.model.ShiftNote;
import com.valmeza.android.rws.ess.model.ShiftResponse;
import com.valmeza.android.rws.ess.model.ShiftResponseList;
import com.valmeza.android.rws.ess.model.SliderConfigMap;
import com.valmeza.android.rws.ess.model.TableCell;
import com.valmeza.android.rws.ess.model.VacationDetail;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Listens for its own back button and implements ShiftRequestCallback, so a fragment can send the
 * user back through onBack.
 */
public class ESSMainMyShiftRequest extends BaseActivity implements
        View.OnClickListener, ShiftRequestCallback {

    /**
     * Set by bindSchedule only when the schedule body is not blank; otherwise it keeps its
     * previous value, which onDestroy resets to null.
     */
    protected static ScheduleData scheduleResponse;
    /**
     * This and the next two fields are overwritten only when their extra is present, so a missing
     * extra leaves the value from an earlier screen until onDestroy clears it.
     */
    protected static PeriodRecord swapShiftRequestsResponse;
    /**
     * Takes the "swapShiftRequests" extra, or the "advertisedShiftRequests" extra if the first is
     * absent.
     */
    protected static VacationDetail swapShiftRequests;
    protected static TableCell extraWorkRequests;
    /**
     * Filled by the POST in RequestLoadTask for the shift owner and every responder.
     */
    protected static PersonsInfo basicPersonsInfo;
    /**
     * Rebuilt from scratch in each bindSchedule, limited to the single day in date.
     */
    protected static Map<String, ArrayList<PagedQuery>> shiftsByDate = new HashMap<>();
    /**
     * onDestroy resets this to an empty list rather than null.
     */
    protected static ArrayList<ShiftNote> shiftNotes = new ArrayList<>();
    protected static String timeOff;
    /**
     * Read with getBoolean, so it is false when the extra is absent.
     */
    protected static boolean isPastDateShift;
    protected static boolean isReleasedTo;
    protected static boolean isSharable;
    /**
     * Starts at 3 and is not reset by onDestroy; every run of loadIntentData that reaches the tab
     * logic assigns it 1, 2 or 3.
     */
    private static int tabCount = 3;
    /**
     * requestType codes tested in this class are "MyEW", "MyEWO", "MySWO", "SW", "MySW", "AD" and
     * "MyAD"; onDestroy resets these strings to "".
     */
    protected static String requestType, shiftKey, requestNo, genShiftId, shiftSeqNo, shiftUnitId;
    protected static String requestShiftSeqNo;
    protected static boolean loggedInUserRequested, isShiftAdv;
    /**
     * Times are minutes from the start of the day, compared against 24 * 60; an absent extra gives
     * 0 through getInt.
     */
    protected static int startTime, endTime, duration, personId;
    /**
     * The shift day as a yyyyMMdd string, parsed both here and in bindSchedule.
     */
    protected static String date;
    /** The shift's day, parsed from date (yyyyMMdd); null when date is not a day. */
    protected static Date selectedDate;
    protected static ChapterSection meetingTask;
    protected static SliderConfigMap meetingsDetailsMap;
    protected static ImageMetadata loggedInUserResponseShift;
    /**
     * Falls back to the current time when the extra is absent; fromDate and toDate are derived
     * from it.
     */
    protected static Date weekStartDate;
    /**
     * Copied from meetingTask by RequestLoadTask unless requestType is "MyEW"; bindSchedule reads
     * its date, start time and duration for the header.
     */
    protected static ChapterSection selectedShift;
    protected static boolean crossSiteSwapAllowed, storeSelectionEnabled;
    protected static boolean canSubmitRequest = true;
    /**
     * Responses for requestNo; its size becomes the count badge on tab 1 of an advertised shift.
     */
    protected static ShiftResponseList responsesResponse;
    /**
     * The yyyyMMdd start and end of the week that holds weekStartDate; both background loads send
     * them.
     */
    private String fromDate, toDate;
    private ESSApplication app;
    private ViewPager viewPager;
    private TextView requestTitleView, dateView, timeView;
    private static final String logTag = "$" + ESSMainMyShiftRequest.class.getSimpleName() + "$";

    @Override
    public void onCreate(final Bundle saved) {
        // The layout must be set before loadIntentData looks up its views.
        super.onCreate(saved);
        setContentView(R.layout.ess_main_swap_shift);
        try {
            // The application object supplies the progress dialog shared by both background tasks.
            app = (ESSApplication) getApplicationContext();
            loadIntentData();
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }

    }

    /**
     * Looks up the views, copies the extras into the statics, computes the week range and tab
     * count, and starts the load chain; any exception is logged and leaves the page without tabs.
     */
    private void loadIntentData() {
        try {
            if (!isFinishing()) {
                requestTitleView = (TextView) findViewById(R.id.tv_title);
                ImageView pic = (ImageView) findViewById(R.id.profile_pic);
                ImageButton backButton = (ImageButton) findViewById(R.id.btn_home);
                viewPager = (ViewPager) findViewById(R.id.swap_viewpager);
                dateView = (TextView) findViewById(R.id.tv_shift_date);
                timeView = (TextView) findViewById(R.id.tv_shift_time);
                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                // With no extras at all, every static keeps the value left from before.
                if (extras != null) {
                    if (extras.containsKey("meetingTask")) {
                        ESSMainMyShiftRequest.meetingTask = (ChapterSection) getIntent().getSerializableExtra("meetingTask");
                    }
                    if (intent.hasExtra("meetingsDetailsMap")) {
                        ESSMainMyShiftRequest.meetingsDetailsMap = (SliderConfigMap) intent.getSerializableExtra("meetingsDetailsMap");
                    }
                    requestType = extras.getString("requestType");
                    requestNo = extras.getString("requestNo");
                    genShiftId = extras.getString("genShiftID");
                    shiftSeqNo = extras.getString("shiftSeqNo");
                    shiftUnitId = extras.getString("shiftUnitId");
                    if (extras.containsKey("requestShiftSeqNo")) {
                        requestShiftSeqNo = extras.getString("requestShiftSeqNo");
                    }
                    loggedInUserRequested = extras.getBoolean("loggedInUserRequested");
                    startTime = extras.getInt("startTime");
                    endTime = extras.getInt("endTime");
                    duration = extras.getInt("duration");
                    personId = extras.getInt("personId");
                    isShiftAdv = extras.getBoolean("isShiftAdv");
                    date = extras.getString("date");
                    // The ParsePosition overload returns null instead of throwing, so a missing
                    // date (which becomes the string "null") does not stop the rest of the extras
                    // being read.
                    selectedDate = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date + "", new ParsePosition(0));
                    if (extras.containsKey("weekStartDate")) {
                        weekStartDate = (Date) extras.getSerializable("weekStartDate");
                    } else {
                        weekStartDate = new Date();
                    }
                    if (extras.containsKey("loggedInUserResponseShift")) {
                        loggedInUserResponseShift = (ImageMetadata) extras.getSerializable("loggedInUserResponseShift");
                    }
                    if (extras.containsKey("swapShiftRequestsResponse")) {
                        swapShiftRequestsResponse = (PeriodRecord) extras.getSerializable("swapShiftRequestsResponse");
                    }
                    if (extras.containsKey("extraWorkRequests")) {
                        extraWorkRequests = (TableCell) extras.getSerializable("extraWorkRequests");
                    }
                    if (extras.containsKey("swapShiftRequests")) {
                        swapShiftRequests = (VacationDetail) extras.getSerializable("swapShiftRequests");
                    } else if (extras.containsKey("advertisedShiftRequests")) {
                        swapShiftRequests = (VacationDetail) extras.getSerializable("advertisedShiftRequests");
                    }
                    if (extras.containsKey("timeOff")) {
                        timeOff = extras.getString("timeOff");
                    }
                    isPastDateShift = extras.getBoolean("isPastDateShift");
                    if (extras.containsKey("isReleasedTo")) {
                        isReleasedTo = extras.getBoolean("isReleasedTo");
                    }
                    if (extras.containsKey("isSharable")) {
                        isSharable = extras.getBoolean("isSharable");
                    }
                    if (extras.containsKey("shiftNotes")) {
                        shiftNotes = (ArrayList<ShiftNote>) extras.getSerializable("shiftNotes");
                    }
                }

                // Both ends come from the same weekStartDate, so fromDate and toDate always span
                // the one week that holds it.
                Date startDate = TimeUtils.startOfWeek(weekStartDate);
                Date endDate = TimeUtils.endOfWeek(weekStartDate);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                fromDate = sdf.format(startDate);
                toDate = sdf.format(endDate);
                // True when getWeekStartDay() of the unit basic details is below
                // AppState.weekStart; like a past shift, this cuts the page down to the details tab.
                boolean isPastDateFilter = ConfigParser.getUnitBasicDetails().getWeekStartDay() < AppState.weekStart;

                backButton.setOnClickListener(this);
                pic.setVisibility(View.GONE);
                // For a shift that is not advertised with ADVERTISE readable: a past shift or a
                // past filter gives 1 tab; with SWAP also readable it gives 3 (details, swap,
                // advertise); otherwise 2. In the other branch, an advertised shift or one without
                // ADVERTISE gets 2 tabs when SWAP is readable and 1 otherwise.
                if (!isShiftAdv && ConfigParser.hasYesFlag("ADVERTISE", "READ")) {
                    if (isPastDateShift || isPastDateFilter) {
                        tabCount = 1;
                    } else {
                        if (ConfigParser.hasYesFlag("ADVERTISE", "READ") && ConfigParser.hasYesFlag("SWAP", "READ")) {
                            tabCount = 3;
                        } else if (ConfigParser.hasYesFlag("SWAP", "READ") || ConfigParser.hasYesFlag("ADVERTISE", "READ")) {
                            tabCount = 2;
                        }
                    }
                } else {
                    if (ConfigParser.hasYesFlag("SWAP", "READ")) {
                        tabCount = 2;
                    } else {
                        tabCount = 1;
                    }
                }

                // The pager is not built here; it appears only after RequestLoadTask and then
                // ScheduleLoadTask have finished.
                new RequestLoadTask().execute();
            }
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }
    }

    @Override
    public void onClick(final View button) {
        try {
            // Only the home button is registered with this listener.
            if (button.getId() == R.id.btn_home) {
                finish();
            }
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }

    }

    @Override
    public void onBack() {
        // Routes the callback from ShiftRequestCallback through the normal back handling.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Attaches the tab strip to a new pager adapter and swaps each tab's view for a custom layout
     * that has a title and a count badge.
     */
    private void setupTabs() {
        try {
            if (!isFinishing()) {
                setupPager(viewPager);
                final TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
                tabs.setTabMode(TabLayout.MODE_FIXED);
                tabs.setupWithViewPager(viewPager);

                // With a single page the strip is hidden, so only the details page shows.
                if (tabCount == 1) {
                    tabs.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < tabs.getTabCount(); i++) {
                        final TabLayout.Tab tab = tabs.getTabAt(i);
                        // Inflated without attaching, because setCustomView adds the view to the
                        // tab.
                        final View tabLayout = getLayoutInflater().inflate(
                                R.layout.ess_shift_tradeboard_tab_layout, tabs, false);
                        final TextView tabTextView = (TextView) tabLayout.findViewById(R.id.tab_title);
                        final TextView tabThirdTextView = (TextView) tabLayout.findViewById(R.id.tv_responses_count);
                        if (tab != null) {
                            tabTextView.setText(tab.getText());
                            if (isShiftAdv) {
                                // The badge appears only on tab 1 of an advertised shift that is
                                // not an offered request ("MyEWO" or "MySWO"). For example, three
                                // responses show "3", and none hides the badge.
                                if (i != 1 || "MyEWO".equals(requestType) || "MySWO".equals(requestType)) {
                                    tabThirdTextView.setVisibility(View.GONE);
                                } else {
                                    if (responsesResponse != null && responsesResponse.getResponses() != null && responsesResponse.getResponses().size() > 0) {
                                        tabThirdTextView.setVisibility(View.VISIBLE);
                                        tabThirdTextView.setText(String.valueOf(responsesResponse.getResponses().size()));
                                    } else {
                                        tabThirdTextView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                tabThirdTextView.setVisibility(View.GONE);
                            }
                            tab.setCustomView(tabLayout);
                        }
                    }
                }
            }
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }
    }

    private void setupPager(final ViewPager viewPager) {
        try {
            // A new adapter on each call; its page count and pages come from tabCount and
            // requestType as they are at that moment.
            viewPager.setAdapter(new ShiftPagerAdapter(getSupportFragmentManager()));
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }
    }

    /**
     * Resets the shared static state so the next instance does not start with this shift's values.
     * AppState.releasedToStores is replaced with an empty map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Strings go back to "" rather than null, so the equals calls on requestType return
            // false instead of throwing. tabCount, shiftsByDate and canSubmitRequest are left as
            // they are.
            requestType = "";
            shiftKey = "";
            requestNo = "";
            genShiftId = "";
            shiftSeqNo = "";
            requestShiftSeqNo = "";
            shiftUnitId = "";
            loggedInUserRequested = false;
            isShiftAdv = false;
            startTime = 0;
            endTime = 0;
            duration = 0;
            personId = 0;
            date = "";
            selectedDate = null;
            meetingTask = null;
            meetingsDetailsMap = null;
            loggedInUserResponseShift = null;
            weekStartDate = null;
            selectedShift = null;
            responsesResponse = null;
            basicPersonsInfo = null;
            extraWorkRequests = null;
            swapShiftRequests = null;
            swapShiftRequestsResponse = null;
            scheduleResponse = null;
            AppState.releasedToStores = new HashMap<>();
            isSharable = false;
            isReleasedTo = false;
            timeOff = null;
            // Reset to an empty list so that code reading it between screens does not get null.
            shiftNotes = new ArrayList<>();
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }

    }

    /**
     * An inner class, so it reads the activity's statics and resources directly; its pages line up
     * position by position with getPageTitle.
     */
    public class ShiftPagerAdapter extends FragmentStatePagerAdapter {
        ShiftPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The pager asks only for positions below this value; with tabCount 1, only position 0
            // is ever built.
            return tabCount;
        }

        @Override
        public Fragment getItem(final int position) {
            // A failing tab falls through to the next case; tab 1 ends on the advertise fragment
            switch (position) {
                case 0:
                    try {
                        // An extra-work request gets its own details fragment; every other type
                        // uses the shift details.
                        if ("MyEW".equals(requestType)) {
                            return new ExtraWorkShiftDetailFragment();
                        } else {
                            return new ShiftDetailsFragment();
                        }
                    } catch (Exception e) {
                        EssLog.warnException(logTag, e);
                    }
                // With SWAP readable, an advertised shift gets the offered-swap fragment for
                // "MySWO", the multiple-offer fragment for "MyEWO", or the preferences fragment
                // otherwise; a shift that is not advertised gets the swap request fragment.
                // Without SWAP, ADVERTISE gives the advertise fragment, and with neither flag,
                // control falls into case 2.
                case 1:
                    try {
                        if (ConfigParser.hasYesFlag("SWAP", "READ")) {
                            if (isShiftAdv) {
                                if ("MySWO".equals(requestType)) {
                                    return new OfferedSwapShiftFragment();
                                } else {
                                    if ("MyEWO".equals(requestType)) {
                                        return new MultipleOfferedShiftFragment();
                                    } else {
                                        return new SelectPreferencesFragment();
                                    }
                                }
                            } else {
                                return new SwapShiftRequestFragment();
                            }
                        } else if (ConfigParser.hasYesFlag("ADVERTISE", "READ")) {
                            return new AdvertiseShiftRequestFragment();
                        }
                    } catch (Exception e) {
                        EssLog.warnException(logTag, e);
                    }
                // Reached directly only when tabCount is 3, which places advertise after the swap
                // tab.
                case 2: {
                    try {
                        return new AdvertiseShiftRequestFragment();
                    } catch (Exception e) {
                        EssLog.warnException(logTag, e);
                    }
                }
            }
            // Returned for a position above 2, or when creating the advertise fragment throws.
            return null;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Follows the same branches as getItem, so each title matches its page: details, then
            // offered-to, responses, swap or advertise, then advertise.
            try {
                if (position == 0) {
                    return getResources().getString(R.string.ess_details);
                } else if (position == 1) {
                    if (ConfigParser.hasYesFlag("SWAP", "READ")) {
                        if (isShiftAdv) {
                            if ("MyEWO".equals(requestType) || "MySWO".equals(requestType)) {
                                return getResources().getString(R.string.ess_offered_to);
                            } else {
                                return getResources().getString(R.string.ess_responses);
                            }
                        } else {
                            return getResources().getString(R.string.ess_swap);
                        }
                    } else if (ConfigParser.hasYesFlag("ADVERTISE", "READ")) {
                        return getResources().getString(R.string.ess_advertise);
                    }
                }
                if (position == 2) {
                    return getResources().getString(R.string.ess_advertise);
                }
            } catch (Exception e) {
                EssLog.warnException(logTag, e);
            }

            // An empty title for a position with no case, or when a resource lookup fails.
            return "";
        }
    }

    /**
     * Second stage of the chain: fetches the week's schedule in the background, then fills the
     * header and starts the tabs on the UI thread.
     */
    private class ScheduleLoadTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            if (!isFinishing()) {
                // Shows the dialog again, since onRequestFetched hid it just before starting this
                // task.
                app.showProgressDialog(ESSMainMyShiftRequest.this);
            }
        }

        /**
         * Returns null for "NC" or "[]" and returns the raw body otherwise. If the request throws,
         * it returns null.
         */
        protected String fetchScheduleData(Void... params) {
            String result = null;
            try {
                String personId = "";
                String homeUnitId = "";
                try {
                    // Missing cached details leave both IDs empty, and the request is still sent
                    // with empty values.
                    if (AppState.jsonCache != null && AppState.jsonCache.has("associateBasicDetailsBO")) {
                        personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
                        homeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                    }
                } catch (JSONException e) {
                    EssLog.infoException(logTag, e);
                }
                // ResourceUtils.formatString receives these values in this order for the
                // fetch_schedule_context_data_url template: unit, person, from date, to date.
                ArrayList<String> replaceValues = new ArrayList<String>();
                replaceValues.add(homeUnitId);
                replaceValues.add(personId);
                replaceValues.add(fromDate);
                replaceValues.add(toDate);

                String encodedUrl = ResourceUtils.formatString(ESSMainMyShiftRequest.this,
                        R.string.fetch_schedule_context_data_url, replaceValues);
                String dataType = getString(R.string.json);

                result = RwsHttpClient.send(encodedUrl, "",
                        getString(R.string.GET), dataType,
                        ESSMainMyShiftRequest.this, false);

                if ("NC".equals(result) || "[]".equals(result)) {
                    result = null;
                }
            } catch (Exception e) {
                EssLog.warnException(logTag, e);
            }

            return result;
        }

        /**
         * Runs on the UI thread, so bindSchedule can update the views.
         */
        protected void onPostExecute(final String result) {
            bindSchedule(result);
        }

        /**
         * Parses the schedule, sets the title and the date and time header, rebuilds shiftsByDate
         * for the shift's day, then hides progress and builds the tabs.
         */
        protected void bindSchedule(final String result) {
            if (!isFinishing()) {
                try {
                    if (!ViewUtils.isBlank(result)) {
                        scheduleResponse = (ScheduleData) new FieldFactorySelector().createField(result, 39, "JSON", ESSMainMyShiftRequest.this);
                    }
                    // For an advertised shift whose requestType matches none of the listed codes,
                    // the title is left unchanged.
                    if (requestType.equals("MyEW")) {
                        requestTitleView.setText(getString(R.string.ess_people_extra_work));
                    } else {
                        if (isShiftAdv) {
                            if (requestType.equals("SW") || requestType.equals("MySW")) {
                                requestTitleView.setText(getString(R.string.ess_swapped_shift));
                            } else if (requestType.equals("AD") || "MyAD".equals(requestType)) {
                                requestTitleView.setText(getString(R.string.ess_advertised_shift));
                            } else if (requestType.equals("MyEWO") || requestType.equals("MySWO")) {
                                requestTitleView.setText(getString(R.string.ess_offered_shift));
                            }
                        } else {
                            requestTitleView.setText(getString(R.string.ess_shift_details));
                        }
                    }

                    try {
                        // Extra work takes its times from extraWorkRequests and its day from date;
                        // every other type uses selectedShift.
                        if ("MyEW".equals(requestType)) {
                            if (extraWorkRequests != null) {
                                startTime = extraWorkRequests.getStartTime();
                                endTime = extraWorkRequests.getEndTime();
                                duration = extraWorkRequests.getDuration();
                                SimpleDateFormat sdfTargetDate = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
                                SimpleDateFormat sdfSourceDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                Date dateValue = sdfSourceDate.parse(date + "");
                                String shiftDate = sdfTargetDate.format(dateValue);
                                String sTime = TimeUtils.formatMinutes(Integer.valueOf(startTime).longValue(), ESSMainMyShiftRequest.this);
                                // An end time past midnight is shown as time of the next day
                                String eTime = endTime > 24 * 60 ? TimeUtils.formatMinutes(Integer.valueOf(endTime - (24 * 60)).longValue(), ESSMainMyShiftRequest.this) : TimeUtils.formatMinutes(Integer.valueOf(endTime).longValue(), ESSMainMyShiftRequest.this);
                                dateView.setText(shiftDate);
                                // For example, startTime 1320 and endTime 1560 show as between
                                // minute 1320 and minute 120, because 1560 - 1440 = 120.
                                timeView.setText(getString(R.string.ess_between) + " " + sTime + " " + getString(R.string.ess_and) + " " + eTime);
                            }
                        } else {
                            SimpleDateFormat sdfTargetDate = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
                            SimpleDateFormat sdfSourceDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            Date dateValue = sdfSourceDate.parse(selectedShift.getShiftDate() + "");
                            dateView.setText(sdfTargetDate.format(dateValue));

                            // The end is start plus duration, pulled back one day: start 1380 and
                            // duration 120 give 1500, then 60. Exactly 1440 is not reduced,
                            // because the test is strictly greater.
                            int temp = selectedShift.getStartTime() + selectedShift.getDuration();
                            if (temp > (24 * 60)) {
                                temp -= (24 * 60);
                            }
                            timeView.setText(TimeUtils.formatTimeRange(selectedShift.getStartTime(), temp, ESSMainMyShiftRequest.this));
                        }
                    } catch (Exception e) {
                        EssLog.infoException(logTag, e);
                    }
                    shiftsByDate = new HashMap<String, ArrayList<PagedQuery>>();
                    if (scheduleResponse != null && scheduleResponse.getMeetingDetails() != null &&
                            scheduleResponse.getMeetingDetails().getConfigs() != null) {
                        // Passing date as both bounds keeps only that day's meeting slots.
                        shiftsByDate = ScheduleBuilder.addSlotEntries(scheduleResponse.getMeetingDetails(), shiftsByDate, date, date);
                    }
                    if (scheduleResponse != null && scheduleResponse.a() != null && scheduleResponse.a().getSlots() != null) {
                        // Each add call receives the map built so far, so meeting slots and both
                        // period sets gather in one map; periods from a() are tagged "B" and those
                        // from b() are tagged "A".
                        shiftsByDate = ScheduleBuilder.addPeriodEntries(scheduleResponse.a(),
                                "B", shiftsByDate, date, date, scheduleResponse.getEventTypes());
                    }
                    if (scheduleResponse != null && scheduleResponse.b() != null && scheduleResponse.b().getSlots() != null) {
                        shiftsByDate = ScheduleBuilder.addPeriodEntries(scheduleResponse.b(),
                                "A", shiftsByDate, date, date, scheduleResponse.getEventTypes());
                    }

                    // The tabs are built only after the schedule has been bound, so the pages see
                    // scheduleResponse and shiftsByDate in place.
                    app.hideProgress();
                    setupTabs();
                } catch (Exception e) {
                    EssLog.warnException(logTag, e);
                }
            }
        }

        @Override
        protected String doInBackground(final Void... params) {
            return fetchScheduleData(params);
        }
    }

    /**
     * First stage of the chain: loads the responses to the request and basic info for everyone
     * involved, then starts ScheduleLoadTask.
     */
    private class RequestLoadTask extends AsyncTask<Void, Void, Void> {
        String errorText = "";

        protected void onPreExecute() {
            if (!isFinishing()) {
                // Any open dialog is hidden first, so only one progress dialog shows.
                app.hideProgress();
                app.showProgressDialog(ESSMainMyShiftRequest.this);
            }
        }

        protected Void fetchRequestData(Void... params) {
            try {
                try {
                    // Without a request number no responses are fetched, and responsesResponse
                    // keeps its previous value.
                    if (!ViewUtils.isBlank(requestNo)) {
                        ArrayList<String> replaceValues = new ArrayList<String>();
                        replaceValues.add(requestNo);
                        String url = ResourceUtils.formatString(ESSMainMyShiftRequest.this,
                                R.string.response_url, replaceValues);
                        String dataType = getString(R.string.json);
                        String responseString = RwsHttpClient.send(url, "",
                                getString(R.string.GET), dataType,
                                ESSMainMyShiftRequest.this);
                        responsesResponse = (ShiftResponseList) new FieldFactorySelector().createField(responseString, 27, "JSON", ESSMainMyShiftRequest.this);
                    }
                } catch (Exception e) {
                    EssLog.warnException(logTag, e);
                }

                try {
                    // The set merges duplicate IDs; a responder who is also the shift owner is
                    // sent once.
                    Set<Integer> personIdSet = new HashSet<>();
                    if (responsesResponse != null && !ViewUtils.isEmptyList(responsesResponse.getResponses())) {
                        for (int i = 0; i < responsesResponse.getResponses().size(); i++) {
                            personIdSet.add(((ShiftResponse) responsesResponse.getResponses().get(i)).getPersonId());
                        }
                    }
                    // The shift owner is always included, so the set holds at least one ID.
                    personIdSet.add(personId);

                    try {
                        if (!CollectionUtils.isNullOrEmpty(personIdSet)) {
                            ArrayList<String> replaceValues = new ArrayList<String>();
                            replaceValues.add(fromDate);
                            replaceValues.add(toDate);
                            String encodedUrl = ResourceUtils.formatString(ESSMainMyShiftRequest.this, R.string.get_basic_persons_info, replaceValues);
                            // The set's toString gives a bracketed list such as "[12, 34]", sent
                            // as the JSON body in the set's iteration order.
                            String body = personIdSet.toString();
                            String dataType = getString(R.string.json);
                            String result = RwsHttpClient.send(encodedUrl, body, getString(R.string.POST), dataType, ESSMainMyShiftRequest.this);
                            basicPersonsInfo = (PersonsInfo) new FieldFactorySelector()
                                    .createField(result, 30, "JSON", ESSMainMyShiftRequest.this);
                        }
                    } catch (Exception e) {
                        EssLog.warnException(logTag, e);
                    }

                    // Set on the background thread before onPostExecute, so bindSchedule on the UI
                    // thread sees it.
                    if (!"MyEW".equals(requestType)) {
                        selectedShift = meetingTask;
                    }
                } catch (Exception e) {
                    EssLog.warnException(logTag, e);
                }
            } catch (Exception e) {
                EssLog.warnException(logTag, e);
            }

            return null;
        }

        /**
         * Hides this stage's progress before ScheduleLoadTask shows its own dialog; nothing is
         * started if the activity is finishing.
         */
        protected void onRequestFetched(final Void result) {
            if (!isFinishing()) {
                app.hideProgress();
                try {
                    new ScheduleLoadTask().execute();
                } catch (Exception ex) {
                    EssLog.warnException(logTag, ex);
                }
            }
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Delegates so the fetch logic stays in a named method; the result is always null.
            return fetchRequestData(params);
        }

        @Override
        protected void onPostExecute(final Void result) {
            onRequestFetched(result);
        }
    }
}
