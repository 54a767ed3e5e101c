/*
 * Lets the user pick a date or a date range and returns it to the caller as FROM_DATE and TO_DATE
 * extras with RESULT_OK, or RESULT_CANCELED on back. Single mode always shows a Gregorian
 * CalendarPickerView, and so does a launch without the fixed-calendar setup flag or without an
 * INTENT_KEY. Otherwise a per-key preference, toggled by the checkbox, chooses between that view
 * and a fiscal view made of year, month and week spinners. The fiscal view reads cached calendar
 * JSON from preferences, fetches it through FiscalManager when it is absent, and asks the server
 * for each month's weeks. finishWithSelection reads whichever view is active, so the shared weeks
 * list and the selection fields must match the fiscal spinners before it runs.
 */
package com.valmeza.android.components.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.dataservices.CalenderService;
import com.valmeza.android.components.views.calender.CalendarPickerView;
import com.valmeza.android.components.views.calender.MonthItem;
import com.valmeza.android.components.views.calender.adapter.DateRangeAdapter;
import com.valmeza.android.components.views.calender.adapter.StringListAdapter;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.groups.fiscal.FiscalManager;
import com.valmeza.android.storepulse.project.response.CalendarMap;
import com.valmeza.android.storepulse.project.response.WeekInfo;
import com.valmeza.android.storepulse.project.response.WeekListResponse;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends LogoutActivity and handles clicks for both the Done button and the Today view through
 * onClick.
 */
public class DatePickerActivity extends LogoutActivity implements View.OnClickListener {

    /**
     * Week entries behind the week spinner: a sorted copy that includes the whole-period entry
     * added by populateWeekSpinner. The spinner position indexes this list directly, both in its
     * listener and in finishWithSelection.
     */
    final ArrayList<WeekInfo> weeks = new ArrayList<>(0);
    /**
     * Parses the start and end date strings of WeekInfo. onCreate builds it from the preference
     * under key 70 when that is non-empty, and from Constants.DATE_FORMAT otherwise. Because it is
     * static, every instance shares the last one built.
     */
    public static SimpleDateFormat dateFormat;
    private final String logTag = DatePickerActivity.class.getSimpleName();
    private TextView dateTitleView;
    private boolean singleMode;
    private Date minDate, maxDate;
    /**
     * Short day-month format for the fiscal week title. updateTitle builds its own local format
     * instead.
     */
    private SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
    private View fiscalCalView;
    private View gregorianCalView;
    private CalendarPickerView calendarView;
    private TextView todayView;
    private CalendarMap fiscalData;
    private Spinner yearSpinner, monthSpinner, weekSpinner;
    private View doneButton;
    private String intentKey;
    /**
     * Becomes true once the month spinner's listener has fired. After that, year changes reload
     * months and weeks, and a restored state replays the saved range into the Gregorian view.
     */
    private boolean monthSelected;
    /**
     * Becomes true once a week is selected, and while it is true a month or year selection
     * triggers a new week fetch. onYearChanged and showGregorianView clear it, and
     * onRestoreInstanceState restores it.
     */
    private boolean allowRetrieveWeekData;
    /**
     * These three hold the year key, the 1-based month number and the week spinner position as
     * strings, seeded from SEL_FISCAL_DATA_Y_P_W. A week of -1 means the week is chosen by date
     * instead.
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedWeek;
    /**
     * Start and end dates from saved state. When non-null they override the intent dates in
     * showGregorianView.
     */
    private List<Date> restoredDates;
    /**
     * FROM_DATE of the latest opening, used to find the week to preselect when no week position
     * was passed.
     */
    private static Date initialFromDate;

