/*
 * Lists one week's timecard warnings grouped by day, giving each day that has warnings a header
 * row followed by its warning rows. onCreate restores the week start date and warnings from the
 * arguments. onCreateView clears and rebuilds displayItems through buildWarningItems, hands that
 * list to TimecardAdapter2, and attaches WarningsTouchListener so that tapping a warning row opens
 * ESSWarningsDetails with that warning. Rows are plain maps whose isHeader and isWarning flags
 * tell headers from warnings. When there are no rows, the list is hidden and the empty message is
 * shown.
 */
package com.valmeza.android.rws.ess.timecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.adapter.TimecardAdapter2;
import com.valmeza.android.rws.ess.timecard.model.TimecardWarning;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimecardWarningsFragment extends SessionValue
{
    private static final String TAG = "$" + TimecardWarningsFragment.class.getSimpleName() + "$";

    /**
     * Replaced in onCreate by the list from the arguments, which may be null; buildWarningItems
     * checks for that.
     */
    public List<TimecardWarning> warnings = new ArrayList<TimecardWarning>();
    /**
     * Expected as an eight-character yyyyMMdd string, since buildWarningItems cuts the year, month
     * and day from fixed positions.
     */
    String weekStartDate;

    /**
     * Row models for the adapter: header maps carry schDayText, warning maps carry warningData,
     * and both carry isHeader and isWarning. The click handler looks rows up by adapter position,
     * so this list must stay in the order the adapter shows.
     */
    List< Map<String, Object> > displayItems = new ArrayList<>();

    public MediaList warningsSource;

    /**
     * The week start date and the warnings travel in the arguments bundle, so a fragment the
     * system builds again through the no-argument constructor gets them back in onCreate.
     */
    public static TimecardWarningsFragment newInstance(String hashId,
    		String weekStartDate,ArrayList<TimecardWarning> warnings, MediaList warningsSource)
    {
        TimecardWarningsFragment fragment = new TimecardWarningsFragment();
        fragment.setValue(hashId);
        Bundle args = new Bundle();
        args.putString("weekStartDate", weekStartDate);
        args.putSerializable("warnings", warnings);
        fragment.setArguments(args);
        // warningsSource is set on the instance only, not in the bundle, so a fragment the system
        // rebuilds through the no-argument constructor has it as null.
        fragment.warningsSource = warningsSource;
        return fragment;
    }

    public TimecardWarningsFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        weekStartDate = getArguments().getString("weekStartDate");
        warnings = (List<TimecardWarning>) getArguments().getSerializable("warnings");
    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.ess_fragment_warnings, container, false);

        try
        {
        	if (isAdded() && getActivity() != null) {
	            RecyclerView warningsRecyclerView = (RecyclerView) rootView.findViewById(R.id.warnings_recycler_view);
	            TextView emptyMsgTxtView = (TextView) rootView.findViewById(R.id.emptyMessage);
	
	            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
	            warningsRecyclerView.setLayoutManager(llm);
	            // This set animation to the recyclerview
	            warningsRecyclerView.setItemAnimator(new DefaultItemAnimator());
	
	            // Clearing first keeps rows from doubling when the view is created again for the
	            // same fragment instance.
	            displayItems.clear();
	            buildWarningItems();
	
	            warningsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
	                    LinearLayoutManager.VERTICAL));
	            warningsRecyclerView.setAdapter(
	                    new TimecardAdapter2(getActivity(), displayItems));
	            warningsRecyclerView.addOnItemTouchListener(new WarningsTouchListener(getContext(), warningsRecyclerView, new WarningClickListener() {
	                @Override
	                public void onClick(View view, int position)
	                {
	                    Map<String, Object> displayItem = displayItems.get(position);
	                    // Taps on header rows are ignored; every map built in buildWarningItems
	                    // sets isHeader, so the cast always has a value to unbox.
	                    if (!(Boolean)displayItems.get(position).get("isHeader"))
	                    {
	                        TimecardWarning warningItem = (TimecardWarning) displayItem.get("warningData");
	                        Intent intent = new Intent(getActivity(), ESSWarningsDetails.class);
	                        intent.putExtra("warningsData", warningItem);
	                        getActivity().startActivity(intent);
	                        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	                    }
	                }
	
					// Long presses reach this callback from the touch listener but have no effect.
					@Override
					public void onItemLongPress(View child, int position) {
						
					}
	            }));
	            // A null weekStartDate also lands here, because buildWarningItems then adds no
	            // rows.
	            if(displayItems.size()==0)
	            {
	                warningsRecyclerView.setVisibility(View.GONE);
	                emptyMsgTxtView.setVisibility(View.VISIBLE);
	            }
        	}
        }
        catch (Exception e)
        {
            EssLog.infoException(TAG, e);
        }
        return rootView;
    }

    /**
     * Appends to displayItems without clearing it, walking the seven days from the week start and
     * scanning every warning for each day. Rows therefore come out ordered by day and, within a
     * day, by their order in warnings. Warnings whose errorDate falls outside the week get no row.
     */
    public void buildWarningItems()
    {
        Calendar cal = Calendar.getInstance();
        boolean isAnyWarningForDate=false;
        if(weekStartDate!=null)
        {
            // A string shorter than eight characters makes substring throw; onCreateView catches
            // and logs this, and the list is then left without an adapter.
            int startYear = Integer.parseInt(weekStartDate.substring(0, 4));
            int startMonth = Integer.parseInt(weekStartDate.substring(4, 6));
            int startDay = Integer.parseInt(weekStartDate.substring(6, 8));

            for(int day =0;day<7;day++) 
            {
                // The calendar is reset to the week start on each pass and then moved forward, and
                // Calendar months are zero-based, hence the minus one. Example: a start on the
                // 30th of a 31-day month with day 3 lands on the 2nd of the next month.
                cal.set(startYear, startMonth-1, startDay);
                cal.add(Calendar.DATE, day);
                Date dateSelected = cal.getTime();
                if (warnings != null) {
                    if (warnings.size() > 0) {
                        int size = warnings.size();
                        for (int i = 0; i < size; i++) {
                            TimecardWarning warningItem = warnings.get(i);                            
                            // The error date is compared as a decimal string against the day
                            // formatted as yyyyMMdd.
                            String relevantDate = String.valueOf(warningItem.getErrorDate());
                           
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                            String dateSelectedStr = simpleDateFormat.format(dateSelected);
                            
                            if (dateSelectedStr.equals(relevantDate)) 
                            {
                            	// Only the first warning that matches a day adds a header, so a
                            	// day with two warnings gives one header and two warning rows;
                            	// days with none get no header.
                            	if(!isAnyWarningForDate)
                            	{
                            		Map<String, Object> warningMap = new HashMap<>(3);
                            		warningMap.put("isHeader", true);
                                    warningMap.put("isWarning", false);
                                    SimpleDateFormat simpleDateFormatForWarnings = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay);
                                    String formattedDate = simpleDateFormatForWarnings.format(dateSelected);
                                    warningMap.put("schDayText",formattedDate);
                                    displayItems.add(warningMap);
                                    isAnyWarningForDate=true;
                            	}
                            	Map<String, Object> warningMap = new HashMap<>(3);
                                warningMap.put("isHeader", false);
                                warningMap.put("isWarning", true);
                                warningMap.put("warningData", warningItem);
                                displayItems.add(warningMap);
                            }
                        }
                    }
                }
                // Reset so that the next day adds its own header when it has a match.
                isAnyWarningForDate=false;
            }
        }
    }

    public interface WarningClickListener
    {
        void onClick(View view, int position);
        		void onItemLongPress(View child, int position);
    }

    /**
     * Turns raw touches on the RecyclerView into tap and long-press callbacks that carry the
     * touched child view and its position.
     */
    public static class WarningsTouchListener implements RecyclerView.OnItemTouchListener
    {
        private GestureDetector gestureDetector;
        private WarningClickListener clickListener;

        public WarningsTouchListener(Context context, final RecyclerView recyclerView, final WarningClickListener clickListener)
        {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    // Returning true here makes gestureDetector.onTouchEvent report a tap's
                    // finger-up event, and that is when onInterceptTouchEvent fires onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null)
                    {
                        clickListener.onItemLongPress(child,recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees every event that passes through here, but only a tap's up event
            // returns true and triggers onClick; touches that fall outside any child are skipped.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e))
            {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Always false, so the RecyclerView keeps handling the gesture itself and can still
            // scroll.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        {
        }
    }
}
