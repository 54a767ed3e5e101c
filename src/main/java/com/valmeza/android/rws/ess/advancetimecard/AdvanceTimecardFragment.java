/*
 * Shows one week of the user's timecard: a header with an all-days cell and seven day cells,
 * previous/next buttons and a date picker for moving between weeks, and a tabbed ViewPager built
 * from fetched data. A load runs as a chain of tasks: TimecardLoadTask fetches the week's JSON
 * into the static timecardData and notes, then UnitNameLoadTask posts the punch unit ids and
 * receives a name map, and bindTimecardUi builds the tabs and sets the sign icons. Selection state
 * lives in currentDate, dateReset and weekDates, and highlightDate finds a cell by its date's
 * index in weekDates. Because of that lookup, every week change clears the old highlight before
 * updateDayHeaders replaces weekDates. The fragment registers with EventBus on view creation,
 * unregisters in onDestroy, and reloads when a SaveResult asks for it.
 */
package com.valmeza.android.rws.ess.advancetimecard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.rws.ess.advancetimecard.add_actions.ActionsDialogFragment;
import com.valmeza.android.rws.ess.advancetimecard.model.ActivityCode;
import com.valmeza.android.rws.ess.advancetimecard.model.PayCode;
import com.valmeza.android.rws.ess.advancetimecard.model.SaveResult;
import com.valmeza.android.rws.ess.advancetimecard.model.TimecardNote;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.FragmentListPagerAdapter;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.ESSTimecardSignAgreementActivity;
import com.valmeza.android.rws.ess.timecard.TimecardLegendsFragment;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunchGroup;
import com.valmeza.android.rws.ess.timecard.model.TimecardResponse;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.views.MyTextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceTimecardFragment extends Fragment {

    private static final String logTag = "$" + AdvanceTimecardFragment.class.getSimpleName() + "$";
    /**
     * yyyyMMdd of the selected day, or of the week start when the all-days cell is selected. It is
     * public static, so it stays readable after this instance is gone.
     */
    public static String currentDate;
    /**
     * True while the all-days cell is selected and false after a single day is picked. onDestroy
     * sets it back to true.
     */
    public static boolean dateReset = true;
    /**
     * Written only by updateEditable, which compares the shown date with minEditableDate.
     */
    public static boolean canEdit = true;
    private static int refreshIntervalMinutes = 5;
    /**
     * The same static instance is handed to every WarningsFragment built by setupTabs, so its
     * contents carry over across tab rebuilds.
     */
    public static MediaList warningState = new MediaList();
    /**
     * Replaced on a background thread by each TimecardLoadTask that gets past the error checks. It
     * is read by setupTabs, collectWeekPunches, the sign button and bindTimecardUi.
     */
    public static TimecardResponse timecardData = new TimecardResponse();
    LayoutInflater inflater;
    /**
     * Copied from timecardData in bindTimecardUi and sent as an extra when the sign agreement
     * activity is opened.
     */
    private int timeCardId = 0;
    /**
     * Earliest editable week start as a yyyyMMdd integer. It stays 0 when editableWeekLimit is 0,
     * so every real date passes the check in updateEditable.
     */
    private int minEditableDate = 0;
    private ESSApplication application;
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    private TextView weekNumberLabel;
    private TextView weekNumberHidden;
    /**
     * Always a week start: every assignment passes through TimeUtils.startOfWeek, and weekEndDate
     * is derived from it.
     */
    private Date weekStartDate;
    private Date weekEndDate;
    private TextView emptyLabel;
    /**
     * Unit-name map from the last successful UnitNameLoadTask. A null result keeps the previous
     * map.
     */
    private JSONObject metadataJson;
    /**
     * Only overwritten when a response carries a non-null notes array; otherwise the list from the
     * previous load stays in place.
     */
    private List<TimecardNote> notes;

    private ImageView legendButton, navLinesButton, signButton, otherSignButton;

    /**
     * Set from TCARD_APPROVAL_MODE in onCreateView. These flags decide whether bindTimecardUi may
     * show signButton and otherSignButton.
     */
    private boolean signable;
    private boolean otherSignable;
    private Button previousWeekButton, nextWeekButton;

    private LinearLayout weeklyHeaderLayout;

    private LinearLayout dayAllLayout, day1Layout, day2Layout, day3Layout, day4Layout, day5Layout, day6Layout, day7Layout;
    private MyTextView dayAllLabel, dateAllLabel, day1Label, date1Label, day2Label, date2Label, day3Label, date3Label, day4Label, date4Label, day5Label, date5Label, day6Label, date6Label, day7Label, date7Label;
    private MyTextView actionsLabel;

    /**
     * Seven yyyyMMdd strings for the shown week from TimeUtils.datesBetween. Index 0 to 6 maps to
     * day1 to day7, and highlightDate and selectDay depend on that order.
     */
    private List<String> weekDates;
    private int unusedIndex = 0;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK)
            new TimecardLoadTask().execute();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ess_advance_fragment_main_timecard, container, false);
        // Kept so that tab custom views can be inflated later in selectDay and bindTimecardUi.
        this.inflater = inflater;

        // The first week shown is the one containing today.
        weekStartDate = TimeUtils.startOfWeek(new Date());
        weekEndDate = TimeUtils.endOfWeek(weekStartDate);
        // Matches the all-days highlight applied further down, since selecting all days sets
        // currentDate to the week start.
        currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(weekStartDate);
        bindViews();
        // The guard stops a repeated onCreateView on the same instance from registering twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        application = (ESSApplication) getContext().getApplicationContext();

        // The progress dialog opened here is closed by setupTabs once the tabs are built.
        application.showProgressDialog(getContext());

        // Fills the static lookup tables in AdvanceTimecardRegistry from the cached JSON on a
        // background thread. It is started before the first timecard load.
        new LookupLoadTask(getContext()).execute(AppState.jsonCache);
        try {
            // Edit rules come from the session's resource control list. TC_PRIOR_WEEK_EDIT takes
            // precedence over TC_PREV_WEEK_EDIT, which takes precedence over TC_ALL_WEEK_EDIT, and
            // when none is "Y" editableWeekLimit keeps its earlier value.
            String y = String.valueOf(application.getSessionValue(SessionKey.AUTHORIZATION_RESOURCE_CONTROL_LIST));
            JSONObject x = new JSONObject(y);
            if (x.has("TIMECARD")) {
                if (x.getJSONObject("TIMECARD").has("TC_PRIOR_WEEK_EDIT") && "Y".equals(x.getJSONObject("TIMECARD").getString("TC_PRIOR_WEEK_EDIT"))) {
                    // Even with TC_PRIOR_WEEK_EDIT set, the limit only changes when the product
                    // feature PRIOR_PERIOD_EDIT is also "Y". The limit then comes from
                    // PRIOR_PERIOD_EDIT_LIMIT.
                    if (AppState.jsonCache.getJSONObject("productFeatures").has("PRIOR_PERIOD_EDIT") && "Y".equals(AppState.jsonCache.getJSONObject("productFeatures").getString("PRIOR_PERIOD_EDIT"))) {
                        AppState.editableWeekLimit = AppState.jsonCache.getJSONObject("productFeatures").getInt("PRIOR_PERIOD_EDIT_LIMIT");
                    }
                } else if (x.getJSONObject("TIMECARD").has("TC_PREV_WEEK_EDIT") && "Y".equals(x.getJSONObject("TIMECARD").getString("TC_PREV_WEEK_EDIT"))) {
                    AppState.editableWeekLimit = -1;
                } else if (x.getJSONObject("TIMECARD").has("TC_ALL_WEEK_EDIT") && "Y".equals(x.getJSONObject("TIMECARD").getString("TC_ALL_WEEK_EDIT"))) {
                    // With 0, computeMinEditableDate does nothing, so minEditableDate stays 0 and
                    // no week is blocked.
                    AppState.editableWeekLimit = 0;
                }
            }
            // Needs weekStartDate, so it must run after the week start is set above. The result is
            // anchored to the week that was current when the view was created, not to later
            // browsed weeks.
            computeMinEditableDate();

            if (AppState.jsonCache.getJSONObject("productFeatures").has("TCARD_APPROVAL_MODE")) {
                // Upper-cased before the switch, so "s" and "b" match too. "S" enables only the
                // first sign button, "B" enables both, and any other value, a missing key or a
                // JSONException disables both.
                String mode = AppState.jsonCache.getJSONObject("productFeatures").getString("TCARD_APPROVAL_MODE").toUpperCase(Locale.getDefault());
                switch (mode) {
                    case "S":
                        signable = true;
                        otherSignable = false;
                        break;
                    case "B":
                        signable = true;
                        otherSignable = true;
                        break;
                    default:
                        signable = false;
                        otherSignable = false;
                        break;
                }
            } else {
                signable = false;
                otherSignable = false;
            }
        } catch (JSONException e) {
            EssLog.warnException(logTag, e);
            signable = false;
            otherSignable = false;
        }
        // The all-days date cell starts selected, matching currentDate set to the week start.
        dateAllLabel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ess_schedule_selected_date_header));
        updateDayHeaders();
        // The label is the week indicator string followed by the week start. The format is built
        // without an explicit locale, so the device default applies.
        weekNumberLabel.setText(getString(R.string.ess_week_indicator) + " " + new SimpleDateFormat(AppState.dateFormatMonthDayYear).format(weekStartDate));

        weekNumberLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is given this hidden view, filled with the current week start in the
                // slashed format.
                weekNumberHidden.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(weekStartDate));
                new DatePickerPopup(getContext(), weekNumberHidden, 1, new DatePickerPopup.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        try {
                            // The picked date is snapped to its week start, so picking any day
                            // selects its whole week.
                            weekStartDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(date);
                            weekStartDate = TimeUtils.startOfWeek(weekStartDate);
                            weekEndDate = TimeUtils.endOfWeek(weekStartDate);
                            // The old highlight must be cleared while weekDates still holds the
                            // old week. After updateDayHeaders, indexOf would miss the old date
                            // and highlightDate would fall back to the all-days cell.
                            highlightDate(currentDate, false);
                            updateDayHeaders();
                            currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(weekStartDate);
                            highlightDate("DATE_ALL", true);
                            dateReset = true;

                            weekNumberLabel.setText(getString(R.string.ess_week_indicator) + " " + new SimpleDateFormat(AppState.dateFormatMonthDayYear).format(weekStartDate));

                            // Reads currentDate, so it must come after currentDate is moved to the
                            // new week start.
                            updateEditable();

                            new TimecardLoadTask().execute();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        previousWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(weekStartDate);
                // Moves back seven days and re-snaps to a week start. The steps that follow are
                // the same as for a picked date, in the same order.
                c.add(Calendar.DATE, -7);
                weekStartDate = c.getTime();
                weekStartDate = TimeUtils.startOfWeek(weekStartDate);
                weekEndDate = TimeUtils.endOfWeek(weekStartDate);
                highlightDate(currentDate, false);
                updateDayHeaders();
                currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(weekStartDate);
                highlightDate("DATE_ALL", true);
                dateReset = true;

                updateEditable();

                weekNumberLabel.setText(getString(R.string.ess_week_indicator) + " " + new SimpleDateFormat(AppState.dateFormatMonthDayYear).format(weekStartDate));
                new TimecardLoadTask().execute();
            }
        });

        nextWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(weekStartDate);
                // Moves forward seven days and re-snaps to a week start. The steps that follow are
                // the same as for the previous-week button.
                c.add(Calendar.DATE, 7);
                weekStartDate = c.getTime();

                weekStartDate = TimeUtils.startOfWeek(weekStartDate);
                weekEndDate = TimeUtils.endOfWeek(weekStartDate);
                highlightDate(currentDate, false);
                updateDayHeaders();
                currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(weekStartDate);
                highlightDate("DATE_ALL", true);
                dateReset = true;

                weekNumberLabel.setText(getString(R.string.ess_week_indicator) + " " + new SimpleDateFormat(AppState.dateFormatMonthDayYear).format(weekStartDate));

                updateEditable();

                new TimecardLoadTask().execute();
            }
        });

        navLinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationListener) getActivity()).toggleDrawer(v);
            }
        });

        legendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                TimecardLegendsFragment dialog = new TimecardLegendsFragment();
                dialog.show(ft, "dialog");
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "S" only shows a message. "U" or "ES" opens the agreement screen with yyyyMMdd
                // start and end dates and the timecard id. Any other status, or a null
                // timecardData, does nothing.
                if (timecardData != null) {
                    if ("S".equals(timecardData.getSigned())) {
                        showMessage(getString(R.string.ess_timecard), getString(R.string.ess_signed_error_msg));
                    } else if ("U".equals(timecardData.getSigned()) || "ES".equals(timecardData.getSigned())) {
                        String startDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(weekStartDate);
                        Date endWkDate = TimeUtils.endOfWeek(weekStartDate);
                        String endDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(endWkDate);

                        Intent intent = new Intent(getActivity(), ESSTimecardSignAgreementActivity.class);
                        intent.putExtra("weekStartDate", startDate);
                        intent.putExtra("weekEndDate", endDate);
                        intent.putExtra("timeCardId", timeCardId);
                        // Request code 0 is what onActivityResult checks before reloading.
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        // The all-days cell and all seven day cells route to the same handler, and selectDay tells
        // them apart by view id.
        dayAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(v);
            }
        });

        day1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(v);
            }
        });

        day2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(v);
            }
        });

        day3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(v);
            }
        });

        day4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(v);
            }
        });

        day5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(v);
            }
        });

        day6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(v);
            }
        });

        day7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(v);
            }
        });

        actionsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // The dialog gets currentDate, which is either the picked day or the week
                    // start when all days are selected.
                    ActionsDialogFragment dialog = new ActionsDialogFragment().withDate(currentDate);
                    dialog.show(ft, "dialog");
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        });

        // Starts the first load chain. The week buttons, the picker, a signing result and a
        // SaveResult event all start the same chain again.
        new TimecardLoadTask().execute();
        return rootView;
    }

    /**
     * Example: with editableWeekLimit 2, the week start moves back 14 days, is snapped to its week
     * start and is stored as a yyyyMMdd integer. Weeks starting before that value are not
     * editable.
     */
    private void computeMinEditableDate() {
        if (AppState.editableWeekLimit != 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(weekStartDate);
            c.add(Calendar.DATE, -7 * AppState.editableWeekLimit);

            Date currentWkDate = TimeUtils.startOfWeek(c.getTime());
            minEditableDate = Integer.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(currentWkDate));
        }
    }

    /**
     * Must run after rootView is inflated, because every lookup searches that view. All later
     * click listeners rely on these fields being set.
     */
    private void bindViews() {
        previousWeekButton = (Button) rootView.findViewById(R.id.IV_tc_left_button);
        nextWeekButton = (Button) rootView.findViewById(R.id.IV_tc_right_button);
        weekNumberLabel = (TextView) rootView.findViewById(R.id.tcWeekNumber);
        weekNumberHidden = (TextView) rootView.findViewById(R.id.tcWeekNumberInvis);
        legendButton = (ImageView) rootView.findViewById(R.id.IV_legend_button);
        navLinesButton = (ImageView) rootView.findViewById(R.id.ib_nav_lines);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        emptyLabel = (TextView) rootView.findViewById(R.id.tv_empty);
        signButton = (ImageView) rootView.findViewById(R.id.iv_time_card_sign);
        otherSignButton = (ImageView) rootView.findViewById(R.id.iv_time_card_other_sign);
        viewPager = (ViewPager) rootView.findViewById(R.id.tcViewPager);
        actionsLabel = (MyTextView) rootView.findViewById(R.id.tvActions);
        weeklyHeaderLayout = (LinearLayout) rootView.findViewById(R.id.ll_weekly_header);
        dayAllLayout = (LinearLayout) rootView.findViewById(R.id.ll_dayAll);
        dayAllLabel = (MyTextView) rootView.findViewById(R.id.tv_dayAll);
        dateAllLabel = (MyTextView) rootView.findViewById(R.id.tv_dateAll);
        day1Layout = (LinearLayout) rootView.findViewById(R.id.ll_day1);
        day1Label = (MyTextView) rootView.findViewById(R.id.tv_day1);
        date1Label = (MyTextView) rootView.findViewById(R.id.tv_date1);
        day2Layout = (LinearLayout) rootView.findViewById(R.id.ll_day2);
        day2Label = (MyTextView) rootView.findViewById(R.id.tv_day2);
        date2Label = (MyTextView) rootView.findViewById(R.id.tv_date2);
        day3Layout = (LinearLayout) rootView.findViewById(R.id.ll_day3);
        day3Label = (MyTextView) rootView.findViewById(R.id.tv_day3);
        date3Label = (MyTextView) rootView.findViewById(R.id.tv_date3);
        day4Layout = (LinearLayout) rootView.findViewById(R.id.ll_day4);
        day4Label = (MyTextView) rootView.findViewById(R.id.tv_day4);
        date4Label = (MyTextView) rootView.findViewById(R.id.tv_date4);
        day5Layout = (LinearLayout) rootView.findViewById(R.id.ll_day5);
        day5Label = (MyTextView) rootView.findViewById(R.id.tv_day5);
        date5Label = (MyTextView) rootView.findViewById(R.id.tv_date5);
        day6Layout = (LinearLayout) rootView.findViewById(R.id.ll_day6);
        day6Label = (MyTextView) rootView.findViewById(R.id.tv_day6);
        date6Label = (MyTextView) rootView.findViewById(R.id.tv_date6);
        day7Layout = (LinearLayout) rootView.findViewById(R.id.ll_day7);
        day7Label = (MyTextView) rootView.findViewById(R.id.tv_day7);
        date7Label = (MyTextView) rootView.findViewById(R.id.tv_date7);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops later SaveResult events from reaching a destroyed fragment.
        // Resetting the static dateReset and clearing weekDates makes the next instance start on
        // the all-days view.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        dateReset = true;
        weekDates = null;
    }

    /**
     * MAIN delivery means the reload task is started from the UI thread, which AsyncTask.execute
     * requires. Only events with isUpdateData set trigger a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAssociateList(SaveResult saveResult) {
        try {
            if (saveResult.isUpdateData()) {
                new TimecardLoadTask().execute();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    public void onDayClicked(View view) {
        selectDay(view);
    }

    /**
     * The seven day cells map to indexes 0 to 6. The all-days cell, or any other id, leaves -1 and
     * selects the whole week. Both highlights are cleared first so that exactly one cell ends up
     * selected.
     */
    private void selectDay(View selectedView) {
        try {
            int selectedId = -1;
            switch (selectedView.getId()) {
                case R.id.ll_day1:
                    selectedId = 0;
                    break;
                case R.id.ll_day2:
                    selectedId = 1;
                    break;
                case R.id.ll_day3:
                    selectedId = 2;
                    break;
                case R.id.ll_day4:
                    selectedId = 3;
                    break;
                case R.id.ll_day5:
                    selectedId = 4;
                    break;
                case R.id.ll_day6:
                    selectedId = 5;
                    break;
                case R.id.ll_day7:
                    selectedId = 6;
                    break;
            }

            highlightDate("DATE_ALL", false); //unselect date all first
            highlightDate(currentDate, false);
            if (selectedId != -1) {
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                // weekDates must already hold the shown week; the index picks the tapped cell's
                // yyyyMMdd string.
                Date selectedDate = sf.parse(weekDates.get(selectedId));

                Calendar c = Calendar.getInstance();
                c.setTime(selectedDate);

                weekStartDate = TimeUtils.startOfWeek(c.getTime());
                weekEndDate = TimeUtils.endOfWeek(weekStartDate);

                currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(c.getTime());
                // false marks a single-day view; the all-days branch below sets it back to true.
                dateReset = false;
                highlightDate(currentDate, true); //select selected date
            } else {
                currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(weekStartDate);
                dateReset = true;
                highlightDate("DATE_ALL", true);
            }

            // Tabs are refreshed only when an adapter exists, which means a load has finished.
            // After notifyDataSetChanged, each tab gets the custom title view again, in the same
            // way bindTimecardUi sets it.
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
                if (tabLayout != null && inflater != null) {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        View adTabView = inflater.inflate(R.layout.ess_timecard_tab_layout, tabLayout, false);
                        TextView tabTitle = (TextView) adTabView.findViewById(R.id.tab_title);
                        if (tab != null) {
                            tabTitle.setText(tab.getText());
                            tab.setCustomView(adTabView);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * yyyyMMdd strings sort in date order, so comparing them as integers tells whether the shown
     * week starts on or after the earliest editable week. canEdit is static, so its value outlives
     * this fragment instance.
     */
    private void updateEditable() {
        if (minEditableDate <= Integer.valueOf(currentDate)) {
            canEdit = true;
            actionsLabel.setVisibility(View.VISIBLE);
        } else {
            canEdit = false;
            actionsLabel.setVisibility(View.GONE);
        }
    }

    private void updateDayHeaders() {
        // Fills the seven day and date labels from weekDates. Any failure, including fewer than
        // seven dates, is logged and leaves the remaining labels unchanged.
        try {
            weekDates = TimeUtils.datesBetween(weekStartDate, weekEndDate);

            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // English is forced here so the output always matches the English keys in dayInitial.
            // The initial that is shown comes from localized string resources.
            SimpleDateFormat sfDay = new SimpleDateFormat("EEE", Locale.ENGLISH); //3 letter day of week
            SimpleDateFormat sfDate = new SimpleDateFormat("dd", Locale.getDefault()); //2-digit date

            day1Label.setText(dayInitial((sfDay.format(sf.parse(weekDates.get(0))))));
            date1Label.setText(stripLeadingZero(sfDate.format(sf.parse(weekDates.get(0)))));

            day2Label.setText(dayInitial(sfDay.format(sf.parse(weekDates.get(1)))));
            date2Label.setText(stripLeadingZero(sfDate.format(sf.parse(weekDates.get(1)))));

            day3Label.setText(dayInitial(sfDay.format(sf.parse(weekDates.get(2)))));
            date3Label.setText(stripLeadingZero(sfDate.format(sf.parse(weekDates.get(2)))));

            day4Label.setText(dayInitial(sfDay.format(sf.parse(weekDates.get(3)))));
            date4Label.setText(stripLeadingZero(sfDate.format(sf.parse(weekDates.get(3)))));

            day5Label.setText(dayInitial(sfDay.format(sf.parse(weekDates.get(4)))));
            date5Label.setText(stripLeadingZero(sfDate.format(sf.parse(weekDates.get(4)))));

            day6Label.setText(dayInitial(sfDay.format(sf.parse(weekDates.get(5)))));
            date6Label.setText(stripLeadingZero(sfDate.format(sf.parse(weekDates.get(5)))));

            day7Label.setText(dayInitial(sfDay.format(sf.parse(weekDates.get(6)))));
            date7Label.setText(stripLeadingZero(sfDate.format(sf.parse(weekDates.get(6)))));
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Maps a three-letter English day name to its initial from string resources. Anything else
     * returns null, which leaves the label empty.
     */
    public String dayInitial(String day) {
        switch(day) {
            case "Sun":
                return getString(R.string.ess_initial_for_sunday);
            case "Mon":
                return getString(R.string.ess_initial_for_monday);
            case "Tue":
                return getString(R.string.ess_initial_for_tuesday);
            case "Wed":
                return getString(R.string.ess_initial_for_wednesday);
            case "Thu":
                return getString(R.string.ess_initial_for_thursday);
            case "Fri":
                return getString(R.string.ess_initial_for_friday);
            case "Sat":
                return getString(R.string.ess_initial_for_saturday);
            default:
                return null;
        }
    }

    /**
     * Expects the two-character output of the "dd" format. For example, "07" becomes "7" and "12"
     * is returned unchanged.
     */
    public String stripLeadingZero(String sDate) {
        if (sDate.charAt(0) == '0')
            return String.valueOf(sDate.charAt(1));
        else
            return sDate;
    }

    /**
     * "DATE_ALL" is a marker for the all-days cell. Any other value is looked up in weekDates, and
     * a date not found there (index -1) falls back to the all-days cell.
     */
    private void highlightDate(String date, boolean select) {
        MyTextView theDay = null;

        if (date.equals("DATE_ALL"))
            theDay = dateAllLabel;
        else {
            int idx = weekDates.indexOf(date);
            switch (idx) {
                case 0:
                    theDay = date1Label;
                    break;
                case 1:
                    theDay = date2Label;
                    break;
                case 2:
                    theDay = date3Label;
                    break;
                case 3:
                    theDay = date4Label;
                    break;
                case 4:
                    theDay = date5Label;
                    break;
                case 5:
                    theDay = date6Label;
                    break;
                case 6:
                    theDay = date7Label;
                    break;
                default:
                    theDay = dateAllLabel;
                    break;
            }
        }

        // Selecting sets white text on the selected drawable. Clearing sets black text, with the
        // unselected drawable on the all-days cell and no background on day cells.
        if (select) {
            if (theDay != null) {
                theDay.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_white_color));
                theDay.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ess_schedule_selected_date_header));
            }
        } else {
            if (theDay != null) {
                theDay.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_black_color));
                if (date.equals("DATE_ALL"))
                    theDay.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ess_schedule_unselected_date_header));
                else
                    theDay.setBackground(null);
            }
        }
    }

    /**
     * Tab order is fixed. Timecard and Additional pay are always present, and Warnings, Audits and
     * Notes depend on configuration flags. Any failure leaves the previous adapter attached.
     * hideProgress runs either way.
     */
    private void setupTabs(ViewPager viewPag) {
        try {
            List<SessionValue> fragList = new ArrayList<>();
            // The Timecard tab receives metadataJson, the unit-name map from the last successful
            // UnitNameLoadTask.
            fragList.add(TimecardFragment.newInstance(getResources().getString(R.string.ess_timecard), metadataJson));
            if (ConfigParser.hasYesFlag("TIMECARD", "TC_REVIEW_WARNINGS"))
                fragList.add(WarningsFragment.newInstance(getResources().getString(R.string.ess_warnings), timecardData.getDate(), timecardData.getWarnings(), warningState));
            if (ConfigParser.hasYesFlag("TIMECARD", "TC_VIEW_AUDIT"))
                fragList.add(AuditsFragment.newInstance(getResources().getString(R.string.ess_audits), timecardData.getDate(), timecardData.getAudits(), metadataJson != null ? metadataJson.toString() : new JSONObject().toString()));
            fragList.add(SpecialPayFragment.newInstance(getResources().getString(R.string.ess_additional_pay), timecardData.getDate(), timecardData.getSpecialPays()));
            if (ConfigParser.hasYesFlag("TIMECARD", "TC_VIEW_NOTES"))
                fragList.add(TimecardNotesFragment.newInstance(getResources().getString(R.string.ess_notes), notes));
            // Each call builds a new adapter from a new list, so the tabs reflect the latest
            // timecardData and notes.
            pagerAdapter = new FragmentListPagerAdapter(getActivity().getSupportFragmentManager(), fragList);
            viewPag.setAdapter(pagerAdapter);
            application.hideProgress();
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
            application.hideProgress();
        }
    }

    /**
     * Shows a plain dialog whose only button dismisses it.
     */
    private void showMessage(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Flattens the unit id of every punch in every group into a JSON array, skipping null ids and
     * keeping duplicates. With no groups it returns an empty array, and an error returns whatever
     * was gathered so far. The array becomes the POST body of UnitNameLoadTask.
     */
    private JSONArray collectWeekPunches() {
        JSONArray data = new JSONArray();
        try {
            if (timecardData.getGroups() != null && timecardData.getGroups().size() > 0) {
                for (int i = 0; i < timecardData.getGroups().size(); i++) {
                    for (int j = 0; j < ((TimecardPunchGroup) timecardData.getGroups().get(i)).getPunches().size(); j++) {
                        if (((TimecardPunch) ((TimecardPunchGroup) timecardData.getGroups().get(i)).getPunches().get(j)).getUnitId() != null) {
                            data.put(((TimecardPunch) ((TimecardPunchGroup) timecardData.getGroups().get(i)).getPunches().get(j)).getUnitId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return data;
    }

    @SuppressLint("StaticFieldLeak")
    private class LookupLoadTask extends AsyncTask<JSONObject, Void, Void> {

        private WeakReference<Context> contextRef;

        LookupLoadTask(Context context) {
            super();
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(JSONObject... params) {

            try {
                Gson gson = new Gson();
                Type T;
                JSONObject resource = params[0];

                if (resource.has("activityCodes") && !resource.isNull("activityCodes")) {
                    JSONArray metaFeatures = resource.getJSONArray("activityCodes");
                    T = new TypeToken<List<ActivityCode>>() {
                    }.getType();
                    AdvanceTimecardRegistry.activityCodes = gson.fromJson(metaFeatures.toString(), T);
                }
                if (resource.has("punchReasonCodeDescriptionMap") && !resource.isNull("punchReasonCodeDescriptionMap")) {
                    JSONObject metaFeatures = resource.getJSONObject("punchReasonCodeDescriptionMap");
                    T = new TypeToken<Map<String, String>>() {
                    }.getType();
                    AdvanceTimecardRegistry.reasonDescriptions = gson.fromJson(metaFeatures.toString(), T);
                }
                if (resource.has("timecardAuditTypeDescMap") && !resource.isNull("timecardAuditTypeDescMap")) {
                    JSONObject metaFeatures = resource.getJSONObject("timecardAuditTypeDescMap");
                    T = new TypeToken<Map<String, String>>() {
                    }.getType();
                    AdvanceTimecardRegistry.auditTypeDescriptions = gson.fromJson(metaFeatures.toString(), T);
                }
                if (resource.has("timecardAuditActionDescMap") && !resource.isNull("timecardAuditActionDescMap")) {
                    JSONObject metaFeatures = resource.getJSONObject("timecardAuditActionDescMap");
                    T = new TypeToken<Map<String, String>>() {
                    }.getType();
                    AdvanceTimecardRegistry.auditActionDescriptions = gson.fromJson(metaFeatures.toString(), T);
                }
                if (resource.has("associateBasicDetailsBO") && !resource.isNull("associateBasicDetailsBO")) {
                    // Converted to AssociateDetails through FieldFactorySelector, and replaces any
                    // earlier value.
                    AdvanceTimecardRegistry.associateDetails = (AssociateDetails) new FieldFactorySelector().createField(resource.getJSONObject("associateBasicDetailsBO").toString(), 11, "JSON", getContext());
                }
                if (resource.has("payCodes") && !resource.isNull("payCodes")) {
                    JSONArray metaFeatures = resource.getJSONArray("payCodes");
                    T = new TypeToken<List<PayCode>>() {
                    }.getType();
                    // Codes are merged into the existing map rather than replacing it: entries
                    // from earlier loads remain, and an entry with the same code is overwritten.
                    List<PayCode> codes = gson.fromJson(metaFeatures.toString(), T);
                    // Pay codes are added to payCodes keyed by their code.
                    for (PayCode code : codes)
                        AdvanceTimecardRegistry.payCodes.put(code.getPayCode(), code);
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unitList) {
            onLookupResult(unitList);
        }

        protected void onLookupResult(Void unitList) {
            super.onPostExecute(unitList);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class TimecardLoadTask extends AsyncTask<Void, Void, Integer> {

        String responseJson;

        @Override
        protected void onPreExecute() {
            application.showProgressDialog(getActivity());
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ArrayList<String> values = new ArrayList<>();

            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

            String dateString = sf.format(weekStartDate);

            // If the cached associate details lack personId, null is still added, so the URL is
            // formatted with it.
            String personId = null;
            try {
                personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
            } catch (JSONException e) {
                EssLog.warnException(logTag, e);
            }

            // The order matters: the endpoint resource's placeholders are filled with person id,
            // week start and "false", in that order.
            values.add(personId);
            values.add(dateString);
            values.add("false");

            String localEndpoint = ResourceUtils.formatString(getActivity(), R.string.advanced_weekly_timecard_data_url_V4, values);

            String type = getString(R.string.json);
            responseJson = RwsHttpClient.send(localEndpoint, "", getString(R.string.GET), type, getActivity());
            // An HTML body, or a statusCode of "-1", counts as a failure before any parsing into
            // timecardData.
            if (responseJson.contains("<html>")) {
                return -1;
            } else if (responseJson.contains("statusCode")) {
                LabeledResponse labeledResponse = (LabeledResponse) new FieldFactorySelector().createField(responseJson, 17, "JSON", getActivity());
                if ("-1".equals(labeledResponse.getStatusCode()))
                    return -1;
            }
            // Assigned on the background thread and read later on the main thread by the chained
            // task and the click handlers.
            timecardData = (TimecardResponse) new FieldFactorySelector().createField(responseJson, 25, "JSON", getContext());
            try {
                Gson gson = new Gson();
                Type T = new TypeToken<List<TimecardNote>>() {
                }.getType();
                JSONObject rootObject = new JSONObject(responseJson);
                // A JSON error here is logged and still returns 0, so the tabs are built with the
                // notes from the previous load.
                if (rootObject.has("notes") && !rootObject.isNull("notes")) {
                    JSONArray nodeList = rootObject.getJSONArray("notes");
                    notes = gson.fromJson(nodeList.toString(), T);
                }
            } catch (JSONException e) {
                EssLog.infoException(logTag, e);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            onTimecardLoaded(responseCode);
        }

        protected void onTimecardLoaded(Integer responseCode) {
            // Stops the chain and view changes once the fragment is no longer attached to its
            // activity.
            if (isAdded())
                if (responseCode == 0) {
                    new UnitNameLoadTask().execute();
                } else {
                    emptyLabel.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Posts the week's punch unit ids and parses the reply as a JSON object. A reply of "NC" or a
     * JSON error yields null, and bindTimecardUi then keeps the previous metadataJson.
     */
    private class UnitNameLoadTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            application.showProgressDialog(getActivity());
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            try {
                String endpoint = getString(R.string.unitid_nameMap_url);
                String data = collectWeekPunches().toString();

                String type = getString(R.string.json);
                String responseJson = RwsHttpClient.send(endpoint, data, getString(R.string.POST), type, getActivity(), false);
                if ("NC".equals(responseJson)) {
                    return null;
                }
                return new JSONObject(responseJson);
            } catch (JSONException e) {
                EssLog.warnException(logTag, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject unitNameList) {
            bindTimecardUi(unitNameList);
        }

        /**
         * setupTabs must attach the adapter before setupWithViewPager, because the TabLayout
         * builds its tabs from the adapter's titles. Each tab then gets the custom title layout.
         */
        protected void bindTimecardUi(JSONObject unitNameList) {
            if (isAdded()) {
                if (unitNameList != null)
                    metadataJson = unitNameList;

                emptyLabel.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                setupTabs(viewPager);
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setupWithViewPager(viewPager);
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    View adTabView = inflater.inflate(R.layout.ess_timecard_tab_layout, tabLayout, false);
                    TextView adTabTitle = (TextView) adTabView.findViewById(R.id.tab_title);
                    adTabTitle.setText(tab.getText());
                    tab.setCustomView(adTabView);
                }

                if (timecardData != null) {
                    // Kept for the sign button's intent extras.
                    timeCardId = timecardData.getTimecardId();
                    Calendar c = Calendar.getInstance();
                    // A sign icon appears only when the approval mode allows it and the current
                    // time is later than the week start. "U", "ES" and "S" pick the unsigned,
                    // edited and signed square icons; any other status hides the button.
                    if (signable && c.getTime().compareTo(weekStartDate) > 0) {
                        String signStartStatus = timecardData.getSigned();
                        if ("U".equals(signStartStatus)) {
                            signButton.setVisibility(View.VISIBLE);
                            signButton.setImageResource(R.drawable.ess_unsigned_square);
                        } else if ("ES".equals(signStartStatus)) {
                            signButton.setVisibility(View.VISIBLE);
                            signButton.setImageResource(R.drawable.ess_sign_edited_square);
                        } else if ("S".equals(signStartStatus)) {
                            signButton.setVisibility(View.VISIBLE);
                            signButton.setImageResource(R.drawable.ess_signed_square);
                        } else {
                            signButton.setVisibility(View.GONE);
                        }
                    } else {
                        signButton.setVisibility(View.GONE);
                    }
                    // Same rule for the second button, read from getOtherSigned and using the
                    // round icons.
                    if (otherSignable && c.getTime().compareTo(weekStartDate) > 0) {
                        String signEndStatus = timecardData.getOtherSigned();
                        if ("U".equals(signEndStatus)) {
                            otherSignButton.setVisibility(View.VISIBLE);
                            otherSignButton.setImageResource(R.drawable.ess_unsigned_round);
                        } else if ("ES".equals(signEndStatus)) {
                            otherSignButton.setVisibility(View.VISIBLE);
                            otherSignButton.setImageResource(R.drawable.ess_sign_edited_round);
                        } else if ("S".equals(signEndStatus)) {
                            otherSignButton.setVisibility(View.VISIBLE);
                            otherSignButton.setImageResource(R.drawable.ess_signed_round);
                        } else {
                            otherSignButton.setVisibility(View.GONE);
                        }
                    } else {
                        otherSignButton.setVisibility(View.GONE);
                    }
                } else {
                    signButton.setVisibility(View.GONE);
                    otherSignButton.setVisibility(View.GONE);
                }
                EssLog.debug(logTag, getString(R.string.ess_data_displayed));
            }
        }
    }
}
