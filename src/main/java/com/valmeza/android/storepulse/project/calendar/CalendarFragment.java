/*
 * Shows a month calendar list with, on phones, a paged feed list below it that reloads whenever a
 * date is picked. After the activity is created, the month pager adapter is built and the first
 * feed request is sent. FeedLoadTask reports back through onLoadStarted and onLoadFinished, which
 * either fill a fresh adapter or append a page. Reaching the bottom of the scroll view asks for
 * the next page. A refresh callback re-reads the shown feeds off the main thread and swaps them
 * into the existing adapter.
 */
package com.valmeza.android.storepulse.project.calendar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.views.InteractiveScrollView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.store.FeedLoadTask;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.adapters.FeedListAdapter;
import com.valmeza.android.storepulse.project.adapters.MonthPagerAdapter;
import com.valmeza.android.storepulse.project.feed.calendar.CalendarFeedAdapterHelper;
import com.valmeza.android.storepulse.project.feed.calendar.FeedListCallback;
import com.valmeza.android.storepulse.project.feed.calendar.PulseFeedNavigator;
import com.valmeza.android.storepulse.project.pulse.adapters.ItemSelectListener;
import com.valmeza.android.storepulse.project.pulse.adapters.PulseFeedAdapter;
import com.valmeza.android.storepulse.project.pulse.feed.FeedDiffCallback;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.project.items.SourceInfo;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarFragment extends ProgressPagerFragment implements InteractiveScrollView.OnBottomReachedListener, FeedLoadTask.FeedLoadListener, FeedListCallback, ItemSelectListener {
    private static final String TAG = "CalendarFragment";

    /**
     * Set only on phones, so it stays null on tablets.
     */
    private ProgressBar loadProgressBar;
    private RecyclerView dataListView;
    /**
     * Set only on phones; every feed request and page load is guarded by a null check on this
     * view.
     */
    private RecyclerView feedListView;
    /**
     * 2, 1 or 0 as chosen by resolveStoreMode; sent with each feed request and passed to the month
     * adapter.
     */
    private int storeMode;
    boolean calendarEnabled;
    private final int initialPage = 1;
    /**
     * Cleared while an append request is in flight and set again when any load finishes, so
     * repeated bottom-reached events start at most one append at a time.
     */
    private boolean canLoadMore = true;


    public static CalendarFragment newInstance() {
        Bundle args = new Bundle();
        CalendarFragment calendarFragment = new CalendarFragment();
        calendarFragment.setArguments(args);
        return calendarFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        dataListView = view.findViewById(R.id.dataList);
        dataListView.setLayoutManager(new LinearLayoutManager(context));
        dataListView.setNestedScrollingEnabled(false);
        // Only phones get the scroll listener, progress bar and feed list; tablets show the
        // calendar list alone.
        if (!StorePulseUtils.isTablet(context)){
            InteractiveScrollView scrollView = view.findViewById(R.id.scrollView);
            scrollView.setOnBottomReachedListener(this);
            loadProgressBar = view.findViewById(R.id.loadProgressBar);
            feedListView = view.findViewById(R.id.feedList);
            // Vertical scrolling is turned off so the outer scroll view moves the whole page, and
            // its bottom event drives paging.
            feedListView.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            feedListView.setNestedScrollingEnabled(false);
        }
        calendarEnabled = SetupParser.getInstance().isFixedCalendar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragments receive onActivityCreated before onResume, so storeMode is also resolved
        // there before the first adapter and feed request are built.
        storeMode = resolveStoreMode();
    }

    /**
     * Compares the current source id with two configured strings, and any other id, including a
     * null one, gives 0.
     */
    private int resolveStoreMode() {
        final String source = SourceInfo.loadCurrent().getSourceId();
        // 2: store walk calendar, 1: store projects, 0: any other source
        if (ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL).equals(source)) {
            return 2;
        } else if (ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS).equals(source)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        storeMode = resolveStoreMode();
        // The feeds argument is ignored, so passing null here just builds the calendar adapter and
        // sends the first request.
        onFeedsLoaded(null);
    }

    @Override
    public void onFeedsLoaded(List<PulseFeed> feedList) {
        // Picking a date reloads the feed list from offset 0 for that date.
        MonthPagerAdapter adapter = new MonthPagerAdapter(context, calendarEnabled, storeMode) {
            @Override
            public void onDateSelected(Date date) {
                super.onDateSelected(date);
                if (feedListView != null) {
                    requestFeed(false);
                }
            }
        };

        dataListView.setAdapter(adapter);
        if (feedListView != null) {
            requestFeed(false);
        }
    }

    @Override
    public void onFeedsRefreshed(List<PulseFeed> feedList) {
        // Only mode 0 reacts to a refresh; modes 1 and 2 ignore it.
        if (storeMode == 0) {
            RecyclerView.Adapter adapter = dataListView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (!StorePulseUtils.isTablet(context)) {
                // The current feed count is passed on so the reload covers as many items as are
                // already shown.
                loadPage(getFeedItemCount());
            }
        }
    }

    /**
     * Clearing the adapter first makes getFeedItemCount return 0, so a fresh request starts at
     * offset 0, while an append starts after the shown items, for example at 20 when 20 are shown.
     */
    private void requestFeed(boolean append) {
        if (!append)
            feedListView.setAdapter(null);
        // The date goes as yyyyMMdd in the US locale, or as an empty string when none is selected,
        // followed by the mode as text.
        new FeedLoadTask().setListener(this).setOffset(getFeedItemCount()).setPaged(true).execute(AbstractCalendarFragment.selectedDate != null ? new SimpleDateFormat("yyyyMMdd", Locale.US).format(AbstractCalendarFragment.selectedDate) : "",
                String.valueOf(storeMode));
    }

    @Override
    public void onItemSelected(int position, PulseFeed feed) {
        new PulseFeedNavigator(context).openFeed(feed);
    }

    @Override
    public void onLoadStarted(boolean append) {
        loadProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished(boolean append, List<PulseFeed> data) {
        // Re-enables paging after either kind of load, including an empty one.
        canLoadMore = true;
        loadProgressBar.setVisibility(View.GONE);
        if (feedListView != null) {
            // An append with no data leaves the list as it is; otherwise the new items are added
            // through whichever adapter type is in place.
            if (feedListView.getAdapter() != null && append) {
                if (!StorePulseUtils.isEmptyList(data)) {
                    if (feedListView.getAdapter() instanceof PulseFeedAdapter) {
                        ((PulseFeedAdapter) feedListView.getAdapter()).updateItems(false, data, FeedFilter.getInstance("calendar"));
                    } else if (feedListView.getAdapter() instanceof FeedListAdapter) {
                        ((FeedListAdapter) feedListView.getAdapter()).addFeeds(data);
                    }
                }
            } else {
                // A non-append load, or an append after the adapter was cleared, builds a new
                // adapter from the data.
                new CalendarFeedAdapterHelper(context, data).populate(feedListView, this);
            }
        }
    }

    public int getFeedItemCount() {
        // Returns 0 when there is no feed list or no adapter yet.
        return feedListView != null && feedListView.getAdapter() != null ? feedListView.getAdapter().getItemCount() : 0;
    }

    @Override
    public void onReached() {
        AppLogger.debug("onBottomReached", "onBottomReached");
        // Paging starts only once a full first page of 20 items is shown; with 19 items the list
        // is treated as complete.
        if (canLoadMore && getFeedItemCount() >= 20) {
            canLoadMore = false;
            requestFeed(true);
        }
    }

    // Reloads the shown feeds in the background and swaps the result into the adapter
    private void loadPage(int current) {
        // With no adapter yet a normal fresh request is made instead; an adapter of another type
        // is left unchanged.
        RecyclerView.Adapter adapter = feedListView.getAdapter();
        if (adapter != null) {
            if (adapter instanceof PulseFeedAdapter) {
                List<PulseFeed> data = ((PulseFeedAdapter) adapter).getItems();
                new ParamsTask<PulseFeed, Void, Object[]>() {
                    @Override
                    protected void onPostExecute(Object[] object) {
                        updateFeedList(object);
                    }


                    @Override
                    protected Object[] doInBackground(PulseFeed... items) {
                        try {
                            ArrayList<PulseFeed> result = new ArrayList<>();
                            if (items != null) {
                                // The shown items are the old side of the diff; an empty list
                                // arrives as null, so the old side is empty.
                                Collections.addAll(result, items);
                            }
                            List<PulseFeed> newResult;
                            if (AbstractCalendarFragment.selectedDate != null) {
                                // With a date selected the reload is by date in the default
                                // locale, otherwise by the shown count, so 30 shown items reloads
                                // 30.
                                newResult = DataFactory.getInstance().getPulseDao().loadFeedsForDate(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(AbstractCalendarFragment.selectedDate), 2, storeMode);
                            } else {
                                newResult = DataFactory.getInstance().getPulseDao().loadFeeds(2, 0, current);
                            }
                            // The first element is the new list and the second is the diff between
                            // the old and new lists.
                            return new Object[]{newResult, DiffUtil.calculateDiff(new FeedDiffCallback(result, newResult))};
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed load returns null, which updateFeedList skips, leaving the
                            // list as it was.
                            return null;
                        }
                    }

                    protected void updateFeedList(Object[] result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            // The view or adapter may be gone by the time the task finishes, so
                            // both are checked again.
                            if (feedListView != null && feedListView.getAdapter() != null) {
                                ((PulseFeedAdapter) feedListView.getAdapter()).setItems((ArrayList<PulseFeed>) result[0]);
                                feedListView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }

                }.executeOnExecutor(ParamsTask.POOL_EXECUTOR, !StorePulseUtils.isEmptyList(data) ? data.toArray(new PulseFeed[data.size()]) : null);
            }
        } else {
            requestFeed(false);
        }
    }
}
