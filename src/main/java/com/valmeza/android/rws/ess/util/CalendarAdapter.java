/*
 * Builds a 48-day list of yyyy-MM-dd strings that starts in the month before the given month, and
 * binds it to a RecyclerView, optionally with a week cell at the start of each 8-cell row.
 * buildGrid fills the static items list, which every instance shares and which the constructor
 * replaces. bindCell maps positions back to dates, highlights today and the starting date, and
 * labels week cells with fiscal week numbers from the cached JSON in AppState. The selection and
 * the alternate color flag live in fields across bind calls, so what a cell shows depends on the
 * order in which cells are bound.
 */
package com.valmeza.android.rws.ess.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarCellHolder>
{
	private static final String TAG = "$" + CalendarAdapter.class.getSimpleName() + "$";
	/**
	 * Set to the first day of the previous month by prevMonthLength; cursor is cloned from it to
	 * start the grid.
	 */
	public GregorianCalendar gridStart;
	public GregorianCalendar cursor;
	/**
	 * The 1-based column where day 1 of the month falls; buildGrid computes it from the weekday
	 * and AppState.dayStart.
	 */
	int firstDayOffset;
	int weekCount;
	int prevMonthDays;
	int gridOffset;
	int cellCount;
	String cellDate;
	String currentDate;
	/**
	 * The same calendar object the constructor received, moved to day 1 there.
	 */
	private Calendar month;
	/**
	 * Copied before month is moved to day 1, so it keeps the day the caller passed; monthStartText
	 * is formatted from it.
	 */
	private GregorianCalendar initialMonth;

	private String selectedWeekStart, selectedWeekEnd;
	private Context context;
	private ArrayList<String> dates;
	DateFormat dateFormat;
	private boolean showWeeks;
	private View selectedView;
	private int headerRows = 0;
	private View currentView = null;
	private boolean alternate = false;
	/**
	 * Cached JSON whose mobileWeeksCalendar array supplies fiscal week numbers for week cells; it
	 * is read after buildGrid, before any binding.
	 */
	private JSONObject weeksData;
	private ESSApplication app;
	public String todayText;
	public String monthStartText;
	private String dayText;

	/**
	 * Static, so all adapter instances share one date list; creating a new adapter replaces the
	 * list for existing ones too.
	 */
	public static List<String> items;

	public CalendarAdapter(Context context, GregorianCalendar monthCal, String selectedWeekStart, String selectedWeekEnd, boolean showWeeks)
	{
		CalendarAdapter.setItems(new ArrayList<String>());
		Locale.setDefault(Locale.getDefault());
		this.month = monthCal;
		this.showWeeks = showWeeks;
		// Cloned before the day is reset below, so monthStartText is the passed date: a monthCal
		// on the 15th selects the 15th, not the 1st.
		initialMonth = (GregorianCalendar) monthCal.clone();
		this.context = context;
		this.selectedWeekStart = selectedWeekStart;
		this.selectedWeekEnd = selectedWeekEnd;
		// This also changes the caller's calendar, since month refers to the same object.
		this.month.set(GregorianCalendar.DAY_OF_MONTH, 1);
		this.dates = new ArrayList<String>();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
		todayText = dateFormat.format(cal.getTime());
		monthStartText = dateFormat.format(initialMonth.getTime());
		// buildGrid needs month on day 1: gridStart is cloned from it, and its month is then
		// stepped back without the day overflowing.
		buildGrid();

		try
		{
			app = (ESSApplication) this.context.getApplicationContext();
			weeksData = AppState.jsonCache;
		}
		catch (Exception e)
		{
			EssLog.infoException(TAG, e);
		}
	}

	@Override
	public void onBindViewHolder(CalendarCellHolder cell, final int i)
	{
		bindCell(cell, i);
	}

	@Override
	public CalendarCellHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createCellHolder(parent, viewType);
	}

	public CalendarCellHolder createCellHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
		case 1:
			currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cal_item_date, parent, false);
			currentView.setTag(new CalendarCellHolder(currentView));
			break;
		case 2:
			currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cal_item_nondate, parent, false);
			currentView.setTag(new CalendarCellHolder(currentView));
			break;
		}
		// The returned holder is a separate object from the one set as the view's tag.
		return new CalendarCellHolder(currentView);
	}

	@Override
	public int getItemViewType(int position)
	{
		int headingInc;
		// With week cells, each row has 8 positions: 0, 8, 16 and so on are week cells (type 2),
		// and the rest are day cells (type 1). Without them, every position is a day cell.
		if (position % 8 == 0 && showWeeks)
		{
			headingInc = 2;
		}
		else
		{
			headingInc = 1;
		}

		return headingInc;
	}

	public void bindCell(CalendarCellHolder cell, final int i)
	{
		int viewType = getItemViewType(i);
		switch (viewType)
		{
		case 1:
			try
			{
				String curdate;
				// Example with week cells: position 9 is the first day of row two and maps to date
				// index 9 - (1 + 1) = 7; position 47 maps to 41, the last date used.
				if (showWeeks)
				{
					// skip the week-number cells that start each row
					curdate = String.valueOf(getItems().get(i - (i / 8 + 1)));
				}
				else
				{
					curdate = String.valueOf(getItems().get(i));
				}
				currentDate = curdate;
				// Takes the last two characters, the day of month; a string ending in -05 gives
				// "05".
				String today = curdate.substring(curdate.length() - 2);
				dayText = today.replaceFirst("^+(?!$)", "");
				cell.dayView.setVisibility(View.VISIBLE);

				int[] textSizeAttr = new int[] { R.color.black };
				TypedArray ta = context.obtainStyledAttributes(textSizeAttr);

				cell.dayView.setText(dayText);

				// The flag flips at every first-of-month cell, so days from consecutive months
				// take opposite branches below; its value carries over from earlier bind calls.
				if (dayText.equals("01"))
				{
					alternate = !alternate;
				}
				if (alternate)
				{
					cell.dayView.setTextColor(ta.getColor(0, Color.BLACK));
				}
				else
				{
					cell.dayView.setTextColor(ta.getColor(0, Color.GRAY));
				}
				ta.recycle();
				cell.dayView.setTag(currentDate);

				// Today gets the date_selector background; every other cell has its background
				// cleared, because a recycled view may still carry an old one.
				if (currentDate.equals(todayText)) cell.dayView.setBackground(ContextCompat.getDrawable(context, R.drawable.date_selector));
				else cell.dayView.setBackground(null);

				// The cell matching monthStartText is passed to selectDay, which restyles it only
				// when week cells are hidden.
				if (currentDate.equals(monthStartText))
				{
					selectDay((View) cell.dayView);
					selectedView = currentView;
					if (showWeeks)
					{
						cell.dayView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
					}
				}
				else
				{
					cell.dayView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				}

			}
			catch (Exception e)
			{
				EssLog.infoException(TAG, e);
			}
			break;
		case 2:
			try
			{

				// Derives the number of week cells before this position to map back into the date
				// list. At position 16, headerRows is 2, so the week covers dates 14 to 20.
				if (i != 0)
				{
					headerRows = i / 8;
				}
				else
				{
					headerRows = 0;
				}
				cell.nonDateView.setVisibility(View.VISIBLE);
				String weekStartDate;
				String weekEndDate;
				int totalCount = getItems().size();
				int startDay = i - headerRows;
				// endDay is six past startDay, the last day of the same row; at position 40,
				// headerRows is 5, so the week covers dates 35 to 41.
				int endDay = (i - headerRows) + 6;
				weekStartDate = String.valueOf(getItems().get(startDay));
				// Both ends are converted to yyyyMMdd so they can be compared with
				// selectedWeekStart and selectedWeekEnd and with the numbers in weeksData.
				weekStartDate = TimeUtils.reformatDate(weekStartDate, "yyyy-MM-dd", "yyyyMMdd", context);

				weekEndDate = String.valueOf(getItems().get(endDay));
				weekEndDate = TimeUtils.reformatDate(weekEndDate, "yyyy-MM-dd", "yyyyMMdd", context);
				// The default label, replaced below only if weeksData has a week with exactly
				// these start and end dates.
				cell.nonDateView.setText(R.string.ess_lbl_na);

				// In week-selection mode, the week equal to the passed start and end is marked.
				// When the passed start is empty, the week containing monthStartText is marked
				// instead.
				if (AppState.weekSelectionMode)
				{
					if (selectedWeekStart.equals(weekStartDate) && selectedWeekEnd.equals(weekEndDate))
					{
						markSelected(cell.nonDateView);

					}

					if (selectedWeekStart.equals("") && selectedWeekStart.equals(""))
					{
						String monthStartDate = TimeUtils.reformatDate(monthStartText, "yyyy-MM-dd", "yyyyMMdd", context);
						SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
						Date d1 = dateformat.parse(monthStartDate);
						Date d2 = dateformat.parse(weekStartDate);
						Date d3 = dateformat.parse(weekEndDate);
						// An inclusive range check: the week is marked when it starts on or before
						// the month start date and ends on or after it.
						if (d1.compareTo(d2) >= 0 && d1.compareTo(d3) <= 0)
						{
							markSelected(cell.nonDateView);
						}
					}
				}
				else
				{
					// Outside week-selection mode, the week containing AppState.selectedDateYmd is
					// shown bold in the selector color, and every other week is reset, since
					// holders are reused.
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

					// AppState.selectedDateYmd must be in yyyyMMdd form. A parse failure is caught,
					// and the fiscal-week label below is then skipped.
					Date d1 = dateformat.parse(AppState.selectedDateYmd);
					Date d2 = dateformat.parse(weekStartDate);
					Date d3 = dateformat.parse(weekEndDate);
					if (d1.compareTo(d2) >= 0 && d1.compareTo(d3) <= 0)
					{
						cell.nonDateView.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
						cell.nonDateView.setTextColor(ContextCompat.getColor(context, R.color.ess_calendar_grid_selector));
					}
					else
					{
						markUnselected(cell.nonDateView);
					}

				}


				// Each entry's start and end numbers are compared as decimal strings with the
				// yyyyMMdd values. On a match, the tag keeps the week's first date in yyyy-MM-dd
				// form.
				JSONArray wa = weeksData.getJSONArray("mobileWeeksCalendar");
				for (int x = 0; x < wa.length(); x++)
				{
					JSONObject weekObject = wa.getJSONObject(x);
					int weekStart = weekObject.getInt("weekStartDate");
					int weekEnd = weekObject.getInt("weekEndDate");

					if (String.valueOf(weekStart).equals(weekStartDate) && String.valueOf(weekEnd).equals(weekEndDate))
					{
						String weekString = context.getString(R.string.ess_lbl_w) + String.valueOf(weekObject.getInt("fiscalWeek"));
						cell.nonDateView.setText(weekString);
						cell.nonDateView.setTag(getItems().get(startDay));
					}

				}
				break;

			}
			catch (Exception e)
			{
				EssLog.infoException(TAG, e);
			}
		}
	}

	@Override
	public int getItemCount()
	{
		// With week cells, all 48 positions are shown as 6 rows of 8. Without them, 42 positions
		// are shown as 6 rows of 7, so the last 6 dates in items are never bound.
		if (showWeeks)
		{
			return getItems().size();
		}
		else return getItems().size() - 6;
	}

	public void markSelected(TextView textView)
	{

		textView.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
		textView.setTextColor(ContextCompat.getColor(context, R.color.ess_calendar_grid_selector));
	}

	public void markUnselected(TextView textView)
	{

		textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		textView.setTextColor(ContextCompat.getColor(context, R.color.black));
	}

	/**
	 * Acts only when week cells are hidden. The previous selection's tv returns to normal weight
	 * with no background, then the given view's tv is made bold white on the selector color. The
	 * view is returned either way.
	 */
	public View selectDay(View view)
	{
		if (!showWeeks)
		{
			//deselect previous date
			TextView previous;
			if (selectedView != null)
			{
				previous = (TextView) selectedView.findViewById(R.id.tv);
				previous.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				previous.setBackground(null);
			}

			selectedView = view;
			TextView current = (TextView) view.findViewById(R.id.tv);

			current.setTypeface(null, Typeface.BOLD);
			current.setTextColor(ContextCompat.getColor(context, R.color.white));
			current.setBackgroundColor(ContextCompat.getColor(context, R.color.ess_calendar_grid_selector));

		}

		return view;
	}

	public void buildGrid()
	{
		dates.clear();
		getItems().clear();
		Locale.setDefault(Locale.getDefault());

		gridStart = (GregorianCalendar) month.clone();

		//starting day number
		firstDayOffset = month.get(GregorianCalendar.DAY_OF_WEEK); //days of week 1-7
		firstDayOffset = month.get(GregorianCalendar.DAY_OF_WEEK);
		firstDayOffset -= AppState.dayStart; //substract starting day of week index

		// Example: the 1st on a Wednesday (4) with dayStart 1 gives 4 - 1 + 1 = 4. The 1st on a
		// Sunday (1) with dayStart 2 gives -1, which wraps to 6 and becomes 7.
		if (firstDayOffset < 0)
		{
			firstDayOffset = 7 + firstDayOffset;
			firstDayOffset = firstDayOffset + 1;

		}
		else firstDayOffset += 1;
		//number of weeks of current month (4,5,6)
		weekCount = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);

		//calendar cells total (weeks+days)
		cellCount = 48;

		//previous months days length
		prevMonthDays = prevMonthLength();

		//substract first month day index to get previous month first adj date
		gridOffset = prevMonthDays - (firstDayOffset - 1);

		// prevMonthLength has moved gridStart to the previous month, so the cursor starts there.
		// Example: a 30-day previous month and firstDayOffset 4 give gridOffset 27, so cells start
		// on days 28, 29 and 30, and the 1st falls at index 3. When firstDayOffset is 1, day
		// prevMonthDays + 1 rolls over leniently to the 1st of the month.
		cursor = (GregorianCalendar) gridStart.clone();
		cursor.set(Calendar.DAY_OF_MONTH, gridOffset + 1);


		// Fills 48 consecutive days; binding reads indexes 0 to 41 at most.
		for (int i = 0; i < cellCount; i++)
		{
			cellDate = dateFormat.format(cursor.getTime());
			cursor.add(Calendar.DAY_OF_MONTH, +1);
			getItems().add(cellDate);
		}
	}

	//gets length of the month previous to current
	private int prevMonthLength()
	{

		// Must run after gridStart is cloned from month, because it overwrites gridStart with the
		// previous month. In the first month of the year, the year is decremented and the month
		// set to the last one, so January steps back to December of the prior year.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH))
		{
			gridStart.set(month.get(GregorianCalendar.YEAR) - 1, month.getActualMaximum(GregorianCalendar.MONTH), 1);
		}
		else
		{
			// month is on day 1, so stepping gridStart's month back never overflows the day.
			gridStart.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
		}
		return gridStart.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
	}

	public static class CalendarCellHolder extends RecyclerView.ViewHolder
	{
		public TextView dayView, nonDateView;
		public RelativeLayout dateLayout, nonDateLayout;

		public CalendarCellHolder(View itemView)
		{
			super(itemView);
			// Both views are looked up for every holder; bindCell uses dayView for type 1 and
			// nonDateView for type 2.
			dayView = (TextView) itemView.findViewById(R.id.tv);
			nonDateView = (TextView) itemView.findViewById(R.id.nondate);
			dateLayout = (RelativeLayout) itemView.findViewById(R.id.ll);
			nonDateLayout = (RelativeLayout) itemView.findViewById(R.id.ll_nondate);

		}
	}

	public static List<String> getItems()
	{
		return items;
	}

	public static void setItems(List<String> items)
	{
		CalendarAdapter.items = items;
	}
}
