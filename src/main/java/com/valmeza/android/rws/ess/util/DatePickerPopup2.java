/*
 * Shows a calendar in a bottom-sheet dialog and writes the date the user picks into a target
 * TextView, then passes that text to a DateSelectListener and dismisses the dialog. The
 * constructor reads the target's current text as the starting date. initView inflates and shows
 * the sheet, and setupGrid wires two grids: a RecyclerView day grid backed by CalendarAdapter, and
 * a twelve-cell grid that shows either month names or a page of twelve years. Navigation changes
 * the calendar field, and refreshView then has the adapter rebuild the day grid and updates the
 * month and year titles. Touches on the twelve cells pass through onTouch, which records the
 * touched index, into a GestureDetector whose single-tap and fling callbacks pick a month or year
 * or page through years.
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The PopupWindow base is not what appears on screen; all content lives in pickerDialog. The class
 * listens for clicks on the arrows and titles and for touches on the twelve cells and the root
 * view.
 */
public class DatePickerPopup2 extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    private View rootView;
    private BottomSheetDialog pickerDialog;

    private TextView monthTitle;
    private TextView yearTitle;
    private TextView dayFirst;
    private TextView daySecond;
    private TextView dayThird;
    private TextView dayFourth;
    private TextView dayFifth;
    private TextView daySixth;
    private TextView daySeventh;
    private LinearLayout gridLayout;
    private LinearLayout dayHeader;
    private TextView[] gridCells;
    private String[] monthNames;
    /**
     * True while the twelve cells show years, false while they show month names; onSingleTapUp and
     * shiftYearPage read it to decide what a cell's text means.
     */
    private boolean yearMode;
    /**
     * Index of the highlighted cell in gridCells, or -1 when none is highlighted. It starts at 0,
     * so the first grid display resets cell 0 to black on white before highlighting.
     */
    private int selectedIndex;
    /**
     * Cell index taken from the tag of the last touched view, or -1 for a view with a blank tag;
     * it is set in onTouch before the gesture detector runs, so onSingleTapUp sees the cell that
     * got the tap.
     */
    private int touchedIndex;
    /**
     * Every navigation method changes this object, and refreshView then rebuilds the day grid and
     * titles from it.
     */
    public GregorianCalendar calendar;
    private RecyclerView calendarRecycler;
    private GridLayoutManager layoutManager;
    private CalendarAdapter adapter;
    private TextView targetView = null; //  view to set selected date into
    private Date selectedDate = null; // date the calendar opens at
    /**
     * Parses the "yyyy-MM-dd" strings that the day grid stores as view tags.
     */
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private GestureDetector gestureDetector;
    private boolean withWeekColumn;
    private boolean monthPickerOnly;
    private Context context;
    private DateSelectListener listener;
    /**
     * When true a picked day is snapped to the start of its week, otherwise to the end.
     */
    private boolean fromStart;

    private static final String TAG = "$" + DatePickerPopup2.class.getSimpleName() + "$";

    /**
     * Receives the text written into the target view: the slashed date format for day picks, or
     * "MMMM yyyy" in month-only mode.
     */
    public interface DateSelectListener {
        void onDateSelected(String selectedDate);
    }

    @SuppressLint("ValidFragment")
    public DatePickerPopup2() {
    }

    /**
     * datetype 1 adds a week column to the day grid and datetype 3 shows only the month grid; any
     * other value gives a plain seven-column day grid. The dialog is shown as part of
     * construction.
     */
    @SuppressLint("ValidFragment")
    public DatePickerPopup2(Context context, TextView targetView, boolean fromStart, int datetype, DateSelectListener dateSelectListener) {
        this.targetView = targetView;
        withWeekColumn = datetype == 1;
        monthPickerOnly = datetype == 3;
        this.context = context;
        this.listener = dateSelectListener;
        this.fromStart = fromStart;

        gestureDetector = new GestureDetector(context, gestureListener);

        // Check if Date edittext contains any value
        selectedDate = new Date();
        // If the target's text does not parse, the exception is logged and selectedDate stays at
        // the current time. AppState.selectedDateYmd is updated only when parsing succeeds.
        try {
            if (!ViewUtils.isBlank((this.targetView.getText().toString()))) {
                String dateText = String.valueOf(this.targetView.getText());
                if (!monthPickerOnly) {
                    selectedDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(dateText);
                } else {
                    selectedDate = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(dateText);
                }

                // Stores the parsed date as a compact year-month-day string, for example day 5 of
                // month 3 gives a string ending "0305".
                AppState.selectedDateYmd = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedDate);
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

        // selectedDate must be settled before this call, because setupGrid seeds the calendar from
        // it.
        initView(this.context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.datepicker_fragment, null);

        dayFirst = rootView.findViewById(R.id.tvDayFirst);
        daySecond = rootView.findViewById(R.id.tvDaySecond);
        dayThird = rootView.findViewById(R.id.tvDayThird);
        dayFourth = rootView.findViewById(R.id.tvDayFourth);
        dayFifth = rootView.findViewById(R.id.tvDayFifth);
        daySixth = rootView.findViewById(R.id.tvDaySixth);
        daySeventh = rootView.findViewById(R.id.tvDaySeven);

        // The sheet is shown before the grids are wired, so the remaining setup runs while it is
        // already visible.
        pickerDialog = new BottomSheetDialog(context);
        pickerDialog.setContentView(rootView);
        pickerDialog.show();

        setupGrid();

        // Assumes the helper returns at least seven names; they fill the header cells in order.
        String[] weekday = TimeUtils.weekdayNames(context);
        dayFirst.setText(weekday[0]);
        daySecond.setText(weekday[1]);
        dayThird.setText(weekday[2]);
        dayFourth.setText(weekday[3]);
        dayFifth.setText(weekday[4]);
        daySixth.setText(weekday[5]);
        daySeventh.setText(weekday[6]);
    }

    private void setupGrid() {
        // Seeds the calendar from selectedDate, so the first month shown is the one in the target
        // view, or the current month.
        calendar = (GregorianCalendar) GregorianCalendar.getInstance();

        calendar.setTime(selectedDate);
        calendarRecycler = rootView.findViewById(R.id.cal_recycler_view);

        // The day grid, its layout manager and its adapter are built only outside month-only mode,
        // which is why refreshView skips the adapter in that mode.
        if (!monthPickerOnly) {
            if (withWeekColumn) {
                layoutManager = new GridLayoutManager(context, 8);
            } else {
                layoutManager = new GridLayoutManager(context, 7);
            }

            // Every cell takes exactly one column, so a row holds seven days, or eight cells when
            // the week column is on.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // all cells 1 column size
                    return 1;
                }
            });

            calendarRecycler.setLayoutManager(layoutManager);
            adapter = new CalendarAdapter(context, calendar, "", "", withWeekColumn);
            calendarRecycler.setAdapter(adapter);

            // Handles a tap in the day grid: it reads the cell's date tag, snaps it to a week
            // boundary, writes it in the slashed format, notifies the listener and closes the
            // sheet.
            calendarRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Day cells carry their date on dayView and cells without a day view carry
                        // it on nonDateView; only a day cell is marked selected in the adapter.
                        CalendarAdapter.CalendarCellHolder holder = (CalendarAdapter.CalendarCellHolder) view.getTag();
                        String dateTimeTag;

                        if (holder.dayView != null) {
                            dateTimeTag = (String) holder.dayView.getTag();
                            CalendarAdapter adapter = (CalendarAdapter) calendarRecycler.getAdapter();
                            adapter.selectDay(view);
                        } else {
                            dateTimeTag = (String) holder.nonDateView.getTag();
                        }

                        // Any exception in this handler, for example a tag that does not parse, is
                        // logged and the sheet stays open with nothing written.
                        selectedDate = isoDateFormat.parse(dateTimeTag);

                        // The snap uses fromStart from the constructor, so a tap on any day of a
                        // week gives that week's first day or its last day.
                        if (fromStart) {
                            selectedDate = TimeUtils.startOfWeek(selectedDate);
                        } else {
                            selectedDate = TimeUtils.endOfWeek(selectedDate);
                        }

                        targetView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(selectedDate));
                        listener.onDateSelected(targetView.getText().toString());
                        pickerDialog.dismiss();
                    } catch (Exception e) {
                        EssLog.infoException(TAG, e);
                    }
                }
            }));

        }
        // With no week column the filler above it in the header is removed so the weekday labels
        // line up with seven columns.
        if (!withWeekColumn) rootView.findViewById(R.id.tvWeekFiller).setVisibility(View.GONE);

        dayHeader = rootView.findViewById(R.id.day_header);
        monthTitle = rootView.findViewById(R.id.title_month);
        yearTitle = rootView.findViewById(R.id.title_year);
        monthTitle.setText(DateFormat.format("MMMM", calendar));
        yearTitle.setText(DateFormat.format("yyyy", calendar));

        gridLayout = rootView.findViewById(R.id.grid);
        // The root view also feeds onTouch; its tag is expected to be blank, so a tap outside the
        // cells gives touchedIndex -1 and only switches back to the day grid.
        rootView.setOnTouchListener(this);
        gridCells = new TextView[]{
                rootView.findViewById(R.id.grid_1),
                rootView.findViewById(R.id.grid_2),
                rootView.findViewById(R.id.grid_3),
                rootView.findViewById(R.id.grid_4),
                rootView.findViewById(R.id.grid_5),
                rootView.findViewById(R.id.grid_6),
                rootView.findViewById(R.id.grid_7),
                rootView.findViewById(R.id.grid_8),
                rootView.findViewById(R.id.grid_9),
                rootView.findViewById(R.id.grid_10),
                rootView.findViewById(R.id.grid_11),
                rootView.findViewById(R.id.grid_12)
        };

        // Each cell's tag is read in onTouch as a one-based number: a tag of "5" gives
        // touchedIndex 4.
        for (TextView v : gridCells) v.setOnTouchListener(this);
        monthNames = new String[]{
                context.getString(R.string.ess_jan), context.getString(R.string.ess_feb), context.getString(R.string.ess_mar), context.getString(R.string.ess_apr),
                context.getString(R.string.ess_may), context.getString(R.string.ess_jun), context.getString(R.string.ess_jul), context.getString(R.string.ess_aug),
                context.getString(R.string.ess_sep), context.getString(R.string.ess_oct), context.getString(R.string.ess_nov), context.getString(R.string.ess_dec)
        };
        monthTitle.setOnClickListener(this);
        yearTitle.setOnClickListener(this);

        Button leftMonthButton = rootView.findViewById(R.id.left_month_btn);
        leftMonthButton.setOnClickListener(this);

        Button rightMonthButton = rootView.findViewById(R.id.right_month_btn);
        rightMonthButton.setOnClickListener(this);

        Button leftYearButton = rootView.findViewById(R.id.left_year_btn);
        leftYearButton.setOnClickListener(this);

        Button rightYearButton = rootView.findViewById(R.id.right_year_btn);
        rightYearButton.setOnClickListener(this);

        // Month-only mode hides the day grid and the month arrows and opens straight on the month
        // grid; the year arrows stay to change the year.
        if (monthPickerOnly) {
            calendarRecycler.setVisibility(View.GONE);
            leftMonthButton.setVisibility(View.GONE);
            rightMonthButton.setVisibility(View.GONE);
            showMonthGrid();
        }
    }

    /**
     * Arrow clicks move the calendar, close the twelve-cell grid if it is open and clear its
     * highlight, then call refreshView. Title clicks open the month or year grid.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_month_btn) {
            previousMonth();
            // A hidden day grid means the twelve-cell grid is on screen, so the view switches back
            // to days after the month changes.
            if (calendarRecycler.getVisibility() == View.GONE) {
                calendarRecycler.setVisibility(View.VISIBLE);
                gridLayout.setVisibility(View.GONE);
                dayHeader.setVisibility(View.VISIBLE);
                if (selectedIndex != -1) {
                    gridCells[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
                    gridCells[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    selectedIndex = -1;
                }
            }
            refreshView();
        } else if (v.getId() == R.id.right_month_btn) {
            nextMonth();
            if (calendarRecycler.getVisibility() == View.GONE) {
                calendarRecycler.setVisibility(View.VISIBLE);
                gridLayout.setVisibility(View.GONE);
                dayHeader.setVisibility(View.VISIBLE);
                if (selectedIndex != -1) {
                    gridCells[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
                    gridCells[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    selectedIndex = -1;
                }
            }
            refreshView();
        } else if (v.getId() == R.id.left_year_btn) {
            previousYear();
            if (calendarRecycler.getVisibility() == View.GONE) {
                // In month-only mode the day grid must stay hidden, so the month grid is rebuilt
                // instead to highlight the new year's month.
                if (!monthPickerOnly) {
                    calendarRecycler.setVisibility(View.VISIBLE);
                    gridLayout.setVisibility(View.GONE);
                    dayHeader.setVisibility(View.VISIBLE);
                }
                if (selectedIndex != -1) {
                    gridCells[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
                    gridCells[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    selectedIndex = -1;
                }
                if (monthPickerOnly) {
                    showMonthGrid();
                }
            }
            refreshView();
        } else if (v.getId() == R.id.right_year_btn) {
            nextYear();
            if (calendarRecycler.getVisibility() == View.GONE) {
                if (!monthPickerOnly) {
                    calendarRecycler.setVisibility(View.VISIBLE);
                    gridLayout.setVisibility(View.GONE);
                    dayHeader.setVisibility(View.VISIBLE);
                }
                if (selectedIndex != -1) {
                    gridCells[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
                    gridCells[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    selectedIndex = -1;
                }
                if (monthPickerOnly) {
                    showMonthGrid();
                }
            }
            refreshView();
        } else if (v.getId() == R.id.title_month) {
            showMonthGrid();
        } else if (v.getId() == R.id.title_year) {
            showYearGrid();
        }
    }

    protected void nextMonth() {
        // In December the calendar is set to day 1 of January of the next year; otherwise add
        // moves one month and clamps the day, so day 31 becomes day 30 when the next month has 30
        // days.
        if (calendar.get(Calendar.MONTH) == calendar.getActualMaximum(Calendar.MONTH)) {
            calendar.set((calendar.get(Calendar.YEAR) + 1),
                    calendar.getActualMinimum(Calendar.MONTH), 1);
        } else {
            calendar.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Unlike add, set does not clamp the day; with the default lenient calendar, day 29 of
     * February moved to a non-leap year rolls over into March.
     */
    protected void nextYear() {
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
    }

    /**
     * In January the calendar is set to day 1 of December of the previous year; otherwise it moves
     * back one month with the day clamped.
     */
    protected void previousMonth() {
        if (calendar.get(Calendar.MONTH) == calendar.getActualMinimum(Calendar.MONTH)) {
            calendar.set((calendar.get(Calendar.YEAR) - 1),
                    calendar.getActualMaximum(Calendar.MONTH), 1);
        } else {
            calendar.add(Calendar.MONTH, -1);
        }
    }

    protected void previousYear() {
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
    }

    /**
     * Must run after each change to the calendar so the day grid and the two titles match it.
     */
    public void refreshView() {
        if (!monthPickerOnly) {
            adapter.buildGrid();
            adapter.notifyDataSetChanged();
        }
        monthTitle.setText(DateFormat.format("MMMM", calendar));
        yearTitle.setText(DateFormat.format("yyyy", calendar));
    }

    /**
     * Shows a page of twelve years starting at a multiple of 12 and highlights the calendar's
     * year. The header is made invisible rather than gone, so it keeps its space.
     */
    private void showYearGrid() {
        if (selectedIndex != -1) {
            gridCells[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
            gridCells[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        gridLayout.setVisibility(View.VISIBLE);
        calendarRecycler.setVisibility(View.GONE);
        dayHeader.setVisibility(View.INVISIBLE);
        yearMode = true;
        int baseYear = calendar.get(Calendar.YEAR);
        // The calendar year always lies on this page, so selectedIndex is always set. For year
        // 2030: 2030 % 12 = 2, base is 2028, and the page is 2028 to 2039 with cell 2 highlighted.
        baseYear = baseYear - (baseYear % 12);
        for (int i = 0; i < 12; i++) {
            gridCells[i].setText("" + (baseYear + i));
            if ((baseYear + i) == calendar.get(Calendar.YEAR)) {
                gridCells[i].setTextColor(ContextCompat.getColor(context, R.color.white));
                gridCells[i].setBackgroundColor(ContextCompat.getColor(context, R.color.ess_main_blue));
                selectedIndex = i;
            }
        }
    }

    /**
     * Fills the cells with the twelve month names and highlights the calendar's month;
     * Calendar.MONTH counts from 0, which matches the array index.
     */
    private void showMonthGrid() {
        if (selectedIndex != -1) {
            gridCells[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
            gridCells[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        gridLayout.setVisibility(View.VISIBLE);
        calendarRecycler.setVisibility(View.GONE);
        dayHeader.setVisibility(View.INVISIBLE);
        yearMode = false;
        for (int i = 0; i < 12; i++) {
            gridCells[i].setText(monthNames[i]);
            if (i == calendar.get(Calendar.MONTH)) {
                gridCells[i].setTextColor(ContextCompat.getColor(context, R.color.white));
                gridCells[i].setBackgroundColor(ContextCompat.getColor(context, R.color.ess_main_blue));
                selectedIndex = i;
            }
        }
    }

    /**
     * Drives taps and swipes on the twelve cells and the root view; onTouch sets touchedIndex
     * before handing each event here.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        // Returning true on down lets the detector go on to report the tap or fling that follows.
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        // A tap on a cell sets the year or month and then returns to the day grid; in month-only
        // mode a month tap writes "MMMM yyyy", notifies the listener and dismisses the sheet.
        public boolean onSingleTapUp(MotionEvent e) {
            if (touchedIndex != -1) {
                if (yearMode) {
                    calendar.set(Calendar.YEAR, Integer.parseInt(gridCells[touchedIndex].getText().toString()));
                } else {
                    // Adds the month difference rather than setting the month, so the day is
                    // clamped: day 31 with month 11 tapped (index 10) becomes day 30.
                    calendar.add(Calendar.MONTH, touchedIndex - calendar.get(Calendar.MONTH));
                    if (monthPickerOnly) {
                        selectedDate = calendar.getTime();
                        targetView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
                        listener.onDateSelected(targetView.getText().toString());
                        pickerDialog.dismiss();
                    }
                }

            }

            // The day grid comes back even when the tap was on the root view and nothing changed.
            if (!monthPickerOnly) {
                calendarRecycler.setVisibility(View.VISIBLE);
                gridLayout.setVisibility(View.GONE);
                dayHeader.setVisibility(View.VISIBLE);
            }

            if (selectedIndex != -1) {
                gridCells[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
                gridCells[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                selectedIndex = -1;
            }

            // In month-only mode the month grid is rebuilt, so a year tap there returns to the
            // month list for the chosen year.
            if (monthPickerOnly) {
                showMonthGrid();
            }
            refreshView();

            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        // A horizontal swipe longer than 100 pixels and faster than 100 pixels per second pages
        // the years: a rightward swipe goes back twelve years and a leftward one goes forward. It
        // reports true even when the month grid is shown and nothing changes.
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            shiftYearPage(-1);
                        } else {
                            shiftYearPage(1);
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Relabels the year page without changing the calendar; does nothing unless the year grid is
     * shown.
     */
    private void shiftYearPage(int direction) {
        if (yearMode) {
            if (selectedIndex != -1) {
                gridCells[selectedIndex].setTextColor(ContextCompat.getColor(context, R.color.black));
                gridCells[selectedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
            selectedIndex = -1;
            // The current base comes from the first cell's text, so the cells must hold years
            // here. From 2028 to 2039, direction -1 gives 2016 to 2027.
            int baseYear = Integer.parseInt(gridCells[0].getText().toString());
            baseYear = baseYear + (direction * 12);
            for (int i = 0; i < 12; i++) {
                gridCells[i].setText("" + (baseYear + i));
                // The highlight returns only if the calendar's year is on the new page; otherwise
                // selectedIndex stays -1.
                if ((baseYear + i) == calendar.get(Calendar.YEAR)) {
                    gridCells[i].setTextColor(ContextCompat.getColor(context, R.color.white));
                    gridCells[i].setBackgroundColor(ContextCompat.getColor(context, R.color.ess_main_blue));
                    selectedIndex = i;
                }
            }
        }
    }

    /**
     * Runs for every touch event on the cells and the root view, and returns the detector's
     * answer, which is true for a down event because onDown returns true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reset on each event so a view with a blank tag gives -1 instead of the index from an
        // earlier touch.
        touchedIndex = -1;
        String tag = (String) v.getTag();
        if (!ViewUtils.isBlank(tag)) {
            touchedIndex = Integer.parseInt((String) v.getTag()) - 1;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
