/*
 * Fills a fixed-header table in which row -1 holds column headers, column -1 holds feed titles,
 * and the remaining cells form a day grid. A day cell is colored when the feed's start-to-end
 * range covers that column's day. getItemViewType maps each row and column to one of five cell
 * kinds, and createCellView dispatches to one builder per kind. Each builder inflates a view only
 * when no recycled view is passed in. Cell colors follow the feed's priority, taken from stored
 * notices when any exist and otherwise from a resource array, and tapping a title cell hands its
 * PulseFeed to the registered OnItemClickListener.
 */
package com.valmeza.android.storepulse.project.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.views.tablefixheaders.BaseTableAdapter;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.notice.Notice;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PulseTableAdapter extends BaseTableAdapter implements View.OnClickListener {

    private static final String TAG = "PulseTableAdapter";
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat compactDateFormat;
    private final String[] priorityColors;
    private final float density;
    private final LayoutInflater inflater;

    private OnItemClickListener listener;

    private List<String> headers = new ArrayList<>();
    private List<PulseFeed> items;
    /**
     * yyyyMMdd keys for the day columns; as with headers, entry column + 1 belongs to column index
     * column.
     */
    private final List<String> dayKeys;

    private ArrayList<Notice> priorities;



    public PulseTableAdapter(Context context, List<String> headers, List<PulseFeed> items, List<String> dayKeys) {
        super();
        density = context.getResources().getDisplayMetrics().density;
        this.headers = headers;
        this.items = items;
        this.dayKeys = dayKeys;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.inflater = ((Activity) context).getLayoutInflater();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        priorityColors = context.getResources().getStringArray(R.array.priority_icon_color);
        // Reads a stored list of Notice objects from AppPreferences, with a Gson TypeToken
        // carrying the generic element type. If isEmptyList reports the list empty, a new empty
        // list replaces it, and getPriorityColor then uses the resource colors.
        priorities = (ArrayList<Notice>) AppPreferences.getInstance().getObject("14", new TypeToken<ArrayList<Notice>>(){}.getType());
        if (StorePulseUtils.isEmptyList(priorities))
            priorities = new ArrayList<>(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getRowCount() {
        // One more row than there are items: row 0 is the title row, and rows 1 to items.size()
        // hold the feeds.
        return items.size()+1;
    }

    @Override
    public int getColumnCount() {
        return headers.size() -1;
    }

    @Override
    public View createCellView(int row, int column, View view, ViewGroup parent) {
        View cellView = view;
        switch (getItemViewType(row, column)) {
            case CELL_TYPE_TITLE:
                cellView = createTitleView(row, column, view, parent);
                break;
            case CELL_MAIN:
                cellView = createFirstColumnView(row, column, view, parent);
                // Only title-column cells get the click listener; onClick finds the feed through
                // the Integer tag set in createFirstColumnView.
                cellView.setOnClickListener(this);
                break;
            case CELL_FIRST_HEADER:
                cellView = createFirstHeaderView(row, column, view, parent);
                break;
            case CELL_HEADER:
                cellView = createHeaderView(row, column, view, parent);
                break;
            case CELL_DAY:
                cellView = createDayCellView(row, column, view, parent);
                break;
            default:
                // getItemViewType returns only the five CELL_ constants, so this branch is reached
                // only if a new type is added there without a matching case here.
                throw new RuntimeException("Check Base Table adapter get view");
        }
        return cellView;
    }

    private View createFirstHeaderView(int row, int column, View view, ViewGroup parent) {
        if(view == null)
            view = inflater.inflate(R.layout.item_table_header_first, parent, false);
        final TextView textHeader = (TextView) view.findViewById(R.id.textHeader);
        textHeader.setText(headers.get(0));
        return view;
    }

    private View createHeaderView(int row, int column, View view, ViewGroup parent) {
        if(view == null)
            view = inflater.inflate(R.layout.item_table_header, parent, false);
        final TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(headers.get(column + 1));
        return view;
    }

    private View createFirstColumnView(int row, int column, View view, ViewGroup parent) {
        if(view == null)
            view = inflater.inflate(R.layout.item_table_first, parent, false);

        final TextView textView = (TextView) view.findViewById(R.id.text123);
        // Because row 0 is the title row, row r shows items entry r - 1, and that index is stored
        // as the view's tag for onClick.
        int itemIndex = row - 1;
        bindItemView(itemIndex, textView);
        view.setTag(itemIndex);
        return view;
    }

    private View createDayCellView(int row, int column, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = inflater.inflate(R.layout.item_table, parent, false);

        int itemPosition = row - 1;
        final Date startDate = getStartDate(itemPosition);
        final Date endDate = getEndDate(itemPosition);
        // A recycled view may still carry another row's color, which is why the cell is reset to
        // white before the range test decides.
        final View cell = convertView.findViewById(android.R.id.text1);
        // clear cell color
        cell.setBackgroundResource(android.R.color.white);
        // apply color to cell
        if(startDate != null && endDate != null && isDayInRange(startDate, endDate, column)) {
            cell.setBackgroundColor(getPriorityColor(itemPosition));
        } else {
            AppLogger.logDebug(TAG, "Empty for day" + column);
        }
        return convertView;
    }

    /**
     * The column's yyyyMMdd key is parsed and cut to its day; a parse failure or any other
     * exception yields false. Endpoints match by equal yyyyMMdd strings, and days in between match
     * by strict after and before checks. For example, a feed spanning day 3 to day 5 colors the
     * columns keyed to days 3, 4 and 5.
     */
    private boolean isDayInRange(Date startDate, Date endDate, int dayOffset) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            startDate = calendar.getTime();
            calendar.setTime(endDate);
            endDate = calendar.getTime();

            Date cellDate = null;
            try {
                String day = dayKeys.get(dayOffset + 1);
                cellDate = compactDateFormat.parse(day);
                cellDate = truncateToDay(cellDate);
            } catch (ParseException e) {
                AppLogger.logError(TAG, e);
            }
            if(cellDate == null)
                return false;

            final String start = compactDateFormat.format(startDate);
            final String end = compactDateFormat.format(endDate);
            final String day = compactDateFormat.format(cellDate);
            final boolean inRange = start.equalsIgnoreCase(day) || end.equalsIgnoreCase(day) || (cellDate.after(startDate) && cellDate.before(endDate));
            return inRange;
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        return false;
    }

    private View createTitleView(int row, int column, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_title_table, parent, false);
        }
        return view;
    }

    /**
     * Column -1 is the title column: at density 2.0 it is 500 px wide, and each day column is 160
     * px wide.
     */
    @Override
    public int getColumnWidth(int column) {
        if (column == -1) {
            return Math.round(250 * density);
        }
        return Math.round(80 * density);
    }

    @Override
    public int getRowHeight(int row) {
        // Section-start rows, such as title row 0, are drawn as 1 dp strips; every other row is 40
        // dp tall.
        if (isSectionStart(row)) {
            return Math.round(1 * density);
        }
        return Math.round(40 * density);
    }

    private static final int CELL_FIRST_HEADER = 0;
    private static final int CELL_HEADER = 1;
    private static final int CELL_MAIN = 2;
    private static final int CELL_DAY = 3;
    private static final int CELL_TYPE_TITLE = 4;

    /**
     * The checks run in order: the corner at row -1 and column -1 wins over the header row, and a
     * section-start row wins over the title column. Everything left is a day cell.
     */
    @Override
    public int getItemViewType(int row, int column) {
        int itemType = CELL_DAY;
        if (row == -1 && column == -1) {
            itemType = CELL_FIRST_HEADER;
        } else if (row == -1) {
            itemType = CELL_HEADER;
        } else if (isSectionStart(row)){
            itemType = CELL_TYPE_TITLE;
        } else if (column == -1) {
            itemType = CELL_MAIN;
        }
        return itemType;
    }

    /**
     * Subtracts the block size items.size() + 1 until the value is no longer positive, so a row is
     * a section start exactly when it is a non-negative multiple of that size. With 4 items, rows
     * 0, 5 and 10 qualify, while row 3 ends at -2 and does not; the header row -1 never qualifies.
     */
    private boolean isSectionStart(int row) {
        int i = row;
        while(i > 0) {
            i -= (items.size() + 1);
        }
        return i == 0;
    }

    /**
     * Matches the five CELL_ values, 0 to 4, that getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Parses the feed's start string with the yyyy-MM-dd pattern; DateFormat.parse(String) ignores
     * any text after the date part. An empty or unparsable string gives null, which truncateToDay
     * passes through and createDayCellView leaves white.
     */
    private Date getStartDate(int position) {
        final PulseFeed feed = items.get(position);
        final String startDate = feed.getStartDateTime();
        Date date = null;
        if (!StorePulseUtils.isEmptyString(startDate)) {
            try {
                date = dateFormat.parse(startDate);
            } catch (ParseException e) {
                AppLogger.logError(TAG, e);
            }
        }
        return truncateToDay(date);
    }

    private Date getEndDate(int position) {
        final PulseFeed feed = items.get(position);
        final String endDate = feed.getEndDateTime();
        Date date = null;
        if (!StorePulseUtils.isEmptyString(endDate)) {
            try {
                date = dateFormat.parse(endDate);
            } catch (ParseException e) {
                AppLogger.logError(TAG, e);
            }
        }
        return truncateToDay(date);
    }

    private void bindItemView(int position, TextView textTitle) {
        final PulseFeed pulseFeed = items.get(position);
        textTitle.setText(pulseFeed.getDisplayTitle());
        pulseFeed.applyTitleStyle(textTitle);
    }

    /**
     * Stored notices are indexed from priority 1: with three notices, priority 2 takes entry 1,
     * while priority 0 or 7 takes the last entry. Without notices, the resource array is indexed
     * from 0, and out-of-range values again take the last color.
     */
    private int getPriorityColor(int position) {
        final PulseFeed feed = items.get(position);
        final int priority = StorePulseUtils.parseIntOrDefault(feed.getPriority());
        if(!StorePulseUtils.isEmptyList(priorities)) {
            if(priority <= priorities.size() && priority >= 1) {
                return parseColor(priorities.get(priority - 1).getColor());
            }
            return parseColor(priorities.get(priorities.size() - 1).getColor());
        } else {
            if(priority < priorityColors.length && priority >= 0) {
                return parseColor(priorityColors[priority]);
            }
            return parseColor(priorityColors[priorityColors.length - 1]);
        }
    }

    /**
     * Any parse failure, including a malformed or null string, is logged and leaves the color
     * blue.
     */
    private int parseColor(String color) {
        int parsedColor = Color.BLUE;
        try {
            parsedColor = Color.parseColor(color);
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        return parsedColor;
    }

    /**
     * Copies year, month and day into a fresh Calendar with hour, minute and second set to zero,
     * so feed dates and column keys compare by day. A null date is returned as null.
     */
    public Date truncateToDay(Date date) {
        if(date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Calendar dayStart = Calendar.getInstance();
            dayStart.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
            return dayStart.getTime();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        // Only Integer tags, which createFirstColumnView sets to the item index, lead to a
        // callback, and only when a listener is registered.
        if(tag != null && tag instanceof Integer) {
            final Integer itemPosition = (Integer) tag;
            if(!StorePulseUtils.isEmptyList(items) && itemPosition >= 0 && itemPosition <= items.size()) {
                if(listener != null) {
                    listener.onItemClick(items.get(itemPosition));
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PulseFeed feed);
    }
}
