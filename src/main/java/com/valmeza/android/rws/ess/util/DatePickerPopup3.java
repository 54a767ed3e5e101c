/*
 * Shows a calendar in a bottom sheet dialog and reports the day the user taps to a
 * DateSelectListener as a yyyyMMdd string, optionally limited by yyyyMMdd integer bounds. A
 * constructor parses the starting date and calls show, which inflates the layout; setupViews then
 * wires a seven-column RecyclerView of days, a twelve-cell grid that lists either months or years,
 * and the title and arrow controls. One GregorianCalendar is the shared state: arrow buttons, grid
 * taps and swipes change it in place, and refresh then rebuilds the adapter and the titles.
 * Touches on the twelve grid cells pass through onTouch, which records the cell index before a
 * GestureDetector turns a tap into a month or year choice and a horizontal fling into another page
 * of twelve years.
 */
package com.valmeza.android.rws.ess.util;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardFragment;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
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
 * Extends PopupWindow but presents its content through the BottomSheetDialog built in show. It
 * also serves as the click listener for the titles and arrow buttons and as the touch listener for
 * the twelve grid cells.
 */
public class DatePickerPopup3 extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    private static final String LOG_TAG = "$" + DatePickerPopup3.class.getSimpleName() + "$";
    private DateSelectListener listener;
    private Context context;
    private boolean showWeekFiller;
    private View contentView;
    private GestureDetector gestureDetector;
    /**
     * Holds contentView and is dismissed as soon as an in-range day has been reported to the
     * listener.
     */
    private android.support.design.widget.BottomSheetDialog sheetDialog;
    private RecyclerView recyclerView;

    private TextView monthTitle, yearTitle;
    /**
     * Twelve cells reused for both the month page and the year page. onTouch reads each cell's tag
     * as a 1-based position.
     */
    private TextView[] gridCells;
    private LinearLayout gridContainer, dayHeader;
    /**
     * Built once in setupViews with the shared calendar. refresh asks it to rebuild after every
     * calendar change.
     */
    private CalendarAdapter2 adapter;

    SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
    /**
     * The month being viewed, not the chosen day. Every navigation path changes it in place and is
     * followed by refresh.
     */
    private GregorianCalendar calendar;
    private String[] monthNames;
    /**
     * Set by a constructor before show and read once in setupViews to position the calendar. It is
     * updated again on each accepted tap.
     */
    private Date selectedDate = null;
    /**
     * Parses the yyyyMMdd tag that a day cell's dayText carries.
     */
    private SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    // indicates whether we're viewing the months grid or years grid
    private boolean showingYears;

    // index of the last touched grid cell
    private int selectedIndex;
    /**
     * -1 when no grid cell is painted as highlighted. Otherwise it is the cell that must be
     * repainted black on white before the grid is reused or hidden.
     */
    private int highlightedIndex = -1;
    /**
     * Inclusive bounds as yyyyMMdd integers, where 0 leaves that side open. Comparing them as
     * integers works because the digits run from year to day, so numeric order matches calendar
     * order.
     */
    private int minDate = 0;
    private int maxDate = 0;

    /**
     * Reads the starting date from the anchor's text, using the selectedDate argument as the
     * SimpleDateFormat pattern rather than as a date. A blank anchor falls back to
     * AdvanceTimecardFragment.currentDate in yyyyMMdd. A ParseException reaches the caller, and
     * the dialog is already showing when the constructor returns.
     */
    @SuppressLint("ValidFragment")
    public DatePickerPopup3(Context context, TextView anchor, String selectedDate, boolean showWeekFiller, final int minDate, final int maxDate, DateSelectListener listener) throws Exception {
        super();
        this.showWeekFiller = showWeekFiller;
        this.context = context;
        this.listener = listener;
        this.minDate = minDate;
        this.maxDate = maxDate;
        // Runs only after context is stored, because the detector is built with this.context.
        initGestureDetector();

        if (!ViewUtils.isBlank(anchor.getText().toString())) {
            this.selectedDate = new SimpleDateFormat(selectedDate, Locale.getDefault()).parse(anchor.getText().toString());
        } else {
            this.selectedDate = new SimpleDateFormat("yyyyMMdd",
                    Locale.getDefault()).parse(AdvanceTimecardFragment.currentDate);
        }
        show(this.context);
    }

    /**
     * Works like the other constructor but takes the date text and its pattern directly instead of
     * reading an anchor view. Blank text falls back to AdvanceTimecardFragment.currentDate.
     */
    public DatePickerPopup3(Context context, String selectedDate, String selectedFormat, boolean showWeekFiller, final int minDate, final int maxDate, DateSelectListener listener) throws Exception {
        super();
        this.showWeekFiller = showWeekFiller;
        this.context = context;
        this.listener = listener;
        this.minDate = minDate;
        this.maxDate = maxDate;
        initGestureDetector();
        if (!ViewUtils.isBlank(String.valueOf(selectedDate))) {
            this.selectedDate = new SimpleDateFormat(selectedFormat, Locale.getDefault()).parse(String.valueOf(selectedDate));
        } else {
            this.selectedDate = new SimpleDateFormat("yyyyMMdd",
                    Locale.getDefault()).parse(AdvanceTimecardFragment.currentDate);
        }
        show(this.context);
    }

    /**
     * Builds the detector used only by the twelve grid cells. Its callbacks read selectedIndex and
     * showingYears, which onTouch and the grid methods set before any event reaches it.
     */
    private void initGestureDetector() {
        GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    // A fling counts only when it is mostly horizontal and both its distance and
                    // its speed exceed 100. For example, a swipe of 150 to the right at speed 300
                    // gives diffX 150 > 0, which shows the previous twelve years.
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                            if (diffX > 0) {
                                // shiftYearPage ignores the fling unless the year grid is showing,
                                // yet the fling is still reported as handled.
                                DatePickerPopup3.this.shiftYearPage(-1);
                            } else {
                                DatePickerPopup3.this.shiftYearPage(1);
                            }
                            result = true;
                        }
                    }
                } catch (Exception exception) {
                    // A failure while paging is logged. The fling then counts as unhandled,
                    // because result is set only after the shift succeeds.
                    EssLog.infoException(LOG_TAG, exception);
                }
                return result;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // In year mode the tapped cell's text is the year. In month mode the calendar
                // moves by the difference between the tapped index and the current month: current
                // index 9 and tapped index 2 add -7. The difference stays within 0 to 11, so the
                // year is unchanged, and add clamps the day to the new month's length.
                if (DatePickerPopup3.this.showingYears) {
                    DatePickerPopup3.this.calendar.set(Calendar.YEAR, Integer.parseInt(DatePickerPopup3.this.gridCells[DatePickerPopup3.this.selectedIndex].getText().toString()));
                } else {
                    DatePickerPopup3.this.calendar.add(Calendar.MONTH, DatePickerPopup3.this.selectedIndex - DatePickerPopup3.this.calendar.get(Calendar.MONTH));
                }
                // Either choice returns to the day view.
                recyclerView.setVisibility(View.VISIBLE);
                DatePickerPopup3.this.gridContainer.setVisibility(View.GONE);
                DatePickerPopup3.this.dayHeader.setVisibility(View.VISIBLE);

                // revert highlighted grid cell from selection
                if (DatePickerPopup3.this.highlightedIndex != -1) {
                    DatePickerPopup3.this.gridCells[DatePickerPopup3.this.highlightedIndex].setTextColor(ContextCompat.getColor(context, R.color.ess_black_color));
                    DatePickerPopup3.this.gridCells[DatePickerPopup3.this.highlightedIndex].setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    highlightedIndex = -1;
                }
                // The days and titles are rebuilt here from the changed calendar. Without this
                // call the day grid would still show the old month.
                DatePickerPopup3.this.refresh();

                return false;
            }
        };
        this.gestureDetector = new GestureDetector(this.context, listener);
    }

    /**
     * Builds the calendar view and shows it in a bottom sheet dialog.
     */
    private void show(Context context) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the BottomSheetDialog becomes its container.
        contentView = layoutInflater.inflate(R.layout.date_picker_phone_fragment, null);


        TextView tvDay1 = (TextView) contentView.findViewById(R.id.tvDayFirst);
        TextView tvDay2 = (TextView) contentView.findViewById(R.id.tvDaySecond);
        TextView tvDay3 = (TextView) contentView.findViewById(R.id.tvDayThird);
        TextView tvDay4 = (TextView) contentView.findViewById(R.id.tvDayFourth);
        TextView tvDay5 = (TextView) contentView.findViewById(R.id.tvDayFifth);
        TextView tvDay6 = (TextView) contentView.findViewById(R.id.tvDaySixth);
        TextView tvDay7 = (TextView) contentView.findViewById(R.id.tvDaySeven);

        this.sheetDialog = new android.support.design.widget.BottomSheetDialog(context);
        // setupViews looks up views inside contentView, so the content must be inflated first. The
        // dialog is shown last, once every view is set up.
        this.sheetDialog.setContentView(this.contentView);
        setupViews();

        // weekNames must hold at least seven entries. Indexes 0 to 6 fill the header from left to
        // right.
        String[] weekNames = TimeUtils.weekdayNames(context);

        tvDay1.setText(weekNames[0]);
        tvDay2.setText(weekNames[1]);
        tvDay3.setText(weekNames[2]);
        tvDay4.setText(weekNames[3]);
        tvDay5.setText(weekNames[4]);
        tvDay6.setText(weekNames[5]);
        tvDay7.setText(weekNames[6]);
        this.sheetDialog.show();
    }


    /**
     * Builds the day grid and its tap handling, then the title, the month/year grid and the arrow
     * controls. calendar is created here from selectedDate, so this must run after a constructor
     * has parsed that date.
     */
    private void setupViews() {
        // set initial calendar to selectedDate value
        calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        calendar.setTime(selectedDate);

        this.recyclerView = (RecyclerView) contentView.findViewById(R.id.cal_recycler_view);
        // Seven columns, one per weekday, with every position spanning a single column.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 7));
        ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.context, GridLayoutManager.VERTICAL));
        // The adapter receives the same calendar object that the navigation methods later change
        // in place, along with the bounds and the week filler flag.
        this.adapter = new CalendarAdapter2(this.context, calendar, "", "", showWeekFiller, minDate, maxDate);
        this.recyclerView.setAdapter(adapter);
        // Each tap on a day resolves the cell's yyyyMMdd value and checks it against whichever
        // bounds are non-zero. On success it passes the value to the listener and dismisses the
        // dialog; a tap outside the bounds leaves the dialog open and unchanged.
        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.context, new RecyclerItemClickListener.SwipeState() {
            @Override
            public void onItemClicked(View view, int position) {
                try {
                    // The item view's tag holds its DayViewHolder. A cell with dayText carries its
                    // yyyyMMdd value as that view's tag. Otherwise nonDateText carries a
                    // comma-separated tag whose first part is the yyyyMMdd value.
                    CalendarAdapter2.DayViewHolder viewHolder = (CalendarAdapter2.DayViewHolder) view.getTag();
                    String today = "";
                    if (viewHolder.dayText != null) {
                        Date date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(String.valueOf(viewHolder.dayText.getTag()));
                        today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);
                    } else {
                        today = ((String) viewHolder.nonDateText.getTag()).split(",")[0];
                    }
                    // The four branches cover both bounds set, only minDate set, only maxDate set,
                    // and neither. Only a cell with dayText is marked through selectView; a
                    // nonDateText cell is reported without being marked.
                    if (minDate != 0 && maxDate != 0) {
                        if ((Integer.valueOf(today) >= minDate) && (Integer.valueOf(today) <= maxDate)) {
                            if (viewHolder.dayText != null) {
                                String tag = (String) viewHolder.dayText.getTag();
                                ((CalendarAdapter2) recyclerView.getAdapter()).selectView(view);
                                selectedDate = compactFormat.parse(tag);
                            } else {
                                String curText = ((String) viewHolder.nonDateText.getTag()).split(",")[0];
                                selectedDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(curText);

                            }

                            // SimpleDateFormat is lenient by default, so a tag with an
                            // out-of-range field parses into a different day. For that reason the
                            // bounds are tested again on the reformatted value before it is
                            // reported.
                            String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedDate);
                            if (Integer.valueOf(date) <= maxDate && Integer.valueOf(date) >= minDate) {
                                // The listener gets the eight-digit string, and the sheet closes
                                // straight after.
                                listener.onDateSelected(date);
                                sheetDialog.dismiss();
                            }
                        }
                    } else {
                        // Only a lower bound: any day on or after minDate is accepted.
                        if ((minDate != 0) && (maxDate == 0)) {
                            if (Integer.valueOf(today) >= minDate) {
                                if (viewHolder.dayText != null) {
                                    String tag = (String) viewHolder.dayText.getTag();
                                    ((CalendarAdapter2) recyclerView.getAdapter()).selectView(view);
                                    selectedDate = compactFormat.parse(tag);
                                } else {
                                    String curText = ((String) viewHolder.nonDateText.getTag()).split(",")[0];
                                    selectedDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(curText);

                                }

                                String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedDate);
                                if (Integer.valueOf(date) >= minDate) {
                                    listener.onDateSelected(date);
                                    sheetDialog.dismiss();
                                }
                            }
                        } else {
                            // Only an upper bound: any day on or before maxDate is accepted.
                            if ((maxDate != 0) && (minDate == 0)) {
                                if (Integer.valueOf(today) <= maxDate) {
                                    if (viewHolder.dayText != null) {
                                        String tag = (String) viewHolder.dayText.getTag();
                                        ((CalendarAdapter2) recyclerView.getAdapter()).selectView(view);
                                        selectedDate = compactFormat.parse(tag);
                                    } else {
                                        String curText = ((String) viewHolder.nonDateText.getTag()).split(",")[0];
                                        selectedDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(curText);

                                    }

                                    String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedDate);
                                    if (Integer.valueOf(date) <= maxDate) {
                                        listener.onDateSelected(date);
                                        sheetDialog.dismiss();
                                    }
                                }
                            } else {
                                // With both bounds at 0, every tap that resolves to a date is
                                // reported.
                                if ((maxDate == 0) && (minDate == 0)) {

                                    if (viewHolder.dayText != null) {
                                        String tag = (String) viewHolder.dayText.getTag();
                                        ((CalendarAdapter2) recyclerView.getAdapter()).selectView(view);
                                        selectedDate = compactFormat.parse(tag);
                                    } else {
                                        String curText = ((String) viewHolder.nonDateText.getTag()).split(",")[0];
                                        selectedDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(curText);

                                    }
                                    String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(selectedDate);
                                    listener.onDateSelected(date);
                                    sheetDialog.dismiss();
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    // A missing holder, a missing tag or an unparsable tag lands here. The tap is
                    // logged and ignored, and the dialog stays open.
                    EssLog.infoException(LOG_TAG, exception);
                }
            }
        }));


        // The week filler column header is hidden when the caller did not ask for it.
        if (!this.showWeekFiller) contentView.findViewById(R.id.tvWeekFiller).setVisibility(View.GONE);
        this.dayHeader = (LinearLayout) contentView.findViewById(R.id.day_header);
        this.monthTitle = (TextView) contentView.findViewById(R.id.title_month);
        this.yearTitle = (TextView) contentView.findViewById(R.id.title_year);
        // MMMM gives the full month name and yyyy the four-digit year, both read from the calendar
        // positioned at selectedDate.
        this.monthTitle.setText(DateFormat.format("MMMM", this.calendar));
        this.yearTitle.setText(DateFormat.format("yyyy", this.calendar));

        // gridContainer view
        this.gridContainer = (LinearLayout) contentView.findViewById(R.id.grid);
        this.gridCells = new TextView[]{
                (TextView) contentView.findViewById(R.id.grid_1),
                (TextView) contentView.findViewById(R.id.grid_2),
                (TextView) contentView.findViewById(R.id.grid_3),
                (TextView) contentView.findViewById(R.id.grid_4),
                (TextView) contentView.findViewById(R.id.grid_5),
                (TextView) contentView.findViewById(R.id.grid_6),
                (TextView) contentView.findViewById(R.id.grid_7),
                (TextView) contentView.findViewById(R.id.grid_8),
                (TextView) contentView.findViewById(R.id.grid_9),
                (TextView) contentView.findViewById(R.id.grid_10),
                (TextView) contentView.findViewById(R.id.grid_11),
                (TextView) contentView.findViewById(R.id.grid_12)
        };
        // All twelve cells route their touches through onTouch, so the gesture detector sees every
        // tap and swipe on the grid.
        for (TextView cell : gridCells) {
            cell.setOnTouchListener(this);
        }
        // Ordered to match Calendar.MONTH values 0 to 11, which showMonthGrid uses directly as
        // cell indexes.
        this.monthNames = new String[]{
                this.context.getString(R.string.ess_jan),
                this.context.getString(R.string.ess_feb),
                this.context.getString(R.string.ess_mar),
                this.context.getString(R.string.ess_apr),
                this.context.getString(R.string.ess_may),
                this.context.getString(R.string.ess_jun),
                this.context.getString(R.string.ess_jul),
                this.context.getString(R.string.ess_aug),
                this.context.getString(R.string.ess_sep),
                this.context.getString(R.string.ess_oct),
                this.context.getString(R.string.ess_nov),
                this.context.getString(R.string.ess_dec)
        };

        // The titles open the month or year grid, and the four arrow buttons step the calendar.
        // All of them are handled in onClick.
        this.monthTitle.setOnClickListener(this);
        this.yearTitle.setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.left_month_btn)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.right_month_btn)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.left_year_btn)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.right_year_btn)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each arrow changes the calendar first. If a month or year grid is covering the days, it
        // is swapped back for the day view and any highlight is cleared; then refresh redraws.
        // Tapping a title only switches to the matching grid and leaves the calendar as it is.
        if (v.getId() == R.id.left_month_btn) {
            previousMonth();
            // GONE is the state that showMonthGrid and showYearGrid leave the day view in.
            if (this.recyclerView.getVisibility() == View.GONE) {
                this.recyclerView.setVisibility(View.VISIBLE);
                this.gridContainer.setVisibility(View.GONE);
                this.dayHeader.setVisibility(View.VISIBLE);
                // revert highlighted grid cell from selection
                if (this.highlightedIndex != -1) {
                    this.gridCells[this.highlightedIndex].setTextColor(ContextCompat.getColor(this.context, R.color.ess_black_color));
                    this.gridCells[this.highlightedIndex].setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
                    highlightedIndex = -1;
                }
            }
            this.refresh();
        } else if (v.getId() == R.id.right_month_btn) {
            nextMonth();
            if (this.recyclerView.getVisibility() == View.GONE) {
                this.recyclerView.setVisibility(View.VISIBLE);
                this.gridContainer.setVisibility(View.GONE);
                this.dayHeader.setVisibility(View.VISIBLE);
                // revert highlighted grid cell from selection
                if (this.highlightedIndex != -1) {
                    this.gridCells[this.highlightedIndex].setTextColor(ContextCompat.getColor(this.context, R.color.ess_black_color));
                    this.gridCells[this.highlightedIndex].setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
                    highlightedIndex = -1;
                }
            }
            this.refresh();
        } else if (v.getId() == R.id.left_year_btn) {
            previousYear();
            if (this.recyclerView.getVisibility() == View.GONE) {
                this.recyclerView.setVisibility(View.VISIBLE);
                this.gridContainer.setVisibility(View.GONE);
                this.dayHeader.setVisibility(View.VISIBLE);
                // revert highlighted grid cell from selection
                if (this.highlightedIndex != -1) {
                    this.gridCells[this.highlightedIndex].setTextColor(ContextCompat.getColor(this.context, R.color.ess_black_color));
                    this.gridCells[this.highlightedIndex].setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
                    highlightedIndex = -1;
                }
            }
            this.refresh();
        } else if (v.getId() == R.id.right_year_btn) {
            nextYear();
            if (this.recyclerView.getVisibility() == View.GONE) {
                this.recyclerView.setVisibility(View.VISIBLE);
                this.gridContainer.setVisibility(View.GONE);
                this.dayHeader.setVisibility(View.VISIBLE);
                // revert highlighted grid cell from selection
                if (this.highlightedIndex != -1) {
                    this.gridCells[this.highlightedIndex].setTextColor(ContextCompat.getColor(this.context, R.color.ess_black_color));
                    this.gridCells[this.highlightedIndex].setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
                    highlightedIndex = -1;
                }
            }
            this.refresh();
        } else if (v.getId() == R.id.title_month) {
            this.showMonthGrid();
        } else if (v.getId() == R.id.title_year) {
            this.showYearGrid();
        }
    }

    /**
     * In December this moves to January 1 of the next year. In other months only the month changes
     * and the day of month is kept, capped at the new month's last day.
     */
    private void nextMonth() {
        if (this.calendar.get(Calendar.MONTH) == this.calendar.getActualMaximum(Calendar.MONTH)) {
            this.calendar.set((this.calendar.get(Calendar.YEAR) + 1), this.calendar.getActualMinimum(Calendar.MONTH), 1);
        } else {
            this.calendar.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Setting the year on a lenient calendar keeps the month and day numbers, so 29 February in a
     * year without that day becomes 1 March. add would instead clamp it to 28 February.
     */
    private void nextYear() {
        this.calendar.set(Calendar.YEAR, this.calendar.get(Calendar.YEAR) + 1);
    }

    /**
     * In January this moves to December 1 of the previous year. In other months add steps back one
     * month and clamps the day, so day 31 becomes day 30 when the previous month has 30 days.
     */
    private void previousMonth() {
        if (this.calendar.get(Calendar.MONTH) == this.calendar.getActualMinimum(Calendar.MONTH)) {
            this.calendar.set((this.calendar.get(Calendar.YEAR) - 1), this.calendar.getActualMaximum(Calendar.MONTH), 1);
        } else {
            this.calendar.add(Calendar.MONTH, -1);
        }
    }

    /**
     * Has the same leniency as nextYear when 29 February lands in a year without that day.
     */
    private void previousYear() {
        this.calendar.set(Calendar.YEAR, this.calendar.get(Calendar.YEAR) - 1);
    }

    /**
     * Rebuilds the adapter's month, redraws it, and then rewrites both titles from the calendar.
     * Every change to calendar must be followed by this call, or the views will fall out of step
     * with it.
     */
    private void refresh() {
        this.adapter.buildMonth();
        this.adapter.notifyDataSetChanged();
        this.monthTitle.setText(DateFormat.format("MMMM", this.calendar));
        this.yearTitle.setText(DateFormat.format("yyyy", this.calendar));
    }


    /**
     * Pages of years start at a multiple of 12, so the calendar's year always falls on the page
     * and is highlighted. For example, with year 2021: 2021 % 12 = 5, so the page runs 2016 to
     * 2027 and cell 5 is highlighted.
     */
    private void showYearGrid() {

        // revert highlighted grid cell from selection
        if (this.highlightedIndex != -1) {
            this.gridCells[this.highlightedIndex].setTextColor(ContextCompat.getColor(this.context, R.color.ess_black_color));
            this.gridCells[this.highlightedIndex].setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
        }
        this.gridContainer.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, keeps the header's space in the layout while the grid is shown.
        this.dayHeader.setVisibility(View.INVISIBLE);
        // onSingleTapUp reads this flag to decide whether a tapped cell holds a year or a month
        // index.
        this.showingYears = true;
        int currentYear = this.calendar.get(Calendar.YEAR);
        int modulo = currentYear % 12;
        int lowestDecade = currentYear - modulo;
        for (int ix = 0; ix < 12; ix++) {
            this.gridCells[ix].setText(String.valueOf(lowestDecade + ix));
            if ((lowestDecade + ix) == this.calendar.get(Calendar.YEAR)) {
                this.gridCells[ix].setTextColor(ContextCompat.getColor(this.context, R.color.white));
                this.gridCells[ix].setBackgroundColor(ContextCompat.getColor(this.context, R.color.ess_main_blue));
                this.highlightedIndex = ix;
            }
        }
    }

    /**
     * Lists the twelve month names and highlights the current month. Calendar.MONTH is always 0 to
     * 11, so exactly one cell ends up highlighted.
     */
    private void showMonthGrid() {
        // revert highlighted grid cell from selection
        if (this.highlightedIndex != -1) {
            this.gridCells[this.highlightedIndex].setTextColor(ContextCompat.getColor(this.context, R.color.ess_black_color));
            this.gridCells[this.highlightedIndex].setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
        }
        this.gridContainer.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        this.dayHeader.setVisibility(View.INVISIBLE);
        this.showingYears = false;
        for (int ix = 0; ix < 12; ix++) {
            this.gridCells[ix].setText(this.monthNames[ix]);
            if (ix == this.calendar.get(Calendar.MONTH)) {
                this.gridCells[ix].setTextColor(ContextCompat.getColor(this.context, R.color.white));
                this.gridCells[ix].setBackgroundColor(ContextCompat.getColor(this.context, R.color.ess_main_blue));
                this.highlightedIndex = ix;
            }
        }
    }

    /**
     * Does nothing unless the year grid is showing. The new page starts at the first cell's year
     * plus delta times 12, so a first cell of 2016 with delta -1 gives 2004 to 2015. The calendar
     * is not changed, so a cell is highlighted only on a page that contains its year; otherwise
     * highlightedIndex stays -1.
     */
    private void shiftYearPage(int delta) {
        if (this.showingYears) {
            // revert highlighted grid cell from selection
            if (this.highlightedIndex != -1) {
                this.gridCells[this.highlightedIndex].setTextColor(ContextCompat.getColor(this.context, R.color.ess_black_color));
                this.gridCells[this.highlightedIndex].setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
            }
            highlightedIndex = -1;
            // The page is derived from the text already shown, so this relies on showYearGrid
            // having filled the cells with years.
            int lowestDecade = Integer.parseInt(this.gridCells[0].getText().toString()) + (delta * 12);
            for (int ix = 0; ix < 12; ix++) {
                this.gridCells[ix].setText(String.valueOf(lowestDecade + ix));
                if ((lowestDecade + ix) == this.calendar.get(Calendar.YEAR)) {
                    this.gridCells[ix].setTextColor(ContextCompat.getColor(this.context, R.color.white));
                    this.gridCells[ix].setBackgroundColor(ContextCompat.getColor(this.context, R.color.ess_black_color));
                    this.highlightedIndex = ix;
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        if (!ViewUtils.isBlank((String) v.getTag())) {
            this.selectedIndex = Integer.parseInt((String) v.getTag()) - 1;
        }
        return this.gestureDetector.onTouchEvent(m);
    }

    /**
     * Receives the chosen day as a yyyyMMdd string, and only when it lies within the non-zero
     * bounds.
     */
    public interface DateSelectListener {
        void onDateSelected(String date);
    }
}
