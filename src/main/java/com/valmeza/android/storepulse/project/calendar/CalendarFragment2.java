/*
 * Shows pulse feeds for the selected period either as a month calendar (view type 2222) or as a
 * Gantt chart (view type 3333), hosting the chosen view as a child fragment tagged TAG. Navigation
 * works through the prev/next buttons, the month picker, the date picker and the tick that resets
 * a filter. Each of these changes the selected month/year or the shared calendarModel.dates list,
 * then clears cached pulses, rebuilds the date list in updateCalendarModel and starts a
 * FeedLoadTask. Results return through onLoadFinished, which refreshes the header and hands the
 * items to the current child if it implements FeedListCallback. EventBus delivers refresh and
 * reading events between onResume and onDestroy.
 */
package com.valmeza.android.storepulse.project.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.DatePickerActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.store.FeedLoadTask;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.EmptyOne;
import com.valmeza.android.storepulse.events.Reading;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.selection.FilterState;
import com.valmeza.android.storepulse.model.selection.SortOption;
import com.valmeza.android.storepulse.project.response.WeekInfo;
import com.valmeza.android.storepulse.project.response.WeekListResponse;
import com.valmeza.android.storepulse.project.feed.calendar.FeedListCallback;
import com.valmeza.android.storepulse.project.items.SourceInfo;
import com.valmeza.android.storepulse.project.pulse.feed.FeedUtils;
import com.valmeza.android.storepulse.project.refresh.RefreshButton;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.TakeActionLauncher;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalendarFragment2 extends AbstractCalendarFragment implements FeedLoadTask.FeedLoadListener {

   public static final String TAG = "CalendarFragment2";
   private TextView calendarTitle;
   private ImageView tickImage;
   private RefreshButton calendarHelper;
   /**
    * The "calendar" FeedFilter, assigned at the end of onCreateView; its dates list drives the
    * Gantt grid and the Gantt subtitle.
    */
   private FeedFilter calendarModel;
   /**
    * Gantt range bounds as yyyyMMdd strings; updateSubtitle sets them from calendarModel.dates,
    * they survive recreation through the saved state, and openDatePicker parses them as the
    * picker's initial range.
    */
   String startDateString = "";
   String endDateString = "";
   private ImageButton prevButton;
   private ImageButton nextButton;


   /**
    * The source id and page number go through the base class setters, so the args bundle carries
    * no values.
    */
   public static CalendarFragment2 newInstance(String sourceId, int pageNumber) {
      CalendarFragment2 pagerFragment = new CalendarFragment2();
      Bundle args = new Bundle();
      pagerFragment.setMessage(sourceId);
      pagerFragment.setPageNumber(pageNumber);
      pagerFragment.setArguments(args);
      pagerFragment.setArguments(args);
      return pagerFragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onResume() {
      super.onResume();
      // onResume runs each time the fragment returns to the foreground, and EventBus refuses a
      // second registration of the same subscriber, hence the check.
      if(!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if(EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().unregister(this);
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Each key here is read back under the same name in restoreState; showRefresh keeps the
      // refresh button's visibility across recreation.
      outState.putInt("viewType", viewType);
      outState.putInt("CURRENT_MONTH_CAL", selectedMonth);
      outState.putInt("CURRENT_YEAR_CAL", selectedYear);
      outState.putString("strStartDate", startDateString);
      outState.putString("strEndDate", endDateString);
      outState.putBoolean("showRefresh", calendarHelper.isVisible());
   }

   @Override
   protected void restoreState(@Nullable Bundle savedState) {
      super.restoreState(savedState);
      viewType = savedState.getInt("viewType");
      // If no month/year was saved, the current month and year are used.
      selectedMonth = savedState.getInt("CURRENT_MONTH_CAL", Calendar.getInstance().get(Calendar.MONTH));
      selectedYear = savedState.getInt("CURRENT_YEAR_CAL", Calendar.getInstance().get(Calendar.YEAR));
      startDateString = savedState.getString("strStartDate", startDateString);
      endDateString = savedState.getString("strEndDate", endDateString);
      // calendarHelper is only created in onCreateView, so it can still be null when state is
      // restored.
      if(calendarHelper != null) {
         calendarHelper.setVisible(savedState.getBoolean("showRefresh"));
      }
      updateMonthRange(false);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View rootView = createPagerView(inflater, container, inflater.inflate(R.layout.fragment_calender_holder, container, false));

      calendarHelper = new RefreshButton(context, rootView);
      calendarTitle = (TextView) rootView.findViewById(R.id.tvCalender);
      tickImage = (ImageView) rootView.findViewById(R.id.iv_tick);

      prevButton = (ImageButton) rootView.findViewById(R.id.prev);
      nextButton = (ImageButton) rootView.findViewById(R.id.next);

      prevButton.setVisibility(View.VISIBLE);
      nextButton.setVisibility(View.VISIBLE);

      // Month bounds depend on fiscalMode: 1..12 when fiscal, 0..11 (Calendar.MONTH) otherwise.
      // Stepping back from the lowest month wraps to the highest and decrements the year, e.g.
      // non-fiscal 0 becomes -1, so it resets to 11 of the previous year.
      prevButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            selectedMonth--;
            if (selectedMonth < (fiscalMode ? 1 : 0)) {
               selectedMonth = fiscalMode ? 12 : 11;
               selectedYear--;
            }
            // onDataLoaded re-shows the current view for the new month and refreshes the title;
            // reloadData then clears cached pulses and rebuilds the date list before the feed
            // request.
            onDataLoaded();
            reloadData();
         }
      });
      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            selectedMonth++;
            // Mirror of the prev button: non-fiscal 11 becomes 12, so it wraps to 0 and the year
            // is incremented; fiscal 12 becomes 13 and wraps to 1.
            if (selectedMonth > (fiscalMode ? 12 : 11)) {
               selectedMonth = fiscalMode ? 1 : 0;
               selectedYear++;
            }
            onDataLoaded();
            reloadData();
         }
      });

      calendarTitle.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            switch(viewType) {
               case 2222: // calendar view
                  if(fiscalMode) {
                     showFiscalPicker();
                  } else {
                     StorePulseUtils.showMonthPicker(selectedMonth, selectedYear, context, new TakeActionLauncher.ResultCallback() {
                        @Override
                        public void onResult(final int month, final int year) {
                           new ParamsTask<Integer, Void, Integer[]>() {

                              @Override
                              protected void onPostExecute(Integer[] result) {
                                 applyResult(result);
                              }

                              @Override
                              protected Integer[] doInBackground(Integer... params) {
                                 // Cached type-2 pulses and the calendar feed index are deleted
                                 // only when the picked month or year differs; picking the current
                                 // month keeps the cache.
                                 if(params[0] != selectedMonth || params[1] != selectedYear) {
                                    DataFactory.getInstance().getPulseDao().deleteByType(2);
                                    DataFactory.getInstance().getCalendarFeedIndexDao().clear();
                                 }
                                 return params;
                              }

                              // Runs after the background step with the picked values and
                              // delegates to setMonthAndYear, which ignores an unchanged month and
                              // year.
                              protected void applyResult(Integer[] p) {
                                 super.onPostExecute(p);
                                 setMonthAndYear(p[0], p[1]);
                              }
                           }
                           .executeOnExecutor(ParamsTask.executor, month, year);
                        }
                     });
                  }
                  break;
               case 3333: // Gantt chart view
                  // The picked range comes back through handleResult with request code 1313.
                  openDatePicker();
                  break;
            }
         }
      });

      tickImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Resets the active filter by reloading the shared "calendar" filter from preferences;
            // calendarModel gets a second reload keyed on whether sourceId equals the
            // store-projects config string.
            FeedFilter.getInstance("calendar").loadFromPreferences(isStoreProject);
            calendarModel.loadFromPreferences(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS).equals(sourceId));
            // The sort option is reapplied only when preference "25" holds a value.
            if(!TextUtils.isEmpty(AppPreferences.getInstance().getString("25")))
               SortOption.applyTo(context, FeedFilter.getInstance("calendar"));
            
            reloadData();
            updateFilterIcon();
         }
      });

      setHasOptionsMenu(true);
      // The click listeners above read calendarModel only when clicked, after this assignment has
      // run.
      calendarModel = FeedFilter.getInstance("calendar");
      return rootView;
   }

   @Override
   public void handleResult(int requestCode, Intent data) {
      AppLogger.debug(TAG, "onActivityResult");
      // 1313 is the request code openDatePicker uses, so its data carries the picked range; 1212
      // only rebuilds the date list and reloads.
      switch(requestCode) {
         case 1212:
            updateCalendarModel();
            break;
         case 1313:
            applyPickedDates(data);
            break;
      }
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      calendarHelper.updateVisibility();
      // In fiscal mode the week list is loaded before the first view is shown.
      if(fiscalMode) {
         AppLogger.debug(TAG, "********************* Calling getFiscalCalLimits");
         loadWeekList();
      }
      // The view is chosen and the first request sent only on a fresh creation; after recreation
      // the values come from restoreState.
      if(savedInstanceState == null) {
         switchView(viewType);
         requestCalendar();
      }
      updateSubtitle();
   }

   /**
    * Starts a feed load for this source with this fragment as listener, so progress and results
    * arrive in onLoadStarted and onLoadFinished.
    */
   private void requestCalendar() {
      new FeedLoadTask()
          .setListener(this)
          .execute(new String[]{sourceId});
   }

   /**
    * In fiscal mode the date pattern comes from preference "70" when it is set; otherwise
    * Constants.DATE_FORMAT is used. The range runs from the first week's start to the last
    * week's end. A parse error or an empty weekList is caught and logged, and the range stays as
    * it was.
    */
   @Override
   public void applyFirstWeek(boolean runBackground) {
      super.applyFirstWeek(runBackground);
      AppLogger.debug(TAG, "********************* Calling updateCalenderDate");
      SimpleDateFormat sdf;
      if(fiscalMode && !StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString("70"))) {
         sdf = new SimpleDateFormat(AppPreferences.getInstance().getString("70"), Locale.getDefault());
      } else {
         sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
      }

      try {
         // With three weeks in weekList, the range runs from weekList[0].getStartDate() to
         // weekList[2].getEndDate(), both parsed with the same pattern.
         setDateRange(sdf.parse(weekList.get(0).getStartDate()), sdf.parse(weekList.get(weekList.size() - 1).getEndDate()), runBackground);
      } catch(Exception e) {
         AppLogger.error(TAG, e);
      }
   }

   @Override
   protected void onDataLoaded() {
       updateSubtitle();
      // Any view type other than 3333, including an unset 0, falls through to the calendar view.
      switch(viewType) {
         case 3333:
            showGanttView();
            break;

         default:
            showCalendarView();
            break;
      }
   }

   /**
    * Sets viewType to 2222, recomputes the month range and swaps in a new CalendarFragment under
    * TAG, so getCurrentFragment can find it.
    */
   private void showCalendarView() {
      // A zero year is replaced with the current month and year, unless the setup uses a fixed
      // calendar. The chosen view type is persisted under preference "42".
      if(selectedYear == 0 && !SetupParser.getInstance().isFixedCalendar()) {
         selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
         selectedYear = Calendar.getInstance().get(Calendar.YEAR);
      }
      viewType = 2222;
      // Runs before the child fragment is replaced, so the month range is already set for the new
      // selection.
      updateMonthRange(false);
      AppPreferences.getInstance().putInt("42", viewType);
      CalendarFragment fragment = CalendarFragment.newInstance();
      getChildFragmentManager().beginTransaction().replace(R.id.content_layout,fragment ,TAG ).commit();
   }

   /**
    * Same zero-year fallback as the calendar view; the Gantt child gets the source id and the view
    * type as its page number and does not recompute the month range.
    */
   private void showGanttView() {
      if(selectedYear == 0 && !SetupParser.getInstance().isFixedCalendar()) {
         selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
         selectedYear = Calendar.getInstance().get(Calendar.YEAR);
      }
      viewType = 3333;
      AppPreferences.getInstance().putInt("42", viewType);
      GanttChartFragment fragment = GanttChartFragment.newInstance(sourceId, viewType);
      getChildFragmentManager().beginTransaction().replace(R.id.content_layout,fragment ,TAG ).commit();
   }

   public Fragment getCurrentFragment() {
      // getChildFragmentManager needs an attached fragment, so callers get null while the fragment
      // is detached.
      return isAdded() ? getChildFragmentManager().findFragmentByTag(TAG) : null;
   }

   @Override
   public void onFiscalDataLoaded(WeekListResponse response, boolean runBackground) {
      ArrayList<WeekInfo> calList = response.getData();

      // A null or empty week list leaves weekList and the date range as they were.
      if(!StorePulseUtils.isEmptyList(calList)) {
         weekList.clear();
         weekList.addAll(calList);
         applyFirstWeek(runBackground);
         updateSubtitle();
         updateCalendarModel();
      }
   }

   /**
    * Rebuilds the dates for the current view and always ends with a new feed request. Calendar
    * mode fills calendarModel.dates with the days of the period. Gantt mode copies
    * calendarModel.dates into the grid lists. Any other view type only sends the request.
    */
   public void updateCalendarModel() {
      List<String> obtainedDayList = new ArrayList<>(0);
      StringBuilder dates = new StringBuilder(0);
      switch(viewType) {
         case 2222:
            if(fiscalMode) {
               // The fiscal period's list is built back from the last fiscal day, with as many
               // entries as fiscalDays holds.
               if(!StorePulseUtils.isEmptyList(fiscalDays)) {
                  obtainedDayList = StorePulseUtils
                      .lastDaysList(fiscalDays.get(fiscalDays.size() - 1).getDate(), fiscalDays.size());
                  StringBuilder dates2 = new StringBuilder(0);
                  for(String dateStr : obtainedDayList) {
                     dates2.append(dateStr).append(",");
                  }
               }
            } else {
               Calendar mCalendar = Calendar.getInstance();
               // The day is set to 1 before the year and month change, so the current day of the
               // month cannot roll the Calendar into the next month (day 31 moved into a 30-day
               // month would); it is then moved to the month's last day.
               mCalendar.set(Calendar.DAY_OF_MONTH, 1);
               mCalendar.set(Calendar.YEAR, selectedYear);
               mCalendar.set(Calendar.MONTH, selectedMonth);
               mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
               // The month's last day and its length are passed together, so a 30-day month yields
               // a count of 30 ending at day 30.
               obtainedDayList = StorePulseUtils
                   .lastDaysList(mCalendar.getTime(), mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
               for(String dateStr : obtainedDayList) {
                  dates.append(dateStr).append(",");
               }
            }
            if(calendarModel != null) {
               calendarModel.dates.clear();
               calendarModel.dates.addAll(obtainedDayList);
            }
            break;

         case 3333:
            fillDates(obtainedDayList, dates);
            break;
         default:
            obtainedDayList = new ArrayList<>(0);
            break;
      }

      requestCalendar();
   }

   /**
    * Copies calendarModel.dates into toDateList and gridList and rebuilds headerDayList with each
    * date's day of month, e.g. a yyyyMMdd string whose day part is 05 gives the header "5". Each
    * date is appended to dates followed by a comma, and the first and last entries become
    * fromDateText and toDateText. A date that fails to parse is logged and gets no header entry.
    */
   public void fillDates(List<String> toDateList, StringBuilder dates) {
      toDateList.clear();
      toDateList.addAll(new ArrayList<>(calendarModel.dates));
      if(StorePulseUtils.isEmptyList(headerDayList)) {
         headerDayList = new ArrayList<String>();
      }
      if(StorePulseUtils.isEmptyList(gridList)) {
         gridList = new ArrayList<String>();
      }
      // Both shared lists are emptied on every call, so repeated calls do not stack old dates.
      gridList.clear();
      headerDayList.clear();

      SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
      gridList.addAll(toDateList);

      for(int i = 0; i < toDateList.size(); i++) {
         String current = toDateList.get(i);
         try {
            Date currDate = simpleDate.parse(current);
            Calendar cal = Calendar.getInstance();
            cal.setTime(currDate);
            headerDayList.add(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
         } catch(ParseException e) {
            AppLogger.error(TAG, e);
         }
         if(i == 0) {
            fromDateText = current;
         }
         if(i == toDateList.size() - 1) {
            toDateText = current;
         }
         dates.append(current).append(",");
      }
   }


   private void updateHeader() {
      try {
         String startDate = "";
         String subTitle = "";
         // The walk-calendar source keeps its filter in FilterState "CAL"; every other source uses
         // the "calendar" FeedFilter's filterId and statusText.
         if(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL).equals(sourceId)) {
            FilterState calendarFilter = FilterState.getState("CAL");
            startDate = calendarFilter.startDate;
            subTitle = calendarFilter.endDate;
         } else {
            FeedFilter model = FeedFilter.getInstance("calendar");
            startDate = model.filterId;
            subTitle = model.statusText;
         }

         // A non-empty start value marks an active filter. The tick is shown, month navigation is
         // hidden and the title shows the filter text without opening a picker.
         if(!StorePulseUtils.isEmptyString(startDate)) {
            tickImage.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            calendarTitle.setClickable(false);
            calendarTitle.setText(subTitle);
         } else {
            tickImage.setVisibility(View.GONE);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            calendarTitle.setClickable(true);
            updateSubtitle();
         }
      } catch(Exception e) {
         // Any failure while reading the filter leaves the title blank.
         calendarTitle.setText("");
      }
   }

   private void updateSubtitle() {
      String subTitle = "";
      switch(viewType) {
         case 3333:
            // The Gantt subtitle uses the first and last entries of calendarModel.dates, which
            // also become startDateString and endDateString for the date picker.
            List<String> cal = new ArrayList<>(calendarModel.dates);
            if(cal.isEmpty()) {
               break;
            }
            startDateString = cal.get(0);
            endDateString = cal.get(cal.size() - 1);

            if(TextUtils.isEmpty(startDateString) || TextUtils.isEmpty(endDateString)) {
               break;
            }
            try {
               SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
               DateFormat DF = StorePulseUtils.getShortDateFormat();
               // Both bounds are reformatted from yyyyMMdd into the short date format and joined
               // as "start - end"; a parse failure leaves the subtitle empty.
               subTitle = DF.format(format.parse(startDateString)) + " - " + DF.format(format.parse(endDateString));
            } catch(Exception e) {
            }
            break;
         case 2222:
            if(fiscalYearData != null && !StorePulseUtils.isEmptyMap(fiscalYearData.getCalendarMap())) {
               // The fiscal calendar map is keyed by year, then by month, both as strings, e.g.
               // selectedMonth 3 looks up data.get("3") under the selected year.
               LinkedHashMap<String, String> data = fiscalYearData.getCalendarMap().get(String.valueOf(selectedYear));
               if(!StorePulseUtils.isEmptyMap(data)) {
                  subTitle = String.format("%s", data.get(String.valueOf(selectedMonth)));
                  AppLogger.debug("************************", "****************notNull" + subTitle);
               } else {
                  AppLogger.debug("************************", "****************subtitle Null");
               }
            } else {
               // Without fiscal data the title is the month name and year; day 1 is set first for
               // the same rollover reason as in updateCalendarModel.
               Calendar calender = Calendar.getInstance();
               calender.set(Calendar.DAY_OF_MONTH, 1);
               calender.set(Calendar.MONTH, selectedMonth);
               calender.set(Calendar.YEAR, selectedYear);
               try {
                  subTitle = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calender.getTime());
               } catch(Exception e) {
               }
            }
            break;
      }
      AppLogger.debug("************************", "****************" + subTitle);
      // The title is overwritten even when no branch set it, which leaves it empty.
      calendarTitle.setText(subTitle);
   }

   private void openDatePicker() {
      Intent intent = new Intent(context, DatePickerActivity.class);
      Bundle bundle = new Bundle();
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
      // If either bound fails to parse (for example an empty string), both picker bounds fall back
      // to the current date.
      try {
         bundle.putSerializable("FROM_DATE", format.parse(startDateString));
         bundle.putSerializable("TO_DATE", format.parse(endDateString));
      } catch(Exception e) {
         bundle.putSerializable("FROM_DATE", new Date());
         bundle.putSerializable("TO_DATE", new Date());
      }

      bundle.putSerializable("INTENT_KEY", "CAL_GNT_KEY");
      // The current status filter is passed to the picker and comes back under the same key in
      // applyPickedDates.
      bundle.putSerializable("SEL_FISCAL_DATA_Y_P_W", calendarModel.statusFilter);
      intent.putExtras(bundle);
      startActivityForResult(intent, 1313);
   }

   public void setMonthAndYear(int month, int year) {
      Fragment f = getCurrentFragment();
      // Acts only when the current child implements FeedListCallback and the month or year
      // actually changes; otherwise the call does nothing.
      if(f != null && f instanceof FeedListCallback) {
         if(month != selectedMonth || year != selectedYear) {
            selectedMonth = month;
            selectedYear = year;
            updateMonthRange(true);
            updateSubtitle();
            updateCalendarModel();
         }
      }
   }

   /**
    * Reads the picked range and status filter from the picker's result. Only when both bounds are
    * present does it replace calendarModel.dates with the full range and rebuild and reload; a
    * status filter alone is stored without a reload.
    */
   private void applyPickedDates(Intent data) {
      if(data != null) {
         Date fromDate = null, toDate = null;
         Bundle bundle = data.getExtras();
         if(bundle != null) {
            if(bundle.containsKey("FROM_DATE")) {
               fromDate = (Date) bundle.getSerializable("FROM_DATE");
            }
            if(bundle.containsKey("TO_DATE")) {
               toDate = (Date) bundle.getSerializable("TO_DATE");
            }
            if(bundle.containsKey("SEL_FISCAL_DATA_Y_P_W")) {
               calendarModel.statusFilter = bundle.getString("SEL_FISCAL_DATA_Y_P_W");
            }
         }
         if(fromDate != null && toDate != null) {
            calendarModel.dates = StorePulseUtils.dateRangeList(fromDate, toDate);
            updateSubtitle();
            updateCalendarModel();
         }
      }
   }

   private void updateGanttChart(List<PulseFeed> items) {
      // Refreshes the header for the active filter, then hands the loaded items to whichever child
      // is current, calendar or Gantt, if it implements FeedListCallback.
      updateHeader();
      Fragment f = getCurrentFragment();
      if(f != null && f instanceof FeedListCallback) {
         ((FeedListCallback) f).onFeedsLoaded(items);
      }

   }

   @Override
   public void setViewType(int viewType) {
      switchView(viewType);
      updateSubtitle();
      requestCalendar();
   }

   private void switchView(int viewType) {
      // View types other than 2222 and 3333 leave the current child unchanged.
      switch(viewType) {
         case 3333:
            showGanttView();
            break;

         case 2222:
            showCalendarView();
            break;
      }
   }



   @Override
   public void onLoadStarted(boolean manual) {
      showProgress("");
   }

   @Override
   public void onLoadFinished(boolean manual, List<PulseFeed> items) {
      // The progress shown in onLoadStarted is hidden before the items are passed on.
      hideProgress();
      updateGanttChart(items);
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onRefreshEvent(EmptyOne e) {
      // The refresh event reloads only when RefreshButton allows it for the current filter, and
      // the refresh button is hidden afterwards.
      if(RefreshButton.isEnabledFor(calendarModel)) {
         reloadData();
         if(calendarHelper != null) {
            calendarHelper.hide();
         }
      }
   }

   /**
    * The cache clear runs on ParamsTask.executor. onPostExecute hides the progress shown at the
    * end of this method, then refreshes the title and rebuilds the date list, which starts the
    * feed request.
    */
   private void reloadData() {
      new ParamsTask<Void, Void, Void>() {
         @Override
         protected Void doInBackground(Void... params) {
            // clear cached calendar pulses before reloading
            DataFactory.getInstance().getPulseDao().deleteByType(2);
            return null;
         }

         @Override
         protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideProgress();
            updateSubtitle();
            updateCalendarModel();
         }
      }
      .executeOnExecutor(ParamsTask.executor);
      showProgress("");
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void updateEvent(Reading reading) {
      // Only feeds not hidden from the calendar, inside the "calendar" filter's date range and
      // under a custom source are considered.
      if ((reading.getFeed() != null) && !reading.getFeed().isHiddenFromCalendar()) {
         if (FeedUtils.isDateInRange("calendar", reading.getFeed()) && SourceInfo.isCustomSource()) {
            // A flagged feed with status "N" only shows the refresh button when refresh is
            // allowed; any other in-range change refreshes the child directly.
            if (reading.isFlagged() && "N".equals(reading.getFeed().getStatus())
                    && calendarHelper != null && RefreshButton.isEnabledFor(calendarModel)) {
               calendarHelper.show();
            } else {
               Fragment fragment = getCurrentFragment();
               // The Gantt child is refreshed by a full feed request; another FeedListCallback
               // child is told to refresh with a null list.
               if(fragment instanceof GanttChartFragment) {
                  requestCalendar();
               } else if(fragment instanceof FeedListCallback) {
                  ((FeedListCallback) fragment).onFeedsRefreshed(null);
               }
            }
         }
      }
   }
}
