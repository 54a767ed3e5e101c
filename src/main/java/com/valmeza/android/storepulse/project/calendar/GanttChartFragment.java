/*
 * Shows pulse feeds in a table with fixed headers, inside the Gantt view of CalendarFragment2. Its
 * column headers and grid dates come from the static headerDayList and gridList of
 * AbstractCalendarFragment, which CalendarFragment2.fillDates fills. The parent passes feeds
 * through FeedListCallback. An empty list shows the empty layout instead of the table, and a
 * tapped row opens its feed through PulseFeedNavigator.
 */
package com.valmeza.android.storepulse.project.calendar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valmeza.android.components.views.tablefixheaders.TableFixHeaders;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.adapters.PulseTableAdapter;
import com.valmeza.android.storepulse.project.feed.calendar.FeedListCallback;
import com.valmeza.android.storepulse.project.feed.calendar.PulseFeedNavigator;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class GanttChartFragment extends ProgressPagerFragment implements PulseTableAdapter.OnItemClickListener, FeedListCallback {

   private RelativeLayout tableContainer;
   private TableFixHeaders table;

   /**
    * CalendarFragment2 passes its view type as the page number.
    */
   public static GanttChartFragment newInstance(String sourceId, int pageNumber) {
      GanttChartFragment pagerFragment = new GanttChartFragment();
      Bundle args = new Bundle();
      pagerFragment.setMessage(sourceId);
      pagerFragment.setPageNumber(pageNumber);
      pagerFragment.setArguments(args);
      return pagerFragment;
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      final View view = inflater.inflate(R.layout.fragment_nav_calender, container, false);
      tableContainer = (RelativeLayout) view.findViewById(R.id.emptyTextViewLayout);
      table = (TableFixHeaders) view.findViewById(R.id.calender);
      return view;
   }

   private void setupTable(List<PulseFeed> items) {
      try {
         // If either shared list is empty and the parent is a CalendarFragment2, the parent's
         // fillDates is asked to rebuild them from its current date filter.
         if((StorePulseUtils.isEmptyList(AbstractCalendarFragment.headerDayList) || StorePulseUtils.isEmptyList(AbstractCalendarFragment.gridList)) && getParentFragment() != null
                 && getParentFragment() instanceof CalendarFragment2) {
            ((CalendarFragment2) getParentFragment()).fillDates(new ArrayList<String>(0), new StringBuilder(0));
         }
         // The title column is inserted only when the first header is not already the title, so
         // repeated loads do not add it again. The blank grid entry at index 0 keeps gridList
         // aligned with headerDayList.
         if(!AbstractCalendarFragment.headerDayList.get(0).equalsIgnoreCase(getString(R.string.TITLE))) {
            AbstractCalendarFragment.headerDayList.add(0, getString(R.string.TITLE));
            AbstractCalendarFragment.gridList.add(0, "");
         }
         PulseTableAdapter myTableAdapter = new PulseTableAdapter(context, AbstractCalendarFragment.headerDayList, items, AbstractCalendarFragment.gridList);

         myTableAdapter.setOnItemClickListener(this);
         table.setAdapter(myTableAdapter);
      } catch(Exception e) {
         AppLogger.error("GanttChartFragment", e);
      }
   }



   @Override
   public void onFeedsLoaded(List<PulseFeed> items) {
      // A non-empty list swaps the empty layout for the table and rebuilds the adapter; otherwise
      // only the empty layout is shown.
      if(!StorePulseUtils.isEmptyList(items)) {
         tableContainer.setVisibility(View.GONE);
         table.setVisibility(View.VISIBLE);
         setupTable(items);
      } else {
         tableContainer.setVisibility(View.VISIBLE);
         table.setVisibility(View.GONE);
      }
   }

   @Override
   public void onFeedsRefreshed(List<PulseFeed> items) {
      onFeedsLoaded(items);
   }

   @Override
   public void onItemClick(PulseFeed feed) {
   Log.d("GanttChartFragment","Feed Clicked Gantt Chart");
      // A tapped table item opens its feed through the navigator.
      new PulseFeedNavigator(context).openFeed(feed);
   }
}