    /**
     * A null defaultFrom makes both FROM_DATE and TO_DATE now and discards defaultTo. A non-null
     * defaultFrom is stored together with defaultTo even when defaultTo is null. The mode flags
     * are stored as empty strings because only the presence of the key is checked. No INTENT_KEY
     * is set here, so a launch from this intent alone shows the Gregorian view.
     */
    public static Intent createIntent(Context context, Date defaultFrom, Date defaultTo, Date minDate, Date maxDate, boolean singleMode, boolean isDialog) {
        Intent intent = new Intent(context, DatePickerActivity.class);
        Bundle extras = new Bundle();
        if (defaultFrom != null) {
            extras.putSerializable("FROM_DATE", defaultFrom);
            extras.putSerializable("TO_DATE", defaultTo);
        } else {
            extras.putSerializable("FROM_DATE", new Date());
            extras.putSerializable("TO_DATE", new Date());
        }
        if (minDate != null) {
            extras.putSerializable("minDate", minDate);
        }
        if (maxDate != null) {
            extras.putSerializable("maxDate", maxDate);
        }
        if (singleMode) {
            extras.putString("SINGLE_MODE", "");
        }
        if (isDialog) {
            extras.putString("DIALOG_MODE", "");
        }
        intent.putExtras(extras);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen before setLayoutWithToolbar inflates the layout: dialog style on
        // tablets, picker style otherwise.
        if (StorePulseUtils.isTablet(this)) {
            setTheme(R.style.MWAppTheme_Dialog);
        } else {
            setTheme(R.style.MWAppTheme_Picker);
        }

        setLayoutWithToolbar(R.layout.activity_date_picker, StorePulseUtils.isTablet(this));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        // dateFormat must exist before any fiscal week string is parsed in the spinner listener or
        // in finishWithSelection.
        if (!StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString("70"))) {
            dateFormat = new SimpleDateFormat(AppPreferences.getInstance().getString("70"), Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        }

        // initViews reads the extras and finds the views, and refreshView then shows or hides them
        // based on those fields.
        initViews();
        setSupportActionBar(toolbar);
        refreshView();
    }

    /**
     * Preference key that holds the per-caller choice of view, for example FISCAL_SHOWNsales for
     * INTENT_KEY sales. It is empty when no INTENT_KEY was passed.
     */
    private String getFiscalShownKey() {
        return !StorePulseUtils.isEmptyString(intentKey) ? "FISCAL_SHOWN" + intentKey : "";
    }

    /**
     * Fiscal mode needs both the fixed-calendar setup flag and a non-empty intent key.
     */
    private boolean isFiscalCalendarEnabled() {
        return SetupParser.getInstance().isFixedCalendar() && !StorePulseUtils.isEmptyString(intentKey);
    }

