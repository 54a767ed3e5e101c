/*
 * Fills one cell per DateStatus in a calendar grid, showing the day number colored by enabled,
 * selected and today state. For each enabled day it also starts an asynchronous load whose results
 * come back to that cell's DayViewHolder. With sourceType other than 4, a FeedLoadTask reports to
 * the holder through onLoadStarted and onLoadFinished; with sourceType 4, a ProjectDateLoader is
 * given the holder, whose showFeeds takes a project list. On phones a cell shows a dot for days
 * with feeds, and a tap toggles the selected day, which is kept in the static
 * AbstractCalendarFragment.selectedDate and in selectedPosition. On tablets a cell shows its feed
 * list, and a tap opens CalendarListActivity.
 */
package com.valmeza.android.storepulse.project.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.CalendarListActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.store.FeedLoadTask;
import com.valmeza.android.storepulse.project.calendar.AbstractCalendarFragment;
import com.valmeza.android.storepulse.project.groups.fiscal.ProjectDateLoader;
import com.valmeza.android.storepulse.project.response.DateStatus;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarDayAdapter extends RecyclerView.Adapter<CalendarDayAdapter.DayViewHolder> {

    private Context context;

    /**
     * Day cells in grid order. The list is held, not copied, so the caller and this adapter see
     * the same entries.
     */
    private ArrayList<DateStatus> dates;

    /**
     * Position of the highlighted cell on phones. Binding sets it when a cell matches the selected
     * date, taps move it, and it becomes -1 after a tap clears the selection.
     */
    private int selectedPosition = 0;

    private boolean isTablet = false;

    private static final String TAG = "CalendarDayAdapter";
    /**
     * A value of 4 switches day loading to ProjectDateLoader and stops onClick from opening
     * CalendarListActivity; other values are passed as text to FeedLoadTask and to the list
     * activity.
     */
    private int sourceType = 0;

    /**
     * Two-digit day of month, which bindDay parses back to an int to drop the leading zero.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd",
            Locale.getDefault());

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        bindDay(holder, position);
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayViewHolder(parent, viewType);
    }

    public CalendarDayAdapter(Context context, ArrayList<DateStatus> dates, int sourceType) {
        this.context = context;
        this.sourceType=sourceType;
        this.dates = dates;
        // The tablet check is read once here from the application context, while onClick checks
        // StorePulseUtils.isTablet(context) again on each tap.
        isTablet = StorePulseUtils.isTablet(ValmezaApplication.getInstance());
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        DayViewHolder holder = new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cal_grid_layout, parent, false));
        // On tablets a cell is made at least as tall as it is wide. This only applies when the
        // layout width is larger than the height: a pixel size, or MATCH_PARENT (-1) over WRAP_CONTENT
        // (-2), which makes the cell as tall as the grid; so the tablet cell is wrap_content wide.
        if (isTablet) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            int width = lp.width;
            if (width > lp.height)
                lp.height = width;
            holder.itemView.setLayoutParams(lp);
        }
        return holder;
    }

    public void bindDay(DayViewHolder holder, int position) {
        // The position is re-read from the holder rather than taken from the parameter.
        position = holder.getAdapterPosition();
        final DateStatus dateStatus = dates.get(position);
        // Holders are recycled, so the feed dot, list and more button are reset here before this
        // day's load sets them again.
        if (holder.feedsAvailable != null) {
            holder.feedsAvailable.setVisibility(View.INVISIBLE);
        }
        if (holder.feedList != null) {
            holder.feedList.setVisibility(View.VISIBLE);
        }
        if (holder.moreButton != null) {
            holder.moreButton.setVisibility(View.GONE);
        }

        try {
            // For example "07" becomes 7 and is shown as "7". If parsing throws, the formatted
            // text is shown as is and the exception is logged.
            int day = Integer.valueOf(dayFormat.format(dateStatus.getDate()));
            holder.dayText.setText(String.valueOf(day));
        } catch (Exception e) {
            holder.dayText.setText(dayFormat.format(dateStatus.getDate()));
            AppLogger.logException(TAG, e);
        }
        //set default
        if (!isTablet)
            holder.dayText.setBackgroundResource(R.drawable.normal_date_background);
        else
            holder.dayText.setBackground(null);
        // Colors are reset here so a recycled cell does not keep the white, red or gray of its
        // previous day.
        holder.dayText.setTextColor(Color.BLACK);
        if (dateStatus.isEnabled()) {
            // Only phones draw the selection highlight. Recording the position here lets onClick
            // redraw this cell when the selection moves.
            if (!isTablet && StorePulseUtils.isSameDay(AbstractCalendarFragment.selectedDate, dateStatus.getDate())) {
                selectedPosition = position;
                holder.dayText.setBackgroundResource(R.drawable.current_date_background);
                holder.dayText.setTextColor(Color.WHITE);
            } else if (!StorePulseUtils.isSameDay(AbstractCalendarFragment.selectedDate, dateStatus.getDate()) && StorePulseUtils.isSameDay(new Date(), dateStatus.getDate())) {
                holder.dayText.setTextColor(Color.RED);
            } else if (StorePulseUtils.isSameDay(new Date(), dateStatus.getDate())) {
                holder.dayText.setTextColor(Color.RED);
            }
            // Every bind of an enabled day starts a new load, so each rebind, including those
            // caused by notifyItemChanged in onClick, loads again. Feed requests ask for one item
            // at offset 0, paged only on phones, and pass the date as yyyyMMdd plus the source
            // type as text.
            if(sourceType!=4){
                new FeedLoadTask().setListener(holder).setOffset(0).setPageSize(1).setPaged(!isTablet).execute(ParamsTask.CALENDAR_FEEDS_REQUEST, new String[]{new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(dateStatus.getDate()),String.valueOf(sourceType)});
            }else{
                // For sourceType 4, the day's epoch milliseconds are passed to ProjectDateLoader
                // instead.
                new ProjectDateLoader().setViewHolder(holder).loadProjectDataForDate(dateStatus.getDate().getTime());
            }
        } else {
            // Disabled days are grayed and start no load, so no click listener is ever attached to
            // them.
            holder.dayText.setTextColor(ContextCompat.getColor(holder.dayText.getContext(), R.color.gray));

        }
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    /**
     * Hook called 100 ms after a phone tap changes the selection, with the selected date, or null
     * when the tap cleared it. It is empty here and overridden by the adapters built in
     * MonthPagerAdapter.
     */
    public void onDateSelected(Date selectedDate) {

    }


    /**
     * Holds one cell's views and serves as both the cell's click handler and the listener for its
     * feed load. Any view except dayText may be absent from the inflated layout, hence the null
     * checks.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, FeedLoadTask.FeedLoadListener {
        TextView dayText;
        TextView moreButton;
        View feedsAvailable;
        RecyclerView feedList;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.day_text);
            moreButton = (TextView) itemView.findViewById(R.id.moreFeeds);
            feedList = (RecyclerView) itemView.findViewById(R.id.feedList);
            if (feedList != null) {
                feedList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            }
            feedsAvailable = itemView.findViewById(R.id.viewFeedsAvailable);

            // Listeners start cleared; the cell only becomes clickable once a load result reaches
            // onLoadFinished or showFeeds.
            if (moreButton != null)
                moreButton.setOnClickListener(null);
            itemView.setOnClickListener(null);
        }

        @Override
        public void onLoadStarted(boolean first) {
            if (feedsAvailable != null) {
                feedsAvailable.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        @SuppressLint("DefaultLocale")
        public void onLoadFinished(boolean success, List<PulseFeed> result) {
            // Phones attach the tap handler on every result, empty or not, and show the dot only
            // for a non-empty list.
            if (!isTablet) {
                itemView.setOnClickListener(this);
                if (feedsAvailable != null) {
                    if (!StorePulseUtils.isEmptyList(result)) {
                        feedsAvailable.setVisibility(View.VISIBLE);
                    } else {
                        feedsAvailable.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (feedList != null) {
                    if (!StorePulseUtils.isEmptyList(result)) {
                        if (moreButton != null)
                            moreButton.setOnClickListener(this);
                        itemView.setOnClickListener(this);
                        // Tablets list the feeds inside the cell. With more than five, the more
                        // button shows the remainder: for example 8 feeds give "3", the MORE
                        // string and ">".
                        feedList.setAdapter(new DayFeedListAdapter(itemView.getContext(), result));
                        if (result.size() > 5) {
                            moreButton.setVisibility(View.VISIBLE);
                            moreButton.setText(String.format("%d %s %s", (result.size() - 5), itemView.getContext().getString(R.string.MORE), ">"));
                        }
                    } else {
                        // An empty result hides the list; bindDay makes it visible again on the
                        // next bind.
                        feedList.setVisibility(View.INVISIBLE);
                    }

                }
            }
        }

        @Override
        public void onClick(View v) {
            // A tap on the more button, or any tap on a tablet, opens the list screen for this
            // cell's date. With sourceType 4 this path does nothing.
            if (v.getId() == R.id.moreFeeds || StorePulseUtils.isTablet(context)) {
                if(sourceType!=4){
                    Intent i = new Intent(context, CalendarListActivity.class);
                    i.putExtra("DATE", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(dates.get(getAdapterPosition()).getDate()));
                    i.putExtra("feedTabSource", String.valueOf(sourceType));
                context.startActivity(i);
                }

            } else {
                final int position = getAdapterPosition();
                final DateStatus dateStatus = dates.get(position);
                // toggle the selected day
                if (selectedPosition != position) {
                    AbstractCalendarFragment.selectedDate = dateStatus.getDate();
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                } else {
                    AbstractCalendarFragment.selectedDate = null;
                    notifyItemChanged(selectedPosition);
                    selectedPosition = -1;
                }
                // notify the selection after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (dateStatus.isEnabled()) {
                            onDateSelected(selectedPosition == position ? dates.get(position).getDate() : null);
                        }
                    }
                }, 100);
            }
        }

        /**
         * Receives the projects for this cell's day on the sourceType 4 path. It wires the more
         * button to open these same projects and shows the count above five, as onLoadFinished
         * does.
         */
        public void showFeeds(final ArrayList<LeadShipProject> feeds) {
            if (!StorePulseUtils.isEmptyList(feeds)) {
                if (moreButton != null)
                    moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFeedList(feeds, dates.get(getAdapterPosition()).getDate());
                        }
                    });
                itemView.setOnClickListener(this);
                feedList.setAdapter(new DayProjectListAdapter(itemView.getContext(),feeds));
                if (feeds.size() > 5) {
                    moreButton.setVisibility(View.VISIBLE);
                    moreButton.setText(String.format("%d %s %s", (feeds.size() - 5), itemView.getContext().getString(R.string.MORE), ">"));
                }
            } else {
                feedList.setVisibility(View.INVISIBLE);
            }


        }

        private void openFeedList(List<LeadShipProject> feeds, Date d) {
            Intent i = new Intent(context, CalendarListActivity.class);
            // The cast holds because showFeeds passes its ArrayList here. The date formatted as
            // yyyy-MM-dd goes along as the title.
            i.putExtra("lscDataArrayList", (ArrayList<LeadShipProject>) feeds);
            i.putExtra("title", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(d));
            context.startActivity(i);
        }

    }
}
