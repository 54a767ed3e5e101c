/*
 * Extends the times-square picker so that tapping a month view's title reports that month. A
 * hierarchy listener attaches a click handler to each month view as it is added, and the handler
 * turns the view's list position into a MonthItem through monthAt. init records the minimum date,
 * so that position 0 maps to its month; before init, counting starts from the current month.
 */
package com.valmeza.android.components.views.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.timessquare.MonthView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The times-square picker with one addition: tapping a month's title reports that month to a
 * {@link MonthClickListener}.
 */
public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

    public interface MonthClickListener {
        void onMonthClick(MonthItem monthItem);
    }

    private MonthClickListener monthClickListener;
    /**
     * Month of the minimum date given to init; list position n stands for this month plus n
     * months.
     */
    private final Calendar firstMonth = Calendar.getInstance();

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, final View child) {
                if (child instanceof MonthView) {
                    View title = child.findViewById(R.id.title);
                    if (title != null) {
                        title.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is looked up at click time, so the reported month
                                // follows whatever position the view holds when it is tapped.
                                int position = getPositionForView(child);
                                // INVALID_POSITION is returned when the view is not currently
                                // shown in the list; such clicks report nothing.
                                if (monthClickListener != null && position != INVALID_POSITION) {
                                    monthClickListener.onMonthClick(monthAt(position));
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    @Override
    public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
        // Stored before super.init so monthAt counts from the first month shown.
        firstMonth.setTime(minDate);
        return super.init(minDate, maxDate, locale);
    }

    public void setOnMonthClickListener(MonthClickListener listener) {
        this.monthClickListener = listener;
    }

    private MonthItem monthAt(int position) {
        // Cloned so the stored first month is never moved by the additions below.
        Calendar month = (Calendar) firstMonth.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, position);
        String label = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime());
        // Month is Calendar's 0-based value and the year follows the added months: a December
        // first month with position 1 gives month 0 of the next year.
        return new MonthItem(label, month.get(Calendar.MONTH), month.get(Calendar.YEAR));
    }
}
