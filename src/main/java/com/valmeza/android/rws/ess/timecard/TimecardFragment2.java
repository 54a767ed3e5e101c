/*
 * Shows one week of an employee's timecard as a set of swipeable tabs, with controls to change the
 * week, sign the timecard and add notes. onCreateView reads the approval mode and wires the
 * controls, then starts LoadTimecardTask. That task fetches the week in the background, parses it
 * into the static timecardData and notes, sorts the notes and, on success, starts
 * LoadUnitNameMapTask. The second task posts the punches' unit ids, stores the returned name map,
 * rebuilds the pager through setupViewPager and sets the signature icons. Reloads are also started
 * by a successful return from the sign activity and by a SaveResult event, and onDestroy resets
 * the shared static state.
 */
package com.valmeza.android.rws.ess.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.rws.ess.advancetimecard.model.SaveResult;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.FragmentListPagerAdapter;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardNote;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunchGroup;
import com.valmeza.android.rws.ess.timecard.model.TimecardResponse;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimecardFragment2 extends Fragment {

    /**
     * Tag passed to every EssLog call: the simple class name wrapped in dollar signs, giving
     * "$TimecardFragment2$".
     */
    private static final String logTag = "$" + TimecardFragment2.class.getSimpleName() + "$";
    /**
     * Static state handed to the warnings page; onDestroy replaces it with a fresh MediaList, so
     * the next instance starts empty.
     */
    public static MediaList sessionState = new MediaList();
    /**
     * Static so other screens can read it through TimecardCache; loadTimecard replaces it on each
     * fetch, and onDestroy swaps in an empty TimecardResponse.
     */
    public static TimecardResponse timecardData = new TimecardResponse();

    /** The lists of the loaded timecard (timecardData) as the detail screens read them. */
    public static class TimecardCache {
        /**
         * Each getter returns the list held by whatever timecardData is current at call time, so
         * the results change after every reload and after onDestroy.
         */
        public static ArrayList<TimecardPunchGroup> getTimecardDays() {
            return timecardData.getPunchGroups();
        }

        public static ArrayList<com.valmeza.android.rws.ess.timecard.model.TimecardDay> getAudits() {
            return timecardData.getAudits();
        }

        public static ArrayList<com.valmeza.android.rws.ess.timecard.model.TimecardWarning> getWarnings() {
            return timecardData.getWarnings();
        }

        public static ArrayList<com.valmeza.android.rws.ess.timecard.model.TimecardTotals> getSpecialPays() {
            return timecardData.getSpecialPays();
        }
    }
    private TabLayout tabLayout;
    private ViewPager viewPager;
    LayoutInflater inflater;
    /**
     * Always normalized with TimeUtils.startOfWeek after each change, so the label, the request
     * URL and the sign dates all use the week's first day.
     */
    private Date weekDate;
    private TextView weekNumberText;
    private ImageView employeeSignImage;
    private ImageView otherSignImage;
    private TextView weekNumberInvisText;
    private ESSApplication app;
    private JSONObject unitNameMap;
    /**
     * approvalEnabled and dualSignEnabled are recomputed on every onCreateView from the
     * TCARD_APPROVAL_MODE feature and gate the two signature icons.
     */
    private boolean approvalEnabled;
    private boolean dualSignEnabled;
    private TextView emptyText;
    /**
     * Copied from the loaded timecard in showTimecardData and sent to the sign activity; it stays
     * 0 until a load has been displayed.
     */
    private int timeCardId = 0;
    /**
     * Only reassigned when a response carries a non-null "notes" array; otherwise it keeps the
     * list from the previous load.
     */
    private ArrayList<TimecardNote> notes;
    private ImageButton addNotesButton;
    /**
     * Set to the week start as yyyyMMdd just before the add-notes activity is launched.
     */
    public static String weekStartDate;
    /**
     * Stays -1 until a notes page is added; -1 never matches a pager position, so the add-notes
     * button stays hidden.
     */
    private int notesTabIndex = -1;
    /**
     * Kept so the previous listener can be removed before each rebuild adds a new one; otherwise
     * listeners would pile up over reloads.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Only the SaveResult event sets this to true, which makes showTimecardData reselect the notes
     * tab after the reload; every other reload path clears it.
     */
    private boolean keepSelectedTab = false;
    /**
     * True when the last response merely contains a "payrollReleased" key, whatever its value; it
     * picks which released flag the page listener checks.
     */
    public static boolean payrollReleased = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.ess_fragment_main_timecard, container, false);

        try {
            // Without an attached activity, getString and getApplicationContext cannot be used, so
            // the empty inflated view is returned unchanged.
            if (isAdded() && getActivity() != null) {

                this.inflater = inflater;

                weekDate = TimeUtils.startOfWeek(new Date());
                Button leftButton = (Button) view.findViewById(R.id.IV_tc_left_button);
                Button rightButton = (Button) view.findViewById(R.id.IV_tc_right_button);
                weekNumberText = (TextView) view.findViewById(R.id.tcWeekNumber);
                weekNumberInvisText = (TextView) view.findViewById(R.id.tcWeekNumberInvis);
                ImageButton legendButton = (ImageButton) view.findViewById(R.id.BTN_legend);
                ImageView drawerMenu = (ImageView) view.findViewById(R.id.ib_nav_lines);
                tabLayout = (TabLayout) view.findViewById(R.id.tabs);
                emptyText = (TextView) view.findViewById(R.id.tv_empty);
                employeeSignImage = (ImageView) view.findViewById(R.id.iv_time_card_sign);
                otherSignImage = (ImageView) view.findViewById(R.id.iv_time_card_other_sign);
                addNotesButton = (ImageButton) view.findViewById(R.id.BTN_add_actions);

                app = (ESSApplication) getActivity().getApplicationContext();
                // onCreateView can run again on the same instance when its view is recreated, and
                // EventBus throws if an object is registered twice.
                if(!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }

                try {
                    // Mode "S" (case-insensitive) turns on approval only and "B" turns on approval
                    // plus the second signature; any other value, a missing key or a missing
                    // productFeatures object turns both off.
                    if (AppState.jsonCache.getJSONObject("productFeatures").has("TCARD_APPROVAL_MODE")) {
                        String mode = AppState.jsonCache.getJSONObject("productFeatures").getString("TCARD_APPROVAL_MODE");
                        if (mode.toUpperCase(Locale.getDefault()).equals("S")) {
                            approvalEnabled = true;
                            dualSignEnabled = false;
                        } else if (mode.toUpperCase(Locale.getDefault()).equals("B")) {
                            approvalEnabled = true;
                            dualSignEnabled = true;
                        } else {
                            approvalEnabled = false;
                            dualSignEnabled = false;
                        }
                    } else {
                        approvalEnabled = false;
                        dualSignEnabled = false;
                    }
                } catch (JSONException e) {
                    EssLog.debug(logTag, e);
                    approvalEnabled = false;
                    dualSignEnabled = false;
                }

                keepSelectedTab = false;



                // The label is the week-indicator string, a space and the week start in
                // AppState.dateFormatMonthDayYear.
                String weekNumber = getString(R.string.ess_week_indicator) + " " + new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault()).format(weekDate);
                weekNumberText.setText(weekNumber);
                weekNumberText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Writes the current week, in the slashed format, into the hidden text
                        // view handed to DatePickerPopup, and the selected date is parsed back
                        // with the same format.
                        weekNumberInvisText.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(TimecardFragment2.this.weekDate));
                        new DatePickerPopup(getContext(), weekNumberInvisText, 1, new DatePickerPopup.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(String selectedDate) {
                                try {
                                    // If parsing fails, the stack trace is printed and weekDate,
                                    // the label and the loaded data all stay as they were.
                                    TimecardFragment2.this.weekDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(selectedDate);
                                    keepSelectedTab = false;
                                    // Any picked day is snapped to the start of its week, so
                                    // picking a mid-week day loads the same week as picking its
                                    // first day.
                                    TimecardFragment2.this.weekDate = TimeUtils.startOfWeek(TimecardFragment2.this.weekDate);
                                    String weekNumber = getString(R.string.ess_week_indicator) + " " + new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault()).format(TimecardFragment2.this.weekDate);
                                    weekNumberText.setText(weekNumber);
                                    // Hidden until the new data loads and the notes page is
                                    // selected again, so notes cannot be added against the
                                    // previous week's list.
                                    addNotesButton.setVisibility(View.INVISIBLE);
                                    new LoadTimecardTask().execute(new Void[0]);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keepSelectedTab = false;
                        // Moves back seven days and renormalizes; starting from a week start, this
                        // lands on the previous week's start.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(TimecardFragment2.this.weekDate);
                        cal.add(Calendar.DATE, -7);
                        TimecardFragment2.this.weekDate = cal.getTime();
                        TimecardFragment2.this.weekDate = TimeUtils.startOfWeek(TimecardFragment2.this.weekDate);
                        String weekNumber = getString(R.string.ess_week_indicator) + " " + new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault()).format(TimecardFragment2.this.weekDate);
                        weekNumberText.setText(weekNumber);
                        addNotesButton.setVisibility(View.INVISIBLE);
                        new LoadTimecardTask().execute(new Void[0]);
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keepSelectedTab = false;
                        // Same as the left button but seven days forward.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(TimecardFragment2.this.weekDate);
                        cal.add(Calendar.DATE, 7);
                        TimecardFragment2.this.weekDate = cal.getTime();
                        TimecardFragment2.this.weekDate = TimeUtils.startOfWeek(TimecardFragment2.this.weekDate);
                        String weekNumber = getString(R.string.ess_week_indicator) + " " + new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault()).format(TimecardFragment2.this.weekDate);
                        weekNumberText.setText(weekNumber);
                        addNotesButton.setVisibility(View.INVISIBLE);
                        new LoadTimecardTask().execute(new Void[0]);
                    }
                });
                drawerMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The hosting activity must implement NavigationListener, or this cast
                        // throws ClassCastException.
                        if (isAdded() && getActivity() != null) {
                            ((NavigationListener) getActivity()).toggleDrawer(v);
                        }
                    }
                });
                legendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        new TimecardLegendsFragment().show(fragmentTransaction, "dialog");
                    }
                });
                employeeSignImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status "S" only shows an already-signed message; "U" or "ES" opens the
                        // sign agreement with the week's start and end as yyyyMMdd and the
                        // timecard id; any other status does nothing.
                        if (timecardData != null) {
                            if ("S".equals(timecardData.getSigned())) {
                                showMessageDialog(getString(R.string.ess_timecard), getString(R.string.ess_signed_error_msg));
                            } else if ("U".equals(timecardData.getSigned()) || "ES".equals(timecardData.getSigned())) {
                                String sWeek = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimecardFragment2.this.weekDate);
                                Date eWeek = TimeUtils.endOfWeek(weekDate);
                                String eWeekStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(eWeek);

                                Intent intent = new Intent(getActivity(), ESSTimecardSignAgreementActivity.class);
                                intent.putExtra("weekStartDate", sWeek);
                                intent.putExtra("weekEndDate", eWeekStr);
                                intent.putExtra("timeCardId", timeCardId);
                                // Request code 0 is the one onActivityResult checks before
                                // reloading.
                                startActivityForResult(intent, 0);
                            }
                        }
                    }
                });
                addNotesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Publishes the week start and the current notes into static fields
                            // before the activity starts.
                            weekStartDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimecardFragment2.this.weekDate);

                            Intent addNotesIntent = new Intent(getActivity(), ESSAddTimecardNotesActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("actionType", getString(R.string.ess_add_notes));
                            bundle.putString("weekStartDate", weekStartDate);
                            bundle.putString("editNote", "N");
                            AppState.timecardNotes = notes;
                            addNotesIntent.putExtras(bundle);
                            addNotesIntent.putExtras(bundle);
                            getActivity().startActivity(addNotesIntent);
                        } catch (Exception e1) {
                            EssLog.infoException(logTag, e1);
                        }
                    }
                });

                // The pager must be looked up before the first load, because the tasks rebuild it
                // when they finish.
                viewPager = (ViewPager) view.findViewById(R.id.tcViewPager);
                addNotesButton.setVisibility(View.INVISIBLE);
                // The first load runs for the current week, taken from the week start set above.
                new LoadTimecardTask().execute(new Void[0]);
            }
        }catch (Exception e){
            // Any setup failure is only logged, and the partly wired view is still returned.
            EssLog.infoException(logTag, e);
        }
        return view;
    }

    /**
     * Second stage of a load; it is only started from handleResult after the timecard fetch
     * succeeded, and it draws the screen in its onPostExecute.
     */
    private class LoadUnitNameMapTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask passes an Object array, which is cast back to Void varargs.
            return loadUnitNameMap((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showTimecardData((JSONObject) o);
        }

        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                // Shows the progress dialog for this second stage; the first stage does not hide
                // progress on success.
                app.showProgressDialog(getActivity());
            }
        }

        /**
         * Posts the unit ids as a JSON array and returns the parsed reply; it returns null when
         * the reply is "NC", when the reply is not valid JSON or when the fragment is detached.
         */
        protected JSONObject loadUnitNameMap(Void... voids) {
            try {
                if (isAdded() && getActivity() != null) {
                    String set_url = getString(R.string.unitid_nameMap_url);
                    JSONArray jsonData = buildUnitIdArray();
                    String postData = jsonData.toString();
                    String strJSON = getString(R.string.json);
                    String setType = getString(R.string.POST);
                    String response = RwsHttpClient.send(set_url, postData, setType, strJSON, getActivity(), false);
                    if ("NC".equals(response)) {
                        return null;
                    } else {
                        return new JSONObject(response);
                    }
                }
            } catch (JSONException jSONException) {
                EssLog.debug(logTag, jSONException);
            }
            return null;
        }

        /**
         * A null map keeps the previous unitNameMap, so after a failed lookup the pages get the
         * last good map, or null before any lookup succeeded.
         */
        protected void showTimecardData(JSONObject unitMap) {
            try {
                if (isAdded() && getActivity() != null) {
                    if (unitMap != null)
                        unitNameMap = unitMap;

                    emptyText.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    // The adapter must be in place before setupWithViewPager, which creates one
                    // tab per adapter page.
                    setupViewPager(viewPager);
                    tabLayout.setVisibility(View.VISIBLE);
                    tabLayout.setupWithViewPager(viewPager);

                    // Replaces each generated tab with a custom view whose title uses the
                    // adapter's page title at 16 text size.
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        View v = inflater.inflate(R.layout.ess_timecard_tab_layout, tabLayout, false);
                        TextView title = (TextView) v.findViewById(R.id.tab_title);
                        title.setTextSize(16);
                        title.setText(tab.getText());

                        tab.setCustomView(v);
                    }
                    if (keepSelectedTab) {
                        // With the notes page missing, notesTabIndex is -1, getTabAt returns null
                        // for it and nothing is selected.
                        TabLayout.Tab root = tabLayout.getTabAt(notesTabIndex);
                        if (root != null) {
                            root.select();
                        }
                    }
                    if (timecardData != null) {
                        timeCardId = timecardData.getTimecardId();
                        Calendar cal = Calendar.getInstance();
                        // Icons appear only when now is later than the week start, so the current
                        // and past weeks show them, and a week that starts in the future hides
                        // them.
                        if (approvalEnabled && cal.getTime().compareTo(weekDate) > 0) {
                            String status = timecardData.getSigned();
                            // "U", "ES" and "S" map to the unsigned, edited and signed square
                            // icons; any other status hides the icon.
                            if ("U".equals(status)) {
                                employeeSignImage.setVisibility(View.VISIBLE);
                                employeeSignImage.setImageResource(R.drawable.ess_unsigned_square);
                            } else if ("ES".equals(status)) {
                                employeeSignImage.setVisibility(View.VISIBLE);
                                employeeSignImage.setImageResource(R.drawable.ess_sign_edited_square);
                            } else if ("S".equals(status)) {
                                employeeSignImage.setVisibility(View.VISIBLE);
                                employeeSignImage.setImageResource(R.drawable.ess_signed_square);
                            } else {
                                employeeSignImage.setVisibility(View.GONE);
                            }
                        } else {
                            employeeSignImage.setVisibility(View.GONE);
                        }
                        // The second signature uses getOtherSigned and the round variants of the
                        // same three icons, and only when dual signing is on.
                        if (dualSignEnabled && cal.getTime().compareTo(weekDate) > 0) {
                            String status = timecardData.getOtherSigned();
                            if ("U".equals(status)) {
                                otherSignImage.setVisibility(View.VISIBLE);
                                otherSignImage.setImageResource(R.drawable.ess_unsigned_round);
                            } else if ("ES".equals(status)) {
                                otherSignImage.setVisibility(View.VISIBLE);
                                otherSignImage.setImageResource(R.drawable.ess_sign_edited_round);
                            } else if ("S".equals(status)) {
                                otherSignImage.setVisibility(View.VISIBLE);
                                otherSignImage.setImageResource(R.drawable.ess_signed_round);
                            } else {
                                otherSignImage.setVisibility(View.GONE);
                            }
                        } else {
                            otherSignImage.setVisibility(View.GONE);
                        }
                    } else {
                        // With no timecard object, both signature icons are hidden.
                        employeeSignImage.setVisibility(View.GONE);
                        otherSignImage.setVisibility(View.GONE);
                    }
                    EssLog.debug(logTag, getString(R.string.ess_data_displayed));
                    // hideProgress is called on every exit of the load chain, whether it succeeds
                    // or fails.
                    app.hideProgress();
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
                if (isAdded() && getActivity() != null) {
                    app.hideProgress();
                }
            }
        }
    }

    /**
     * Builds the pages in a fixed order: timecard, then the optional warnings, audits and notes
     * pages, then additional pay and the optional pay results. tabIndex tracks the position of the
     * last page before notes; with warnings and audits both on it reaches 2 and notes lands at
     * position 3, and with neither it stays 0 and notes lands at 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        try {
            if (isAdded() && getActivity() != null) {
                List<SessionValue> listSessionValues = new ArrayList<>();
                listSessionValues.add(TimecardFragment.newInstance(getResources().getString(R.string.ess_timecard), unitNameMap));
                int tabIndex = 0;
                if (ConfigParser.hasYesFlag("TIMECARD", "TC_REVIEW_WARNINGS")) {
                    listSessionValues.add(TimecardWarningsFragment.newInstance(getResources().getString(R.string.ess_warnings), timecardData.getDate(), timecardData.getWarnings(), sessionState));
                    tabIndex = 1;
                }
                if (ConfigParser.hasYesFlag("TIMECARD", "TC_VIEW_AUDIT")) {
                    // Audits receive the unit map as a JSON string, or "{}" when no map has been
                    // loaded.
                    listSessionValues.add(AuditsFragment.newInstance(getResources().getString(R.string.ess_audits), timecardData.getDate(), timecardData.getAudits(), unitNameMap != null ? unitNameMap.toString() : new JSONObject().toString()));
                    tabIndex++;
                }

                if (ConfigParser.hasYesFlag("TIMECARD", "TC_VIEW_NOTES")) {
                    listSessionValues.add(TimecardNotesFragment.newInstance(getResources().getString(R.string.ess_notes), notes));
                    notesTabIndex = tabIndex + 1;
                }
                // The additional-pay page is added whatever the config flags say.
                listSessionValues.add(SpecialPayFragment.newInstance(getResources().getString(R.string.ess_additional_pay), timecardData.getDate(), timecardData.getSpecialPays()));

                if (ConfigParser.hasYesFlag("TIMECARD", "TC_VIEW_PAY_RESULTS")) {
                    listSessionValues.add(PayResultsFragment.newInstance(getResources().getString(R.string.ess_pay_result), timecardData.getDate(), timecardData.getPayDetails()));
                }

                // Each rebuild creates a new adapter from the fresh page list, so every page gets
                // the newly loaded data.
                FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getActivity().getSupportFragmentManager(), listSessionValues);
                viewPager.setAdapter(adapter);
                if (pageChangeListener != null) {
                    viewPager.removeOnPageChangeListener(pageChangeListener);
                }
                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The add-notes button is only offered on the notes tab of an editable timecard
                        if (payrollReleased) {
                            // The add-notes button becomes visible only on the notes position, and
                            // only when the chosen released flag is false. When the response had a
                            // payrollReleased key, isPayrollReleased decides; otherwise isReleased
                            // decides.
                            if (position == notesTabIndex && !timecardData.isPayrollReleased()) {
                                addNotesButton.setVisibility(View.VISIBLE);
                            } else {
                                addNotesButton.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (position == notesTabIndex && !timecardData.isReleased()) {
                                addNotesButton.setVisibility(View.VISIBLE);
                            } else {
                                addNotesButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                viewPager.addOnPageChangeListener(pageChangeListener);
            }
        } catch (Exception e) {
            // A failed build still calls hideProgress, so the load chain always finishes.
            EssLog.infoException(logTag, e);
            app.hideProgress();
        }
    }

    /**
     * Shows a titled message with one OK button that just dismisses it; nothing is shown when the
     * fragment is detached.
     */
    private void showMessageDialog(String title, String message) {
        try {
            if (isAdded() && getActivity() != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    // Collects the unit ids of all punches for the unit name lookup
    private JSONArray buildUnitIdArray() {
        // Adds every non-null unit id in punch order, duplicates included; with no groups it
        // returns an empty array, and an exception partway returns the ids gathered so far.
        JSONArray units = new JSONArray();
        try {
            if (timecardData.getGroups() != null && timecardData.getGroups().size() > 0) {
                for (int i = 0; i < timecardData.getGroups().size(); i++) {
                    for (int j = 0; j < ((TimecardPunchGroup) timecardData.getGroups().get(i)).getPunches().size(); j++) {
                        if (((TimecardPunch) ((TimecardPunchGroup) timecardData.getGroups().get(i)).getPunches().get(j)).getUnitId() != null) {
                            units.put(((TimecardPunch) ((TimecardPunchGroup) timecardData.getGroups().get(i)).getPunches().get(j)).getUnitId());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return units;
    }

    /**
     * First stage of a load: fetches and parses the selected week, then either starts
     * LoadUnitNameMapTask or shows the empty state.
     */
    private class LoadTimecardTask extends AsyncTask {

        /**
         * Holds the raw body so the later steps can parse it more than once.
         */
        String responseBody;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadTimecard((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((Integer) o);
        }

        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                // Hides progress before showing it, since a reload can start while an earlier one
                // is still showing progress.
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }


        /**
         * Returns 0 on success and -1 on any failure. It also returns 0 when the fragment is
         * detached, which handleResult then ignores because of its own attach check.
         */
        protected Integer loadTimecard(Void... voids) {
            try {
                if (isAdded() && getActivity() != null) {
                    String set_url;
                    ArrayList<String> KEYList = new ArrayList<String>();
                    String weekStartDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(weekDate);
                    // If the basic details lack a personId, null is still put into the URL
                    // arguments.
                    String personId = null;

                    try {
                        personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
                    } catch (JSONException e) {
                        EssLog.debug(logTag, e);
                    }

                    KEYList.add(personId);
                    KEYList.add(weekStartDate);
                    KEYList.add("false");

                    // The URL arguments, in order, are the person id, the week start as yyyyMMdd
                    // and the literal "false".
                    set_url = ResourceUtils.formatString(getActivity(), R.string.advanced_weekly_timecard_data_url_V4, KEYList);

                    String type = getString(R.string.json);
                    String data = "";
                    String setType = getString(R.string.GET);
                    responseBody = RwsHttpClient.send(set_url, data, setType, type, getActivity());


                    // An HTML body rather than JSON counts as a failed load.
                    if (responseBody.contains("<html>")) {
                        return -1;
                    } else {

                        // A body that mentions statusCode is first parsed as a LabeledResponse
                        // (factory code 17), and a status of "-1" fails the load.
                        if (responseBody.contains("statusCode")) {
                            FieldFactorySelector fieldFactorySelector = new FieldFactorySelector();
                            LabeledResponse lr;
                            lr = (LabeledResponse) fieldFactorySelector.createField(responseBody, 17, "JSON", getActivity());
                            if ("-1".equals(lr.getStatusCode())) {
                                return -1;
                            }
                        }

                        FieldFactorySelector fieldFactorySelector = new FieldFactorySelector();
                        // The static timecardData is replaced here (factory code 25) before the
                        // notes are parsed, so a later JSON failure returns -1 with the new data
                        // already stored.
                        TimecardFragment2.timecardData = (TimecardResponse) fieldFactorySelector
                                .createField(responseBody, 25, "JSON", getContext());

                        try {
                            Gson gson1 = new Gson();
                            // The TypeToken gives Gson the generic List<TimecardNote> type, which
                            // a plain class literal cannot express.
                            Type type1 = new TypeToken<List<TimecardNote>>() {
                            }.getType();
                            JSONObject response = new JSONObject(responseBody);
                            if (response.has("notes") && !response.isNull("notes")) {
                                JSONArray notesAr = response.getJSONArray("notes");
                                notes = gson1.fromJson(notesAr.toString(), type1);
                            }
                            // Presence of the key, not its value, decides the flag.
                            payrollReleased = response.has("payrollReleased");
                        } catch (JSONException e) {
                            EssLog.infoException(logTag, e);
                            return -1;
                        }
                    }

                }
            } catch (Exception e) {
                // Catches everything else, such as a null response body reaching contains, and
                // reports the load as failed.
                EssLog.infoException(logTag, e);
                return -1;
            }
            return 0;
        }

        /**
         * Runs on the UI thread: it sorts the notes, then either starts the unit-name stage or
         * shows the empty text and hides the tabs, the pager and the progress.
         */
        protected void handleResult(Integer i) {
            try {
                if (isAdded() && getActivity() != null) {
                    // The sort on the next statement is the body of this if; the blank lines do
                    // not end it.
                    if (CollectionUtils.isNotEmpty(notes))

                        Collections.sort(notes, new NoteComparator());

                    if (i == 0) {
                        // Success hands on to LoadUnitNameMapTask, which finishes drawing the
                        // screen and hides the progress.
                        new LoadUnitNameMapTask().execute(new Void[0]);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        app.hideProgress();
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
                if (isAdded() && getActivity() != null) {
                    // On an exception the progress is hidden, so the screen does not stay blocked.
                    app.hideProgress();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (isAdded() && getActivity() != null) {
                if (requestCode == 0) {
                    if (resultCode == Activity.RESULT_OK) {
                        keepSelectedTab = false;
                        new LoadTimecardTask().execute(new Void[0]);
                    }
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAssociateList(SaveResult saveResult) {
        try {
            if (isAdded() && getActivity() != null) {
                if (saveResult.isUpdateData()) {
                    keepSelectedTab = true;
                    new LoadTimecardTask().execute(new Void[0]);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Orders notes by the natural order of noteType, then by dateSkey read as a number.
     */
    private class NoteComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareNotes((TimecardNote)o1, (TimecardNote)o2);
        }

        public int compareNotes(TimecardNote w1, TimecardNote w2) {
            int result = w1.getNoteType().compareTo(w2.getNoteType());
            if (result == 0) {
                // Integer.valueOf compares the date keys as numbers, so keys 5 and 12 sort as 5
                // before 12.
                return Integer.valueOf(w1.getDateSkey()).compareTo(Integer.valueOf(w2.getDateSkey()));
            }
            return result;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and resets the shared statics, so no later event reaches a
        // destroyed fragment and the next instance does not start from this one's data.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        sessionState = new MediaList();
        timecardData = new TimecardResponse();
        payrollReleased = false;
    }
}
