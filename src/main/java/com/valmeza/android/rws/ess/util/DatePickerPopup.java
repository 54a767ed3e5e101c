/*
 * Shows a bottom-sheet calendar that lets the user pick a date and writes it back into a given
 * TextView. The constructor parses that view's current text into the starting date. Next,
 * setupViews and setupContent inflate the layout, show the dialog and wire two grids: a day grid
 * (a RecyclerView fed by CalendarAdapter) and a twelve-cell grid reused for month names or a page
 * of years. One GregorianCalendar holds the shown month and year; arrow clicks, grid taps and
 * swipes mutate it and then refreshDisplay redraws titles and days. The type argument picks day,
 * week (one extra column) or month-and-year-only picking, and a pick sets the target text, calls
 * OnDateSelectedListener and dismisses the dialog.
 */
package com.valmeza.android.rws.ess.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.views.RecyclerItemClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Serves as the click listener for the titles and arrows and as the touch listener for the twelve
 * grid cells and the content root; its content is shown through the BottomSheetDialog created in
 * setupViews.
 */
public class DatePickerPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener
{
	private View contentView;
	private BottomSheetDialog dialog;
	private TextView monthTitle;
	private TextView yearTitle;
	/**
	 * Twelve reused cells holding month names in month mode or consecutive years in year mode;
	 * onTouch reads each cell's tag as its 1-based position.
	 */
	private TextView[] catViews;
	private LinearLayout catContainer;

	/*grid of days for the shown month*/
	private RecyclerView calendarRecycler;
	private CalendarAdapter adapter;

	private TextView dayFirstLabel;
	private TextView daySecondLabel;
	private TextView dayThirdLabel;
	private TextView dayFourthLabel;
	private TextView dayFifthLabel;
	private TextView daySixthLabel;
	private TextView daySeventhLabel;

	/**
	 * Source of the starting date and destination of the picked one.
	 */
	private TextView targetView = null;
	private String[] monthNames;
	/**
	 * Starts as the current moment and is replaced by the parsed target text when that text
	 * parses.
	 */
	private Date selectedDate = null;
	SimpleDateFormat displayFormat = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
	/**
	 * Parses the yyyy-MM-dd strings that the day cells carry as tags.
	 */
	SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * The shown month and year; handed to the adapter and mutated in place by every arrow, grid
	 * tap and pick.
	 */
	public GregorianCalendar calendar;
	private GestureDetector gestureDetector;
	/**
	 * Zero-based cell index taken from the last touched view's tag, or -1 when that tag is blank;
	 * onTouch sets it before the gesture detector runs so onSingleTapUp can use it.
	 */
	private int touchedIndex;
	/**
	 * Index of the highlighted grid cell, -1 when none; as an int field it starts at 0, so the
	 * first grid shown repaints cell 0 in plain colours before highlighting.
	 */
	private int selectedIndex;
	/**
	 * True while the grid lists years, false for month names; decides how a tap and a swipe are
	 * read.
	 */
	private boolean inYearMode;
	private int initialSpan = 1;
	private boolean isWeekMode;
	private boolean isPickerOnly;

	private GridLayoutManager layoutManager;
	private LinearLayout dayHeader;
	private Context context;
	private OnDateSelectedListener listener;

	private static final String logTag = "$" + DatePickerPopup.class.getSimpleName() + "$";

	@SuppressLint("ValidFragment")
	public DatePickerPopup()
	{
	}

