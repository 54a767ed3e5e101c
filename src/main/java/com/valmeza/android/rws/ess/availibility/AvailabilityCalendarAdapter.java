/*
 * Lays out one month as a grid of eight cells per row. Cell 0 of each row is a week header showing
 * an availability type label, and cells 1 to 7 are days. The constructors pin the given calendar
 * to day 1 and, when data is given, index that month's availability records by their yyyyMMdd
 * date. They then call buildCalendar, which fixes the week start, finds the column of the 1st and
 * fills the static date list. getView maps each grid position back onto that list to draw either
 * the header label or the day number and its colour. Errors are logged, not thrown.
 */
package com.valmeza.android.rws.ess.availibility;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.DisplayOptions;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AvailabilityCalendarAdapter extends BaseAdapter {  
   
	private static final String tag = "$"+ AvailabilityCalendarAdapter.class.getSimpleName()+"$";
	
	private Context context;
	private Calendar calendar;
	/**
	 * Static, so it is shared by every instance: each constructor or buildCalendar call replaces
	 * or clears the list that getCount, getItem and getView of any instance read. It holds one
	 * yyyyMMdd string per grid cell, starting with the trailing days of the previous month.
	 */
	private static List<String> dates;
	private GregorianCalendar monthStart;
	/**
	 * The 1-based column (1 to 7) of the month's first day within a week row. It is also that
	 * day's grid position in row 0, so positions before it in row 0 are previous-month padding.
	 */
	private int firstWeekdayOffset = 0;
	private ESSApplication app;

	private ArrayList<String> dayStrings;
	/**
	 * Availability records keyed by their yyyyMMdd date. This is null after the first constructor,
	 * and then every day gets the not-available colour and every header the X label.
	 */
	private HashMap<String, DisplayOptions> availabilityByDate;

	private int headersCount = 0;
	
	AvailabilityCalendarAdapter(Context c, GregorianCalendar monthCalendar) {
		try {            
			AvailabilityCalendarAdapter.setDates(new ArrayList<String>());
			Locale.setDefault(Locale.getDefault());            
			this.calendar = monthCalendar;
			context = c;
			// The caller's calendar object itself is moved to day 1, because buildCalendar derives
			// the first-day column from it.
			this.calendar.set(Calendar.DAY_OF_MONTH, 1);
			dayStrings = new ArrayList<>();
			buildCalendar();
		} catch (Exception e) {
			EssLog.infoException(tag, e);
		}
	} 
	
	AvailabilityCalendarAdapter(Context c, GregorianCalendar monthCalendar, List<DisplayOptions> data) {

		try {
			app = (ESSApplication) c.getApplicationContext();
			AvailabilityCalendarAdapter.setDates(new ArrayList<String>());
			Locale.setDefault(Locale.getDefault());            
			this.calendar = monthCalendar;
			context = c;
			this.calendar.set(Calendar.DAY_OF_MONTH, 1);
			dayStrings = new ArrayList<>();

	    	Date currentDate = calendar.getTime();

			// The month bounds are formatted as yyyyMMdd, so comparing them as integers orders
			// them by day. Records outside the month are dropped, and a later record with the same
			// date replaces an earlier one.
			String startD = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.startOfMonth(currentDate));
			String endD = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(TimeUtils.endOfMonth(currentDate));
			
			
			if (data == null)  {
				availabilityByDate = new HashMap<>();
			} else {
		 		int dataSize = data.size();
		 		availabilityByDate = new HashMap<>(dataSize);
		 		for (int i=0; i < dataSize; i++) {
		 			final DisplayOptions display = data.get(i);
		 			if (Integer.parseInt(startD) <= Integer.parseInt(display.getDate()) && Integer.parseInt(endD) >= Integer.parseInt(display.getDate())) {
		 				availabilityByDate.put(data.get(i).getDate(), data.get(i));
		 			}
		 		}
			}
			buildCalendar();
		} catch (Exception e) {
			EssLog.infoException(tag, e);
		}
	}  
	
	@Override
	public int getCount() {  
		return getDates().size();  
	}  
	
	@Override
	public Object getItem(int position) {  
		return getDates().get(position);  
	}  
	
	@Override
	public long getItemId(int position) {  
		return position;  
	}  
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {  
		if (view == null) {  
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			view = inflater.inflate(R.layout.ess_thm2_111_cal_item, parent, false);  
		}  
		try {
			TextView numDate = (TextView)view.findViewById(R.id.date);
			TextView numDesc = (TextView)view.findViewById(R.id.nondate);
			
			// Every eighth cell is the week's header showing the availability type
			if (position%8 == 0) {
				// headersCount is set to the week index position/8.
				if (position != 0) {
					headersCount = position/8;
				} else 
					headersCount = 0;
				numDate.setVisibility(View.INVISIBLE);
				view.setClickable(false);
				view.setFocusable(false);
				numDesc.setVisibility(View.VISIBLE);
				
			 	int weeks = getDates().size();
			 	
			 	String s1 = null;
			 	String s2 = null;
			 	// pos1 is 7 × the week index, which is the dates index of the row's first day, and
			 	// pos2 is its last day. For example, position 16 gives headersCount 2, pos1 14 and
			 	// pos2 20. The label comes from the first day's record, else the last day's, else
			 	// X.
			 	int pos1 = position-headersCount;
			 	int pos2 = position-headersCount+6;
			 	
			 	if (weeks > pos1) {
			 		s1 = getDates().get(pos1);
			 	}
			 	if (weeks > pos2) {
			 		s2 = getDates().get(pos2);
			 	}
				boolean isSet = false;
				if (availabilityByDate != null) {
			 		DisplayOptions obj = availabilityByDate.get(s1);
			 		if (obj == null)  
			 			obj = availabilityByDate.get(s2);
			 		if (obj != null) {
			 			isSet = true;
			 			numDesc.setText(typeLabel(obj.getType()));
			 		}
				}
				if (!isSet) {
					numDesc.setText(typeLabel("X"));
				}
				
				
			} else {
				 
				 // The index skips the headers of earlier rows plus the current row's header, so
				 // position 1 reads index 0 and position 9 reads index 7. ss is the day of month
				 // with leading zeros stripped, so 05 becomes 5 while a lone 0 is kept.
				 String s = getDates().get(position-((position/8)+1));
				 String ss = s.substring(s.length()-2).replaceFirst("^0+(?!$)", "");

				 // A day above 1 before the first-day column belongs to the previous month, and a
				 // day below 7 past position 28 belongs to the next month. Both get the same text
				 // and background colour, which hides them. For example, an offset of 3 hides
				 // positions 1 and 2, which hold the previous month's last two days.
				 if (Integer.parseInt(ss)>1 && position<firstWeekdayOffset) {
			 		numDate.setTextColor(context.getResources().getColor(R.color.ess_white_color));
			 		numDate.setBackgroundColor(context.getResources().getColor(R.color.ess_white_color));
			 	} else if (Integer.parseInt(ss)<7 && position>28) {
			 		numDate.setTextColor(context.getResources().getColor(R.color.ess_white_color));
			 		numDate.setBackgroundColor(context.getResources().getColor(R.color.ess_white_color));
			 	} else {
			 		numDate.setTextColor(Color.WHITE);
			 		if (availabilityByDate == null || !availabilityByDate.containsKey(s))
			 			numDate.setBackgroundColor(context.getResources().getColor(R.color.ess_avail_not_av));
			 	}
			 	 
				numDate.setClickable(false);
				numDate.setFocusable(false);
				numDate.setTextSize(15);
				numDate.setText(ss);
				
				int color = R.color.ess_avail_not_av;
				
				// The record is looked up with the same index as above. The first matching flag,
				// in the order visible, selected, active, locked, expired, decides the colour, and
				// the last three count only when their session display setting is true. A record
				// matching none of them still gets the not-available background.
				if (position != 0) {
					String tmpDate = getDates().get(position-1-(position/8));
					if (availabilityByDate != null) {
						DisplayOptions display = availabilityByDate.get(tmpDate);
						if (display != null) {
							if (display.isVisible()) {
								color = R.color.ess_avail_day_off;
							} else if (display.isSelected()) {
								color = R.color.ess_non_working_day;
							} else if (display.isActive()
									&& (Boolean)app.getValue(SessionKey.DISPLAY_BASE_AVAILABILITY)) {
								color = R.color.ess_avail_base;
							} else if (display.isLocked()
									&& (Boolean)app.getValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)) {
								color = R.color.ess_avail_oncall;
							} else if (display.isExpired()
									&& (Boolean)app.getValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)) {
								color = R.color.ess_avail_pref;
							}
							numDate.setBackgroundColor(context.getResources().getColor(color));
						}
					}
				}
			}
		} catch (Exception e) {
			EssLog.infoException(tag, e);
		}
		return view;  
   }  
	
	/**
	 * Maps a record's type code to the short header label. Codes 1 to 4 count as the permanent
	 * type, X gives the none label, and any other code gives an empty label.
	 */
	private String typeLabel(String type) {
		//Permanent - P
		//Temporary - T
		//None - XXX
		if (context.getString(R.string.ess_temp_avail_type).equals(type))
			return context.getString(R.string.ess_t);
		else if ("X".equals(type))
			return context.getString(R.string.ess_cal_xxx);
		else if (context.getString(R.string.ess_perm_avail_type).equals(type) || "1".equals(type) || "2".equals(type)
				|| "3".equals(type) || "4".equals(type))
			return context.getString(R.string.ess_p);
		return "";
	}
	
	public void buildCalendar() {
		try {
			dayStrings.clear();
			getDates().clear();
			Locale.setDefault(Locale.getDefault());
			// AppState.dayStart follows the Calendar numbering, from 1 for Sunday to 7 for
			// Saturday; any other value falls back to Sunday.
			switch (AppState.dayStart) {
			case 1:
				calendar.setFirstDayOfWeek(Calendar.SUNDAY);
				break;
			case 2:
				calendar.setFirstDayOfWeek(Calendar.MONDAY);
				break;
			case 3:
				calendar.setFirstDayOfWeek(Calendar.TUESDAY);
				break;
			case 4:
				calendar.setFirstDayOfWeek(Calendar.WEDNESDAY);
				break;
			case 5:
				calendar.setFirstDayOfWeek(Calendar.THURSDAY);
				break;
			case 6:
				calendar.setFirstDayOfWeek(Calendar.FRIDAY);
				break;
			case 7:
				calendar.setFirstDayOfWeek(Calendar.SATURDAY);
				break;
			default:
				calendar.setFirstDayOfWeek(Calendar.SUNDAY);
				break;
			}

			monthStart = (GregorianCalendar) calendar.clone();
			firstWeekdayOffset = calendar.get(Calendar.DAY_OF_WEEK);
			// This is the distance from the week start to the month's first weekday, wrapped into
			// 0..6 and made 1-based. For example, a first day on Wednesday (4) with weeks starting
			// Monday (2) gives 3. A first day on Sunday (1) with a Monday start gives -1, which
			// becomes 7.
			firstWeekdayOffset = firstWeekdayOffset - calendar.getFirstDayOfWeek();
			if (firstWeekdayOffset < 0) {
				firstWeekdayOffset = (7 + firstWeekdayOffset) + 1;
			} else {
				firstWeekdayOffset++;
			}
			// The cell count is rows times eight. WEEK_OF_MONTH of day 1 is 0 when the first
			// partial week is shorter than the minimal days in the first week, and one more row is
			// added for that case.
			int maxWeeksInMonth = (calendar.getActualMaximum(Calendar.WEEK_OF_MONTH)
					+ (calendar.get(Calendar.WEEK_OF_MONTH) == 0 ? 1 : 0)) * 8;
			// previousMonthDays also moves monthStart back to the previous month, and the clone
			// below relies on that.
			int maxP = previousMonthDays();
			// This is the day of the previous month that fills position 1. For example, a 30-day
			// previous month with offset 3 gives calMaxP 28, so the list starts on the 29th and
			// 30th and the 1st lands at position 3. Offset 1 asks for day maxP+1, which the
			// lenient calendar rolls over to the current month's 1st.
			int calMaxP = maxP - (firstWeekdayOffset - 1);
			GregorianCalendar cal = (GregorianCalendar) monthStart.clone();
			cal.set(Calendar.DAY_OF_MONTH, calMaxP + 1);
			getDates().clear();
			AvailabilityCalendarAdapter.setDates(new ArrayList<String>(maxWeeksInMonth));
			for (int n = 0; n < maxWeeksInMonth; n++) {
				String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(cal.getTime());
				cal.add(Calendar.DATE, 1);
				getDates().add(date);
			}
		} catch (Exception e) {
			EssLog.infoException(tag, e);
		}
	}
	
	/**
	 * Steps monthStart back one month, to the last month of the prior year when calendar is in the
	 * first month. It returns that month's length, or -1 if this fails.
	 */
	private int previousMonthDays() {
		int monthDays = -1;	
		try {
			if (calendar.get(Calendar.MONTH) == calendar.getActualMinimum(Calendar.MONTH)) {
				monthStart.set((calendar.get(Calendar.YEAR) - 1), calendar.getActualMaximum(Calendar.MONTH), 1);
			} else {
				monthStart.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
			}	
			monthDays = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
		} catch (Exception e) {
			EssLog.infoException(tag, e);
		}
		return monthDays;
	}

	public static List<String> getDates() {
		return dates;
	}

	private static void setDates(List<String> dates) {
		AvailabilityCalendarAdapter.dates = dates;
	}

}
