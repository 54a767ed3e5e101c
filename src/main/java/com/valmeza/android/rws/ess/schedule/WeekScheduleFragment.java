/*
 * Shows one week of a work schedule as rows in a compact or a detailed layout, with week
 * navigation and taps that open shift or extra-work request screens. onCreateView checks the
 * cached session JSON and then calls setupViews, which fixes the week range and wires the
 * listeners. Each onResume or week change starts SummaryFetchTask, which loads the week summary
 * and the shift list and, on success, starts ScheduleFetchTask. That task loads detail data and
 * calls renderWeekSimple or renderWeekDetailed. Both renderers rebuild scheduleContainer from the
 * shared fields weekSummary, weeklyShifts and detailsData, which the display-options result reuses
 * without fetching again.
 */
package com.valmeza.android.rws.ess.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.SwipeListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.events.ScheduleBuilder;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.LocationInfo;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.model.PagedQuery;
import com.valmeza.android.rws.ess.model.ReleaseTarget;
import com.valmeza.android.rws.ess.model.ScheduleData;
import com.valmeza.android.rws.ess.model.ScheduleData2;
import com.valmeza.android.rws.ess.model.ScheduleListResponse;
import com.valmeza.android.rws.ess.model.ShiftNote;
import com.valmeza.android.rws.ess.model.SliderConfig;
import com.valmeza.android.rws.ess.model.TextRun;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.ESSAddExtraWorkRequest;
import com.valmeza.android.rws.ess.shiftrequest.ESSMainMyShiftRequest;
import com.valmeza.android.rws.ess.shiftrequest.adapter.ShiftRowInflater;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;

/**
 * One click listener serves every button, the header, the logo and the find-work text, and onClick
 * tells them apart by view id. The fields below are filled in stages. setupViews sets the week
 * range and the view references, the two fetch tasks set the data fields, and the render methods
 * read both.
 */
public class WeekScheduleFragment extends BaseFragment3 implements View.OnClickListener, View.OnTouchListener {

    private static final String LOG_TAG = "$" + WeekScheduleFragment.class.getSimpleName() + "$";

    /**
     * Each time weekStart is assigned, whether in setupViews, on week moves or on date picks, it
     * is then normalized through TimeUtils.startOfWeek. weekEnd is recomputed from it right after
     * each change. Both are formatted as yyyyMMdd to form the request range.
     */
    private Date weekStart = null;

    private ESSApplication app;

    private TextView weekHeader = null;

    private TextView weekHeaderInvis = null;
    private LinearLayout scheduleContainer = null;
    private ImageView logoView = null;
    private LinearLayout dayLayouts[] = null;

    /**
     * Filled by SummaryFetchTask from its first request. Its getSchedules list supplies the
     * per-day entries that both render methods read at positions 0 to 6, and showScheduleDialog
     * maps them by index. While it is null, ScheduleFetchTask shows the error text instead of
     * rendering.
     */
    private ScheduleListResponse weekSummary;
    /**
     * Filled by ScheduleFetchTask only when its response is not blank, so a no-data response keeps
     * the previous value. It supplies store hours, blackouts, special days, shared units and
     * meeting details, and every reader checks it for null first.
     */
    private ScheduleData detailsData;
    /**
     * Filled by the second request of SummaryFetchTask. Its entries are the shift sections that
     * the render methods attach to a day whenever a section's getStartPage equals that day's
     * index.
     */
    private MediaList weeklyShifts;
    /**
     * "S" and "D" pick the compact and the detailed layout. Any other value, including the initial
     * empty string, lets ScheduleFetchTask fall back to the ESS_WK_SCHD_LAYOUT_CODE integer
     * resource. It is set from the fragment arguments and from the display-options result.
     */
    private String scheduleView = "";

    private View rootView;
    private TextView publishedDateView;
    private LinearLayout publishedLayout;
    private TextView emptyView;
    private TextView scheduledHrsView;
    private LinearLayout infoBar;
    private TextView findWorkView;
    private ScrollView detailsScroll;

    /**
     * Read once in onCreateView. Every time label built by the row methods branches on it between
     * zero-padded 24-hour text and 12-hour text with an am or pm marker.
     */
    private boolean use24Hr = false;
    private boolean headerAdded = false;
    /**
     * Overwritten with each day's total count as a render loop runs, so it ends up holding the
     * value of the last day reached. showScheduleDialog passes that value to the options dialog.
     */
    private int genShiftId = 0;
    /**
     * Compared with a section's unit id in inflateShiftView to decide whether a store line
     * appears. If the session JSON lacks the key it stays empty, and then no non-blank unit id
     * equals it.
     */
    private String homeUnitId = "";
    /**
     * These yyyyMMdd bounds are written by SummaryFetchTask in its background step.
     * renderWeekDetailed passes them to ScheduleBuilder to limit slot entries, and
     * showScheduleDialog forwards them as dialog arguments.
     */
    private String selStartDate = "";
    private String selEndDate = "";

    /**
     * Both flags start true and may be replaced by the arguments or by the display-options result.
     * Only renderWeekDetailed reads them, when it decides which entries go into the slot map.
     */
    private boolean showStoreHours = true;
    private boolean showSpecialEvents = true;
    /**
     * Set once in onCreateView. When true, day rows, not-scheduled rows, time-off rows under a day
     * and the store-hours row get no click handler. Shift, task, event, location and note rows
     * still open openShiftRequest regardless.
     */
    private boolean readOnly = false;
    /**
     * Read from UIC config. When true, openExtraWorkRequest returns at once, so taps that lead
     * there do nothing, while the snackbar branches in the same handlers still show.
     */
    private boolean hideAddlWork = false;

    private Date weekEnd;

    /**
     * Defaults to true. Only the combination of isFloater true and floaterVersion 2 hides the
     * find-work link for a current or future week, so the default together with floaterVersion -1
     * still shows it.
     */
    private boolean isFloater = true;

    /**
     * Stays at -1 unless productFeatures has FLOATER_VERSION, which is parsed with
     * Integer.parseInt. A non-numeric value throws into the catch in onCreateView, keeping -1 and
     * leaving hideAddlWork unread at false.
     */
    private int floaterVersion = -1;

    /**
     * A single params object is reused as detailsScroll's layout params. renderWeekSimple sets its
     * weight to 0 and renderWeekDetailed sets it to 1 just before applying it, so the most recent
     * render decides how much leftover height detailsScroll takes.
     */
    private LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Drops the inflated hierarchy reference on destruction. The other view fields keep their
     * references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching and returned on every path, including the early returns, so
        // the fragment has a view even when setup is skipped.
        rootView = inflater.inflate(R.layout.ess_thm2_111_sch_week, container, false);

