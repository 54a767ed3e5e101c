/*
 * Lists timecard warnings for the seven days starting at a given date, under one header row for
 * each day that has warnings. newInstance sets date, warnings and source directly on the instance,
 * and onCreate and onSaveInstanceState carry date and warnings across recreation. onCreateView
 * clears and refills the shared items list through buildItems, hands that list to
 * TimecardAdapter2, and adds a touch listener that opens ESSWarningsDetails for any row that is
 * not a header. The static AdvanceTimecardFragment.dateReset flag chooses between the whole week
 * and only the day held in AdvanceTimecardFragment.currentDate. The same flag picks the message
 * shown when the list is empty.
 */
package com.valmeza.android.rws.ess.advancetimecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.ESSWarningsDetails;
import com.valmeza.android.rws.ess.timecard.adapter.TimecardAdapter2;
import com.valmeza.android.rws.ess.timecard.model.TimecardWarning;
import com.valmeza.android.rws.ess.util.AppState;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WarningsFragment extends SessionValue {
  private static final String TAG = "$" + WarningsFragment.class.getSimpleName() +"$";
  /**
   * This field can be replaced by newInstance or by the restore step in onCreate; buildItems
   * accepts null or empty here and then adds no rows.
   */
  public List<TimecardWarning> warnings = new ArrayList<>();
  private TimecardAdapter2 adapter;
  private RecyclerView recyclerView;
  private TextView emptyView;
  /**
   * Each row is a map with isHeader and isWarning set, plus schDayText for headers or warningData
   * for warnings. The adapter and the click handler read this same list object, so what buildItems
   * appends is what they see.
   */
  List<Map<String, Object>> items = new ArrayList<>();
  /**
   * This is the first day of the span as yyyyMMdd text; buildItems reads its first eight
   * characters.
   */
  String date;
  /**
   * Unlike date and warnings, this field is not written to the saved state.
   */
  public MediaList source;

  /**
   * The values are stored on the instance rather than in an arguments bundle, which is why
   * onSaveInstanceState has to keep them.
   */
  public static WarningsFragment newInstance(String v, String date, ArrayList<TimecardWarning> warnings, MediaList source) {
    WarningsFragment fragment = new WarningsFragment();
    fragment.setValue(v);
    fragment.date = date;
    fragment.warnings = warnings;
    fragment.source = source;
    return fragment;
  }

  // date and warnings are set on the instance by its builders, so they are kept in the saved state
  // for a fragment the system builds again through the no-argument constructor.
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      date = savedInstanceState.getString("date");
      // Both values are read only when a saved state exists; a first creation keeps what
      // newInstance set.
      warnings = (List<TimecardWarning>) savedInstanceState.getSerializable("warnings");
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("date", date);
    // The cast works when the list class implements Serializable, as the ArrayList taken by
    // newInstance does.
    outState.putSerializable("warnings", (Serializable) warnings);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mView = inflater.inflate(R.layout.ess_fragment_warnings, container, false);
    recyclerView = (RecyclerView) mView.findViewById(R.id.warnings_recycler_view);
    emptyView = (TextView) mView.findViewById(R.id.emptyMessage);
    LinearLayoutManager layoutManager  = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // The items field outlives the view, so it is cleared first; otherwise a second onCreateView
    // would append every row again.
    items.clear();
    buildItems();
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    adapter = new TimecardAdapter2(getActivity(), items);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new WarningsFragment.OnItemClickListener() {
      @Override
      public void onClick(View view, int position) {

        Map<String, Object> item = items.get(position);
        // Every row from buildItems has isHeader set, so the unboxing finds a value; tapping a
        // header does nothing.
        if (!((Boolean) items.get(position).get("isHeader"))) {

          TimecardWarning warning = (TimecardWarning) item.get("warningData");
          Intent intent = new Intent(getActivity(), ESSWarningsDetails.class);
          intent.putExtra("warningsData", warning);
          getActivity().startActivity(intent);
          getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
      }
      @Override
      public void onItemLongClick(View view, int position) {

      }
    }));

    // An empty result uses the week-wide message when dateReset is set and the single-day message
    // otherwise.
    if(items.size() == 0){
      recyclerView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      if(AdvanceTimecardFragment.dateReset)
        emptyView.setText(getResources().getText(R.string.ess_error_warning));
      else
        emptyView.setText(getResources().getText(R.string.ess_error_warning_day));
    }

    return mView;
  }


  /**
   * The click callbacks receive the tapped row view and its position in items.
   */
  public interface OnItemClickListener{
    void onClick(View view, int position);
    void onItemLongClick(View view, int position);
  }


  /**
   * Turns raw touches on the RecyclerView into tap and long-press callbacks for the row under the
   * finger, using a GestureDetector.
   */
  public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private WarningsFragment.OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final WarningsFragment.OnItemClickListener listener) {
      this.listener = listener;
      this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          // Returning true makes gestureDetector.onTouchEvent report true on the up event of a
          // single tap, and onInterceptTouchEvent treats that as a click.
          return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
          // A long press reaches the listener through this detector callback, not through the
          // return value that onInterceptTouchEvent checks.
          View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
          if (child != null && listener != null) {
            listener.onItemLongClick(child, recyclerView.getChildPosition(child));
          }
        }
      });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
      View childView = rv.findChildViewUnder(e.getX(), e.getY());
      // The && order means the detector is only given an event when a row lies under the touch and
      // a listener exists.
      if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
        listener.onClick(childView, rv.getChildPosition(childView));
      }
      // Returning false never claims the touch stream, so the RecyclerView still scrolls and the
      // rows still get their events.
      return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
  }

  // Groups the warnings of the seven days starting at date, with one header row per day
  public void buildItems() {
    Map<String, Object> map;
    Date currentDate;
    SimpleDateFormat sdf;
    SimpleDateFormat sdfTxt;
    Calendar calendar = Calendar.getInstance();

    // With no start date, no rows are built and the empty message is shown.
    if (date != null) {
      // The date is split as yyyyMMdd; a string shorter than eight characters or holding
      // non-digits makes these calls throw.
      int year = Integer.parseInt(date.substring(0, 4));
      int month = Integer.parseInt(date.substring(4, 6));
      int day = Integer.parseInt(date.substring(6, 8));
      for (int i = 0; i<7; i++) {
        // The calendar is reset to the start day on every pass before i days are added, so the
        // offsets do not pile up. Calendar months start at zero, hence month-1; add rolls the date
        // over month ends.
        calendar.set(year, month-1, day);
        calendar.add(Calendar.DATE, i);
        currentDate = calendar.getTime();
        if (warnings != null && warnings.size() > 0) {
          // isAdded is reset for each day, so a day gets its header once, just before its first
          // matching warning. A day with no match gets no header at all.
          boolean isAdded = false;
          // The full warnings list is scanned once for each of the seven days, and the rows within
          // a day follow the list order.
          for (int k = 0, size = warnings.size(); k < size; k++) {
            TimecardWarning warning = warnings.get(k);
            // The error date is matched as text against the yyyyMMdd form of the day, so only
            // dates written in that form ever match.
            String d = String.valueOf(warning.getErrorDate());

            // In this mode, every warning dated on this day of the span is added.
            if (AdvanceTimecardFragment.dateReset) {
              sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
              if (sdf.format(currentDate).equals(d)) {
                if (!isAdded) {
                  map = new HashMap<String, Object>(3);
                  map.put("isHeader", true);
                  map.put("isWarning", false);
                  // The header text uses the pattern held in AppState.dateFormatWeekdayMonthDay,
                  // in the default locale.
                  sdfTxt = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
                  map.put("schDayText", sdfTxt.format(currentDate));
                  items.add(map);

                  isAdded = true;
                }
                map = new HashMap<String, Object>(3);
                map.put("isHeader", false);
                map.put("isWarning", true);
                map.put("warningData", warning);
                items.add(map);
              }
            } else {
              sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
              // Outside dateReset, the warning must also match currentDate, so at most one day of
              // the span gets rows, and none if currentDate lies outside the seven days.
              if (sdf.format(currentDate).equals(d) && d.equals(AdvanceTimecardFragment.currentDate)) {
                if (!isAdded) {
                  map = new HashMap<String, Object>(3);
                  map.put("isHeader", true);
                  map.put("isWarning", false);
                  sdfTxt = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
                  map.put("schDayText", sdfTxt.format(currentDate));
                  items.add(map);

                  isAdded = true;
                }
                map = new HashMap<String, Object>(3);
                map.put("isHeader", false);
                map.put("isWarning", true);
                map.put("warningData", warning);
                items.add(map);
              }
            }
          }
        }
      }
    }
  }

  /** The tab title. */
  public void setTitle(String title) {
    // The title is stored through the same setValue call that newInstance uses for its first
    // argument.
    setValue(title);
  }
}
