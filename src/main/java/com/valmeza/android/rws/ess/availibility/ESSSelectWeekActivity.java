/*
 * Lets the user pick a week from a list and hands the chosen date back to the calling screen as
 * the activity result. The caller's extras give the currently selected week and whether start or
 * end dates are wanted. The list is filled either from a year-keyed calendar of ReportRow weeks
 * from ConfigParser or, when that map is empty, from week dates worked out locally for the current
 * year and the next two. Three year labels switch the list between years, either by refilling the
 * existing adapter or by creating one. The shared todayString field is rewritten by the adapters
 * and the week generators, and the item click compares the tapped date against its latest value.
 */
package com.valmeza.android.rws.ess.availibility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ReportRow;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class ESSSelectWeekActivity extends BaseActivity {
    /**
     * Tag passed to every EssLog call in this class, including those made from the inner adapters.
     */
    private static final String TAG = "$" + ESSSelectWeekActivity.class.getSimpleName() + "$";
    private ListView weekList;
    private WeekAdapter weekAdapter;
    /**
     * Indicator views under the three year labels; tapping a label shows its own indicator and
     * hides the other two.
     */
    private View currYearView;
    private View nextYearView;
    private View nextToNextYearView;
    private StringWeekAdapter stringAdapter;
    /**
     * Date text in AppState.dateFormatSlashed. initViews sets it to the start of the current week,
     * getStartWeeks and getEndWeeks set it the same way, and WeekAdapter sets it to the end of the
     * current week when it lists end dates.
     */
    private String todayString = null;
    /**
     * Caller's "SEL_WEEK" extra; a row shows the check mark only when its date text equals this
     * string exactly. It stays empty when the intent has no extras.
     */
    private String selectedWeek = "";
    /**
     * True when start dates are picked (ReportRow title, or dates from getStartWeeks), false for
     * end dates (subtitle, or dates from getEndWeeks); it is returned unchanged with the result.
     */
    private Boolean startWeek;
    private List<String> stringWeeks = new ArrayList<>();
    private ArrayList<ReportRow> reportWeeks = new ArrayList<>();
    /**
     * Sorted by key in natural String order; the first three keys, taken in that order, feed the
     * three year labels.
     */
    private TreeMap<String, ArrayList<ReportRow>> yearWeeks;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before initViews, because every findViewById there reads from
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_availability_sel_week);
        try {
            initViews();
        } catch (Exception e) {
            // A failure is only logged, so the screen stays open with whatever setup finished
            // before it.
            EssLog.infoException(TAG, e);
        }
    }


    /**
     * Binds the views, reads the extras, chooses the data source and registers every listener, all
     * inside one try block; an exception part way through skips the remaining steps, including the
     * listener registrations that follow it.
     */
    private void initViews() {
        ImageButton btnHome = (ImageButton) findViewById(R.id.btn_home);
        weekList = (ListView) findViewById(R.id.week_list);
        TextView currYearText = (TextView) findViewById(R.id.tv_curr_year);
        TextView nextYearText = (TextView) findViewById(R.id.tv_next_year);
        TextView nextToNextYearText = (TextView) findViewById(R.id.tv_next_to_next_year);
        currYearView = findViewById(R.id.view_curr_year);
        nextYearView = findViewById(R.id.view_next_year);
        nextToNextYearView = findViewById(R.id.view_next_to_next_year);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectedWeek = extras.getString("SEL_WEEK");
                startWeek = extras.getBoolean("isStartWeek");
            }
            // The start of the current week is formatted into todayString, and the item click
            // later parses this text back to get the lowest date that may be returned.
            todayString = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(TimeUtils.startOfWeek(new Date()));
            // Copying into a TreeMap orders the year keys; keys after the third one never get a
            // label.
            yearWeeks = new TreeMap<>(ConfigParser.getWeeksCalendar());

            if (!CollectionUtils.isEmptyMap(yearWeeks)) {

                Object[] yearKeys = yearWeeks.keySet().toArray();
                currYearText.setVisibility(View.VISIBLE);
                currYearText.setText((String) yearKeys[0]);
                // The first key's rows are shown at start, matching the current-year label.
                reportWeeks = getYearWeeks(yearWeeks, 0);
                // A label is made visible only when its key exists; with two keys, for example,
                // the first two labels are shown and the third is GONE. This keeps the taps on
                // later labels within the key array.
                if (yearWeeks.size() > 1) {
                    nextYearText.setVisibility(View.VISIBLE);
                    nextYearText.setText((String) yearKeys[1]);
                    if (yearWeeks.size() > 2) {
                        nextToNextYearText.setVisibility(View.VISIBLE);
                        nextToNextYearText.setText((String) yearKeys[2]);
                    } else {
                        nextToNextYearText.setVisibility(View.GONE);
                    }
                } else {
                    nextYearText.setVisibility(View.GONE);
                    nextToNextYearText.setVisibility(View.GONE);
                }
                weekList.setVisibility(View.VISIBLE);
                // The adapter filters the rows by date as it is built, so rows before the current
                // week are left out of the list.
                weekAdapter = new WeekAdapter(ESSSelectWeekActivity.this, R.layout.ess_avail_selwk_item, reportWeeks, startWeek);
                weekList.setAdapter(weekAdapter);
            } else {

                // Fallback when no calendar is configured: dates are generated from the device
                // calendar, and the labels get the current year, the year after and the year after
                // that as numbers. Their visibility is not changed here.
                if (startWeek) {
                    stringWeeks = getStartWeeks(0);
                } else {
                    stringWeeks = getEndWeeks(0);
                }

                stringAdapter = new StringWeekAdapter(ESSSelectWeekActivity.this, R.layout.ess_avail_selwk_item, stringWeeks);
                weekList.setAdapter(stringAdapter);
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                currYearText.setText(String.valueOf(currentYear));
                nextYearText.setText(String.valueOf(currentYear + 1));
                nextToNextYearText.setText(String.valueOf(currentYear + 2));

            }
            // Each of the three label listeners uses the same steps with its own index (0, 1 or
            // 2). The check on yearWeeks picks the same data source that initViews used. An
            // existing adapter is refilled through updateItems and notified; if none exists yet,
            // one is created and attached.
            currYearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        currYearView.setVisibility(View.VISIBLE);
                        nextYearView.setVisibility(View.GONE);
                        nextToNextYearView.setVisibility(View.GONE);
                        ViewUtils.removeAllViews(weekList);
                        if (yearWeeks != null && yearWeeks.size() > 0) {
                            reportWeeks = getYearWeeks(yearWeeks, 0);
                            if (weekAdapter != null) {
                                weekAdapter.updateItems(reportWeeks, startWeek);
                                weekAdapter.notifyDataSetChanged();
                            } else {
                                weekAdapter = new WeekAdapter(ESSSelectWeekActivity.this, R.layout.ess_avail_selwk_item, reportWeeks, startWeek);
                                weekList.setAdapter(weekAdapter);
                            }
                        } else {
                            if (startWeek) {
                                stringWeeks = getStartWeeks(0);
                            } else {
                                stringWeeks = getEndWeeks(0);
                            }
                            if (stringAdapter != null) {
                                stringAdapter.updateItems(stringWeeks);
                                stringAdapter.notifyDataSetChanged();
                            } else {
                                stringAdapter = new StringWeekAdapter(ESSSelectWeekActivity.this, R.layout.ess_avail_selwk_item, stringWeeks);
                                weekList.setAdapter(stringAdapter);
                            }
                        }
                    } catch (Exception e) {
                        EssLog.infoException(TAG, e);
                    }
                }
            });
            // Index 1 is only reachable when a second key exists, because the label is GONE
            // otherwise in the calendar branch.
            nextYearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        nextYearView.setVisibility(View.VISIBLE);
                        nextToNextYearView.setVisibility(View.GONE);
                        currYearView.setVisibility(View.GONE);
                        ViewUtils.removeAllViews(weekList);
                        if (yearWeeks != null && yearWeeks.size() > 0) {
                            reportWeeks = getYearWeeks(yearWeeks, 1);
                            if (weekAdapter != null) {
                                weekAdapter.updateItems(reportWeeks, startWeek);
                                weekAdapter.notifyDataSetChanged();
                            } else {
                                weekAdapter = new WeekAdapter(ESSSelectWeekActivity.this, R.layout.ess_avail_selwk_item, reportWeeks, startWeek);
                                weekList.setAdapter(weekAdapter);
                            }
                        } else {
                            if (startWeek) {
                                stringWeeks = getStartWeeks(1);
                            } else {
                                stringWeeks = getEndWeeks(1);
                            }
                            if (stringAdapter != null) {
                                stringAdapter.updateItems(stringWeeks);
                                stringAdapter.notifyDataSetChanged();
                            } else {
                                stringAdapter = new StringWeekAdapter(ESSSelectWeekActivity.this, R.layout.ess_avail_selwk_item, stringWeeks);
                                weekList.setAdapter(stringAdapter);
                            }
                        }
                    } catch (Exception e) {
                        EssLog.infoException(TAG, e);
                    }
                }
            });
            // Index 2 needs three keys in the calendar branch, or a generated list two years ahead
            // in the fallback branch.
            nextToNextYearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        nextToNextYearView.setVisibility(View.VISIBLE);
                        currYearView.setVisibility(View.GONE);
                        nextYearView.setVisibility(View.GONE);
                        ViewUtils.removeAllViews(weekList);
                        if (yearWeeks != null && yearWeeks.size() > 0) {
                            reportWeeks = getYearWeeks(yearWeeks, 2);
                            if (weekAdapter != null) {
                                weekAdapter.updateItems(reportWeeks, startWeek);
                                weekAdapter.notifyDataSetChanged();
                            } else {
                                weekAdapter = new WeekAdapter(ESSSelectWeekActivity.this, R.layout.ess_avail_selwk_item, reportWeeks, startWeek);
                                weekList.setAdapter(weekAdapter);
                            }
                        } else {
                            if (startWeek) {
                                stringWeeks = getStartWeeks(2);
                            } else {
                                stringWeeks = getEndWeeks(2);
                            }
                            if (stringAdapter != null) {
                                stringAdapter.updateItems(stringWeeks);
                                stringAdapter.notifyDataSetChanged();
                            } else {
                                stringAdapter = new StringWeekAdapter(ESSSelectWeekActivity.this, R.layout.ess_avail_selwk_item, stringWeeks);
                                weekList.setAdapter(stringAdapter);
                            }
                        }
                    } catch (Exception e) {
                        EssLog.infoException(TAG, e);
                    }
                }
            });
            weekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row text is the indicator string, one space, then the date, so cutting off
                    // the indicator length plus one recovers the date. With a four-character
                    // indicator, for example, the date starts at index 5.
                    String weekText = ("" + ((TextView) view.findViewById(R.id.TV_text)).getText()).substring(getString(R.string.ess_week_indicator).length() + 1);
                    try {
                        Date weekStartDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(weekText);
                        Date todayDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(todayString);
                        // Only weeks on or after todayString are accepted. Because WeekAdapter may
                        // have rewritten todayString to the end of the current week, the cut-off
                        // then moves to that day.
                        if (weekStartDate.after(todayDate) || weekStartDate.equals(todayDate)) {
                            // The result uses the same keys as the incoming extras, so the caller
                            // can read it back the way it sent its own values.
                            Intent intent = new Intent();
                            intent.putExtra("SEL_WEEK", weekText);
                            intent.putExtra("isStartWeek", startWeek);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // An earlier week is refused with an alert, and the screen stays open
                            // for another choice.
                            showAlert(getString(R.string.ess_availability), getString(R.string.ess_future_week_error));
                        }
                    } catch (ParseException e) {
                        // Text that fails to parse is only logged; no result is set and the screen
                        // stays open.
                        EssLog.infoException(TAG, e);
                    }
                }
            });
            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home button acts as back; no setResult is called on this path, so the
                    // caller receives the platform's default cancelled result.
                    onBackPressed();
                }
            });

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }


    /**
     * Indexes the sorted keys and returns the list stored under that key. A position past the last
     * key throws ArrayIndexOutOfBoundsException, which the callers' try blocks log.
     */
    private ArrayList<ReportRow> getYearWeeks(TreeMap<String, ArrayList<ReportRow>> wksCalendar, int yearPosition) {
        Object[] yearKeys = wksCalendar.keySet().toArray();
        return wksCalendar.get(yearKeys[yearPosition]);
    }


    /**
     * Produces up to 52 week-start date strings for the year offset by nextYear (0 to 2), keeping
     * only those on or after the start of the current week. It returns null if any step throws.
     */
    private List<String> getStartWeeks(int nextYear) {
        try {
            List<String> weekList = new ArrayList<>(52);
            // The year offset is added to today's date first; the later field sets then move the
            // calendar back toward the start of that year.
            GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
            calendar.add(Calendar.YEAR, nextYear);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, 0);
            // WEEK_OF_YEAR and WEEK_OF_MONTH are set to 0 before DAY_OF_WEEK, so the calendar
            // resolves to the configured weekday within the week those fields name, at the start
            // of January.
            calendar.set(Calendar.WEEK_OF_YEAR, 0);
            calendar.set(Calendar.WEEK_OF_MONTH, 0);

            // configured first day of the week (1 = Sunday ... 7 = Saturday)
            switch (AppState.dayStart) {
                case 1:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    break;
                case 2:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    break;
                case 3:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                    break;
                case 4:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                    break;
                case 5:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                    break;
                case 6:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    break;
                case 7:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    break;
                // Values of dayStart outside 1 to 7 fall back to Sunday, the same as case 1.
                default:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    break;
            }

            Date currentWeekStartDate;
            // This also rewrites the shared todayString. The cut-off is then parsed back from that
            // text, so it holds only what the slashed format keeps.
            todayString = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(TimeUtils.startOfWeek(new Date()));
            Date todayDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(todayString);
            // Time fields are set once before the loop, so every generated date carries the same
            // time of day as the loop steps by whole weeks.
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // 52 steps of 7 days cover 364 days. For the current year, weeks already past are
            // skipped, so the list is shorter; for later years every date lies after the cut-off
            // and all 52 are kept.
            for (int i = 0; i < 52; i++) {
                // The test and the listed entry both use the date before the 7-day step, so the
                // start of the current week is listed when it is reached.
                currentWeekStartDate = calendar.getTime();
                calendar.add(Calendar.DATE, 7);
                if (currentWeekStartDate.after(todayDate) || currentWeekStartDate.equals(todayDate)) {
                    String item = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(currentWeekStartDate);
                    weekList.add(item);
                }
            }
            return weekList;
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
            // Null tells the caller nothing was produced; StringWeekAdapter.updateItems treats
            // null as an empty list.
            return null;
        }
    }


    /**
     * Same walk as getStartWeeks, but each date is the last day of its week. The cut-off is still
     * the start of the current week, as the existing comment in the loop notes.
     */
    private List<String> getEndWeeks(int nextYear) {
        try {
            List<String> weekList = new ArrayList<>(52);
            GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
            calendar.add(Calendar.YEAR, nextYear);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.WEEK_OF_YEAR, 0);
            calendar.set(Calendar.WEEK_OF_MONTH, 0);

            // configured first day of the week (1 = Sunday ... 7 = Saturday)
            switch (AppState.dayStart) {
                case 1:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    break;
                case 2:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    break;
                case 3:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                    break;
                case 4:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                    break;
                case 5:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                    break;
                case 6:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    break;
                case 7:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    break;
                default:
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    break;
            }
            // Six days after the configured first weekday gives the last day of that week; with
            // dayStart 2 (Monday), for example, each listed date is a Sunday.
            calendar.add(Calendar.DAY_OF_WEEK, 6);

            Date currentWeekEndDate;
            todayString = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(TimeUtils.startOfWeek(new Date()));
            Date todayDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(todayString);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            for (int i = 0; i < 52; i++) {
                currentWeekEndDate = calendar.getTime();
                calendar.add(Calendar.DATE, 7);
                // End dates are still compared with the start of the current week, so the current
                // week's end passes. As in getStartWeeks, the entry listed is the date compared.
                if (currentWeekEndDate.after(todayDate) || currentWeekEndDate.equals(todayDate)) {
                    String item = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(currentWeekEndDate);
                    weekList.add(item);
                }
            }
            return weekList;
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
            // On failure the list is replaced by null, as in getStartWeeks.
            return null;
        }
    }


    /**
     * Holds the full row list for ArrayAdapter but shows only weekMap, a position-indexed copy of
     * the rows dated on or after the current week. Start mode compares each title with the start
     * of this week; end mode compares each subtitle with the end of this week.
     */
    private class WeekAdapter extends ArrayAdapter<ReportRow> {
        /**
         * Keys run 0 to n-1 with no gaps, so a list position maps straight to a map key in
         * getView.
         */
        private final HashMap<Integer, ReportRow> weekMap = new HashMap<>();
        private Context context;
        /**
         * This field hides the activity's startWeek; getView reads this one, which is set only in
         * the constructor.
         */
        private boolean startWeek;

        WeekAdapter(Context context, int resourceId, List<ReportRow> wksList, boolean isStartWeek) {
            super(context, resourceId, wksList);
            startWeek = isStartWeek;
            this.context = context;
            weekMap.clear();
            try {
                if (!CollectionUtils.isEmptyList(wksList)) {
                    int count = 0;
                    for (int i = 0; i < wksList.size(); i++) {
                        if (isStartWeek) {
                            // Each pass rewrites the activity's todayString, and later clicks and
                            // StringWeekAdapter rows compare against that value.
                            todayString = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(TimeUtils.startOfWeek(new Date()));
                        } else {
                            todayString = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(TimeUtils.endOfWeek(new Date()));
                        }
                        // The field was assigned from isStartWeek just above, so the date choice
                        // and the cut-off choice use the same mode.
                        String wDate = startWeek ? wksList.get(i).getTitle() : wksList.get(i).getSubtitle();
                        try {
                            Date weekStartDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(wDate);
                            Date todayDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(todayString);
                            // Rows that pass get consecutive keys. If rows A, B and C are checked
                            // and only B and C pass, the map becomes {0: B, 1: C} and the count is
                            // 2.
                            if (weekStartDate.after(todayDate) || weekStartDate.equals(todayDate)) {
                                weekMap.put(count, wksList.get(i));
                                count++;
                            }
                        } catch (ParseException e) {
                            EssLog.infoException(TAG, e);
                        }
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
        }


        /**
         * Rebuilds weekMap with the same filter for a new year's rows. It changes neither the
         * startWeek field nor the list held by ArrayAdapter, so getView still picks title or
         * subtitle by the flag given at construction.
         */
        private void updateItems(List<ReportRow> wksList, boolean isStartWeek) {
            weekMap.clear();
            try {
                if (wksList != null) {
                    int count = 0;
                    for (int i = 0; i < wksList.size(); i++) {
                        if (isStartWeek) {
                            todayString = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(TimeUtils.startOfWeek(new Date()));
                        } else {
                            todayString = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(TimeUtils.endOfWeek(new Date()));
                        }
                        String wDate = isStartWeek ? wksList.get(i).getTitle() : wksList.get(i).getSubtitle();
                        try {
                            Date weekStartDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(wDate);
                            Date todayDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(todayString);
                            if (weekStartDate.after(todayDate) || weekStartDate.equals(todayDate)) {
                                weekMap.put(count, wksList.get(i));
                                count++;
                            }
                        } catch (ParseException e) {
                            EssLog.infoException(TAG, e);
                        }
                    }
                }

            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
        }


        /**
         * The count comes from the filtered map, not from the list given to the superclass, so
         * filtered-out rows take no positions.
         */
        @Override
        public int getCount() {
            return weekMap.size();
        }


        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A new row view is inflated on each call, and convertView is not used.
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View saView = layoutInflater.inflate(R.layout.ess_avail_selwk_item, parent, false);
            ImageView checkImg = (ImageView) saView.findViewById(R.id.im_check);
            TextView weekText = (TextView) saView.findViewById(R.id.TV_text);
            try {
                if (startWeek) {
                    todayString = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(TimeUtils.startOfWeek(new Date()));
                } else {
                    todayString = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(TimeUtils.endOfWeek(new Date()));
                }
                ReportRow repItem = weekMap.get(position);
                // A position with no map entry leaves the inflated row without text.
                if (repItem != null) {
                    String weekStartDate;
                    if (startWeek) {
                        weekStartDate = repItem.getTitle();
                    } else {
                        weekStartDate = repItem.getSubtitle();
                    }
                    weekText.setText(getString(R.string.ess_week_indicator) + " " + weekStartDate);
                    // The check mark is driven by exact string equality with the caller's
                    // selectedWeek, with no date parsing.
                    if (weekStartDate.equals(selectedWeek)) {
                        checkImg.setVisibility(View.VISIBLE);
                    } else {
                        checkImg.setVisibility(View.INVISIBLE);
                    }
                    try {
                        Date weekStartDateDt = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(weekStartDate);
                        Date todayDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(todayString);
                        // Rows before the shared todayString are drawn in the light colour; rows
                        // on or after it are drawn in black.
                        if (weekStartDateDt.after(todayDate) || weekStartDateDt.equals(todayDate)) {
                            weekText.setTextColor(ContextCompat.getColor(getContext(), R.color.ess_black_color));
                        } else {
                            weekText.setTextColor(ContextCompat.getColor(getContext(), R.color.ess_light_text));
                        }
                    } catch (ParseException e) {
                        EssLog.infoException(TAG, e);
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return saView;
        }
    }


    /**
     * Shows the generated date strings unfiltered, because getStartWeeks and getEndWeeks already
     * dropped the past weeks. weekMap maps each position to its string.
     */
    private class StringWeekAdapter extends ArrayAdapter<String> {
        private final HashMap<Integer, String> weekMap = new HashMap<>();

        StringWeekAdapter(Context context, int resourceId, List<String> wksList) {
            super(context, resourceId, wksList);
            if (!CollectionUtils.isEmptyList(wksList)) {
                for (int i = 0; i < wksList.size(); i++) {
                    weekMap.put(i, wksList.get(i));
                }
            }
        }


        /**
         * A null list leaves the map empty, and getCount then reports no rows.
         */
        private void updateItems(List<String> wksList) {
            weekMap.clear();
            for (int i = 0; wksList != null && i < wksList.size(); i++) {
                weekMap.put(i, wksList.get(i));
            }
        }


        @Override
        public int getCount() {
            return weekMap.size();
        }


        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // The inflater comes from the activity, because this adapter keeps no context of its
            // own.
            final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View saView = layoutInflater.inflate(R.layout.ess_avail_selwk_item, parent, false);
            ImageView checkImg = (ImageView) saView.findViewById(R.id.im_check);
            TextView weekText = (TextView) saView.findViewById(R.id.TV_text);
            String weekStartDate = weekMap.get(position);
            weekText.setText(getString(R.string.ess_week_indicator) + " " + weekStartDate);
            if (weekStartDate.equals(selectedWeek)) {
                checkImg.setVisibility(View.VISIBLE);
            } else {
                checkImg.setVisibility(View.INVISIBLE);
            }
            try {
                Date weekStartDateDt = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(weekStartDate);
                // The comparison uses the activity's current todayString, which the generators
                // last set to the start of this week.
                Date todayDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(todayString);
                if (weekStartDateDt.after(todayDate) || weekStartDateDt.equals(todayDate)) {
                    weekText.setTextColor(getResources().getColor(R.color.ess_black_color));
                } else {
                    weekText.setTextColor(getResources().getColor(R.color.ess_light_text));
                }
            } catch (ParseException e) {
                EssLog.infoException(TAG, e);
            }
            return saView;
        }
    }


    @Override
    public void onBackPressed() {
        // finish is called again after the default back handling; the result given to the caller
        // is whatever was set before, if anything.
        super.onBackPressed();
        finish();
    }
}