    private void initViews() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The mode flags are present-or-absent keys, matching what createIntent writes.
            singleMode = extras.containsKey("SINGLE_MODE");
            intentKey = extras.getString("INTENT_KEY");
            // The field is static and is replaced on every opening that passes FROM_DATE.
            if (extras.containsKey("FROM_DATE")) {
                initialFromDate = (Date) extras.getSerializable("FROM_DATE");
            }
            if (extras.containsKey("minDate")) {
                minDate = (Date) extras.getSerializable("minDate");
            }
            if (extras.containsKey("maxDate")) {
                maxDate = (Date) extras.getSerializable("maxDate");
            }
            if (extras.containsKey("SEL_FISCAL_DATA_Y_P_W") && !StorePulseUtils.isEmptyString(extras.getString("SEL_FISCAL_DATA_Y_P_W"))) {
                // Stored as "year_month_weekPosition"
                String selFiscalData = extras.getString("SEL_FISCAL_DATA_Y_P_W");
                // Example: 2023_4_2 gives year key 2023, month 4 and week spinner position 2.
                // finishWithSelection writes the value in this same shape.
                String[] fiscalData = selFiscalData.split("_");
                selectedYear = fiscalData[0];
                selectedMonth = fiscalData[1];
                selectedWeek = fiscalData[2];
            } else {
                // -1 makes populateWeekSpinner choose the week from initialFromDate.
                selectedWeek = "-1";
            }
        }
        doneButton = findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);

        yearSpinner = findViewById(R.id.year_spinner);
        monthSpinner = findViewById(R.id.month_spinner);
        weekSpinner = findViewById(R.id.week_spinner);
        fiscalCalView = findViewById(R.id.fiscalCalView);
        gregorianCalView = findViewById(R.id.gregorianCalView);
        calendarView = findViewById(R.id.calendar_view);
        todayView = findViewById(R.id.tvToday);
        CheckBox sw = findViewById(R.id.cal_switch);

        // The switch is hidden when there is no fiscal choice. Otherwise its checked state mirrors
        // the stored preference, and a toggle stores the new value and redraws the chosen view.
        if (singleMode || !isFiscalCalendarEnabled()) {
            sw.setVisibility(View.GONE);
        } else {
            sw.setChecked(AppPreferences.getInstance().getBoolean(getFiscalShownKey()));
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    AppPreferences.getInstance().putBoolean(getFiscalShownKey(), b);
                    refreshView();
                }
            });
        }
        dateTitleView = findViewById(R.id.tvTitle);
    }

    /**
     * Shows the fiscal view only outside single mode, with an intent key, with the fixed-calendar
     * setup and with the stored preference false. Every other case shows the Gregorian view.
     */
    private void refreshView() {
        if (singleMode) {
            showGregorianView();
        } else if (!StorePulseUtils.isEmptyString(getFiscalShownKey())) {
            if (SetupParser.getInstance().isFixedCalendar() && !AppPreferences.getInstance().getBoolean(getFiscalShownKey())) {
                showFiscalView();
            } else {
                showGregorianView();
            }
        } else {
            showGregorianView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the week flag plus only the first and last selected dates, and only when the
        // calendar has a selection.
        List<Date> selectedDates = calendarView.getSelectedDates();
        if (!StorePulseUtils.isEmptyList(selectedDates)) {
            outState.putBoolean("allowToRetrieveWeekData", allowRetrieveWeekData);
            outState.putSerializable("startDate", selectedDates.get(0));
            outState.putSerializable("endDate", selectedDates.get(selectedDates.size() - 1));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            boolean allowToRetrieveWeekData = savedInstanceState.getBoolean("allowToRetrieveWeekData", false);
            allowRetrieveWeekData = allowToRetrieveWeekData;
            // The saved range is replayed only when monthSelected is already true on this
            // instance. The Gregorian view is then redrawn with restoredDates overriding the
            // intent dates.
            if (monthSelected) {
                Date startDate = (Date) savedInstanceState.getSerializable("startDate");
                Date endDate = (Date) savedInstanceState.getSerializable("endDate");
                restoredDates = new ArrayList<>();
                restoredDates.add(startDate);
                restoredDates.add(endDate);
                showGregorianView();
            }
        }
    }

    private void showFiscalView() {
        // Parses the cached calendar map stored under key 62, swaps the visible views and then
        // fills the spinners.
        fiscalData = new Gson().fromJson(AppPreferences.getInstance().getString("62"), CalendarMap.class);
        fiscalCalView.setVisibility(View.VISIBLE);
        gregorianCalView.setVisibility(View.GONE);
        todayView.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        loadFiscalData();
    }

    /**
     * With cached calendar data, the weeks stored under key 74 are passed on only when no year or
     * month was preselected, and the first week's month then becomes selectedMonth. In the other
     * cases the weeks are fetched later by populateMonthSpinner. Without cached data,
     * FiscalManager fetches it first.
     */
    private void loadFiscalData() {
        if (!StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString("62"))) {
            Type typeFiscal = new TypeToken<ArrayList<WeekInfo>>() {
            }.getType();
            final ArrayList<WeekInfo> list = AppPreferences.getInstance().getObject("74", typeFiscal);
            if (StorePulseUtils.isEmptyString(selectedMonth) || StorePulseUtils.isEmptyString(selectedYear)) {
                if (!StorePulseUtils.isEmptyList(list)) {
                    selectedMonth = String.valueOf(list.get(0).getMonthNo());
                    populateYearSpinner(list);
                } else {
                    populateYearSpinner(null);
                }
            } else {
                populateYearSpinner(null);
            }
        } else {
            showProgress(getString(R.string.LOADING_TITLE));
            // On completion the stored weeks and calendar map are reread. The spinner updates are
            // posted with runOnUiThread because they touch views, and they happen only when the
            // stored weeks are non-empty.
            new FiscalManager().fetchFiscalLimits(this, new FiscalManager.FiscalCallback() {
                @Override
                public void onComplete() {
                    Type type = new TypeToken<ArrayList<WeekInfo>>() {
                    }.getType();
                    final ArrayList<WeekInfo> weekInfos = AppPreferences.getInstance().getObject("74", type);
                    fiscalData = new Gson().fromJson(AppPreferences.getInstance().getString("62"), CalendarMap.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!StorePulseUtils.isEmptyList(weekInfos)) {
                                populateYearSpinner(weekInfos);
                            }
                            hideProgress();
                        }
                    });
                }
            });
        }
    }

    /**
     * Year entries are the calendar map's keys in map order. The spinner preselects selectedYear,
     * or else the key from getCurrentYearKey, and a key that is not found leaves the default
     * position. Any exception, including one from a null fiscalData, is logged and leaves the
     * spinners as they were.
     */
    private void populateYearSpinner(final ArrayList<WeekInfo> weekInfos) {
        try {
            ArrayList<String> list = new ArrayList<>(fiscalData.getCalendarMap().keySet());
            int index = -1;
            if (!StorePulseUtils.isEmptyString(selectedYear)) {
                index = list.indexOf(selectedYear);
            } else {
                String currentYear = getCurrentYearKey();
                index = list.indexOf(currentYear);
            }
            if (!StorePulseUtils.isEmptyList(list)) {
                yearSpinner.setAdapter(new StringListAdapter(list));
                if (index != -1)
                    yearSpinner.setSelection(index);
                yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Year changes refetch only after the month listener has fired or a week
                        // is selected, so the selection callback the spinner fires when its
                        // adapter is first set does not start a fetch.
                        if (monthSelected) {
                            onYearChanged();
                        }
                        if (allowRetrieveWeekData) {
                            onYearChanged();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                populateMonthSpinner(weekInfos, true);
            }
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Takes the month as the spinner position plus one and rebuilds the month list for the new
     * year without touching the weeks. It then clears the week flag so the rebuilt month listener
     * does not refetch, and fetches weeks for the new month and year. Example: position 3 in year
     * 2024 requests selMonth 4 and selYear 2024.
     */
    private void onYearChanged() {
        selectedYear = (String) yearSpinner.getSelectedItem();
        selectedMonth = String.valueOf(monthSpinner.getSelectedItemPosition() + 1);
        populateMonthSpinner(null, false);
        allowRetrieveWeekData = false;
        fetchFiscalWeeks(selectedMonth, selectedYear);
    }

    /**
     * Months come from the selected year, else from the current year key, and if that gives
     * nothing, from the previous calendar year. The map values become the spinner entries in
     * insertion order. Example: with no 2024 entry and a clock year of 2024, the 2023 months are
     * used. When no map is found, nothing changes.
     */
    private void populateMonthSpinner(ArrayList<WeekInfo> weekInfos, final boolean populateWeekSpinner) {
        LinkedHashMap<String, String> months = null;
        if (!StorePulseUtils.isEmptyString(selectedYear)) {
            months = fiscalData.getCalendarMap().get(selectedYear);
        } else {
            String currentYear = getCurrentYearKey();
            months = fiscalData.getCalendarMap().get(currentYear);
        }
        if (StorePulseUtils.isEmptyMap(months)) {
            Calendar calendar = Calendar.getInstance();
            months = fiscalData.getCalendarMap().get(String.valueOf(calendar.get(Calendar.YEAR) - 1));
        }
        if (!StorePulseUtils.isEmptyMap(months)) {
            ArrayList<String> list = new ArrayList<>(months.values());
            StringListAdapter listAdapter = new StringListAdapter(list);
            // Limit the dropdown height through the spinner's private popup
            try {
                Field popup = Spinner.class.getDeclaredField("mPopup");
                popup.setAccessible(true);
                ListPopupWindow window = (ListPopupWindow) popup.get(monthSpinner);
                window.setHeight(300);
            } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
                AppLogger.logError(logTag, "Error");
            }
            // The listener is detached while the adapter and selection change and attached again
            // afterwards.
            monthSpinner.setOnItemSelectedListener(null);
            monthSpinner.setAdapter(listAdapter);
            // selectedMonth is 1-based, so month 4 selects position 3. An index outside the list
            // leaves the default selection.
            int index = StorePulseUtils.parseIntOrDefault(selectedMonth) - 1;
            if (index >= 0 && list.size() > index) {
                monthSpinner.setSelection(index);
            }
            monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // After a week has been chosen, picking a new month refetches the weeks and
                    // resets the stored week, so the incoming list preselects by date.
                    if (allowRetrieveWeekData) {
                        onYearChanged();
                        selectedWeek = "-1";
                    }
                    monthSelected = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Weeks already at hand are shown at once. Otherwise they are fetched for
            // selectedMonth and selectedYear.
            if (populateWeekSpinner) {
                if (!StorePulseUtils.isEmptyList(weekInfos)) {
                    populateWeekSpinner(weekInfos);
                } else {
                    fetchFiscalWeeks(selectedMonth, selectedYear);
                }
            }
        }
    }

    /**
     * Expects a non-empty list. The period entry takes the first week's start and the last week's
     * end in the given order, before sorting. It is inserted into the passed list itself, and
     * weeks then becomes a sorted copy of that list. A stored position within range is
     * preselected. With -1, FiscalManager looks up the entry for initialFromDate, falling back to
     * position 1 when none is found.
     */
    private void populateWeekSpinner(final ArrayList<WeekInfo> weekInfos) {
        WeekInfo startWeek = weekInfos.get(0);
        WeekInfo endWeek = weekInfos.get(weekInfos.size() - 1);

        // Leading entry spans the whole period
        weekInfos.add(0, new WeekInfo(-1, startWeek.getStartDate(), endWeek.getEndDate()));
        weeks.clear();
        weeks.addAll(weekInfos);
        Collections.sort(weeks);
        final DateRangeAdapter dateRangeAdapter = new DateRangeAdapter(weeks, this);
        weekSpinner.setAdapter(dateRangeAdapter);
        int selWeek = StorePulseUtils.parseIntOrDefault(selectedWeek);
        if (selWeek == -1) {
            int selectedIndex = FiscalManager.findCurrentPeriodIndex(weeks, initialFromDate);
            if (weeks.size() >= 2) {
                weekSpinner.setSelection(selectedIndex == -1 ? 1 : selectedIndex);
            }
        } else if (selWeek >= 0 && weeks.size() > selWeek) {
            weekSpinner.setSelection(selWeek);
        }
        // Each selection shows the week's range in the title and sets allowRetrieveWeekData, which
        // lets the month and year listeners refetch. A date string that dateFormat cannot parse is
        // logged and leaves the title unchanged.
        weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                WeekInfo weekSelected = weeks.get(weekSpinner.getSelectedItemPosition());
                try {
                    setTitleText(String.format("%s - %s", displayFormat.format(dateFormat.parse(weekSelected.getStartDate())), displayFormat.format(dateFormat.parse(weekSelected.getEndDate()))));
                } catch (ParseException e) {
                    AppLogger.logException(logTag, e);
                }
                allowRetrieveWeekData = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sends the month and year as selMonth and selYear together with the session values from
     * StorePulseUtils, with the login token in three argument positions. The body is read as a
     * JSON string into WeekListResponse, and a non-empty list refills the week spinner. A null
     * response or an empty list keeps the previous weeks. The progress shown here is hidden on
     * both success and failure.
     */
    private void fetchFiscalWeeks(final String month, final String year) {
        HashMap<String, String> params = new HashMap<>();
        params.put("selMonth", month);
        params.put("selYear", year);
        showProgress(getString(R.string.LOADING_TITLE));
        ApiClient.createStringService(this, CalenderService.class, StorePulseUtils.getServerUrl(this)).getFiscalData(StorePulseUtils.getDomainKey(this), StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getUserId(), StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getLangCode(), params, new Callback() {
            @Override
            public void success(Object o, Response response) {
                parseFiscalResponse((String) o, response);
            }

            public void parseFiscalResponse(String json, Response response) {
                WeekListResponse weekListResponse = new Gson().fromJson(json, WeekListResponse.class);
                if (weekListResponse != null) {
                    ArrayList<WeekInfo> data = weekListResponse.getData();
                    if (!StorePulseUtils.isEmptyList(data)) {
                        populateWeekSpinner(data);
                    }
                }
                hideProgress();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                AppLogger.logException(logTag, retrofitError);
                hideProgress();
            }
        });
    }

    private void showGregorianView() {
        allowRetrieveWeekData = false;
        fiscalCalView.setVisibility(View.GONE);
        gregorianCalView.setVisibility(View.VISIBLE);
        todayView.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        // The initial selection comes from the intent's dates, replaced by restoredDates when
        // those are present.
        Bundle extras = getIntent().getExtras();
        Date selectedFrom = null;
        Date selectedTo = null;
        if (extras != null) {
            if (extras.containsKey("FROM_DATE")) {
                selectedFrom = (Date) extras.getSerializable("FROM_DATE");
            }
            if (extras.containsKey("TO_DATE")) {
                selectedTo = (Date) extras.getSerializable("TO_DATE");
            }
        }
        if (restoredDates != null) {
            selectedFrom = restoredDates.get(0);
            selectedTo = restoredDates.get(restoredDates.size() - 1);
        }
        Calendar currYearCalendar = Calendar.getInstance();
        Calendar minYearCalendar = Calendar.getInstance();
        // In fiscal mode the range runs from the year before the earliest fiscal year key to the
        // year after the latest, with the keys sorted as strings. Example: keys 2022 and 2023 give
        // a range from 2021 to 2024. Parsed values that are not positive fall back to one year on
        // either side of now.
        if (isFiscalCalendarEnabled()) {
            fiscalData = new Gson().fromJson(AppPreferences.getInstance().getString("62"), CalendarMap.class);
            if (fiscalData != null && !StorePulseUtils.isEmptySet(fiscalData.getCalendarMap().keySet())) {
                ArrayList<String> list = new ArrayList<>(fiscalData.getCalendarMap().keySet());
                Collections.sort(list);
                int maxYear = StorePulseUtils.parseIntOrDefault(list.get(list.size() - 1)) + 1;
                if (maxYear <= 0) {
                    currYearCalendar.add(Calendar.YEAR, 1);
                } else {
                    currYearCalendar.set(Calendar.YEAR, maxYear);
                }
                // A day one past the month's last day makes the lenient Calendar roll into the
                // next month. Example: from 15 Mar with year set to 2024, the end becomes 1 Apr
                // 2024.
                currYearCalendar.set(Calendar.DATE, currYearCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1);

                int minYear = StorePulseUtils.parseIntOrDefault(list.get(0)) - 1;
                if (minYear <= 1) {
                    minYearCalendar.add(Calendar.YEAR, -1);
                } else {
                    minYearCalendar.set(Calendar.YEAR, minYear);
                }
                // The start is the first day of the current month in that year.
                minYearCalendar.set(Calendar.DATE, minYearCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            } else {
                currYearCalendar.add(Calendar.YEAR, 1);
                currYearCalendar.set(Calendar.DATE, currYearCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1);
                minYearCalendar.add(Calendar.YEAR, -1);
                minYearCalendar.set(Calendar.DATE, minYearCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            }
        } else {
            // Without fiscal mode, the caller's minDate and maxDate bound the calendar only when
            // both were given. Otherwise the range is one year on either side of today, as above.
            if (minDate != null && maxDate != null) {
                minYearCalendar.setTime(minDate);
                currYearCalendar.setTime(maxDate);
            } else {
                currYearCalendar.add(Calendar.YEAR, 1);
                currYearCalendar.set(Calendar.DATE, currYearCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1);
                minYearCalendar.add(Calendar.YEAR, -1);
                minYearCalendar.set(Calendar.DATE, minYearCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            }
        }
        // A missing end repeats the start, and no dates at all select today twice, so range mode
        // always receives two dates.
        List<Date> selectedDates = null;
        if (selectedFrom != null && selectedTo != null) {
            selectedDates = new ArrayList<Date>();
            selectedDates.add(selectedFrom);
            selectedDates.add(selectedTo);
        } else if (selectedFrom != null) {
            selectedDates = new ArrayList<Date>();
            selectedDates.add(selectedFrom);
            selectedDates.add(selectedFrom);
        } else {
            selectedDates = new ArrayList<Date>();
            selectedDates.add(new Date());
            selectedDates.add(new Date());
        }

        if (!singleMode) {
            calendarView.init(minYearCalendar.getTime(), currYearCalendar.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(selectedDates);

            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/open_sans_regular.ttf");
            calendarView.setTypeface(typeface);
        } else {
            calendarView.init(minYearCalendar.getTime(), currYearCalendar.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate(selectedFrom);

            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/open_sans_regular.ttf");
            calendarView.setTypeface(typeface);
        }

        // A final copy of the flag for use in the anonymous listeners below.
        final boolean isSingleMode = singleMode;

        // In single mode any tap returns the result at once. In range mode the title updates, and
        // the result returns once getSelectedDates holds more than one date.
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                if (isSingleMode) {
                    finishWithSelection(new Intent(), new Bundle());
                } else {
                    List<Date> selectedDates = calendarView.getSelectedDates();
                    updateTitle(calendarView.getSelectedDates());
                    if (!StorePulseUtils.isEmptyList(selectedDates) && selectedDates.size() > 1) {
                        finishWithSelection(new Intent(), new Bundle());
                    }
                }
            }

            @Override
            public void onDateUnselected(Date date) {
                updateTitle(calendarView.getSelectedDates());
            }
        });

        // In range mode, a tap on a month header selects that whole month, reinitialises the
        // calendar with it and returns it. Example: February 2024 returns 1 Feb to 29 Feb. Single
        // mode ignores the tap.
        calendarView.setOnMonthClickListener(new CalendarPickerView.MonthClickListener() {
            @Override
            public void onMonthClick(MonthItem monthItem) {
                if (!isSingleMode) {
                    if (monthItem != null) {
                        setTitleText(monthItem.getLabel());
                        Calendar startCalendar = Calendar.getInstance();
                        startCalendar.set(Calendar.MONTH, monthItem.getMonth());
                        startCalendar.set(Calendar.YEAR, monthItem.getYear());
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.set(Calendar.MONTH, monthItem.getMonth());
                        endCalendar.set(Calendar.YEAR, monthItem.getYear());
                        startCalendar.set(Calendar.DATE, startCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                        // Day count taken from the first day of the month so the current day cannot roll it over
                        endCalendar.set(Calendar.DATE, startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                        List<Date> selectedDates1 = new ArrayList<>();
                        selectedDates1.add(startCalendar.getTime());
                        selectedDates1.add(endCalendar.getTime());
                        calendarView.init(minYearCalendar.getTime(), currYearCalendar.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE)
                                .withSelectedDates(selectedDates1);
                        finishWithSelection(new Intent(), new Bundle());
                    }
                }
            }
        });

        todayView.setOnClickListener(this);
        updateTitle(calendarView.getSelectedDates());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the title from the calendar only in single mode or when the preference selects
        // the Gregorian view. In the fiscal view the week listener sets the title instead.
        if (singleMode || AppPreferences.getInstance().getBoolean(getFiscalShownKey())) {
            updateTitle(calendarView.getSelectedDates());
        } else {
            AppLogger.logMessage(logTag, "");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // intent and bundle are used only by the Today branch. Done builds its own through
        // finishWithSelection.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        switch (id) {
            case R.id.btnDone:
                finishWithSelection(new Intent(), new Bundle());
                break;
            case R.id.tvToday:
                // Today is returned within the caller's range (its nearest end when outside it),
                // bypassing the fiscal week data.
                Date today = minDate != null && new Date().before(minDate) ? minDate
                        : maxDate != null && new Date().after(maxDate) ? maxDate : new Date();
                bundle.putSerializable("FROM_DATE", today);
                bundle.putSerializable("TO_DATE", today);
                intent.putExtras(bundle);
                setResultAndFinish(RESULT_OK, intent);
                break;
        }
    }

    /**
     * Shows one date, or the first and last dates joined by a dash, with the year only in single
     * mode. Example: 3 Mar and 9 Mar in range mode read 03 Mar - 09 Mar. A null or empty list
     * leaves the title unchanged.
     */
    private void updateTitle(List<Date> selectedDates) {
        if (selectedDates != null && selectedDates.size() > 0) {
            SimpleDateFormat displayFormat = new SimpleDateFormat(singleMode ? "dd MMM yyyy" : "dd MMM", Locale.getDefault());
            try {
                if (selectedDates.size() == 1) {
                    dateTitleView.setText(displayFormat.format(selectedDates.get(0)));
                } else {
                    dateTitleView.setText(displayFormat.format(selectedDates.get(0))
                            + " - " + displayFormat.format(selectedDates.get(selectedDates.size() - 1)));
                }
            } catch (Exception e) {
                AppLogger.logException(logTag, e);
            }
        }
    }

    private void finishWithSelection(Intent intent, Bundle bundle) {
        // Reads from the calendar under the same conditions refreshView uses for the Gregorian
        // view, and from the week spinner otherwise.
        if (!isFiscalCalendarEnabled() || singleMode || AppPreferences.getInstance().getBoolean(getFiscalShownKey())) {
            List<Date> selectedDates = calendarView.getSelectedDates();
            if (selectedDates != null && selectedDates.size() > 0) {
                // More than 31 selected dates shows a toast and keeps the activity open.
                if (selectedDates.size() > 31) {
                    StorePulseUtils.showToast(this, getString(R.string.MAX_DATE_RANGE));
                    return;
                }
                bundle.putSerializable("FROM_DATE", selectedDates.get(0));
                bundle.putSerializable("TO_DATE", selectedDates.get(selectedDates.size() - 1));
            } else {
                // An empty selection returns today for both ends.
                bundle.putSerializable("FROM_DATE", new Date());
                bundle.putSerializable("TO_DATE", new Date());
            }
        } else {
            // An invalid spinner position, including -1 before any weeks have loaded, returns
            // nothing and keeps the activity open.
            if (weekSpinner.getSelectedItemPosition() < 0 || weeks.size() <= weekSpinner.getSelectedItemPosition()) {
                return;
            }
            final WeekInfo selectedWeek = weeks.get(weekSpinner.getSelectedItemPosition());
            // A parse failure is logged and the result is still returned, missing one or both
            // dates.
            try {
                bundle.putSerializable("FROM_DATE", dateFormat.parse(selectedWeek.getStartDate()));
                bundle.putSerializable("TO_DATE", dateFormat.parse(selectedWeek.getEndDate()));
            } catch (Exception e) {
                AppLogger.logException(logTag, e);
            }
            // Returns year, month and spinner position, which initViews splits again when a later
            // launch passes them back as SEL_FISCAL_DATA_Y_P_W.
            bundle.putString("SEL_FISCAL_DATA_Y_P_W", String.format("%s_%s_%s", selectedYear, selectedMonth, weekSpinner.getSelectedItemPosition()));
        }
        intent.putExtras(bundle);
        setResultAndFinish(RESULT_OK, intent);
    }

    @NonNull
    private String getCurrentYearKey() {
        return String.valueOf(AppPreferences.getInstance().getInt("104", Calendar.getInstance().get(Calendar.YEAR)));
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED with no data.
        setResultAndFinish(RESULT_CANCELED, null);
    }

    /**
     * Every finish in this activity goes through here. The first parameter carries any result
     * code, OK as well as cancel.
     */
    private void setResultAndFinish(int resultCanceled, Intent intent) {
        setResult(resultCanceled, intent);
        finish();
    }

}