	@SuppressLint("ValidFragment")
	public DatePickerPopup(Context appContext, TextView tView, int type, OnDateSelectedListener listener)
	{
		targetView = tView;
		// Type 1 adds a week column, type 3 picks only month and year, and any other value gives
		// the plain day picker.
		this.isWeekMode = (type == 1 ? true : false);
		this.isPickerOnly = (type == 3 ? true : false);
		this.context = appContext;
		this.listener = listener;
		gestureDetector = new GestureDetector(appContext, gestureListener);
		// Fallback used when the target is blank or its text fails to parse; the exception is only
		// logged and today remains.
		selectedDate = new Date();
		try
		{
			if (!ViewUtils.isBlank(targetView.getText().toString()))
			{
				String oldDate = String.valueOf(targetView.getText());

				// Day pickers write their text in the slashed app format, so it is parsed back
				// with that same pattern.
				if (!isPickerOnly)
					selectedDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(oldDate);
				else
				{
					// month-year picker shows its date as "MMMM yyyy"
					selectedDate = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(oldDate);
				}
				// Records the parsed start date as yyyyMMdd in AppState, e.g. 5 March 2024 becomes
				// 20240305; skipped when the text is blank or unparsable.
				AppState.selectedDateYmd = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedDate);
			}
		} catch (Exception ex)
		{
			EssLog.infoException(logTag, ex);
		}
		setupViews(appContext);
	}

	private void setupViews(Context appContext)
	{
		contentView = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.datepicker_fragment, null);
		dayFirstLabel = (TextView) contentView.findViewById(R.id.tvDayFirst);
		daySecondLabel = (TextView) contentView.findViewById(R.id.tvDaySecond);
		dayThirdLabel = (TextView) contentView.findViewById(R.id.tvDayThird);
		dayFourthLabel = (TextView) contentView.findViewById(R.id.tvDayFourth);
		dayFifthLabel = (TextView) contentView.findViewById(R.id.tvDayFifth);
		daySixthLabel = (TextView) contentView.findViewById(R.id.tvDaySixth);
		daySeventhLabel = (TextView) contentView.findViewById(R.id.tvDaySeven);

		dialog = new BottomSheetDialog(appContext);
		dialog.setContentView(contentView);
		// The sheet is shown before setupContent fills it, so grids and titles are populated on an
		// already visible dialog.
		dialog.show();
		setupContent();

		// Expects at least seven names, assigned in order to the seven header labels.
		String[] days = TimeUtils.weekdayNames(appContext);

		dayFirstLabel.setText(days[0]);
		daySecondLabel.setText(days[1]);
		dayThirdLabel.setText(days[2]);
		dayFourthLabel.setText(days[3]);
		dayFifthLabel.setText(days[4]);
		daySixthLabel.setText(days[5]);
		daySeventhLabel.setText(days[6]);
	}

	private void setupContent()
	{

		// A fresh calendar set to the starting date; all later navigation mutates this one object.
		calendar = (GregorianCalendar) GregorianCalendar.getInstance();

		calendar.setTime(selectedDate);

		calendarRecycler = (RecyclerView) contentView.findViewById(R.id.cal_recycler_view);

		if (!isPickerOnly)
		{
			if (isWeekMode)
			{
				// Week mode lays out eight columns per row instead of seven; the lookup below
				// gives every cell a span of one.
				layoutManager = new GridLayoutManager(context, 8);
			} else
			{
				layoutManager = new GridLayoutManager(context, 7);
			}

			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
			{
				@Override
				public int getSpanSize(int position)
				{
					return 1;
				}
			});

			calendarRecycler.setLayoutManager(layoutManager);

			// The adapter gets the same calendar, so after each change refreshDisplay only has to
			// call buildGrid.
			adapter = new CalendarAdapter(context, calendar, "", "", isWeekMode);

			calendarRecycler.setAdapter(adapter);

			calendarRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context,
					new RecyclerItemClickListener.OnItemClickListener()
					{
						@Override
						public void onItemClick(View view, int position)
						{

							try
							{
								// Each cell stores its holder as the view tag; date cells carry
								// their yyyy-MM-dd string on dayView, other cells on nonDateView.
								CalendarAdapter.CalendarCellHolder holder = (CalendarAdapter.CalendarCellHolder) view.getTag();
								String tag = "";

								if (holder.dayView != null)
								{
									tag = (String) holder.dayView.getTag();
									((CalendarAdapter) calendarRecycler.getAdapter()).selectDay(view);
								} else
								{
									tag = (String) holder.nonDateView.getTag();
								}

								// Example: tag 2024-03-05 becomes the target text in the slashed
								// format, the listener gets that same text and the sheet closes; a
								// tag that fails to parse is only logged and the sheet stays open.
								selectedDate = isoFormat.parse(tag);
								targetView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault())
										.format(selectedDate));
								listener.onDateSelected(targetView.getText().toString());
								dialog.dismiss();
							} catch (Exception ex)
							{
								EssLog.infoException(logTag, ex);
							}
						}
					}));
		}
		if (!isWeekMode)
			contentView.findViewById(R.id.tvWeekFiller).setVisibility(View.GONE);

		dayHeader = (LinearLayout) contentView.findViewById(R.id.day_header);
		monthTitle = (TextView) contentView.findViewById(R.id.title_month);
		yearTitle = (TextView) contentView.findViewById(R.id.title_year);
		monthTitle.setText(DateFormat.format("MMMM", calendar));
		yearTitle.setText(DateFormat.format("yyyy", calendar));

		catContainer = (LinearLayout) contentView.findViewById(R.id.grid);
		// The root also routes touches to onTouch; when its tag is blank, a tap there only closes
		// the month or year grid without changing the date.
		contentView.setOnTouchListener(this);
		catViews = new TextView[] { (TextView) contentView.findViewById(R.id.grid_1),
				(TextView) contentView.findViewById(R.id.grid_2), (TextView) contentView.findViewById(R.id.grid_3),
				(TextView) contentView.findViewById(R.id.grid_4), (TextView) contentView.findViewById(R.id.grid_5),
				(TextView) contentView.findViewById(R.id.grid_6), (TextView) contentView.findViewById(R.id.grid_7),
				(TextView) contentView.findViewById(R.id.grid_8), (TextView) contentView.findViewById(R.id.grid_9),
				(TextView) contentView.findViewById(R.id.grid_10), (TextView) contentView.findViewById(R.id.grid_11),
				(TextView) contentView.findViewById(R.id.grid_12) };
		for (TextView tv : catViews)
			tv.setOnTouchListener(this);
		// Indexed like GregorianCalendar.MONTH, January at 0, so cell i and month i line up.
		monthNames = new String[] { context.getString(R.string.ess_jan), context.getString(R.string.ess_feb),
				context.getString(R.string.ess_mar), context.getString(R.string.ess_apr), context.getString(R.string.ess_may),
				context.getString(R.string.ess_jun), context.getString(R.string.ess_jul), context.getString(R.string.ess_aug),
				context.getString(R.string.ess_sep), context.getString(R.string.ess_oct), context.getString(R.string.ess_nov),
				context.getString(R.string.ess_dec) };
		monthTitle.setOnClickListener(this);
		yearTitle.setOnClickListener(this);

		Button monthLeft = (Button) contentView.findViewById(R.id.left_month_btn);
		monthLeft.setOnClickListener(this);
		Button monthRight = (Button) contentView.findViewById(R.id.right_month_btn);
		monthRight.setOnClickListener(this);
		Button yearLeft = (Button) contentView.findViewById(R.id.left_year_btn);
		yearLeft.setOnClickListener(this);
		Button yearRight = (Button) contentView.findViewById(R.id.right_year_btn);
		yearRight.setOnClickListener(this);

		// Month-and-year mode never shows days: it hides the day grid and month arrows and opens
		// on the month grid.
		if (isPickerOnly)
		{
			calendarRecycler.setVisibility(View.GONE);
			monthLeft.setVisibility(View.GONE);
			monthRight.setVisibility(View.GONE);

			showMonthGrid();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Month arrows also close an open month or year grid and clear its highlight before
		// redrawing.
		if (v.getId() == R.id.left_month_btn)
		{
			previousMonth();
			if (calendarRecycler.getVisibility() == View.GONE)
			{
				calendarRecycler.setVisibility(View.VISIBLE);
				catContainer.setVisibility(View.GONE);
				dayHeader.setVisibility(View.VISIBLE);
				if (selectedIndex != -1)
				{
					catViews[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
					catViews[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
					selectedIndex = -1;
				}

			}
			refreshDisplay();
		} else if (v.getId() == R.id.right_month_btn)
		{
			nextMonth();
			if (calendarRecycler.getVisibility() == View.GONE)
			{
				calendarRecycler.setVisibility(View.VISIBLE);
				catContainer.setVisibility(View.GONE);
				dayHeader.setVisibility(View.VISIBLE);
				if (selectedIndex != -1)
				{
					catViews[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
					catViews[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
					selectedIndex = -1;
				}

			}
			refreshDisplay();
		} else if (v.getId() == R.id.left_year_btn)
		{
			// In month-and-year mode the year arrows keep the grid open and repaint it as month
			// names; in the other modes they return to the day grid.
			previousYear();
			if (calendarRecycler.getVisibility() == View.GONE)
			{
				if (!isPickerOnly)
				{
					calendarRecycler.setVisibility(View.VISIBLE);
					catContainer.setVisibility(View.GONE);
					dayHeader.setVisibility(View.VISIBLE);
				}
				if (selectedIndex != -1)
				{
					catViews[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
					catViews[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
					selectedIndex = -1;
				}

				if (isPickerOnly)
					showMonthGrid();

			}
			refreshDisplay();
		} else if (v.getId() == R.id.right_year_btn)
		{
			nextYear();
			if (calendarRecycler.getVisibility() == View.GONE)
			{
				if (!isPickerOnly)
				{
					calendarRecycler.setVisibility(View.VISIBLE);
					catContainer.setVisibility(View.GONE);
					dayHeader.setVisibility(View.VISIBLE);
				}
				if (selectedIndex != -1)
				{
					catViews[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
					catViews[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
					selectedIndex = -1;
				}
				if (isPickerOnly)
					showMonthGrid();
			}
			refreshDisplay();
		} else if (v.getId() == R.id.title_month)
		{
			showMonthGrid();
		} else if (v.getId() == R.id.title_year)
		{
			showYearGrid();
		}
	}

	protected void nextMonth()
	{
		// December rolls to 1 January of the next year, e.g. 15 Dec 2023 becomes 1 Jan 2024; other
		// months use add, which clamps the day, so 31 Jan becomes 28 or 29 Feb.
		if (calendar.get(GregorianCalendar.MONTH) == calendar.getActualMaximum(GregorianCalendar.MONTH))
		{
			calendar.set((calendar.get(GregorianCalendar.YEAR) + 1), calendar.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else
		{
			calendar.add(GregorianCalendar.MONTH, 1);
		}
	}

	protected void nextYear()
	{
		// Sets the year field directly; under the default lenient calendar 29 Feb 2024 becomes 1
		// Mar 2025.
		calendar.set(GregorianCalendar.YEAR, calendar.get(GregorianCalendar.YEAR) + 1);
	}

	protected void previousMonth()
	{
		// January rolls to 1 December of the year before; other months step back with add, which
		// clamps the day.
		if (calendar.get(GregorianCalendar.MONTH) == calendar.getActualMinimum(GregorianCalendar.MONTH))
		{
			calendar.set((calendar.get(GregorianCalendar.YEAR) - 1), calendar.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else
		{
			calendar.add(GregorianCalendar.MONTH, -1);
		}
	}

	protected void previousYear()
	{
		calendar.set(GregorianCalendar.YEAR, calendar.get(GregorianCalendar.YEAR) - 1);
	}

	public void refreshDisplay()
	{
		// Month-and-year mode has no adapter, so only the titles are redrawn.
		if (!isPickerOnly)
		{
			adapter.buildGrid();
			adapter.notifyDataSetChanged();
		}

		monthTitle.setText(DateFormat.format("MMMM", calendar));
		yearTitle.setText(DateFormat.format("yyyy", calendar));
	}

	private void showYearGrid()
	{
		if (selectedIndex != -1)
		{
			catViews[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
			catViews[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
		}
		catContainer.setVisibility(View.VISIBLE);
		calendarRecycler.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the header's space while the grid is showing.
		dayHeader.setVisibility(View.INVISIBLE);
		inYearMode = true;
		int localYear = calendar.get(GregorianCalendar.YEAR);
		// Pages start at a multiple of 12: 2024 % 12 = 8, so the cells show 2016 to 2027 and cell
		// 8 is highlighted.
		int difference = localYear % 12;
		int fromYear = localYear - difference;
		for (int i = 0; i < 12; i++)
		{
			catViews[i].setText("" + (fromYear + i));
			if ((fromYear + i) == calendar.get(GregorianCalendar.YEAR))
			{
				catViews[i].setTextColor(ContextCompat.getColor(context, R.color.white));
				catViews[i].setBackgroundColor(ContextCompat.getColor(context, R.color.ess_main_blue));
				selectedIndex = i;
			}
		}
	}

	private void showMonthGrid()
	{
		if (selectedIndex != -1)
		{
			catViews[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
			catViews[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));

		}
		catContainer.setVisibility(View.VISIBLE);
		calendarRecycler.setVisibility(View.GONE);
		dayHeader.setVisibility(View.INVISIBLE);
		inYearMode = false;
		for (int i = 0; i < 12; i++)
		{
			catViews[i].setText(monthNames[i]);
			// MONTH is zero-based like the cell index, so cell i is highlighted when i equals the
			// shown month.
			if (i == calendar.get(GregorianCalendar.MONTH))
			{
				catViews[i].setTextColor(ContextCompat.getColor(context, R.color.white));
				catViews[i].setBackgroundColor(ContextCompat.getColor(context, R.color.ess_main_blue));
				selectedIndex = i;
			}
		}
	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener()
	{

		@Override
		public boolean onDown(MotionEvent event)
		{
			// Returning true on down lets the detector keep receiving the gesture, so taps and
			// flings can be recognised.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event)
		{
			if (touchedIndex != -1)
			{
				if (inYearMode)
				{
					calendar.set(GregorianCalendar.YEAR, Integer.parseInt(catViews[touchedIndex].getText().toString()));
				} else
				{
					// Moves by the difference instead of setting MONTH, so add clamps the day: on
					// 31 March, a tap on cell 1 (February) adds -1 and gives 28 or 29 February.
					calendar.add(GregorianCalendar.MONTH, touchedIndex - calendar.get(GregorianCalendar.MONTH));
					if (isPickerOnly)
					{
						selectedDate = calendar.getTime();
						// Month-and-year picks write MMMM yyyy, the same pattern the constructor
						// parses back.
						targetView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
						listener.onDateSelected(targetView.getText().toString());
						dialog.dismiss();
					}
				}
			}


			// In the day modes any tap, even on a view with a blank tag, returns to the day grid.
			if (!isPickerOnly)
			{
				calendarRecycler.setVisibility(View.VISIBLE);
				catContainer.setVisibility(View.GONE);
				dayHeader.setVisibility(View.VISIBLE);
			}

			if (selectedIndex != -1)
			{
				catViews[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
				catViews[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
				selectedIndex = -1;
			}

			// Month-and-year mode stays on the grid; after a year tap this switches it back to
			// month names for the new year.
			if (isPickerOnly)
				showMonthGrid();

			refreshDisplay();

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try
			{
				float diffAbs = Math.abs(e2.getY() - e1.getY());
				float diffAbsX = Math.abs(e2.getX() - e1.getX());
				float diffX = e2.getX() - e1.getX();
				if (diffAbsX > diffAbs)
				{
					// A swipe counts only when horizontal movement dominates and both its distance
					// and velocity exceed 100.
					if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100)
					{
						// swipe right shows the previous page of years, swipe left the next
						if (diffX > 0)
							shiftYearPage(-1);
						else
							shiftYearPage(1);
						// Consumed even outside year mode, where shiftYearPage does nothing.
						return true;
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	};

	private void shiftYearPage(int step)
	{
		if (inYearMode)
		{
			if (selectedIndex != -1)
			{
				catViews[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
				catViews[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
			}
			selectedIndex = -1;
			// Pages from the first cell's year, not the calendar: with 2016 to 2027 shown, step 1
			// gives 2028 to 2039; the calendar year is untouched and a cell is highlighted only if
			// that year falls in the new page.
			int fromYear = Integer.parseInt(catViews[0].getText().toString()) + (step * 12);
			for (int i = 0; i < 12; i++)
			{
				catViews[i].setText("" + (fromYear + i));
				if ((fromYear + i) == calendar.get(GregorianCalendar.YEAR))
				{
					catViews[i].setTextColor(ContextCompat.getColor(context, R.color.white));
					catViews[i].setBackgroundColor(ContextCompat.getColor(context, R.color.ess_main_blue));
					selectedIndex = i;
				}
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		touchedIndex = -1;
		String viewTag = (String) view.getTag();
		if (!ViewUtils.isBlank(viewTag))
			touchedIndex = Integer.parseInt(viewTag) - 1;
		return gestureDetector.onTouchEvent(event);
	}

	public interface OnDateSelectedListener
	{
		/**
		 * Receives exactly the text just written to the target: the slashed date for a day pick,
		 * or MMMM yyyy for a month-and-year pick.
		 */
		void onDateSelected(String date);
	}
}