        try {
            // Returning here skips setupViews, so scheduleContainer stays null, and the next
            // onResume sends the logout broadcast instead of fetching.
            if (!isAdded() || getActivity() == null) {
                return rootView;
            }

            // The application object provides the progress dialog that both fetch tasks show and
            // hide.
            app = ((ESSApplication) getActivity().getApplicationContext());

            // appProperties comes from BaseFragment3, and its key is itself a string resource.
            // Only the exact value "Y" turns on 24-hour times; null or any other value keeps the
            // 12-hour format.
            String fmt24Hr = appProperties.getProperty(getString(R.string.USE_24HR_FMT));
            use24Hr = "Y".equals(fmt24Hr);

            // A null jsonCache means the session data is gone. A dialog that cannot be cancelled
            // sends the user to the login screen with FLAG_ACTIVITY_CLEAR_TOP, which closes
            // activities stacked above an existing login instance. The return skips setupViews, so
            // onResume also broadcasts the logout action.
            if (AppState.jsonCache == null) {
                if (isAdded() && getActivity() != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle(R.string.ess_Session_Expired);
                    dialog.setMessage(R.string.ess_Session_Expired_Msg);
                    dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getActivity(), ESSLoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(i);

                        }
                    });
                    AlertDialog alert = dialog.create();
                    alert.show();


                }
                return rootView;
            } else {
                // Compares the unit's configured week start day with AppState.weekStart as plain
                // ints. The decision is made once here and is not revisited when the user changes
                // week.
                if (ConfigParser.getUnitBasicDetails().getWeekStartDay() < AppState.weekStart) {
                    readOnly = true;
                }
            }

            // Each read can throw when a key is missing, and the catch only logs. Fields set
            // before the failure keep their new values and later ones keep their defaults. For
            // example, a missing "floater" key leaves homeUnitId filled but isFloater true,
            // floaterVersion -1 and hideAddlWork false.
            try {
                homeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                isFloater = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getBoolean("floater");
                if (AppState.jsonCache.getJSONObject("productFeatures").has("FLOATER_VERSION")) {
                    floaterVersion = Integer.parseInt(AppState.jsonCache.getJSONObject("productFeatures").getString("FLOATER_VERSION"));
                }
                hideAddlWork = ConfigParser.getUicBoolean("HideAdditionalWorkRequests", "HIDE_ADDITIONAL_WORK_TAB", false);
            } catch (Exception e) {
                EssLog.warnException(LOG_TAG, e);
            }

            // Runs only on the session-present path, after app and use24Hr are known.
            setupViews();
        } catch (Exception ex) {
            EssLog.infoException(LOG_TAG, ex);
        }
        return rootView;
    }

    /**
     * Reads the arguments, derives the displayed week, looks up the views and installs the
     * listeners. It fetches nothing itself, because onResume starts loading. Any exception is
     * logged and leaves the remaining steps undone.
     */
    private void setupViews() {
        try {
            if (!isAdded() || getActivity() == null) {
                return;
            }

            // SELECTED_DATE is expected in yyyy-MM-dd, the format showDisplayOptions writes. A
            // parse failure or a missing key falls back to now, which startOfWeek then turns into
            // the start of the current week.
            Bundle extras = getArguments();
            if (extras != null && extras.containsKey("SCHEDULE_VIEW")) {
                scheduleView = extras.getString("SCHEDULE_VIEW");
            }
            if (extras != null && extras.containsKey("SELECTED_DATE")) {
                String dateString = extras.getString("SELECTED_DATE");
                try {
                    String fmt = "yyyy-MM-dd";
                    weekStart = new SimpleDateFormat(fmt, Locale.getDefault()).parse(dateString);
                } catch (ParseException e) {
                    weekStart = new Date();
                    EssLog.infoException(LOG_TAG, e);
                }
            } else {
                weekStart = new Date();
            }

            if (extras != null) {
                // Only keys that are present change the flags, so absent keys keep their true
                // defaults.
                if (extras.containsKey("STORE_HOURS")) {
                    showStoreHours = extras.getBoolean("STORE_HOURS");
                }
                if (extras.containsKey("SPECIAL_EVENTS")) {
                    showSpecialEvents = extras.getBoolean("SPECIAL_EVENTS");
                }
            }

            // Normalizing here means any day inside a week, such as a midweek SELECTED_DATE, shows
            // the week containing it. weekEnd is derived from the normalized start, never from the
            // raw date.
            weekStart = TimeUtils.startOfWeek(weekStart);
            weekEnd = TimeUtils.endOfWeek(weekStart);

            // These lookups need the inflated layout to contain every id. A missing one makes a
            // later call fail inside the outer try, which logs it and stops setup.
            weekHeader = (TextView) rootView.findViewById(R.id.TV_week_hdr);
            weekHeaderInvis = (TextView) rootView.findViewById(R.id.TV_week_hdr_invis);
            scheduleContainer = (LinearLayout) rootView.findViewById(R.id.LL_sch_main);
            Button lastWeekBtn = (Button) rootView.findViewById(R.id.IB_week_left);
            Button nextWeekBtn = (Button) rootView.findViewById(R.id.IB_week_right);
            ImageButton tessLogo = (ImageButton) rootView.findViewById(R.id.ib_nav_lines);
            logoView = (ImageView) rootView.findViewById(R.id.IV_rflx_logo);
            ImageButton legendBtn = (ImageButton) rootView.findViewById(R.id.BTN_legend);
            ImageButton dispPrefs = (ImageButton) rootView.findViewById(R.id.BTN_display_pref);
            publishedDateView = (TextView) rootView.findViewById(R.id.tv_published_date_time);
            publishedLayout = (LinearLayout) rootView.findViewById(R.id.ll_published_data);
            emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
            detailsScroll = (ScrollView) rootView.findViewById(R.id.SV_req_details);
            scheduledHrsView = (TextView) rootView.findViewById(R.id.tv_scheduled_hrs);
            infoBar = (LinearLayout) rootView.findViewById(R.id.info_bar);

            findWorkView = (TextView) rootView.findViewById(R.id.tv_find_work);
            findWorkView.setOnClickListener(this);
            weekHeader.setOnClickListener(this);


            // Swipes anywhere on the root view change week. The resource flag and the preference
            // list are read again on every touch before delegating to SwipeListener, so the swipe
            // callbacks see current values.
            rootView.setOnTouchListener(new SwipeListener(getActivity()) {
                private String[] swipePrefs;
                private boolean swipeEnabled;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ESS_ENABLE_SWIPE_WEEK_NAV must be true. ESS_SWIPE_PREFERENCE is a
                    // comma-separated list whose entries are tested only by their first character.
                    swipeEnabled = getResources().getBoolean(R.bool.ESS_ENABLE_SWIPE_WEEK_NAV);
                    swipePrefs = getResources().getString(R.string.ESS_SWIPE_PREFERENCE).split(",");
                    return super.onTouch(v, event);
                }

                @Override
                public void onSwipeRight() {
                    // Entries starting with 'T' are passed over. The first entry starting with 'W'
                    // moves back one week, provided swiping is enabled, and the loop then stops so
                    // that one swipe moves exactly one week. With the list "T,W" the first entry
                    // is skipped and the second calls previousWeek.
                    boolean swipePreferenceMatched = false;
                    for (String swipePreference : swipePrefs) {
                        if (swipePreference.charAt(0) != 'T') {
                            if (swipePreference.charAt(0) == 'W' && swipeEnabled) {
                                previousWeek();
                                swipePreferenceMatched = true;
                            }
                        }
                        if (swipePreferenceMatched) {
                            break;
                        }
                    }
                }


                @Override
                public void onSwipeLeft() {
                    // Mirrors onSwipeRight: under the same preference rules, a left swipe calls
                    // nextWeek.
                    boolean swipePreferenceMatched = false;
                    for (String swipePreference : swipePrefs) {
                        if (swipePreference.charAt(0) != 'T') {
                            if (swipePreference.charAt(0) == 'W' && swipeEnabled) {
                                nextWeek();
                                swipePreferenceMatched = true;
                            }
                        }
                        if (swipePreferenceMatched) {
                            break;
                        }
                    }
                }

                @Override
                public void onSwipeUp() {
                }

                @Override
                public void onSwipeDown() {
                }

            });

            logoView.setOnClickListener(this);
            lastWeekBtn.setOnClickListener(this);
            nextWeekBtn.setOnClickListener(this);
            tessLogo.setOnClickListener(this);
            legendBtn.setOnClickListener(this);
            dispPrefs.setOnClickListener(this);

            // The header reads the ess_week_indicator text plus weekStart in
            // AppState.dateFormatMonthDayYear with the device locale. The week-move and date-pick
            // paths rebuild the same text after each change.
            SimpleDateFormat displayFormat = new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault());
            weekHeader.setText(getString(R.string.ess_week_indicator) + " " + displayFormat.format(weekStart));
        } catch (Exception ex) {
            EssLog.infoException(LOG_TAG, ex);
        }
    }

    /**
     * Compact layout: one header row per day from weekSummary, one row per shift section matched
     * to the day, and a total of shift hours. It rebuilds scheduleContainer on each call, so
     * repeating it gives the same rows. Any exception is logged and keeps the rows added before
     * it.
     */
    private void renderWeekSimple() {

        try {
            // Stops when the activity is gone or finishing, so no views or resources of a closing
            // activity are touched.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Starts from the populated state; later branches switch to the empty state when the
            // week has no schedules or a day is not visible.
            emptyView.setVisibility(View.GONE);
            detailsScroll.setVisibility(View.VISIBLE);
            // The logo opens the schedule-options dialog, so it is hidden when hasDisplayOptions
            // finds every option switched off.
            if (hasDisplayOptions()) {
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setVisibility(View.GONE);
            }

            // compareTo is positive only when now is after weekEnd, so find work is hidden for
            // past weeks. The second test reduces to isFloater true and floaterVersion 2.
            // Non-floaters and floaters on any other version see the link for current and future
            // weeks.
            Date today = Calendar.getInstance().getTime();
            Integer before = today.compareTo(weekEnd);

            if (before > 0) {
                this.findWorkView.setVisibility(View.INVISIBLE);
            } else if ((isFloater && ((!isFloater) || floaterVersion == 2))) {
                this.findWorkView.setVisibility(View.INVISIBLE);
            } else {
                this.findWorkView.setVisibility(View.VISIBLE);
            }

            // With no schedules, only the empty message shows; the info bar, logo, scroll area and
            // published footer are hidden together.
            if ((weekSummary.getSchedules() == null) || (weekSummary.getSchedules().isEmpty())) {
                infoBar.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
                detailsScroll.setVisibility(View.GONE);
                publishedLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // The divider colour comes from the theme attribute ess_wk_sch_divider, with the
            // colour resource of the same name as fallback. The TypedArray is recycled because
            // obtainStyledAttributes hands out pooled instances.
            int[] attrs = new int[]{R.attr.ess_wk_sch_divider};
            TypedArray ta = getActivity().obtainStyledAttributes(attrs);
            scheduleContainer.setBackgroundColor(ta.getColor(0, ContextCompat.getColor(getActivity(), R.color.ess_wk_sch_divider)));
            ta.recycle();

            scheduleContainer.removeAllViews();

            // Stays null when weeklyShifts or its entries are missing; enabled days then add no
            // shift rows.
            ArrayList<ChapterSection> sections = null;
            if (weeklyShifts != null && weeklyShifts.getEntries() != null) {
                sections = weeklyShifts.getEntries();
            }
            ArrayList<ScheduleData2> days = weekSummary.getSchedules();

            dayLayouts = new LinearLayout[days.size()];
            // shiftTotal adds getHeadingLevel of every section that gets a row, across all days.
            // It is shown through TimeUtils.formatHoursMinutes after the loop.
            int dayTotal, shiftTotal = 0;

            // The loop always runs seven times and calls days.get with 0 to 6, so it needs at
            // least seven day entries. A shorter list throws, and the outer catch logs it, keeping
            // the rows already added and leaving the hours text as it was.
            for (dayTotal = 0; dayTotal < 7; dayTotal++) {
                ScheduleData2 day = days.get(dayTotal);
                boolean future = false;
                // Today is turned into a yyyyMMdd integer and compared with day.getIndex(), which
                // the row builders also parse as yyyyMMdd. Only indices strictly greater count as
                // future, so today itself takes the past-date path when its day row is tapped.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
                Date today2 = new Date();
                String stodayIS = df.format(today2);
                int todayInt = Integer.parseInt(stodayIS);
                if (todayInt < day.getIndex()) {
                    future = true;
                } else {
                    future = false;
                }

                // Every pass overwrites genShiftId with this day's total count.
                genShiftId = day.getTotalCount();

                if (day.isVisible()) {
                    // Only the first day sets up the info bar and the published footer, so the
                    // footer always reflects the first day's getFooter value.
                    if (0 == dayTotal) {
                        infoBar.setVisibility(View.VISIBLE);
                        // Weight 0 on the shared rowParams; renderWeekDetailed sets 1 instead.
                        rowParams.weight = 0;
                        detailsScroll.setLayoutParams(rowParams);
                        //show the published footer date
                        try {
                            // The footer is a yyyyMMddHHmmss timestamp. Its date becomes "MMM dd"
                            // and its time "HH:mm" or "hh:mm a" according to use24Hr, joined into
                            // one sentence with string resources. A reformat failure is caught
                            // here, so it only affects the footer.
                            if (!ViewUtils.isBlank(day.getFooter())) {
                                String pubDate = TimeUtils.reformatDate(day.getFooter(), "yyyyMMddHHmmss", "MMM dd", getActivity());
                                String pubTime = "";
                                if (use24Hr) {
                                    pubTime = TimeUtils.reformatDate(day.getFooter(), "yyyyMMddHHmmss", "HH:mm", getActivity());
                                } else {
                                    pubTime = TimeUtils.reformatDate(day.getFooter(), "yyyyMMddHHmmss", "hh:mm a", getActivity());
                                }

                                String text = getString(R.string.ess_sch_published_msg) + " " + pubDate + " " + getString(R.string.ess_at) + " " + pubTime;
                                publishedDateView.setText(text);
                                publishedLayout.setVisibility(View.VISIBLE);
                            } else {
                                publishedLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            EssLog.warnException(LOG_TAG, e);
                        }
                    }

                    // A note of "I", compared after upper-casing, marks an inactive day. It gets
                    // one non-clickable row from inflateDayOffView and no shift rows.
                    if ("I".equals(day.getNote().toUpperCase())) {

                        View dayView = inflateDayOffView(R.layout.ess_thm2_111_sch_hdr_2, day);
                        dayView.setClickable(false);
                        scheduleContainer.addView(dayView);

                    } else if (!day.isEnabled()) {
                        headerAdded = false;
                        // A visible day that is not enabled gets one header row. Unless readOnly
                        // is set, that row applies the day-level tap rules below.
                        View dayView = inflateDayView(R.layout.ess_thm2_111_sch_hdr_2, day);
                        scheduleContainer.addView(dayView);
                        if (!readOnly) {
                            final boolean futureDay = future;
                            dayView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Day-level tap rules, repeated for every day-level row. A
                                    // future dirty day shows the day-off snackbar, and any other
                                    // future day starts a new extra work request. A past day opens
                                    // its first pending extra work item as a past-date request, or
                                    // shows the past-date snackbar when it has none.
                                    if (futureDay) {
                                        if (day.isDirty()) {
                                            showDayOffSnackbar();
                                        } else {
                                            openExtraWorkRequest(day, false);
                                        }
                                    } else {
                                        if (day.getPendingItems() != null && day.getPendingItems().size() > 0) {
                                            openExtraWorkRequest(day, true);
                                        } else {
                                            showPastDateSnackbar();
                                        }
                                    }
                                }
                            });
                            dayView.setClickable(true);
                        } else {
                            dayView.setClickable(false);
                        }
                    } else {
                        // An enabled day lists every section whose getStartPage equals the day
                        // index. Several matches give several rows, and a day with no match gets
                        // no row at all. These rows stay clickable even when readOnly.
                        if (null != sections) {
                            if (!ViewUtils.isEmptyList(sections)) {
                                for (int j = 0; j < sections.size(); j++) {
                                    if ((day.getIndex()) == (sections.get(j).getStartPage())) {

                                        final ChapterSection section = sections.get(j);

                                        View dayView = inflateShiftView(R.layout.ess_thm2_111_sch_hdr_2, section, day);
                                        scheduleContainer.addView(dayView);
                                        final boolean futureDay = future;
                                        dayView.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The two branches differ only in the pastDate
                                                // argument, which is true for today and earlier.
                                                if (futureDay) {
                                                    openShiftRequest(day, section, false);
                                                } else {
                                                    openShiftRequest(day, section, true);
                                                }
                                            }
                                        });

                                        shiftTotal = shiftTotal + section.getHeadingLevel();
                                    }
                                }

                            }
                        }
                    }

                } else {

                    // A day that is not visible switches the whole week to the empty state and
                    // stops the loop, so later days are not drawn. Rows already added stay inside
                    // the hidden scroll area.
                    infoBar.setVisibility(View.GONE);
                    logoView.setVisibility(View.GONE);
                    detailsScroll.setVisibility(View.GONE);
                    publishedLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // Also reached after the loop stops early; in that case it shows the total of sections
            // added before the stop.
            scheduledHrsView.setText("" + TimeUtils.formatHoursMinutes(shiftTotal));
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Short snackbar over the activity content view with a white background. It is shown when a
     * future day-level row is tapped on a day that is already dirty.
     */
    private void showDayOffSnackbar() {
        try {
            if ((getActivity() == null) || getActivity().isFinishing()) {
                return;
            }
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.ess_day_off_shift), Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.ess_white_color));
            snackbar.show();
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Same snackbar style, shown when a past day-level row is tapped and there is no pending extra
     * work item to open.
     */
    private void showPastDateSnackbar() {
        try {
            if ((getActivity() == null) || getActivity().isFinishing()) {
                return;
            }
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.ess_past_date_shift), Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.ess_white_color));
            snackbar.show();
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Opens ESSMainMyShiftRequest for one shift section of one day. The request type follows a
     * fixed priority over the day's lists: warnings give "MySW", then alerts "MyAD", then periods
     * "MySWO", then items "MyEWO". With none present, type and number stay empty. The same
     * priority picks which list's first element is attached as a Serializable extra.
     */
    private void openShiftRequest(ScheduleData2 day, ChapterSection section, boolean pastDate) {
        boolean loggedInUserRequested = true;
        boolean isShiftAdv = false;
        String reqNo = "";
        String reqType = "";
        boolean isSharable = true;
        try {
            if ((getActivity() == null) || getActivity().isFinishing()) {
                return;
            }

            // The shift counts as not requested by the logged-in user only when the first warning
            // or the first alert has getUnits equal to this section's table count. Only element 0
            // of each list is checked here, while the number lookup below scans the whole list.
            if (((day.getWarnings() != null) && (day.getWarnings().size() > 0) && (day.getWarnings().get(0).getUnits() == section.getTableCount())) ||
                    ((day.getAlerts() != null) && (day.getAlerts().size() > 0) && (day.getAlerts().get(0).getUnits() == section.getTableCount()))) {
                loggedInUserRequested = false;
                isShiftAdv = true;
            } else {
                loggedInUserRequested = true;
                isShiftAdv = false;
            }
            // For warnings and alerts, the number is the rank of the first element whose units
            // equal the section's table count. With no match reqNo stays empty while reqType is
            // set. Periods and items take their first element without matching and also force
            // isShiftAdv true.
            if (day.getWarnings() != null && day.getWarnings().size() > 0) {
                reqType = "MySW";
                for (int i = 0; i < day.getWarnings().size(); i++) {
                    if (section.getTableCount() == day.getWarnings().get(i).getUnits()) {
                        reqNo = "" + day.getWarnings().get(i).getRank();
                        break;
                    }
                }
            } else if (day.getAlerts() != null && day.getAlerts().size() > 0) {
                reqType = "MyAD";
                for (int i = 0; i < day.getAlerts().size(); i++) {
                    if (section.getTableCount() == day.getAlerts().get(i).getUnits()) {
                        reqNo = "" + day.getAlerts().get(i).getRank();
                        break;
                    }
                }
            } else if (day.getPeriods() != null && day.getPeriods().size() > 0) {
                reqType = "MySWO";
                isShiftAdv = true;
                reqNo = "" + day.getPeriods().get(0).getRequestNo();
            } else if (day.getItems() != null && day.getItems().size() > 0) {
                reqType = "MyEWO";
                isShiftAdv = true;
                reqNo = "" + day.getItems().get(0).getEndRow();
            }

            // isReleasedTo needs a non-empty groups map and a note of exactly "X". Unlike the "I"
            // test in the renderers, this comparison is case-sensitive.
            boolean isReleasedTo = false;
            if ((day.getGroups() != null) && (day.getGroups().size() > 0) && (!ViewUtils.isBlank(day.getNote()))
                    && (day.getNote().equals("X"))) {
                isReleasedTo = true;
            }

            // isSharable depends only on detailsData having a non-empty shared-unit map, so it
            // stays false until ScheduleFetchTask has loaded detail data with shared units.
            if ((detailsData != null && detailsData.getSharedUnits() != null && detailsData.getSharedUnits().getUnitMap() != null && detailsData.getSharedUnits().getUnitMap().size() > 0)) {

                isSharable = true;
            } else {
                isSharable = false;
            }
            Intent intent = new Intent(getActivity(), ESSMainMyShiftRequest.class);
            intent.putExtra("requestType", reqType);
            // The section's source url goes out as shiftUnitId, getEndPage as startTime,
            // getLineCount as duration and getDepth as personId. inflateShiftView reads getEndPage
            // and getLineCount the same way, as a start minute and a length.
            intent.putExtra("shiftUnitId", section.getSourceUrl());
            intent.putExtra("genShiftID", "" + (day.getTotalCount()));
            intent.putExtra("shiftSeqNo", "" + (section.getTableCount()));
            intent.putExtra("loggedInUserRequested", loggedInUserRequested);
            intent.putExtra("isShiftAdv", isShiftAdv);
            intent.putExtra("requestNo", reqNo);
            intent.putExtra("withdraw", false);
            intent.putExtra("startTime", section.getEndPage());
            intent.putExtra("duration", section.getLineCount());
            intent.putExtra("personId", section.getDepth());
            intent.putExtra("date", day.getIndex() + "");
            // weekStart is sent as a Date extra; the day index is sent as a string under date.
            intent.putExtra("weekStartDate", weekStart);
            intent.putExtra("isPastDateShift", pastDate);
            intent.putExtra("meetingTask", section);
            if (detailsData != null && detailsData.getMeetingsDetails() != null) {
                intent.putExtra("meetingsDetailsMap", detailsData.getMeetingsDetails());
            }

            if (day.getWarnings() != null && day.getWarnings().size() > 0) {
                intent.putExtra("swapShiftRequests", (Serializable) day.getWarnings().get(0));
            } else if (day.getAlerts() != null && day.getAlerts().size() > 0) {
                intent.putExtra("advertisedShiftRequests", (Serializable) day.getAlerts().get(0));
            } else if (day.getPeriods() != null && day.getPeriods().size() > 0) {
                intent.putExtra("swapShiftRequestsResponse", (Serializable) day.getPeriods().get(0));
            } else if (day.getItems() != null && day.getItems().size() > 0) {
                intent.putExtra("extraWorkRequests", (Serializable) day.getItems().get(0));
            }

            intent.putExtra("isReleasedTo", isReleasedTo);
            intent.putExtra("isSharable", isSharable);
            // A time-off header adds ready-made text: a string resource followed by
            // TimeUtils.formatTimeRange over the header's start and end.
            if (day.getHeader() != null) {
                String timeOffAppStr = getString(R.string.ess_time_off_app_from) + " " + TimeUtils.formatTimeRange(day.getHeader().getStartTime(), day.getHeader().getEndTime(), getActivity());
                intent.putExtra("timeOff", timeOffAppStr);
            }

            // releasedToStores is overwritten only when the day has groups. Otherwise, whatever an
            // earlier call stored stays in AppState.
            if (day.getGroups() != null && day.getGroups().size() > 0) {
                AppState.releasedToStores = day.getGroups();
            }


            if (day.getTasks() != null && day.getTasks().size() > 0) {
                intent.putExtra("shiftNotes", day.getTasks());
            }
            // transferredToStore is written on every call, even when the label is null, so it
            // always holds the label of the last opened day.
            AppState.transferredToStore = day.getLabel();

            // The slide animation pair is set straight after startActivity, which
            // overridePendingTransition requires in order to take effect.
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Used by day-level rows. With pending extra work items it opens ESSMainMyShiftRequest for the
     * first item as "MyEW", using the item's end row as request number and its label as notes.
     * Without any it opens ESSAddExtraWorkRequest to create one. Both paths set the same time-off
     * text, release groups and transfer label as openShiftRequest.
     */
    private void openExtraWorkRequest(ScheduleData2 day, boolean pastDate) {
        boolean loggedInUserRequested = true;
        boolean isShiftAdv = false;
        String reqNo = "";
        String notes = "";
        try {
            if ((getActivity() == null) || getActivity().isFinishing()) {
                return;
            }

            // With additional work hidden by configuration no request screen opens. The snackbar
            // branches in the callers are not affected.
            if (hideAddlWork) return;

            // Any pending item marks the request as an existing one: loggedInUserRequested false
            // and isShiftAdv true, with number and notes from item 0.
            if ((day.getPendingItems() != null && day.getPendingItems().size() > 0)) {
                loggedInUserRequested = false;
                isShiftAdv = true;
                if (day.getPendingItems() != null) {
                    reqNo = String.valueOf(day.getPendingItems().get(0).getEndRow());
                    notes = day.getPendingItems().get(0).getLabel();
                }
            } else {
                loggedInUserRequested = true;
                reqNo = "";
                isShiftAdv = false;
            }
            // The existing-item screen also receives weekStartDate, isPastDateShift and the item
            // itself. The create screen receives none of these three.
            if ((day.getPendingItems() != null && day.getPendingItems().size() > 0)) {

                Intent intent = new Intent(getActivity(), ESSMainMyShiftRequest.class);
                intent.putExtra("requestType", "MyEW");
                intent.putExtra("genShiftID", "" + (day.getTotalCount()));
                intent.putExtra("loggedInUserRequested", loggedInUserRequested);
                intent.putExtra("isShiftAdv", isShiftAdv);
                intent.putExtra("notes", notes);
                intent.putExtra("requestNo", reqNo);
                intent.putExtra("withdraw", false);
                intent.putExtra("weekStartDate", weekStart);
                intent.putExtra("date", day.getIndex() + "");
                if (detailsData != null && detailsData.getMeetingsDetails() != null) {
                    intent.putExtra("meetingsDetailsMap", detailsData.getMeetingsDetails());
                }
                intent.putExtra("isPastDateShift", pastDate);
                if (day.getPendingItems() != null) {
                    intent.putExtra("extraWorkRequests", (Serializable) day.getPendingItems().get(0));
                }
                if (day.getHeader() != null) {
                    String timeOffAppStr = getString(R.string.ess_time_off_app_from) + " " + TimeUtils.formatTimeRange(day.getHeader().getStartTime(), day.getHeader().getEndTime(), getActivity());
                    intent.putExtra("timeOff", timeOffAppStr);
                }

                if (day.getGroups() != null && day.getGroups().size() > 0) {
                    AppState.releasedToStores = day.getGroups();
                }
                AppState.transferredToStore = day.getLabel();
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } else {
                Intent intent = new Intent(getActivity(), ESSAddExtraWorkRequest.class);
                intent.putExtra("requestType", "MyEW");
                intent.putExtra("genShiftID", "" + (day.getTotalCount()));
                intent.putExtra("loggedInUserRequested", loggedInUserRequested);
                intent.putExtra("isShiftAdv", isShiftAdv);
                intent.putExtra("notes", notes);
                intent.putExtra("requestNo", reqNo);
                intent.putExtra("withdraw", false);
                intent.putExtra("date", day.getIndex() + "");
                if (detailsData != null && detailsData.getMeetingsDetails() != null) {
                    intent.putExtra("meetingsDetailsMap", detailsData.getMeetingsDetails());
                }

                if (day.getHeader() != null) {
                    String timeOffAppStr = getString(R.string.ess_time_off_app_from) + " " + TimeUtils.formatTimeRange(day.getHeader().getStartTime(), day.getHeader().getEndTime(), getActivity());
                    intent.putExtra("timeOff", timeOffAppStr);
                }

                if (day.getGroups() != null && day.getGroups().size() > 0) {
                    AppState.releasedToStores = day.getGroups();
                }
                AppState.transferredToStore = day.getLabel();
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Detailed layout. For each of the seven days it adds a header row and then, under every
     * matching shift section, task rows, a shift-end row, location, events, store hours and notes.
     * Store hours and special events are first gathered into a map keyed by yyyyMMdd day strings.
     */
    private void renderWeekDetailed() {
        try {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            View dayView;
            emptyView.setVisibility(View.GONE);
            detailsScroll.setVisibility(View.VISIBLE);
            if (hasDisplayOptions()) {
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setVisibility(View.GONE);
            }

            Properties props = AppState.properties;

            Date today = Calendar.getInstance().getTime();
            // Same find-work visibility rule as in renderWeekSimple.
            Integer before = today.compareTo(weekEnd);
            if (before > 0) {
                this.findWorkView.setVisibility(View.INVISIBLE);
            } else if ((isFloater && (!isFloater || (floaterVersion == 2)))) {
                this.findWorkView.setVisibility(View.INVISIBLE);
            } else {
                this.findWorkView.setVisibility(View.VISIBLE);
            }

            if ((weekSummary.getSchedules() == null) || (weekSummary.getSchedules().isEmpty())) {
                infoBar.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
                detailsScroll.setVisibility(View.GONE);
                publishedLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            int[] attrs = new int[]{R.attr.ess_wk_sch_divider};
            TypedArray ta = getActivity().obtainStyledAttributes(attrs);
            scheduleContainer.setBackgroundColor(ta.getColor(0, ContextCompat.getColor(getActivity(), R.color.ess_wk_sch_divider)));
            ta.recycle();

            scheduleContainer.removeAllViews();

            ArrayList<ChapterSection> sections = null;
            if (weeklyShifts != null && weeklyShifts.getEntries() != null) {
                sections = weeklyShifts.getEntries();
            }
            ArrayList<ScheduleData2> days = weekSummary.getSchedules();
            Calendar c;
            Date date;
            String stringDate;
            // Maps a yyyyMMdd day string to that day's PagedQuery entries. Each ScheduleBuilder
            // call adds to the map and returns it, so the calls build on one another. Store hours
            // are added only under showStoreHours. Blackouts tagged "B" and special days tagged
            // "A", which inflateEventView labels accordingly, are added only under
            // showSpecialEvents. All are limited to selStartDate through selEndDate.
            Map<String, ArrayList<PagedQuery>> slots = null;

            slots = new HashMap<String, ArrayList<PagedQuery>>();

            if (showStoreHours && detailsData != null && (detailsData.getStoreHours() != null && detailsData.getStoreHours().getResults() != null)) {
                slots = ScheduleBuilder.addSlotEntries(detailsData.getStoreHours(), slots, selStartDate, selEndDate);
            }
            if (showSpecialEvents) {
                if ((detailsData != null) && ((detailsData.getBlackouts() != null) && (detailsData.getBlackouts().getResults() != null))) {
                    slots = ScheduleBuilder.addPeriodEntries(detailsData.getBlackouts(), "B", slots, selStartDate, selEndDate, detailsData.getEventSettings());
                }

                if ((detailsData != null) && ((detailsData.getSpecialDays() != null) && (detailsData.getSpecialDays().getResults() != null))) {
                    slots = ScheduleBuilder.addPeriodEntries(detailsData.getSpecialDays(), "A", slots, selStartDate, selEndDate, detailsData.getEventSettings());
                }
            }

            dayLayouts = new LinearLayout[days.size()];
            int dayTotal, shiftTotal = 0;

            for (dayTotal = 0; dayTotal < 7; dayTotal++) {
                ScheduleData2 day = days.get(dayTotal);

                // The slot key comes from weekStart plus the loop position, not from the day's own
                // index. Slot lookup therefore relies on the days list running in date order from
                // the week start.
                c = Calendar.getInstance();
                c.setTime(weekStart);
                c.add(Calendar.DAY_OF_YEAR, dayTotal);
                date = c.getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                stringDate = df.format(date);
                genShiftId = day.getTotalCount();

                // A non-visible day is handled before any of its rows are added: it switches to
                // the empty state and ends the loop.
                if (!day.isVisible()) {
                    infoBar.setVisibility(View.GONE);
                    logoView.setVisibility(View.GONE);
                    detailsScroll.setVisibility(View.GONE);
                    publishedLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                }

                // Weight 1 on the shared rowParams lets detailsScroll take a share of the leftover
                // height. The compact layout uses 0.
                if (0 == dayTotal) {
                    infoBar.setVisibility(View.VISIBLE);
                    rowParams.weight = 1;
                    detailsScroll.setLayoutParams(rowParams);
                    //show the published date
                    try {
                        if (!ViewUtils.isBlank(day.getFooter())) {
                            String pubDate = TimeUtils.reformatDate(day.getFooter(), "yyyyMMddHHmmss", "MMM dd", getActivity());
                            String pubTime = "";
                            if (use24Hr) {
                                pubTime = TimeUtils.reformatDate(day.getFooter(), "yyyyMMddHHmmss", "HH:mm", getActivity());
                            } else {
                                pubTime = TimeUtils.reformatDate(day.getFooter(), "yyyyMMddHHmmss", "hh:mm a", getActivity());
                            }

                            String text = getString(R.string.ess_sch_published_msg) + " " + pubDate + " " + getString(R.string.ess_at) + " " + pubTime;
                            publishedDateView.setText(text);
                            publishedLayout.setVisibility(View.VISIBLE);
                        } else {
                            publishedLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        EssLog.warnException(LOG_TAG, e);
                    }
                }

                // Same today-versus-index test as the compact layout: only indices after today's
                // yyyyMMdd value count as future.
                boolean future = true;
                SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
                Date today1 = new Date();
                String stodayIS = df1.format(today1);
                int todayInt = Integer.parseInt(stodayIS);
                if (todayInt < day.getIndex()) {
                    future = true;
                } else {
                    future = false;
                }

                if (day.isVisible()) {
                    // Inactive day: a header row and an "inactive" line. A time-off or day-off
                    // line follows when the day has a header or is dirty. None of these rows gets
                    // a click handler.
                    if ("I".equals(day.getNote().toUpperCase())) {

                        View v1 = inflateInactiveDayView(R.layout.ess_thm2_111_sch_hdr, day);
                        scheduleContainer.addView(v1);
                        View v2 = inflateInactiveView(R.layout.ess_thm2_111_sch_task_notif_item);
                        v2.setClickable(false);
                        scheduleContainer.addView(v2);
                        if (day.getHeader() != null) {
                            String timeOffAppStr = getString(R.string.ess_time_off_app_from) + " " + TimeUtils.formatTimeRange(day.getHeader().getStartTime(), day.getHeader().getEndTime(), getActivity());
                            View v3 = inflateTaskNotifView(R.layout.ess_thm2_111_sch_task_notif_item, day, timeOffAppStr, false, true);
                            v3.setClickable(false);
                            scheduleContainer.addView(v3);
                        } else if (day.isDirty()) {
                            String dayOffAppStr = getString(R.string.ess_day_off_app);
                            View v3 = inflateTaskNotifView(R.layout.ess_thm2_111_sch_task_notif_item, day, dayOffAppStr, false, true);
                            v3.setClickable(false);
                            scheduleContainer.addView(v3);
                        }
                    } else if (!day.isEnabled()) {
                        // A day that is not enabled gets a header row, an optional time-off row
                        // and always a closing status row. All three apply the day-level tap rules
                        // and lose their handlers when readOnly.
                        headerAdded = true;
                        dayView = inflateDayView(R.layout.ess_thm2_111_sch_hdr, day);
                        scheduleContainer.addView(dayView);
                        if (!readOnly) {
                            final boolean futureDay = future;
                            dayView.setOnClickListener(new View.OnClickListener() {


                                @Override
                                public void onClick(View v) {
                                    if (futureDay) {
                                        if (day.isDirty()) {
                                            showDayOffSnackbar();
                                        } else {
                                            openExtraWorkRequest(day, false);
                                        }
                                    } else {
                                        if (day.getPendingItems() != null && day.getPendingItems().size() > 0) {
                                            openExtraWorkRequest(day, true);
                                        } else {
                                            showPastDateSnackbar();
                                        }
                                    }
                                }
                            });
                            dayView.setClickable(true);
                        } else {
                            dayView.setClickable(false);
                        }

                        // The time-off row appears only when the day has a header, placed between
                        // the day header and the closing status row.
                        if (day.getHeader() != null) {
                            String timeOffAppStr = getString(R.string.ess_time_off_app_from) + " " + TimeUtils.formatTimeRange(day.getHeader().getStartTime(), day.getHeader().getEndTime(), getActivity());
                            dayView = inflateTaskNotifView(R.layout.ess_thm2_111_sch_task_notif_item, day, timeOffAppStr, false, true);

                            if (!readOnly) {
                                final boolean futureDay = future;
                                final ScheduleData2 finalDay = day;
                                dayView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (futureDay) {
                                            if (finalDay.isDirty()) {
                                                showDayOffSnackbar();
                                            } else {
                                                openExtraWorkRequest(finalDay, false);
                                            }
                                        } else {
                                            if (finalDay.getPendingItems() != null && finalDay.getPendingItems().size() > 0) {
                                                openExtraWorkRequest(finalDay, true);
                                            } else {
                                                showPastDateSnackbar();
                                            }
                                        }
                                    }
                                });
                                dayView.setClickable(true);
                            } else {
                                dayView.setClickable(false);
                            }
                            scheduleContainer.addView(dayView);

                        }

                        // Dirty days get the ess_day_off_app text with the day-off legend colour.
                        // Other days get the ess_not_scheduled text with the legend from
                        // setExtraWorkButton.
                        String dayOffAppStr = getString(R.string.ess_not_scheduled);
                        boolean isClickable = false;
                        boolean dayOff = false;
                        if (day.isDirty()) {
                            dayOffAppStr = getString(R.string.ess_day_off_app);
                            isClickable = false;
                            dayOff = true;
                        } else {
                            dayOffAppStr = getString(R.string.ess_not_scheduled);
                            isClickable = future ? true : false;
                            dayOff = false;
                        }

                        dayView = inflateTaskNotifView(R.layout.ess_thm2_111_sch_task_notif_item, day, dayOffAppStr, isClickable, dayOff);
                        if (!readOnly) {
                            final boolean futureDay = future;
                            final ScheduleData2 finalDay = day;
                            dayView.setOnClickListener(new View.OnClickListener() {


                                @Override
                                public void onClick(View v) {
                                    if (futureDay) {
                                        if (finalDay.isDirty()) {
                                            showDayOffSnackbar();
                                        } else {
                                            openExtraWorkRequest(finalDay, false);
                                        }
                                    } else {
                                        if (finalDay.getPendingItems() != null && finalDay.getPendingItems().size() > 0) {
                                            openExtraWorkRequest(finalDay, true);
                                        } else {
                                            showPastDateSnackbar();
                                        }
                                    }
                                }
                            });
                            dayView.setClickable(true);
                        } else {
                            dayView.setClickable(false);
                        }
                        scheduleContainer.addView(dayView);
                    } else {
                        // For an enabled day, everything below repeats for each section whose
                        // start page equals the day index. Events, store hours and notes therefore
                        // appear under every matching shift, and a day with no matching section
                        // shows no rows, not even a header.
                        if (null != sections) {
                            for (int j = 0; j < sections.size(); j++) {
                                if ((day.getIndex()) == (sections.get(j).getStartPage())) {

                                    final ChapterSection tempTask = sections.get(j);
                                    dayView = inflateShiftView(R.layout.ess_thm2_111_sch_hdr, tempTask, day);

                                    final boolean futureDay = future;
                                    final ScheduleData2 finalDay = day;
                                    dayView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (futureDay) {
                                                openShiftRequest(finalDay, tempTask, false);
                                            } else {
                                                openShiftRequest(finalDay, tempTask, true);
                                            }
                                        }
                                    });

                                    scheduleContainer.addView(dayView);
                                    // The hours total counts each section that gets a header row
                                    // once, as in the compact layout.
                                    shiftTotal = shiftTotal + tempTask.getHeadingLevel();
                                    // A time-off header under a shift adds a row that opens the
                                    // shift request, rather than applying the day-level rules.
                                    if (day.getHeader() != null) {
                                        String timeOffAppStr = getString(R.string.ess_time_off_app_from) + " " + TimeUtils.formatTimeRange(day.getHeader().getStartTime(), day.getHeader().getEndTime(), getActivity());
                                        dayView = inflateTaskNotifView(R.layout.ess_thm2_111_sch_task_notif_item, day, timeOffAppStr, false, true);
                                        final boolean futureDay2 = future;
                                        final ScheduleData2 finalDay1 = day;
                                        dayView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (futureDay2) {
                                                    openShiftRequest(finalDay1, tempTask, false);
                                                } else {
                                                    openShiftRequest(finalDay1, tempTask, true);
                                                }
                                            }
                                        });
                                        scheduleContainer.addView(dayView);
                                    }

                                    // getParagraphs holds the shift's tasks. A null or empty list
                                    // skips the task rows and also the shift-end row.
                                    ArrayList<TextRun> allShiftTasks = tempTask.getParagraphs();
                                    ArrayList<TextRun> mealTasks = new ArrayList<>(); // for holding meal tasks, duration of which is to displayed
                                    if ((allShiftTasks != null) && (allShiftTasks.size() > 0)) {
                                        boolean hideTaskDetails = false;
                                        // hideTaskDetails comes from uicMap.shiftDetailsConfig and
                                        // is read again for each section. If any key on that path
                                        // is missing, the flag stays false and full task rows are
                                        // shown.
                                        try {
                                            hideTaskDetails = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("shiftDetailsConfig").getBoolean("hideTaskDetails");
                                        } catch (JSONException je) {
                                            EssLog.warnException(LOG_TAG, je);
                                        }
                                        // In hidden-detail mode, runs of ordinary tasks merge into
                                        // one row. offset keeps the getLength start of the run's
                                        // first task, and hideDuration sums their getEndOffset
                                        // values. An "M"/"L" or "B"/"R" task first flushes the run
                                        // as an R.string.T row and then adds its own R.string.M or
                                        // R.string.R row. Tasks at 480 for 60, 540 for 120, then
                                        // "M" at 660 for 30 give rows T 480/180 and M 660/30.
                                        int offset = -1;
                                        int hideDuration = 0;
                                        for (int i = 0; i < allShiftTasks.size(); i++) {
                                            TextRun task = allShiftTasks.get(i);
                                            if (hideTaskDetails) {
                                                if (task.getText().equalsIgnoreCase("M") || task.getText().equalsIgnoreCase("L")) {
                                                    if (hideDuration != 0) {
                                                        dayView = ShiftRowInflater.inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item_big,
                                                                offset, hideDuration, R.string.T, getContext());
                                                        final boolean futureDay4 = futureDay;
                                                        final ChapterSection finalTempTask = tempTask;
                                                        dayView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (futureDay4) {
                                                                    openShiftRequest(day, finalTempTask, false);
                                                                } else {
                                                                    openShiftRequest(day, finalTempTask, true);
                                                                }
                                                            }
                                                        });
                                                        scheduleContainer.addView(dayView);
                                                        // Reset so that the next ordinary task starts a new
                                                        // run with its own offset.
                                                        hideDuration = 0;
                                                    }

                                                    dayView = ShiftRowInflater.inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item_big,
                                                            task.getLength(), task.getEndOffset(), R.string.M, getContext());
                                                    final boolean futureDay5 = futureDay;
                                                    final ScheduleData2 finalDay2 = day;
                                                    final ChapterSection finalTempTask1 = tempTask;
                                                    dayView.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            if (futureDay5) {
                                                                openShiftRequest(finalDay2, finalTempTask1, false);
                                                            } else {
                                                                openShiftRequest(finalDay2, finalTempTask1, true);
                                                            }
                                                        }
                                                    });
                                                    scheduleContainer.addView(dayView);

                                                } else if (task.getText().equalsIgnoreCase("B") || task.getText().equalsIgnoreCase("R")) {
                                                    if (hideDuration != 0) {
                                                        dayView = ShiftRowInflater.inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item_big,
                                                                offset, hideDuration, R.string.T, getContext());
                                                        final boolean futureDay3 = futureDay;
                                                        final ScheduleData2 finalDay5 = day;
                                                        final ChapterSection finalTempTask1 = tempTask;
                                                        dayView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (futureDay3) {
                                                                    openShiftRequest(finalDay5, finalTempTask1, false);
                                                                } else {
                                                                    openShiftRequest(finalDay5, finalTempTask1, true);
                                                                }
                                                            }
                                                        });
                                                        scheduleContainer.addView(dayView);
                                                        hideDuration = 0;
                                                    }

                                                    dayView = ShiftRowInflater.inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item_big,
                                                            task.getLength(), task.getEndOffset(), R.string.R, getContext());
                                                    final boolean futureDay4 = futureDay;
                                                    final ChapterSection finalTempTask = tempTask;
                                                    final ScheduleData2 finalDay3 = day;
                                                    dayView.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            if (futureDay4) {
                                                                openShiftRequest(finalDay3, finalTempTask, false);
                                                            } else {
                                                                openShiftRequest(finalDay3, finalTempTask, true);
                                                            }
                                                        }
                                                    });
                                                    scheduleContainer.addView(dayView);

                                                } else {
                                                    // consecutive work tasks are merged into one row
                                                    if (hideDuration == 0) {
                                                        // Only the first task of a run sets offset, so later
                                                        // tasks lengthen the run without moving its start.
                                                        offset = task.getLength();
                                                    }
                                                    hideDuration = hideDuration + task.getEndOffset();
                                                }
                                            } else if (!"mlbr".contains(task.getText().toLowerCase())) {
                                                task.getText().equalsIgnoreCase("U");
                                                // Tasks reaching this branch have text that,
                                                // lower-cased, is not found in "mlbr". They get a
                                                // full row with start time and activity text.
                                                View sTask = inflateTaskView(R.layout.ess_thm2_111_sch_task_item, day, task, future, tempTask);
                                                final boolean futureDay6 = futureDay;
                                                final ScheduleData2 finalDay4 = day;
                                                final ChapterSection finalTempTask2 = tempTask;
                                                sTask.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (futureDay6) {
                                                            openShiftRequest(finalDay4, finalTempTask2, false);
                                                        } else {
                                                            openShiftRequest(finalDay4, finalTempTask2, true);
                                                        }
                                                    }
                                                });
                                                scheduleContainer.addView(sTask);
                                            } else {
                                                // "M" and "L" need SHOWMEALBREAK, "R" needs
                                                // SHOWRESTPERIOD, and "B" is always shown. With
                                                // SHOWMEALDURATION on, they are held in mealTasks
                                                // and added after the shift-end row with their
                                                // duration; otherwise they appear inline in task
                                                // order.
                                                if ((ConfigParser.isMealShiftDisplayed("SHOWMEALBREAK")
                                                        && ((task.getText().equalsIgnoreCase("M")) || (task.getText().equalsIgnoreCase("L"))))
                                                        || (ConfigParser.isMealShiftDisplayed("SHOWRESTPERIOD") && task.getText().equalsIgnoreCase("R"))
                                                        || task.getText().equalsIgnoreCase("B")) {
                                                    //if Duration to be shown add it to list only
                                                    if (ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION")) {
                                                        mealTasks.add(task);
                                                    } else {
                                                        View sTask = inflateTaskView(R.layout.ess_thm2_111_sch_task_item, day, task, future, tempTask);
                                                        final boolean futureDay8 = futureDay;
                                                        final ScheduleData2 finalDay6 = day;
                                                        final ChapterSection finalTempTask3 = tempTask;
                                                        sTask.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (futureDay8) {
                                                                    openShiftRequest(finalDay6, finalTempTask3, false);
                                                                } else {
                                                                    openShiftRequest(finalDay6, finalTempTask3, true);
                                                                }
                                                            }
                                                        });
                                                        scheduleContainer.addView(sTask);
                                                    }
                                                }
                                            }
                                        }
                                        // After the loop any open run is flushed, so trailing
                                        // ordinary tasks still get their T row. Hidden mode adds
                                        // no shift-end row or meal rows.
                                        if (hideTaskDetails) {
                                            if (hideDuration != 0) {
                                                dayView = ShiftRowInflater.inflateTaskTimeRow(R.layout.ess_shift_task_hidden_item_big,
                                                        offset, hideDuration, R.string.T, getContext());
                                                final boolean futureDay2 = futureDay;
                                                final ScheduleData2 finalDay1 = day;
                                                final ChapterSection finalTempTask = tempTask;
                                                dayView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (futureDay2) {
                                                            openShiftRequest(finalDay1, finalTempTask, false);
                                                        } else {
                                                            openShiftRequest(finalDay1, finalTempTask, true);
                                                        }
                                                    }
                                                });
                                                scheduleContainer.addView(dayView);
                                            }
                                        } else {
                                            // The shift-end row follows all task rows; its clock
                                            // time is the section start plus its length.
                                            dayView = inflateShiftEndView(R.layout.ess_thm2_111_sch_task_item, day, tempTask);

                                            final boolean futureDay9 = future;
                                            final ScheduleData2 finalDay7 = day;
                                            final ChapterSection finalTempTask4 = tempTask;
                                            dayView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (futureDay9) {
                                                        openShiftRequest(finalDay7, finalTempTask4, false);
                                                    } else {
                                                        openShiftRequest(finalDay7, finalTempTask4, true);
                                                    }
                                                }
                                            });

                                            scheduleContainer.addView(dayView);
                                            // Deferred meal and break rows come after the shift
                                            // end. Each uses the duration format from
                                            // inflateTaskView.
                                            if (ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION")) { // if duration is to be shown
                                                if (mealTasks != null && mealTasks.size() > 0) { // if meal tasks exists
                                                    for (int i = 0; i < mealTasks.size(); i++) {
                                                        final TextRun mealTask = mealTasks.get(i);
                                                        View sTask = inflateTaskView(R.layout.ess_thm2_111_sch_task_item, day, mealTask, future, tempTask);
                                                        final boolean futureDay10 = futureDay;
                                                        final ScheduleData2 finalDay8 = day;
                                                        final ChapterSection finalTempTask = tempTask;
                                                        sTask.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (futureDay10) {
                                                                    openShiftRequest(finalDay8, finalTempTask, false);
                                                                } else {
                                                                    openShiftRequest(finalDay8, finalTempTask, true);
                                                                }
                                                            }
                                                        });
                                                        scheduleContainer.addView(sTask);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // A location row needs a section unit id, a day whose groups
                                    // map is null, and a shared unit map in detailsData that holds
                                    // that id. An empty but non-null groups map also prevents the
                                    // row, since only null is accepted.
                                    if (!ViewUtils.isBlank(tempTask.getSourceUrl())) {
                                        if ((day.getGroups() == null)
                                                && (detailsData != null && detailsData.getSharedUnits() != null &&
                                                detailsData.getSharedUnits().getUnitMap() != null)) {

                                            HashMap<String, LocationInfo> entries = detailsData.getSharedUnits().getUnitMap();
                                            if (entries.containsKey(tempTask.getSourceUrl())) {
                                                dayView = inflateLocationView(R.layout.ess_sch_location_item, entries.get(tempTask.getSourceUrl()));
                                                final boolean futureDay11 = futureDay;
                                                final ScheduleData2 finalDay9 = day;
                                                final ChapterSection finalTempTask5 = tempTask;
                                                dayView.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        if (futureDay11) {
                                                            openShiftRequest(finalDay9, finalTempTask5, false);
                                                        } else {
                                                            openShiftRequest(finalDay9, finalTempTask5, true);
                                                        }
                                                    }
                                                });

                                                scheduleContainer.addView(dayView);
                                            }
                                        }
                                    }
                                    // Slot entries tagged "E" are not drawn one by one. One whose
                                    // description is "ST01" becomes storeQuery and any other
                                    // becomes pharmacyQuery, and a later entry of the same kind
                                    // replaces an earlier one. Every other entry gets its own
                                    // event row, and the pair then feeds one combined row.
                                    if (slots != null && slots.containsKey(stringDate)) { //process store hrs data
                                        ArrayList<PagedQuery> queries = slots.get(stringDate);
                                        PagedQuery storeQuery = null;
                                        PagedQuery pharmacyQuery = null;
                                        for (int i = 0; i < queries.size(); i++) {
                                            PagedQuery query = queries.get(i);
                                            if ("E".equals(query.getTag())) {
                                                if ("ST01".equals(query.getDescription())) {
                                                    storeQuery = query;
                                                } else {
                                                    pharmacyQuery = query;
                                                }
                                            } else {
                                                dayView = inflateEventView(R.layout.ess_thm2_111_sch_event_item, query);
                                                if (dayView != null) {
                                                    final boolean futureDay12 = futureDay;
                                                    final ScheduleData2 finalDay10 = day;
                                                    final ChapterSection finalTempTask6 = tempTask;
                                                    dayView.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            if (futureDay12) {
                                                                openShiftRequest(finalDay10, finalTempTask6, false);
                                                            } else {
                                                                openShiftRequest(finalDay10, finalTempTask6, true);
                                                            }
                                                        }
                                                    });

                                                    scheduleContainer.addView(dayView);
                                                }
                                            }
                                        }
                                        // The combined row uses the day-level tap rules, not the
                                        // shift request. inflateStoreHoursView returns null when
                                        // neither entry yields text, and then nothing is added.
                                        if (storeQuery != null || pharmacyQuery != null) {
                                            dayView = inflateStoreHoursView(R.layout.ess_thm2_111_sch_event_item, storeQuery, pharmacyQuery);
                                            if (dayView != null) {
                                                if (!readOnly) {
                                                    final boolean futureDay13 = futureDay;
                                                    final ScheduleData2 finalDay11 = day;
                                                    dayView.setOnClickListener(new View.OnClickListener() {


                                                        @Override
                                                        public void onClick(View v) {
                                                            if (futureDay13) {
                                                                if (finalDay11.isDirty()) {
                                                                    showDayOffSnackbar();
                                                                } else {
                                                                    openExtraWorkRequest(finalDay11, false);
                                                                }
                                                            } else {
                                                                if (finalDay11.getPendingItems() != null && finalDay11.getPendingItems().size() > 0) {
                                                                    openExtraWorkRequest(finalDay11, true);
                                                                } else {
                                                                    showPastDateSnackbar();
                                                                }
                                                            }
                                                        }
                                                    });
                                                    dayView.setClickable(true);
                                                } else {
                                                    dayView.setClickable(false);
                                                }
                                                scheduleContainer.addView(dayView);
                                            }
                                        }
                                    }
                                    // Notes show only when the NOTES/READ flag is set. Every note
                                    // of the day appears under each matching section, with escaped
                                    // line breaks expanded by inflateNoteView.
                                    if (ConfigParser.hasYesFlag("NOTES", "READ")) {
                                        if (!ViewUtils.isEmptyList(day.getTasks())) {
                                            for (int i = 0; i < day.getTasks().size(); i++) {
                                                View sNote = inflateNoteView(R.layout.ess_sch_note_item, day.getTasks().get(i));
                                                final boolean futureDay14 = futureDay;
                                                final ScheduleData2 finalDay12 = day;
                                                final ChapterSection finalTempTask7 = tempTask;
                                                sNote.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (futureDay14) {
                                                            openShiftRequest(finalDay12, finalTempTask7, false);
                                                        } else {
                                                            openShiftRequest(finalDay12, finalTempTask7, true);
                                                        }
                                                    }
                                                });

                                                scheduleContainer.addView(sNote);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }

                } else {
                    infoBar.setVisibility(View.GONE);
                    logoView.setVisibility(View.GONE);
                    detailsScroll.setVisibility(View.GONE);
                    publishedLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // Set after the loop, including when it stopped early, from the sections added so far.
            scheduledHrsView.setText("" + TimeUtils.formatHoursMinutes(shiftTotal));
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }

    }

    /**
     * Row reading "unitId - unitName" for a shared unit, plus a map link. It is inflated with a
     * null parent, so layout attributes on the XML root are not applied.
     */
    private View inflateLocationView(int layoutRes, LocationInfo locationInfo) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(layoutRes, null, false);

        try {
            TextView tvLocation = (TextView) v.findViewById(R.id.TV_location);
            TextView tvMapIt = (TextView) v.findViewById(R.id.TV_map_it);

            if (locationInfo != null && !ViewUtils.isBlank(locationInfo.getUnitId())) {
                tvLocation.setText(locationInfo.getUnitId() + " - " + locationInfo.getUnitName());
            }

            // The map link is shown only when Play services are available and a maps app is
            // installed; otherwise it is removed from the layout.
            if (ViewUtils.isPlayServicesAvailable(getActivity())) {
                if (ViewUtils.isMapsInstalled(getActivity())) {
                    tvMapIt.setVisibility(View.VISIBLE);
                    tvMapIt.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The click can come after the fragment has detached, so attachment is
                            // checked before getActivity is used.
                            if ((!isAdded()) || getActivity() == null) {
                                return;
                            }

                            // Locale.ENGLISH keeps '.' as the decimal separator in %f, as a geo
                            // URI needs; a comma-decimal default locale would garble the
                            // coordinates. %f gives six decimals, so a latitude of 1.5 becomes
                            // 1.500000.
                            String gmmIntentUri = String.format(Locale.ENGLISH, "geo:%f,%f", locationInfo.getLatitude(), locationInfo.getLongitude());
                            Uri gmmIntentUriObj = Uri.parse(gmmIntentUri);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUriObj);

                            getActivity().startActivity(mapIntent);
                        }
                    });
                } else {
                    tvMapIt.setVisibility(View.GONE);
                }
            } else {
                tvMapIt.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }

        return v;
    }

    /**
     * The first replaceAll turns real newline characters into the platform line separator. The
     * second, whose regex matches a backslash followed by n, turns that two-character escape into
     * a line break. Note text a, backslash, n, b therefore shows as two lines, a and b.
     */
    private View inflateNoteView(int layoutId, ShiftNote note) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(layoutId, null, false);

        try {
            TextView tvNote = (TextView) v.findViewById(R.id.TV_note);

            if ((note != null) && (!ViewUtils.isBlank(note.getText()))) {
                tvNote.setText(note.getText().replaceAll("\\n", System.getProperty("line.separator")).replaceAll("\\\\n", System.getProperty("line.separator")));
            }
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }

        return v;
    }

    /**
     * The legend colour follows the section's first task, so the paragraphs list must not be
     * empty; the detailed renderer only builds this row when it is not.
     */
    private View inflateShiftEndView(int layoutId, ScheduleData2 day, ChapterSection section) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(layoutId, null, false);

        try {
            TextView tvHrs = (TextView) v.findViewById(R.id.TV_hrs);
            TextView tvMins = (TextView) v.findViewById(R.id.TV_mins);
            TextView tvAmPm = (TextView) v.findViewById(R.id.TV_ampm);
            TextView tvActivity = (TextView) v.findViewById(R.id.TV_activity);
            TextView tvDept = (TextView) v.findViewById(R.id.TV_dept);
            ImageView ivMealBreak = (ImageView) v.findViewById(R.id.IV_meal_break);
            Button btnLegend = (Button) v.findViewById(R.id.legend_color);
            ArrayList<TextRun> tasks = section.getParagraphs();
            TextRun task = tasks.get(0);

            colorTaskButton(btnLegend, day, task);

            int hrs = 0;
            int mins = 0;
            // Example: start 1380 with length 120 gives 1500, wrapped to 60, shown as 01:00 or as
            // 01 00 am. A sum of exactly 1440 is not wrapped and gives hour 24, which the 12-hour
            // branch shows as 12 am.
            int stime = section.getEndPage() + section.getLineCount();

            if (stime > 1440) { //1440 minutes in a day
                stime = stime - 1440;
            }
            hrs = stime / 60;
            mins = stime % 60;
            if (use24Hr) {
                if (hrs >= 0 && hrs < 10) {
                    tvHrs.setText(getString(R.string.ess_zero) + hrs);
                } else {
                    tvHrs.setText("" + hrs);
                }

                if (mins < 10) {
                    tvMins.setText(getString(R.string.ess_zero) + mins);
                } else {
                    tvMins.setText("" + mins);
                }
                tvAmPm.setVisibility(View.INVISIBLE);
            } else {


                // 12-hour conversion. Hours of 24 and up subtract 24 and read am, with 0 shown as
                // 12. Hours 13 to 23 subtract 12 and read pm, 12 reads pm, and 0 to 11 read am
                // with 0 shown as 12. Single digits get the ess_zero prefix, so 14:05 shows 02,
                // 05, pm.
                if (hrs >= 24) {
                    hrs -= 24;
                    if (hrs == 0) {
                        tvHrs.setText("12");
                    } else if (hrs < 10) {
                        tvHrs.setText(getString(R.string.ess_zero) + hrs);
                    } else {
                        tvHrs.setText("" + hrs);
                    }
                    tvAmPm.setText(getString(R.string.ess_am));
                } else if (hrs > 12) {
                    hrs -= 12;
                    if (hrs < 10) {
                        tvHrs.setText(getString(R.string.ess_zero) + hrs);
                    } else {
                        tvHrs.setText("" + hrs);
                    }
                    tvAmPm.setText(getString(R.string.ess_pm));
                } else if (hrs == 12) {
                    tvHrs.setText("" + hrs);
                    tvAmPm.setText(getString(R.string.ess_pm));
                } else {
                    if (hrs == 0) {
                        tvHrs.setText("12");
                    } else if (hrs < 10) {
                        tvHrs.setText(getString(R.string.ess_zero) + hrs);
                    } else {
                        tvHrs.setText("" + hrs);
                    }
                    tvAmPm.setText(getString(R.string.ess_am));
                }

                if (mins < 10) {
                    tvMins.setText(getString(R.string.ess_zero) + mins);
                } else {
                    tvMins.setText("" + mins);
                }
            }

            // The activity text is fixed to the shift-ends string, and the department line and
            // meal icon are removed.
            tvActivity.setText(getString(R.string.ess_shift_ends));
            tvDept.setVisibility(View.GONE);
            ivMealBreak.setVisibility(View.GONE);

        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }

        return v;

    }

    /**
     * One task row: start time from getLength, legend colour from colorTaskButton, activity text
     * from the cached description maps, and a meal or break icon chosen by the task text.
     */
    private View inflateTaskView(int id, ScheduleData2 day, TextRun task, Boolean future, ChapterSection section) {

        Button btnLegend;
        ImageView ivMealBreak;
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(id, null, false);
        try {
            TextView tvHrs = (TextView) v.findViewById(R.id.TV_hrs);
            TextView tvMins = (TextView) v.findViewById(R.id.TV_mins);
            TextView tvAmPm = (TextView) v.findViewById(R.id.TV_ampm);
            TextView tvActivity = (TextView) v.findViewById(R.id.TV_activity);
            TextView tvDept = (TextView) v.findViewById(R.id.TV_dept);
            ivMealBreak = (ImageView) v.findViewById(R.id.IV_meal_break);
            btnLegend = (Button) v.findViewById(R.id.legend_color);
            colorTaskButton(btnLegend, day, task);
            int hrs = 0;
            int mins = 0;
            int stime = task.getLength();
            hrs = stime / 60;
            mins = stime % 60;
            // With SHOWMEALDURATION on, "M", "L", "B" and "R" rows show their getEndOffset
            // duration instead of a clock time. 90 gives "1h", "30", "m" and 45 gives "0h", "45",
            // "m". Minutes below 10 get a literal "0" here, not the ess_zero resource.
            if (ConfigParser.isMealShiftDisplayed("SHOWMEALDURATION") && (task.getText().equalsIgnoreCase("M")
                    || task.getText().equalsIgnoreCase("L") ||
                    task.getText().equalsIgnoreCase("B") || task.getText().equalsIgnoreCase("R"))) {
                // meal and break tasks show their duration
                int mealHrs = task.getEndOffset() / 60;
                int minHrs = task.getEndOffset() % 60;
                if (mealHrs != 0) {
                    tvHrs.setText(mealHrs + "h");
                    tvMins.setVisibility(View.VISIBLE);
                    tvAmPm.setVisibility(View.VISIBLE);
                    tvMins.setText(minHrs < 10 ? "0" + minHrs : "" + minHrs);
                    tvAmPm.setText("m");
                } else {
                    tvHrs.setText(mealHrs + "h");
                    tvMins.setText(minHrs < 10 ? "0" + minHrs : "" + minHrs);
                    tvAmPm.setVisibility(View.VISIBLE);
                    tvAmPm.setText("m");
                }
            } else if (use24Hr) {
                if (hrs >= 0 && hrs < 10) {
                    tvHrs.setText(getString(R.string.ess_zero) + hrs);
                } else {
                    tvHrs.setText("" + hrs);
                }

                if (mins < 10) {
                    tvMins.setText(getString(R.string.ess_zero) + mins);
                } else {
                    tvMins.setText("" + mins);
                }
                tvAmPm.setVisibility(View.INVISIBLE);
            } else {

                // Same 12-hour conversion as inflateShiftEndView, but getLength is not wrapped
                // first, so a start of 1500 lands in the 24-and-up branch and shows 01 am.
                if (hrs >= 24) {
                    hrs -= 24;
                    if (hrs == 0) {
                        tvHrs.setText("12");
                    } else if (hrs < 10) {
                        tvHrs.setText(getString(R.string.ess_zero) + hrs);
                    } else {
                        tvHrs.setText("" + hrs);
                    }
                    tvAmPm.setText(getString(R.string.ess_am));
                } else if (hrs > 12) {
                    hrs -= 12;
                    if (hrs < 10) {
                        tvHrs.setText(getString(R.string.ess_zero) + hrs);
                    } else {
                        tvHrs.setText("" + hrs);
                    }
                    tvAmPm.setText(getString(R.string.ess_pm));

                } else if (hrs == 12) {
                    tvHrs.setText("" + hrs);
                    tvAmPm.setText(getString(R.string.ess_pm));

                } else {
                    if (hrs == 0)
                        tvHrs.setText("12");
                    else if (hrs < 10) {
                        tvHrs.setText(getString(R.string.ess_zero) + hrs);
                    } else {
                        tvHrs.setText("" + hrs);
                    }
                    tvAmPm.setText(getString(R.string.ess_am));
                }

                if (mins < 10) {
                    tvMins.setText(getString(R.string.ess_zero) + mins);
                } else {
                    tvMins.setText("" + mins);
                }
            }

            // An alignment of 0 keeps the XML activity text. Otherwise taskIdVsDescriptionMap,
            // keyed by the alignment as a string, is tried first; failing that, tasks "P", "T" or
            // "N" take a label from the meeting task definitions. Html.fromHtml interprets any
            // markup in the text.
            if (task.getAlignment() != 0) {
                try {
                    String activity = "";
                    if (AppState.jsonCache.getJSONObject("taskIdVsDescriptionMap").has(task.getAlignment() + "")) {
                        activity = AppState.jsonCache.getJSONObject("taskIdVsDescriptionMap").getString(task.getAlignment() + "");
                    } else if ((task.getText().equalsIgnoreCase("P") || task.getText().equalsIgnoreCase("T") || task.getText().equalsIgnoreCase("N")) && (detailsData != null && detailsData.getMeetingsDetails() != null)) {
                        HashMap<String, SliderConfig> configHashMap = detailsData.getMeetingsDetails().getTaskDefinitions();
                        if(configHashMap.containsKey(task.getAlignment() + "")) {
                            SliderConfig sliderConfig =configHashMap.get(task.getAlignment() + "");
                            activity = sliderConfig.getLabel();
                        }
                    }
                    tvActivity.setText(Html.fromHtml(activity));
                } catch (JSONException je) {
                    EssLog.warnException(LOG_TAG, je);
                }
            }
            tvDept.setVisibility(View.GONE);
            // Texts "U", "M", "L", "B" and "R" take their description from the RWS_TASK_GROUP_SEC
            // code set keyed by the task text, replacing any alignment text set above. "M", "L"
            // and "B" add the meal-break icon, "R" the break icon, and texts outside these five
            // hide the icon.
            if (task.getText().equalsIgnoreCase("U")) {
                String description = "";
                try {
                    description = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(task.getText());
                    tvActivity.setText(Html.fromHtml(description));
                } catch (JSONException je) {
                    EssLog.warnException(LOG_TAG, je);
                }
            } else if (task.getText().equalsIgnoreCase("M") || task.getText().equalsIgnoreCase("L") || task.getText().equalsIgnoreCase("B")) {
                String description = "";
                try {
                    description = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(task.getText());
                    tvActivity.setText(Html.fromHtml(description));
                } catch (JSONException je) {
                    EssLog.warnException(LOG_TAG, je);
                }
                ivMealBreak.setVisibility(View.VISIBLE);
                ivMealBreak.setBackground(getResources().getDrawable(R.drawable.ess_ess_meal_break_grey));
            } else if (task.getText().equalsIgnoreCase("R")) {
                String description = "";
                try {
                    description = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TASK_GROUP_SEC").getString(task.getText());
                    tvActivity.setText(Html.fromHtml(description));
                } catch (JSONException je) {
                    EssLog.warnException(LOG_TAG, je);
                }
                ivMealBreak.setVisibility(View.VISIBLE);
                ivMealBreak.setBackground(getResources().getDrawable(R.drawable.ess_break_grey));
            } else {
                ivMealBreak.setVisibility(View.GONE);
            }


            try {
                AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId").equals(section.getSourceUrl());
            } catch (Exception ex) {
                EssLog.warnException(LOG_TAG, ex);
            }

        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
        return v;

    }

    /**
     * Single-line notice row: the header row is hidden, and the text comes from the caller. The
     * legend comes from colorDayButton when isDayOff, otherwise from setExtraWorkButton.
     */
    private View inflateTaskNotifView(int id, ScheduleData2 day, String taskStr, Boolean clickable, Boolean isDayOff) {

        Button btnLegend;
        TableRow tableRowHeader;
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(id, null, false);
        try {
            TextView tvActivity = (TextView) v.findViewById(R.id.TV_activity);
            btnLegend = (Button) v.findViewById(R.id.legend_color);
            tableRowHeader = (TableRow) v.findViewById(R.id.tableRowHeader);
            tvActivity.setText(taskStr);
            tableRowHeader.setVisibility(View.GONE);
            if (isDayOff) {
                colorDayButton(btnLegend, day);
            } else {
                setExtraWorkButton(btnLegend, day);
            }
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
        return v;

    }

    /**
     * Fixed "inactive" line with a transparent legend, used under an inactive day's header in the
     * detailed layout.
     */
    private View inflateInactiveView(int id) {

        Button btnLegend;
        TableRow tableRowHeader;
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(id, null, false);
        try {
            TextView tvActivity = (TextView) v.findViewById(R.id.TV_activity);
            btnLegend = (Button) v.findViewById(R.id.legend_color);
            tableRowHeader = (TableRow) v.findViewById(R.id.tableRowHeader);
            tvActivity.setText(getString(R.string.ess_inactive));
            tableRowHeader.setVisibility(View.GONE);
            btnLegend.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
        return v;

    }

    /**
     * Compact-layout header for an inactive day. It is inflated against scheduleContainer without
     * attaching, so its XML root layout attributes are applied before addView. The store line
     * reads time off when there is a header, or the ess_day_off_app text when dirty; otherwise it
     * and the request block are removed.
     */
    private View inflateDayOffView(int id, ScheduleData2 day) {
        TextView tvDay;
        TextView tvShiftTime;
        Button btnLegend;
        TextView tvStore;
        TextView tvResponseCount;

        TextView tvShiftRequestTitle;
        LinearLayout llShiftRequest;
        LinearLayout llShiftRequestDetails;
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(id, scheduleContainer, false);
        try {
            tvDay = (TextView) v.findViewById(R.id.TV_sch_day);
            tvShiftTime = (TextView) v.findViewById(R.id.TV_shift_time);
            btnLegend = (Button) v.findViewById(R.id.legend_color);
            tvStore = (TextView) v.findViewById(R.id.TV_store);
            tvResponseCount = (TextView) v.findViewById(R.id.tv_response_count);
            tvShiftRequestTitle = (TextView) v.findViewById(R.id.TV_shift_request);
            llShiftRequest = (LinearLayout) v.findViewById(R.id.ll_shift_request);
            llShiftRequestDetails = (LinearLayout) v.findViewById(R.id.ll_shift_request_details);
            SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
            if (btnLegend != null) {
                colorDayButton(btnLegend, day);
            }
            tvResponseCount.setVisibility(View.GONE);
            tvShiftRequestTitle.setVisibility(View.GONE);
            llShiftRequestDetails.setVisibility(View.GONE);
            tvShiftTime.setText(getString(R.string.ess_inactive));

            if (day.getHeader() != null) {
                tvStore.setText(getString(R.string.ess_time_off));
                tvStore.setVisibility(View.VISIBLE);
                llShiftRequest.setVisibility(View.VISIBLE);
            } else {
                if (day.isDirty()) {
                    tvStore.setText(getString(R.string.ess_day_off_app));
                    tvStore.setVisibility(View.VISIBLE);
                    llShiftRequest.setVisibility(View.VISIBLE);
                } else {
                    tvStore.setVisibility(View.GONE);
                    llShiftRequest.setVisibility(View.GONE);
                }
            }

            try {
                String format = AppState.dateFormatWeekdayMonthDay;
                SimpleDateFormat getDateFormat = new SimpleDateFormat(format, Locale.US);
                // getIndex is parsed as yyyyMMdd and shown in AppState.dateFormatWeekdayMonthDay
                // with the US locale. A parse failure only leaves the day label unset.
                Date dateToSet = parseDateFormat.parse(day.getIndex() + "");
                tvDay.setText(getDateFormat.format(dateToSet));
            } catch (ParseException e) {
                e.printStackTrace();
                EssLog.infoException(LOG_TAG, e);
            }

        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
        return v;

    }

    /**
     * Detailed-layout header for an inactive day: date, inactive text, day legend colour and a
     * hidden response count. Store and request views keep their XML state.
     */
    private View inflateInactiveDayView(int id, ScheduleData2 day) {
        TextView tvDay;
        TextView tvShiftTime;
        Button btnLegend;
        TextView tvStore;
        TextView tvResponseCount;

        TextView tvShiftRequestTitle;
        LinearLayout llShiftRequest;
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(id, scheduleContainer, false);
        try {
            tvDay = (TextView) v.findViewById(R.id.TV_sch_day);
            tvShiftTime = (TextView) v.findViewById(R.id.TV_shift_time);
            btnLegend = (Button) v.findViewById(R.id.legend_color);
            tvStore = (TextView) v.findViewById(R.id.TV_store);
            tvResponseCount = (TextView) v.findViewById(R.id.tv_response_count);

            tvShiftRequestTitle = (TextView) v.findViewById(R.id.TV_shift_request);
            llShiftRequest = (LinearLayout) v.findViewById(R.id.ll_shift_request);
            if (btnLegend != null) {
                colorDayButton(btnLegend, day);
            }
            tvShiftTime.setText(getString(R.string.ess_inactive));
            SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
            try {
                String format = AppState.dateFormatWeekdayMonthDay;
                SimpleDateFormat getDateFormat = new SimpleDateFormat(format, Locale.US);
                Date dateToSet = parseDateFormat.parse(day.getIndex() + "");
                tvDay.setText(getDateFormat.format(dateToSet));
            } catch (ParseException e) {
                e.printStackTrace();
                EssLog.infoException(LOG_TAG, e);
            }
            tvResponseCount.setVisibility(View.GONE);
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
        return v;

    }

    /**
     * Header for a day without shift sections. The first line follows a priority: dirty, then a
     * time-off header, then release groups, a locked title, a transfer label, and finally not
     * scheduled. For dirty and time-off days the first line names that status, and the store line
     * carries any release, title or transfer detail.
     */
    private View inflateDayView(int id, ScheduleData2 day) {
        TextView tvDay;
        TextView tvShiftTime;
        Button btnLegend;
        TextView tvStore;
        TextView tvResponseCount;

        TextView tvShiftRequestTitle;
        LinearLayout llShiftRequest;
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(id, scheduleContainer, false);
        try {
            tvDay = (TextView) v.findViewById(R.id.TV_sch_day);
            tvShiftTime = (TextView) v.findViewById(R.id.TV_shift_time);
            btnLegend = (Button) v.findViewById(R.id.legend_color);
            tvStore = (TextView) v.findViewById(R.id.TV_store);
            tvResponseCount = (TextView) v.findViewById(R.id.tv_response_count);
            tvShiftRequestTitle = (TextView) v.findViewById(R.id.TV_shift_request);
            llShiftRequest = (LinearLayout) v.findViewById(R.id.ll_shift_request);
            tvStore.setEllipsize(TextUtils.TruncateAt.END);
            tvShiftTime.setEllipsize(TextUtils.TruncateAt.END);

            if (day.isDirty()) {
                tvShiftTime.setText(getString(R.string.ess_day_off_app));
                if ((day.getGroups() != null) && (day.getGroups().size() > 0)) {
                    // A single release target shows the release text with its unit name, or with
                    // its map key when the name is blank. More than one target shows only the
                    // generic released text.
                    if (day.getGroups().size() == 1) {
                        HashMap<String, ReleaseTarget> groups = day.getGroups();
                        ReleaseTarget target = groups.get(groups.keySet().toArray()[0]);
                        if (!ViewUtils.isBlank(target.getUnitName())) {
                            tvStore.setText(getString(R.string.ess_release_to) + " " + target.getUnitName());
                        } else {
                            tvStore.setText(getString(R.string.ess_release_to) + " " + groups.keySet().toArray()[0]);
                        }
                        tvStore.setVisibility(View.VISIBLE);
                    } else {
                        tvStore.setText(getString(R.string.ess_released));
                        tvStore.setVisibility(View.VISIBLE);
                    }

                } else if ((day.isLocked()) && (!ViewUtils.isBlank(day.getTitle()))) {
                    tvStore.setText(day.getTitle());
                    tvStore.setVisibility(View.VISIBLE);
                } else if ((!ViewUtils.isBlank(day.getLabel()))) {
                    tvStore.setText(getString(R.string.ess_transfered_to) + " " + day.getLabel());
                    tvStore.setVisibility(View.VISIBLE);
                } else {
                    tvStore.setVisibility(View.GONE);
                }
            } else if (day.getHeader() != null) {
                tvShiftTime.setText(getString(R.string.ess_time_off));
                if ((day.getGroups() != null) && (day.getGroups().size() > 0)) {
                    if (day.getGroups().size() == 1) {
                        HashMap<String, ReleaseTarget> groups = day.getGroups();
                        ReleaseTarget target = groups.get(groups.keySet().toArray()[0]);
                        if (!ViewUtils.isBlank(target.getUnitName())) {
                            tvStore.setText(getString(R.string.ess_release_to) + " " + target.getUnitName());
                        } else {
                            tvStore.setText(getString(R.string.ess_release_to) + " " + groups.keySet().toArray()[0]);
                        }
                        tvStore.setVisibility(View.VISIBLE);
                    } else {
                        tvStore.setText(getString(R.string.ess_released));
                        tvStore.setVisibility(View.VISIBLE);
                    }

                } else if ((day.isLocked()) && (!ViewUtils.isBlank(day.getTitle()))) {
                    tvStore.setText(day.getTitle());
                    tvStore.setVisibility(View.VISIBLE);
                } else if ((!ViewUtils.isBlank(day.getLabel()))) {
                    tvStore.setText(getString(R.string.ess_transfered_to) + " " + day.getLabel());
                    tvStore.setVisibility(View.VISIBLE);
                } else {
                    tvStore.setVisibility(View.GONE);
                }

            } else if ((day.getGroups() != null) && (day.getGroups().size() > 0)) {
                if (day.getGroups().size() == 1) {
                    HashMap<String, ReleaseTarget> groups = day.getGroups();
                    ReleaseTarget target = groups.get(groups.keySet().toArray()[0]);
                    if (!ViewUtils.isBlank(target.getUnitName())) {
                        tvShiftTime.setText(getString(R.string.ess_release_to) + " " + target.getUnitName());
                    } else {
                        tvShiftTime.setText(getString(R.string.ess_release_to) + " " + groups.keySet().toArray()[0]);
                    }
                    tvStore.setVisibility(View.GONE);
                } else {
                    tvShiftTime.setText(getString(R.string.ess_released));
                    tvStore.setVisibility(View.GONE);
                }

            } else if (!day.isEnabled() && day.isLocked() && !ViewUtils.isBlank(day.getTitle())) {
                tvShiftTime.setText(getString(R.string.ess_release_to) + " " + day.getTitle());
                tvStore.setVisibility(View.GONE);
            } else if ((!ViewUtils.isBlank(day.getLabel()))) {
                tvShiftTime.setText(getString(R.string.ess_transfered_to) + " " + day.getLabel());
                tvStore.setVisibility(View.GONE);
            } else {
                tvShiftTime.setText(getString(R.string.ess_not_scheduled));
                tvStore.setVisibility(View.GONE);
            }
            // Days that are neither dirty nor have a time-off header use the extra-work legend,
            // coloured only with pending items; the others use the day-off colour.
            if (btnLegend != null) {
                if (!day.isDirty() && day.getHeader() == null) {
                    setExtraWorkButton(btnLegend, day);
                } else {
                    colorDayButton(btnLegend, day);
                }
            }
            // setExtraWorkLabel makes the title INVISIBLE, not GONE, when there is no pending
            // item. The check below treats that as not visible.
            setExtraWorkLabel(tvShiftRequestTitle, day);
            // The count comes from the first pending item's getLevel and is shown only when
            // non-zero.
            if (!ViewUtils.isEmptyList(day.getPendingItems())) {
                if (day.getPendingItems().get(0).getLevel() != 0) {
                    String eCount = day.getPendingItems().get(0).getLevel() + "";
                    tvResponseCount.setText(eCount);
                    tvResponseCount.setVisibility(View.VISIBLE);
                } else {
                    tvResponseCount.setVisibility(View.GONE);
                }
            } else {
                tvResponseCount.setVisibility(View.GONE);
            }
            // The request block is removed only when title, store line and count are all not
            // visible. The count is hidden again after this check, so a non-zero count still keeps
            // the block visible without its number showing.
            if (tvShiftRequestTitle.getVisibility() != View.VISIBLE && tvStore.getVisibility() != View.VISIBLE && tvResponseCount.getVisibility() != View.VISIBLE) {
                llShiftRequest.setVisibility(View.GONE);
            } else {
                llShiftRequest.setVisibility(View.VISIBLE);
            }

            try {
                String format = AppState.dateFormatWeekdayMonthDay;
                // The label uses the device locale here, while parsing stays on US so the digits
                // parse the same everywhere.
                SimpleDateFormat getDateFormat = new SimpleDateFormat(format, Locale.getDefault());
                SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                Date dateToSet = parseDateFormat.parse(day.getIndex() + "");
                tvDay.setText(getDateFormat.format(dateToSet));
            } catch (ParseException e) {
                e.printStackTrace();
                EssLog.infoException(LOG_TAG, e);
            }
            tvResponseCount.setVisibility(View.GONE);
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
        return v;
    }

    /**
     * Header row for one shift section of a day: date, time range, store line, request label,
     * legend colour and a day-flip icon. Both layouts use it, with different layout ids.
     */
    private View inflateShiftView(int id, ChapterSection section, ScheduleData2 day) {
        TextView tvDay;
        TextView tvShiftTime;
        Button btnLegend;
        TextView tvStore;
        TextView tvResponseCount;
        TextView tvShiftRequestTitle;
        LinearLayout llShiftRequest;
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(id, scheduleContainer, false);
        try {
            tvDay = (TextView) v.findViewById(R.id.TV_sch_day);
            tvShiftTime = (TextView) v.findViewById(R.id.TV_shift_time);
            btnLegend = (Button) v.findViewById(R.id.legend_color);
            tvStore = (TextView) v.findViewById(R.id.TV_store);
            tvResponseCount = (TextView) v.findViewById(R.id.tv_response_count);

            tvShiftRequestTitle = (TextView) v.findViewById(R.id.TV_shift_request);
            llShiftRequest = (LinearLayout) v.findViewById(R.id.ll_shift_request);
            tvStore.setEllipsize(TextUtils.TruncateAt.END);
            // A locked day whose section is at a unit other than homeUnitId reads the release text
            // with that unit's groups entry, or with the raw unit id. Otherwise a transfer label
            // wins, then a non-home unit named from the shared unit map, then a locked title
            // differing from homeUnitId. Time off fills the store line where no unit text applies.
            if ((day.isLocked()) && !ViewUtils.isBlank(section.getSourceUrl()) && (!homeUnitId.equals(section.getSourceUrl()))) {

                tvStore.setVisibility(View.VISIBLE);
                if ((day.getGroups() != null) && (day.getGroups().size() > 0)) {
                    ReleaseTarget target = day.getGroups().get(section.getSourceUrl());
                    if (!ViewUtils.isBlank(target.getUnitName())) {
                        tvStore.setText(getString(R.string.ess_release_to) + " " + target.getUnitName());
                    } else {
                        tvStore.setText(getString(R.string.ess_release_to) + " " + section.getSourceUrl());
                    }
                } else {
                    tvStore.setText(getString(R.string.ess_release_to) + " " + section.getSourceUrl());
                }

            } else if ((!ViewUtils.isBlank(day.getLabel()))) {
                tvStore.setText(getString(R.string.ess_transfered_to) + " " + day.getLabel());
                tvStore.setVisibility(View.VISIBLE);

            } else if (!ViewUtils.isBlank(section.getSourceUrl())) {
                if (!homeUnitId.equals(section.getSourceUrl())) {
                    tvStore.setVisibility(View.VISIBLE);
                    // Without detail data the unit id is shown as is.
                    if ((detailsData != null && detailsData.getSharedUnits() != null && detailsData.getSharedUnits().getUnitMap() != null && detailsData.getSharedUnits().getUnitMap().size() > 0)) {
                        LocationInfo locationInfo = detailsData.getSharedUnits().getUnitMap().get(section.getSourceUrl());
                        if (locationInfo != null && !ViewUtils.isBlank(locationInfo.getUnitName())) {
                            tvStore.setText(locationInfo.getUnitName());
                        } else {
                            tvStore.setText(section.getSourceUrl());
                        }
                    } else {
                        tvStore.setText(section.getSourceUrl());
                    }
                } else {
                    if ((day.getHeader() != null)) {
                        tvStore.setVisibility(View.VISIBLE);
                        tvStore.setText(getString(R.string.ess_time_off));
                    } else {
                        tvStore.setVisibility(View.GONE);
                    }
                }

            } else if ((day.isLocked()) && (!ViewUtils.isBlank(day.getTitle()))) {
                if (!homeUnitId.equals(day.getTitle())) {
                    tvStore.setVisibility(View.VISIBLE);
                    tvStore.setText(day.getTitle());
                } else {
                    if ((day.getHeader() != null)) {
                        tvStore.setVisibility(View.VISIBLE);
                        tvStore.setText(getString(R.string.ess_time_off));
                    } else {
                        tvStore.setVisibility(View.GONE);
                    }

                }

            } else {
                if ((day.getHeader() != null)) {
                    tvStore.setVisibility(View.VISIBLE);
                    tvStore.setText(getString(R.string.ess_time_off));
                } else {
                    tvStore.setVisibility(View.GONE);
                }
            }

            // The count is the first alert's getPlanId, else the first warning's, when non-zero.
            // It is hidden at the end and only decides whether the request block stays visible.
            if (!ViewUtils.isEmptyList(day.getAlerts())) {
                if (day.getAlerts().get(0).getPlanId() != 0) {
                    String eCount = day.getAlerts().get(0).getPlanId() + "";
                    tvResponseCount.setText(eCount);
                    tvResponseCount.setVisibility(View.VISIBLE);
                } else {
                    tvResponseCount.setVisibility(View.GONE);
                }
            } else if (!ViewUtils.isEmptyList(day.getWarnings())) {
                if (day.getWarnings().get(0).getPlanId() != 0) {
                    String eCount = day.getWarnings().get(0).getPlanId() + "";
                    tvResponseCount.setText(eCount);
                    tvResponseCount.setVisibility(View.VISIBLE);
                } else {
                    tvResponseCount.setVisibility(View.GONE);
                }
            } else {
                tvResponseCount.setVisibility(View.GONE);
            }

            // The request label is set before the visibility test below, because its INVISIBLE
            // state counts as not visible there.
            setRequestLabel(tvShiftRequestTitle, day, section);
            // Plain shifts colour the legend from their first task. Dirty or time-off days use the
            // day-off colour and force the legend visible.
            if (btnLegend != null) {
                if (!day.isDirty() && day.getHeader() == null) {
                    ArrayList<TextRun> tasks = section.getParagraphs();
                    TextRun task = tasks.get(0);
                    colorTaskButton(btnLegend, day, task);
                } else {
                    colorDayButton(btnLegend, day);
                    btnLegend.setVisibility(View.VISIBLE);
                }
            }

            if (tvShiftRequestTitle.getVisibility() != View.VISIBLE && tvStore.getVisibility() != View.VISIBLE && tvResponseCount.getVisibility() != View.VISIBLE) {
                llShiftRequest.setVisibility(View.GONE);
            } else {
                llShiftRequest.setVisibility(View.VISIBLE);
            }
            try {
                String format = AppState.dateFormatWeekdayMonthDay;
                // From Android N the device default locale formats the day label; earlier versions
                // use the system configuration locale. Parsing always uses US.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    SimpleDateFormat getDateFormat = new SimpleDateFormat(format, Locale.getDefault());
                    SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    Date dateToSet = parseDateFormat.parse(day.getIndex() + "");
                    tvDay.setText(getDateFormat.format(dateToSet));

                } else {
                    SimpleDateFormat getDateFormat = new SimpleDateFormat(format, Resources.getSystem().getConfiguration().locale);
                    SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    Date dateToSet = parseDateFormat.parse(day.getIndex() + "");
                    tvDay.setText(getDateFormat.format(dateToSet));

                }
            } catch (ParseException e) {
                e.printStackTrace();
                EssLog.infoException(LOG_TAG, e);
            }

            // The end wraps once past 1440, as in inflateShiftEndView. formatTimeRange gets the
            // raw start and the wrapped end, so a shift from 1380 for 120 is passed as 1380 to 60.
            int stime = section.getEndPage() + section.getLineCount();
            if (stime > 1440) { //1440 mins in day
                stime = stime - 1440;
            }
            // getEndPage() is the start minute and may run past one day, so its minute-of-day is
            // compared with AppState.dayStartMinutes. A start of 1500 gives 60, which shows the
            // flip icon when dayFlipMinutes is above 60.
            if (section.getEndPage() % 1440 < AppState.dayStartMinutes) {
                v.findViewById(R.id.dayFlipIV).setVisibility(View.VISIBLE);
            }
            tvShiftTime.setText(TimeUtils.formatTimeRange(section.getEndPage(), stime, getActivity()));
            tvResponseCount.setVisibility(View.GONE);
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }

        return v;
    }

    /**
     * A non-blank label wins. Otherwise tag "B" and tag "A" show the blackout and special-day
     * texts, "M" shows the entry name with a range, and "E" shows the store-hours text with a
     * range. Ranges run from getCount to getCount plus getOffset, wrapped once past 1440. Other
     * tags keep the XML text, and the legend is always hidden.
     */
    private View inflateEventView(int id, PagedQuery event) {
        TextView tvEventDesc;
        TextView tvEventDur;
        Button btnLegend;
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(id, null, false);
        try {
            tvEventDesc = (TextView) v.findViewById(R.id.TV_event_desc);
            tvEventDur = (TextView) v.findViewById(R.id.TV_event_duration);
            btnLegend = (Button) v.findViewById(R.id.legend_color);
            if (!ViewUtils.isBlank(event.getLabel())) {
                tvEventDesc.setText(event.getLabel());
                tvEventDur.setVisibility(View.GONE);
            } else {
                if (event.getTag().equals("B")) {
                    String disptext = getString(R.string.ess_blackout);
                    tvEventDesc.setText(disptext);
                    tvEventDur.setVisibility(View.GONE);
                } else if (event.getTag().equals("A")) {
                    String disptext = getString(R.string.ess_special_day);
                    tvEventDesc.setText(disptext);
                    tvEventDur.setVisibility(View.GONE);
                } else if (event.getTag().equals("M")) {
                    tvEventDesc.setText(event.getName());
                    tvEventDur.setVisibility(View.VISIBLE);
                    //set duration time and end time here
                    int stime = event.getCount() + event.getOffset();
                    if (stime > 1440) { //1440 mins in day
                        stime = stime - 1440;
                    }
                    tvEventDur.setText(TimeUtils.formatTimeRange(event.getCount(), stime, getActivity()));
                } else if (event.getTag().equals("E")) {
                    String disptext = getString(R.string.ess_store_hours);
                    tvEventDesc.setText(disptext);
                    tvEventDur.setVisibility(View.VISIBLE);
                    //set duration time and end time here
                    int stime = event.getCount() + event.getOffset();
                    if (stime > 1440) { //1440 mins in day
                        stime = stime - 1440;
                    }
                    tvEventDur.setText(TimeUtils.formatTimeRange(event.getCount(), stime, getActivity()));

                }
            }
            btnLegend.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
        return v;
    }

    /**
     * Combines store and pharmacy entries into one row or returns null. Start 0 with end 1440
     * reads all day. A store entry touching only one day edge gives way to the pharmacy entry.
     * Store 480 plus 600 shows 480 to 1080 as store hours, while store 0 plus 600 falls back to
     * pharmacy, and without one gives no row.
     */
    private View inflateStoreHoursView(int id, PagedQuery storeQuery, PagedQuery pharmacyQuery) {
        TextView tvEventDesc;
        TextView tvEventDur;
        Button btnLegend;
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(id, null, false);
        try {
            tvEventDesc = (TextView) v.findViewById(R.id.TV_event_desc);
            tvEventDur = (TextView) v.findViewById(R.id.TV_event_duration);
            btnLegend = (Button) v.findViewById(R.id.legend_color);
            tvEventDur.setVisibility(View.VISIBLE);
            btnLegend.setVisibility(View.INVISIBLE);
            if (storeQuery != null) {
                if (storeQuery.getCount() == 0 && (storeQuery.getCount() + storeQuery.getOffset()) == 1440) {
                    tvEventDur.setText(getString(R.string.ess_all_day));
                    tvEventDesc.setText(getString(R.string.ess_store_hours));
                } else if (storeQuery.getCount() == 0 || (storeQuery.getCount() + storeQuery.getOffset()) == 1440) {
                    if (pharmacyQuery != null) {
                        if (pharmacyQuery.getCount() == 0 && (pharmacyQuery.getCount() + pharmacyQuery.getOffset()) == 1440) {
                            tvEventDur.setText(getString(R.string.ess_all_day));
                            tvEventDesc.setText(getString(R.string.ess_pharmacy_hours));
                        } else if (pharmacyQuery.getCount() == 0 || (pharmacyQuery.getCount() + pharmacyQuery.getOffset()) == 1440) {
                            // A pharmacy entry that also touches only one day edge leaves no row
                            // either.
                            v = null;
                        } else {
                            int stime = pharmacyQuery.getCount() + pharmacyQuery.getOffset();
                            if (stime > 1440) { //1440 mins in day
                                stime = stime - 1440;
                            }
                            tvEventDur.setText(TimeUtils.formatTimeRange(pharmacyQuery.getCount(), stime, getActivity()));
                            tvEventDesc.setText(getString(R.string.ess_pharmacy_hours));
                        }

                    } else {
                        v = null;
                    }
                } else {
                    int stime = storeQuery.getCount() + storeQuery.getOffset();
                    if (stime > 1440) { //1440 mins in day
                        stime = stime - 1440;
                    }
                    tvEventDur.setText(TimeUtils.formatTimeRange(storeQuery.getCount(), stime, getActivity()));
                    tvEventDesc.setText(getString(R.string.ess_store_hours));
                }
            } else if (pharmacyQuery != null) {
                // With only a pharmacy entry, an all-day or normal range sets the texts. An entry
                // touching just one edge returns the row with its XML texts.
                if (pharmacyQuery.getCount() == 0 && (pharmacyQuery.getCount() + pharmacyQuery.getOffset()) == 1440) {
                    tvEventDur.setText(getString(R.string.ess_all_day));
                    tvEventDesc.setText(getString(R.string.ess_pharmacy_hours));
                } else if (pharmacyQuery.getCount() != 0 && (pharmacyQuery.getCount() + pharmacyQuery.getOffset()) != 1440) {
                    int stime = pharmacyQuery.getCount() + pharmacyQuery.getOffset();
                    if (stime > 1440) { //1440 mins in day
                        stime = stime - 1440;
                    }
                    tvEventDur.setText(TimeUtils.formatTimeRange(pharmacyQuery.getCount(), stime, getActivity()));
                    tvEventDesc.setText(getString(R.string.ess_pharmacy_hours));
                }


            } else {
                v = null;
            }
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
        return v;
    }

    /**
     * Shows the extra-work label only when the day has pending items; otherwise it is INVISIBLE
     * and keeps its space.
     */
    public void setExtraWorkLabel(TextView tv, ScheduleData2 day) {
        try {

            tv.setVisibility(View.VISIBLE);
            if (day.getPendingItems() != null && day.getPendingItems().size() > 0) {
                tv.setText(getResources().getString(R.string.ess_extra_work_request));
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Priority: advertised when the first alert matches the section's table count, then extra work
     * for any pending item, then swapped when the first warning matches, then offered for any
     * items or periods. Otherwise the label is invisible. The order differs from openShiftRequest,
     * which checks warnings before alerts.
     */
    public void setRequestLabel(TextView tv, ScheduleData2 day, ChapterSection section) {
        try {
            tv.setVisibility(View.VISIBLE);
            if ((day.getAlerts() != null) && (day.getAlerts().size() > 0) && (day.getAlerts().get(0).getUnits() == section.getTableCount())) {
                tv.setText(getResources().getString(R.string.ess_advertised));
            } else if (day.getPendingItems() != null && day.getPendingItems().size() > 0) {
                tv.setText(getResources().getString(R.string.ess_extra_work_request));
            } else if ((day.getWarnings() != null) && (day.getWarnings().size() > 0) && (day.getWarnings().get(0).getUnits() == section.getTableCount())) {
                tv.setText(getResources().getString(R.string.ess_swapped));
            } else if ((day.getItems() != null) && (day.getItems().size() > 0)) {
                tv.setText(getResources().getString(R.string.ess_offered));
            } else if ((day.getPeriods() != null) && (day.getPeriods().size() > 0)) {
                tv.setText(getResources().getString(R.string.ess_offered));
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Day-off colour for dirty days or days with a time-off header; transparent otherwise.
     */
    private void colorDayButton(Button btn, ScheduleData2 day) {
        try {
            if (day.isDirty() || day.getHeader() != null) {
                btn.setBackgroundColor(getResources().getColor(R.color.ess_avail_day_off));
            } else {
                btn.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            }
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Shows the extra-work colour when pending items exist; otherwise the button is hidden and
     * transparent.
     */
    private void setExtraWorkButton(Button btn, ScheduleData2 day) {
        try {
            btn.setVisibility(View.VISIBLE);
            if (day.getPendingItems() != null && day.getPendingItems().size() > 0) {
                btn.setBackgroundColor(getResources().getColor(R.color.ess_extra_work_color));
            } else {
                btn.setVisibility(View.INVISIBLE);
                btn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Only the first non-empty list among alerts, pending items and warnings is searched. Alerts
     * and warnings compare getUnits with the task's getShiftSeqNo, and pending items compare their
     * own getShiftSeqNo. A list with no match leaves the button visible but transparent. Items or
     * periods mark any task as offered, and with nothing to show the button is hidden.
     */
    private void colorTaskButton(Button btn, ScheduleData2 day, TextRun task) {
        try {
            btn.setVisibility(View.VISIBLE);
            btn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            if (day.getAlerts().size() > 0) {
                for (int j = 0; j < day.getAlerts().size(); j++)
                    if (task.getShiftSeqNo() == day.getAlerts().get(j).getUnits()) {
                        btn.setBackgroundColor(getResources().getColor(R.color.ess_advertised_color));
                    }
            } else if (day.getPendingItems().size() > 0) {
                for (int j = 0; j < day.getPendingItems().size(); j++)
                    if (task.getShiftSeqNo() == day.getPendingItems().get(j).getShiftSeqNo()) {
                        btn.setBackgroundColor(getResources().getColor(R.color.ess_extra_work_color));
                    }
            } else if (day.getWarnings().size() > 0) {
                for (int j = 0; j < day.getWarnings().size(); j++)
                    if (task.getShiftSeqNo() == day.getWarnings().get(j).getUnits()) {
                        btn.setBackgroundColor(getResources().getColor(R.color.ess_swap_shift_color));
                    }
            } else if (day.getItems() != null && day.getItems().size() > 0) {
                btn.setBackgroundColor(getResources().getColor(R.color.ess_offered_color));
            } else if (day.getPeriods() != null && day.getPeriods().size() > 0) {
                btn.setBackgroundColor(getResources().getColor(R.color.ess_offered_color));
            } else {
                btn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                btn.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }

    }

    /**
     * Opens ScheduleOptionsDialog under the tag "dialog", removing any fragment shown with that
     * tag in the same transaction. It passes the layout choice, genShiftId, the fetched range, the
     * shift list and the days keyed by index; when two days share an index the later one stays.
     * Before weekSummary exists the call fails and is logged.
     */
    private void showScheduleDialog() {
        try {
            if ((getActivity() == null) || getActivity().isFinishing()) {
                return;
            }

            FragmentManager fragMgr = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragMgr.beginTransaction();

            Fragment oldDlg = fragMgr.findFragmentByTag("dialog");

            if (oldDlg != null) {
                ft.remove(oldDlg);
            }

            DialogFragment dialogFrag = new ScheduleOptionsDialog();

            Bundle args = new Bundle();
            args.putString("schdLayout", scheduleView);
            args.putInt("genShiftId", genShiftId);

            // weekStart is set by setupViews, so the range goes in whenever setup ran.
            // selStartDate and selEndDate stay empty until SummaryFetchTask has run.
            if (weekStart != null) {
                args.putString("ess_sel_date", selStartDate);
                args.putString("sel_end_date", selEndDate);
            }
            dialogFrag.setArguments(args);
            ArrayList<ScheduleData2> days = weekSummary.getSchedules();
            HashMap<Integer, ScheduleData2> dayMap = new HashMap<>();

            for (int i = 0; i < days.size(); i++) {
                ScheduleData2 day = days.get(i);
                dayMap.put(day.getIndex(), day);
            }

            if (detailsData != null) {
                ((ScheduleOptionsDialog) dialogFrag).setScheduleData(weeklyShifts, detailsData.getMeetingsDetails(), detailsData.getSharedUnits(), dayMap);
            } else {
                ((ScheduleOptionsDialog) dialogFrag).setScheduleData(weeklyShifts, null, null, dayMap);
            }

            dialogFrag.show(ft, "dialog");
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Second loading stage, started by SummaryFetchTask on success. It fetches week context data
     * for the home unit and person over the week range into detailsData, then chooses and runs a
     * layout. Rendering also needs weekSummary from the first stage; when that is null the error
     * text shows instead.
     */
    private class ScheduleFetchTask extends AsyncTask<Void, Void, String> {

        private String sDate = "";
        private String eDate = "";

        @Override
        protected void onPreExecute() {
            if ((getActivity() == null) || getActivity().isFinishing()) {
                return;
            }

            // The dialog is shown only while the activity is alive, and onPostExecute closes it
            // after rendering.
            app.showProgressDialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseString = "";
            try {
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return responseString;
                }

                // These bounds are local to the task; unlike SummaryFetchTask, it leaves
                // selStartDate and selEndDate untouched.
                sDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekStart);
                eDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekEnd);
                String personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
                String homeUnit = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                ArrayList<String> urlParams = new ArrayList<String>();
                urlParams.add(homeUnit);
                urlParams.add(personId);
                urlParams.add(sDate);
                urlParams.add(eDate);

                // Four URL parameters in this order: home unit, person, start date, end date.
                String url = ResourceUtils.formatString(getActivity(), R.string.fetch_schedule_context_data_url, urlParams);
                String contentType = getString(R.string.json);

                responseString = RwsHttpClient.send(url, "", getString(R.string.GET), contentType, getActivity(), false);

                // These two bodies count as no data and become null, so onPostExecute skips
                // parsing and keeps the previous detailsData. An exception below returns the
                // initial empty string, with the same effect.
                if ("NC".equals(responseString) || "[]".equals(responseString)) {
                    responseString = null;
                }
            } catch (Exception ex) {
                EssLog.warnException(LOG_TAG, ex);
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            if ((getActivity() == null) || getActivity().isFinishing()) {
                return;
            }

            try {
                if (!ViewUtils.isBlank(result)) {
                    FieldFactorySelector selector = new FieldFactorySelector();
                    detailsData = (ScheduleData) selector.createField(result, 39, "JSON", getActivity());
                }

                if (getActivity() == null) {
                    return;
                }

                // With scheduleView "D" the detailed layout is used whatever the resource says.
                // With an empty scheduleView, a resource value of 1 picks the compact layout and
                // any other value the detailed one.
                String schdLayout = String.valueOf(getActivity().getResources().getInteger(R.integer.ESS_WK_SCHD_LAYOUT_CODE));

                if ("S".equals(scheduleView)) {
                    schdLayout = "1";
                } else if ("D".equals(scheduleView)) {
                    schdLayout = "2";
                }

                // Rows are cleared first, so a failed week never keeps the previous week's rows.
                scheduleContainer.removeAllViews();
                if ("1".equals(schdLayout)) {
                    if (weekSummary != null) {
                        logoView.setVisibility(View.VISIBLE);
                        renderWeekSimple();
                    } else {
                        infoBar.setVisibility(View.GONE);
                        logoView.setVisibility(View.GONE);
                        detailsScroll.setVisibility(View.GONE);
                        publishedLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.ess_fetch_schedule_error));
                    }
                } else {
                    if (weekSummary != null) {
                        logoView.setVisibility(View.VISIBLE);
                        renderWeekDetailed();
                    } else {
                        infoBar.setVisibility(View.GONE);
                        logoView.setVisibility(View.GONE);
                        detailsScroll.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.ess_fetch_schedule_error));
                    }

                }
                // hideProgress runs after both a successful render and a failure.
                app.hideProgress();
            } catch (Exception e) {
                EssLog.warnException(LOG_TAG, e);
                // On a render failure the dialog is closed and the error text replaces the
                // schedule, unless the activity is gone.
                if ((getActivity() != null) && !getActivity().isFinishing()) {
                    app.hideProgress();
                    infoBar.setVisibility(View.GONE);
                    logoView.setVisibility(View.GONE);
                    detailsScroll.setVisibility(View.GONE);
                    publishedLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.ess_fetch_schedule_error));
                }
            }
            EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
        }
    }

    /**
     * First loading stage. It requests the weekly summary for the range, then the person's weekly
     * shift list, and stores them in weekSummary and weeklyShifts. It returns 1 on success, -1 for
     * an error page, failed status or JSON error, and 0 when the fragment is gone or another
     * exception occurs. onPostExecute starts ScheduleFetchTask on 1, shows the error on -1 and
     * does nothing on 0.
     */
    private class SummaryFetchTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Holds the parsed status wrapper of whichever response last mentioned "statusCode".
         */
        private LabeledResponse res;


        @Override
        protected void onPreExecute() {
            if ((!isAdded()) || (getActivity() == null))
                return;
            // Any dialog left from an earlier load is closed before a new one is shown.
            app.hideProgress();
            app.showProgressDialog(getActivity());
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                if ((!isAdded()) || (getActivity() == null))
                    return 0;
                // The range is stored in fields during the background step, so renderWeekDetailed
                // and showScheduleDialog later use the same bounds as this fetch.
                selStartDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekStart);
                selEndDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekEnd);
                String personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
                String homeUnit = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                List<String> urlParams = new ArrayList<String>();
                urlParams.add(selStartDate);
                urlParams.add(selEndDate);

                String url = "";
                if (getActivity().isFinishing()) return 0;
                url = ResourceUtils.formatString(getActivity(), R.string.weekly_advanced_summary_url, urlParams);
                String contentType = getString(R.string.json);

                String response = RwsHttpClient.send(url, "", getString(R.string.GET), contentType, getActivity());
                // A body containing "<html" is treated as an error page, not data.
                if (response.contains("<html")) {
                    return -1;
                }

                // A body mentioning "statusCode" is parsed as a LabeledResponse first; a null
                // parse or status "-1" ends the load with -1. Any other status falls through, and
                // the same body is parsed as the week summary.
                if (response.contains("statusCode")) {
                    res = (LabeledResponse) new FieldFactorySelector().createField(response, 17, "JSON", getActivity());

                    if (null == res) {
                        return -1;
                    } else {
                        if ("-1".equals(res.getStatusCode())) {
                            return -1;
                        }
                    }
                }
                // weekSummary is replaced before the second request. If that request then fails,
                // the summary belongs to the new week while weeklyShifts still holds the old
                // value, and the -1 result shows the error text instead of rendering.
                weekSummary = (ScheduleListResponse) new FieldFactorySelector().createField(response, 15, "JSON", getActivity());

                urlParams = new ArrayList<String>();
                urlParams.add(personId);
                urlParams.add(selStartDate);
                urlParams.add(selEndDate);
                // Finishing between the two requests returns 0, leaving weekSummary updated but
                // starting no render.
                if (getActivity().isFinishing()) return 0;
                url = ResourceUtils.formatString(getActivity(), R.string.weekly_schedule_url, urlParams);
                contentType = getString(R.string.json);

                response = RwsHttpClient.send(url, "", getString(R.string.GET), contentType, getActivity());
                if (response.contains("<html")) {
                    return -1;
                }

                if (response.contains("statusCode")) {
                    res = (LabeledResponse) new FieldFactorySelector().createField(response, 17, "JSON", getActivity());

                    if (null == res) {
                        return -1;
                    } else {
                        if ("-1".equals(res.getStatusCode())) {
                            return -1;
                        }
                    }
                }
                weeklyShifts = (MediaList) new FieldFactorySelector().createField(response, 16, "JSON", getActivity());

                return 1;
            } catch (JSONException ex) {
                EssLog.warnException(LOG_TAG, ex);
                return -1;
            } catch (Exception e) {
                EssLog.infoException(LOG_TAG, e);
                return 0;

            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            if ((!isAdded()) || (getActivity() == null))
                return;
            try {
                // Only success starts the second stage; its onPreExecute shows the progress dialog
                // again.
                if (result == 1) {
                    new ScheduleFetchTask().execute();
                } else if (result != 0) {
                    infoBar.setVisibility(View.GONE);
                    logoView.setVisibility(View.GONE);
                    detailsScroll.setVisibility(View.GONE);
                    publishedLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.ess_fetch_schedule_error));
                    EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
                }
            } catch (Exception e) {
                EssLog.infoException(LOG_TAG, e);
            }
            // hideProgress also runs when the result was 0, but not when the fragment is detached.
            app.hideProgress();
        }
    }

    /**
     * Every resume reloads the week, so coming back from a request screen shows current data. A
     * null scheduleContainer means setupViews never ran, as on the session-expired path, and the
     * logout action is broadcast instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (getActivity() == null) {
                return;
            }

            if (scheduleContainer != null) {
                new SummaryFetchTask().execute();
            } else {
                if ((!isAdded()) || (getActivity() == null))
                    return;
                Intent lIntent = new Intent();
                lIntent.setAction(getActivity().getString(R.string.ACTION_LOGOUT));
                lIntent.putExtra(getActivity().getString(R.string.isLogout), true);
                getActivity().sendBroadcast(lIntent);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Steps back seven days and applies startOfWeek again so the result stays a week start. It
     * then updates the header, clears the rows and starts SummaryFetchTask.
     */
    private void previousWeek() {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(weekStart);
            c.add(Calendar.DATE, -7); //minus 7 days from set
            weekStart = c.getTime(); //store new set date change
            weekStart = TimeUtils.startOfWeek(weekStart);
            weekEnd = TimeUtils.endOfWeek(weekStart);
            SimpleDateFormat outFormat = new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault());

            weekHeader.setText(getString(R.string.ess_week_indicator) + " " + outFormat.format(weekStart));
            scheduleContainer.removeAllViews();
            new SummaryFetchTask().execute();
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }


    /**
     * Mirrors previousWeek: seven days forward, normalize, update the header, clear the rows and
     * reload.
     */
    private void nextWeek() {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(weekStart);
            c.add(Calendar.DATE, 7); //add 7 days to set date and store

            weekStart = c.getTime();
            weekStart = TimeUtils.startOfWeek(weekStart);
            weekEnd = TimeUtils.endOfWeek(weekStart);
            SimpleDateFormat outFormat = new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault());
            weekHeader.setText(getString(R.string.ess_week_indicator) + " " + outFormat.format(weekStart));
            scheduleContainer.removeAllViews();
            new SummaryFetchTask().execute();
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }


    /**
     * Dispatches on view id. The legend follows scheduleView "D", not the layout actually
     * rendered, so when the resource default picked the detailed layout and scheduleView is empty,
     * the simple legend opens.
     */
    @Override
    public void onClick(View v) {
        try {
            if ((!isAdded()) || (getActivity() == null))
                return;
            if (v.getId() == R.id.IB_week_left) {
                previousWeek();
            } else if (v.getId() == R.id.IB_week_right) {
                nextWeek();
            } else if (v.getId() == R.id.IV_rflx_logo) {
                showScheduleDialog();
            } else if (v.getId() == R.id.ib_nav_lines) {
                ((NavigationListener) getActivity()).toggleDrawer(v);
            } else if (v.getId() == R.id.BTN_legend) {
                if (scheduleView.equals("D")) {
                    showLegendDialog(true);
                } else {
                    showLegendDialog(false);
                }
            } else if (v.getId() == R.id.BTN_display_pref) {
                showDisplayOptions();
            } else if (v.getId() == R.id.tv_find_work) {
                // Passes whether detailsData has a non-empty shared unit map, and the week start
                // as yyyyMMdd.
                try {
                    if ((getActivity() == null) || getActivity().isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), ESSFindWork.class);

                    if (detailsData != null && detailsData.getSharedUnits() != null && detailsData.getSharedUnits().getUnitMap() != null && detailsData.getSharedUnits().getUnitMap().size() > 0) {
                        intent.putExtra("isShared", true);
                    } else {
                        intent.putExtra("isShared", false);
                    }
                    String selectedDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekStart);
                    intent.putExtra("weekStart", selectedDate);
                    getActivity().startActivity(intent);
                } catch (Exception ex) {
                    EssLog.warnException(LOG_TAG, ex);
                }
            } else if (v.getId() == R.id.TV_week_hdr) {
                // The hidden text view carries the current week start in
                // AppState.dateFormatSlashed for DatePickerPopup. The chosen date is parsed in the
                // same format, normalized to its week and reloaded. A parse failure leaves the
                // week unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
                weekHeaderInvis.setText(sdf.format(weekStart));
                new DatePickerPopup(getActivity(), weekHeaderInvis, 1, new DatePickerPopup.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String newDate) {

                        try {
                            if ((getActivity() == null) || getActivity().isFinishing()) {
                                return;
                            }

                            weekStart = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(newDate);
                            weekStart = TimeUtils.startOfWeek(weekStart);
                            weekEnd = TimeUtils.endOfWeek(weekStart);
                            SimpleDateFormat outFormat = new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault());

                            weekHeader.setText(getString(R.string.ess_week_indicator) + " " + outFormat.format(weekStart));
                            scheduleContainer.removeAllViews();
                            new SummaryFetchTask().execute();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception ex) {
            EssLog.infoException(LOG_TAG, ex);
        }
    }

    /**
     * Returns false only when the email, text, calendar-sync and both PDF flags are all off. The
     * first three default to true when missing. The PDF flags are read directly, so a missing
     * printOptions path throws, is logged, and leaves true. Without jsonCache the result is also
     * true.
     */
    private boolean hasDisplayOptions() {
        boolean isOption = true;
        try {
            // no options when every email, text, calendar sync and PDF option is off
            if (AppState.jsonCache != null) {
                try {
                    boolean sendEmailOption = ConfigParser.getUicBoolean("emailTextScheduleOptions", "showEmailOption", true);
                    boolean sendTextOption = ConfigParser.getUicBoolean("emailTextScheduleOptions", "showTextOption", true);
                    boolean showSyncCalOption = ConfigParser.getUicBoolean("syncCalOption", "showSyncCalOption", true);
                    boolean showPdfSummaryOption = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("printOptions").getJSONObject("PDF_REPORTS").getBoolean("weekplanScheduleSummaryPdfReport");
                    boolean showPdfDetailsOption = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("printOptions").getJSONObject("PDF_REPORTS").getBoolean("weekplanScheduleDetailPdfReport");
                    if (!sendEmailOption && !sendTextOption && !showSyncCalOption && !showPdfDetailsOption && !showPdfSummaryOption) {
                        isOption = false;
                    }
                } catch (JSONException je) {
                    EssLog.warnException(LOG_TAG, je);
                }
            }
        } catch (Exception sn) {
            EssLog.infoException(LOG_TAG, sn);
        }
        return isOption;
    }

    /**
     * Opens ScheduleLegendDialog with the isDetailed argument, replacing any fragment tagged
     * "dialog".
     */
    private void showLegendDialog(boolean isDetailedView) {
        try {
            if ((getActivity() == null) || getActivity().isFinishing()) {
                return;
            }

            FragmentManager fragMgr = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragMgr.beginTransaction();

            Fragment oldDlg = fragMgr.findFragmentByTag("dialog");

            if (oldDlg != null) {
                ft.remove(oldDlg);
            }

            Bundle args = new Bundle();
            args.putBoolean("isDetailed", isDetailedView);

            DialogFragment dialogFrag = new ScheduleLegendDialog();

            dialogFrag.setArguments(args);
            dialogFrag.show(ft, "dialog");
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Opens DisplayPreferenceDialog with the current view, the week start as yyyy-MM-dd, both
     * flags and IS_WEEKLY_SCHEDULE. The key names and date format match what setupViews reads. The
     * target fragment is set with request code 100 so that the choice comes back through
     * onActivityResult.
     */
    private void showDisplayOptions() {
        try {
            if ((getActivity() == null) || getActivity().isFinishing()) {
                return;
            }

            FragmentManager fragMgr = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragMgr.beginTransaction();

            Fragment oldDlg = fragMgr.findFragmentByTag("dialog");

            if (oldDlg != null) {
                ft.remove(oldDlg);
            }

            DialogFragment dialogFrag = new DisplayPreferenceDialog();

            Bundle args = new Bundle();
            args.putString("SCHEDULE_VIEW", scheduleView);
            if (weekStart != null) {
                String fmt = "yyyy-MM-dd";
                SimpleDateFormat isoFormat = new SimpleDateFormat(fmt, Locale.getDefault());
                args.putString("SELECTED_DATE", isoFormat.format(weekStart));
            }
            args.putBoolean("STORE_HOURS", showStoreHours);
            args.putBoolean("SPECIAL_EVENTS", showSpecialEvents);
            args.putBoolean("IS_WEEKLY_SCHEDULE", true);
            dialogFrag.setArguments(args);
            dialogFrag.setTargetFragment(this, 100);
            dialogFrag.show(ft, "dialog");
        } catch (Exception ex) {
            EssLog.warnException(LOG_TAG, ex);
        }
    }

    /**
     * Applies the display-options result and re-renders from data already loaded, with no new
     * fetch. Without extras the previous scheduleView stays, and missing boolean keys read as
     * false. Only "D" gives the detailed layout here; any other value, empty included, gives the
     * compact one without consulting the layout resource.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            try {
                if ((data != null) && (data.getExtras() != null)) {
                    scheduleView = data.getExtras().getString("SCHEDULE_VIEW");
                    showSpecialEvents = data.getExtras().getBoolean("SPECIAL_EVENTS");
                    showStoreHours = data.getExtras().getBoolean("STORE_HOURS");
                }
                if ("D".equals(scheduleView)) {
                    renderWeekDetailed();

                } else {
                    renderWeekSimple();
                }

            } catch (Exception ex) {
                EssLog.infoException(LOG_TAG, ex);
            }
        }
    }


    /**
     * Down is not consumed, so later events of the gesture still arrive. Up triggers performClick
     * and then falls through to return true, as every other action does.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return false;
            case MotionEvent.ACTION_UP:
                view.performClick();
        }

        return true;
    }
}
