/*
 * Shows a paged, filterable list of incoming pulse feeds inside a pager page and keeps it current
 * through EventBus events. loadFeeds asks IncomingFeedsStore to load a fresh list or the next page
 * in the background. List contents then arrive through ItemsResult and Reading events, and
 * progress arrives through FeedFetchEvent. The shared "incoming" FeedFilter holds the date range,
 * status filter and filter id; the date picker, filter screen and tick icon change it and then
 * call refreshFeeds, which clears cached feeds and reloads. The fragment registers with EventBus
 * when its activity is created or it resumes, and unregisters only in onDestroy.
 */
package com.valmeza.android.storepulse.project.pulse.feeddetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmeza.android.components.activities.DatePickerActivity;
import com.valmeza.android.components.activities.FeedDetailsActivity;
import com.valmeza.android.components.activities.FilterActivity;
import com.valmeza.android.components.activities.PulseClusterActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.store.IncomingFeedsStore;
import com.valmeza.android.storepulse.events.EmptyOne;
import com.valmeza.android.storepulse.events.FeedFetchEvent;
import com.valmeza.android.storepulse.events.Flag;
import com.valmeza.android.storepulse.events.ItemsResult;
import com.valmeza.android.storepulse.events.Reading;
import com.valmeza.android.storepulse.events.SessionState;
import com.valmeza.android.storepulse.events.StatusFlags;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.selection.SortOption;
import com.valmeza.android.storepulse.project.pulse.adapters.ItemSelectListener;
import com.valmeza.android.storepulse.project.pulse.adapters.PulseFeedAdapter;
import com.valmeza.android.storepulse.project.refresh.RefreshButton;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.animation.RecyclerViewUtils;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncomingFeedsFragment extends ProgressPagerFragment implements View.OnClickListener, ItemSelectListener {
    private static final String TAG = "IncomingFeedsFragment";
    PulseFeedAdapter adapter;
    RecyclerView feedList;
    TextView emptyView;
    ProgressBar progressBar;
    /**
     * Index of the highlighted row, -1 when none; onSaveInstanceState saves it under
     * "mSelPosition" and restoreState reads it back.
     */
    private int selPosition = -1;
    private LinearLayoutManager layoutManager;
    /**
     * Blocks a second page load while one is pending. The scroll listener clears it, and only a
     * FeedFetchEvent that is both in progress and complete sets it back to true.
     */
    private boolean canLoadMore = true;
    private TextView dateText;
    private ImageView tickIcon;
    private RefreshButton refreshButton;
    private ImageButton filterButton;
    /**
     * Running sum of vertical scroll deltas, kept so onScrolled can tell downward scrolling from
     * upward.
     */
    private int totalScrolled = 0;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Message and page number go through the ProgressPagerFragment setters; the attached Bundle
     * stays empty.
     */
    public static IncomingFeedsFragment newInstance(String text, int page) {
        IncomingFeedsFragment f = new IncomingFeedsFragment();
        Bundle b = new Bundle();
        f.setMessage(text);
        f.setPageNumber(page);
        f.setArguments(b);
        return f;
    }


    /**
     * Redraws the filter icon in case the filter changed on another screen. The isRegistered check
     * matters because EventBus throws if the same subscriber is registered twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        List<PulseFeed> feeds = new ArrayList<>();
        if (adapter != null) {
            feeds.addAll(adapter.getItems());
        }

        updateFilterIcon();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // refreshButton is built in onCreateView, which runs before this callback.
            refreshButton.updateVisibility();
            try {
                // Registration comes before loadFeeds so that events produced by the asynchronous
                // load can reach this fragment.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                loadFeeds(false);
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Unregistering happens only here, so events that arrive between onPause and onDestroy still
     * update this fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the layout, wraps it with createPagerView and looks up every child view on the
     * returned wrapper rather than on rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final View rootView = inflater.inflate(R.layout.fragment_incoming, container, false);

        View parent = createPagerView(inflater, container, rootView);
        feedList = (RecyclerView) parent.findViewById(R.id.pulse_feed_list_view);
        emptyView = (TextView) parent.findViewById(R.id.empty_tv);
        progressBar = (ProgressBar) parent.findViewById(R.id.loadProgressBar);
        dateText = (TextView) parent.findViewById(R.id.tvCalender);
        tickIcon = (ImageView) parent.findViewById(R.id.iv_tick);

        // RefreshButton takes the wrapper view, so it must be built after createPagerView.
        refreshButton = new RefreshButton(context, parent);

        if (savedInstanceState != null) {
            selPosition = savedInstanceState.getInt("position");
        }

        feedList.addOnScrollListener(scrollListener);

        layoutManager = new LinearLayoutManager(context);
        feedList.setLayoutManager(layoutManager);
        layoutManager.setSmoothScrollbarEnabled(true);
        feedList.setHasFixedSize(false);
        dateText.setOnClickListener(this);


        tickIcon.setOnClickListener(this);

        // Without this, onPrepareOptionsMenu never runs, and that is the only place the toolbar
        // filter button is wired up.
        setHasOptionsMenu(true);

        return parent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            IncomingFeedsStore.getInstance().resetPaging();
            outState.putInt("mSelPosition", selPosition);
            outState.putBoolean("showRefresh", refreshButton.isVisible());
        } catch (Exception e) {
            AppLogger.logException("IncomingFeedsFragment", e);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        try {
            super.restoreState(savedInstanceState);
            selPosition = savedInstanceState.getInt("mSelPosition", selPosition);
            if (refreshButton != null)
                refreshButton.setVisible(savedInstanceState.getBoolean("showRefresh"));
        } catch (Exception e) {
            AppLogger.logException("IncomingFeedsFragment", e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            Toolbar parentToolbar = (Toolbar) ((AppCompatActivity) context).findViewById(R.id.toolbar);
            filterButton = (ImageButton) parentToolbar.findViewById(R.id.ibfilter);
            if (filterButton != null) {
                filterButton.setVisibility(View.VISIBLE);
                filterButton.setOnClickListener(this);
                updateFilterIcon();
            }

            super.onPrepareOptionsMenu(menu);
        } catch (Exception e) {
            AppLogger.logException("IncomingFeedsFragment", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        List<PulseFeed> feeds = new ArrayList<>();
        if (adapter != null) {
            feeds.addAll(adapter.getItems());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCalender:
                openDatePicker();
                break;
            case R.id.iv_tick:
                // The tick leaves filter-id mode. It hides itself, lets the date label open the
                // picker again, clears sorting and resets the filter. The saved sort option is
                // applied again only when preference "25" is non-empty, and then the list is
                // reloaded.
                tickIcon.setVisibility(View.GONE);
                dateText.setClickable(true);
                FeedFilter.getInstance("incoming").clearSorting();
                FeedFilter.getInstance("incoming").reset();
                if (!TextUtils.isEmpty(AppPreferences.getInstance().getString("25")))
                    SortOption.applyTo(context, FeedFilter.getInstance("incoming"));
                refreshFeeds();

                break;
            case R.id.ibfilter:
                openFilter();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(EmptyOne refEvent) {
        if (RefreshButton.isEnabledFor(FeedFilter.getInstance("incoming"))) {
            IncomingFeedsStore.getInstance().resetPaging();
            refreshFeeds();
            if (refreshButton != null)
                refreshButton.hide();
        }
    }

    @Override
    public void onItemSelected(int position, PulseFeed selectedFeed) {
        adapter.clearSelection();
        if (StorePulseUtils.isTablet(context)) {
            final SessionState ev = new SessionState(selectedFeed);
            ev.setSynced(false);
            EventBus.getDefault().post(ev);
            int tCount = selectedFeed.getTaskCount();
            if (tCount == 0) {
                adapter.selectPosition(position);
            }
        } else {
            int tCount = selectedFeed.getTaskCount();

            if (tCount > 0 && StorePulseUtils.isEmptyString(selectedFeed.getPostActionData())) {
                Intent i = new Intent(context, PulseClusterActivity.class);
                i.putExtra("ClusterId", selectedFeed.getClusterId());
                i.putExtra("PulseFeedTitle", selectedFeed.getDisplayTitle());
                startActivityForResult(i, 2222);
            } else {
                Intent intent = new Intent(context, FeedDetailsActivity.class);
                intent.putExtra("FEED", selectedFeed);

                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {


            case 1111: {
                handleDateResult(resultCode, data);
                break;
            }

            case 2222:

                // The cluster screen can return one chosen feed under "ClusterFeed";
                // showSingleFeed merges it into the list through addFeeds.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("ClusterFeed")) {
                        showSingleFeed((PulseFeed) bundle.getSerializable("ClusterFeed"));
                    }
                }
                break;

            case 3333: {
                if (resultCode == Activity.RESULT_OK) {
                    // This Flag is also received by this fragment's filterRequest, which reopens
                    // the filter screen only when the Flag's enabled field is true.
                    if (StorePulseUtils.isTablet(context)) {
                        EventBus.getDefault().post(new Flag());
                    }
                    refreshFeeds();
                }
                break;
            }
        }
    }

    private void refreshFeeds() {
        // Clearing runs in doInBackground and reloading runs in onPostExecute, so loadFeeds starts
        // only after the clear has finished.
        new ParamsTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DataFactory.getInstance().getPulseDao().clear(0);
                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideProgress();
                loadFeeds(false);

            }
        }.executeOnExecutor(ParamsTask.executor);
        // Progress is shown right after the task is queued and hidden in onPostExecute, so it
        // covers the clearing step.
        showProgress("");
    }


    /**
     * Does nothing until onPrepareOptionsMenu has found the toolbar button.
     */
    private void updateFilterIcon() {
        final FeedFilter filter = FeedFilter.getInstance("incoming");
        if (filterButton != null) {
            if (filter != null && filter.filterActive)
                filterButton.setImageResource(R.drawable.ic_action_filter_selected);
            else
                filterButton.setImageResource(R.drawable.ic_action_filter);
        }
    }

    private void openDatePicker() {
        Intent intent = new Intent(context, DatePickerActivity.class);
        Bundle bundle = new Bundle();
        // The filter's day strings use the yyyyMMdd pattern. The picker receives the first and
        // last of them as Dates, and both fall back to the current date if parsing or the range
        // lookup throws.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            bundle.putSerializable("FROM_DATE", simpleDateFormat.parse(getDateBoundary("START")));
            bundle.putSerializable("TO_DATE", simpleDateFormat.parse(getDateBoundary("END")));
        } catch (Exception e) {
            bundle.putSerializable("FROM_DATE", new Date());
            bundle.putSerializable("TO_DATE", new Date());
        }
        // The status filter goes along so the picker can show the current selection, and
        // handleDateResult reads it back under the same key.
        bundle.putSerializable("INTENT_KEY", "INC_KEY");
        bundle.putSerializable("SEL_FISCAL_DATA_Y_P_W", FeedFilter.getInstance("incoming").statusFilter);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1111);
    }

    private void openFilter() {
        startActivityForResult(new Intent(context, FilterActivity.class), 3333);
    }

    /**
     * Replaces the adapter rather than updating it. A null or empty list gives an empty adapter
     * and shows emptyView. The items are copied so the adapter never holds the caller's list.
     */
    private void showFeeds(List<PulseFeed> items) {
        updateFilterIcon();
        feedList.setVisibility(View.VISIBLE);
        ArrayList<PulseFeed> visibleFeeds = new ArrayList<>();
        if (!StorePulseUtils.isEmptyList(items)) {
            visibleFeeds.addAll(items);
        }
        boolean hasVisibleFeeds = !StorePulseUtils.isEmptyList(visibleFeeds);
        if (hasVisibleFeeds) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter = new PulseFeedAdapter(getActivity(), visibleFeeds, 0, false);
        feedList.setAdapter(adapter);
        RecyclerViewUtils.setupAnimations(feedList);
        adapter.setOnItemClickListener(this);
        feedList.setClickable(true);
        hideProgress();

    }

    /**
     * While the filter has a filter id, the label shows the filter's status text, the tick icon
     * appears and date picking is disabled. Otherwise a non-empty range is shown as "start - end"
     * in the short date format. If parsing fails, the label is blanked; if the range is empty and
     * there is no filter id, the label is left unchanged.
     */
    private void updateDateLabel(String startDate, String endDate) {

        try {
            if (!StorePulseUtils.isEmptyString(FeedFilter.getInstance("incoming").filterId)) {
                tickIcon.setVisibility(View.VISIBLE);
                dateText.setClickable(false);
                dateText.setText(FeedFilter.getInstance("incoming").statusText);
            } else if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                tickIcon.setVisibility(View.GONE);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                DateFormat df = StorePulseUtils.getShortDateFormat();
                String dateLabel = String.format("%s - %s", df.format(simpleDateFormat.parse(startDate)),
                        df.format(simpleDateFormat.parse(endDate)));
                dateText.setText(dateLabel);
            }
        } catch (Exception e) {
            dateText.setText("");
        }
    }

    private void handleDateResult(final int resultCode, final Intent data) {
        // The status filter is stored whenever it is returned, even if the dates are missing. A
        // reload happens only when both dates came back; the filter's dates are then replaced by
        // the day list from dateRangeList.
        if (resultCode == Activity.RESULT_OK && data != null) {
            final Bundle extras = data.getExtras();
            Date fromDate = null, toDate = null;
            if (extras != null) {
                if (extras.containsKey("FROM_DATE")) {
                    fromDate = (Date) extras.getSerializable("FROM_DATE");
                }
                if (extras.containsKey("TO_DATE")) {
                    toDate = (Date) extras.getSerializable("TO_DATE");
                }
                if (extras.containsKey("SEL_FISCAL_DATA_Y_P_W")) {
                    FeedFilter.getInstance("incoming").statusFilter = extras.getString("SEL_FISCAL_DATA_Y_P_W");
                }
            }
            if (fromDate != null && toDate != null) {
                FeedFilter.getInstance("incoming").dates = StorePulseUtils.dateRangeList(fromDate, toDate);
                showProgress("");
                refreshFeeds();
            }
        }
    }

    /**
     * A null feed is ignored; otherwise the single feed is wrapped in a list and passed to
     * addFeeds.
     */
    private void showSingleFeed(PulseFeed selected) {
        if (selected != null) {
            ArrayList<PulseFeed> feeds = new ArrayList<>();
            feeds.add(selected);
            addFeeds(feeds, true);
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int total = totalScrolled;
            // Load the next page when scrolling down has reached the last item
            if (total < totalScrolled + dy) {
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1 && canLoadMore) {
                    // The flag is cleared before the request so that further scroll events at the
                    // bottom cannot queue duplicate page loads.
                    canLoadMore = false;
                    loadFeeds(true);
                }
            }
            totalScrolled += dy;

        }
    };

    /**
     * With no adapter, or an empty one, the adapter is rebuilt from the incoming feeds, leaving
     * out those whose status is a field type code. Otherwise the feeds go to adapter.updateItems
     * with the incoming filter, and emptyView is shown if the adapter ends up empty.
     */
    public void addFeeds(ArrayList<PulseFeed> feeds, boolean moveToTop) {
        if (adapter == null || StorePulseUtils.isEmptyList(adapter.getItems())) {
            List<PulseFeed> incomingFeeds = new ArrayList<>(0);
            if (!StorePulseUtils.isEmptyList(feeds)) {
                for (PulseFeed m : feeds) {
                    if (!StorePulseUtils.isFieldTypeCode(m.getStatus())) {
                        incomingFeeds.add(m);
                    }
                }
            }
            showFeeds(incomingFeeds);
        } else {
            adapter.updateItems(true, feeds, FeedFilter.getInstance("incoming"));
            if (StorePulseUtils.isEmptyList(adapter.getItems())) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Instead of reloading, this only shows the refresh button. It needs the button to be enabled
     * for the incoming filter and the fragment to be attached.
     */
    private void refreshHelper() {
        if (RefreshButton.isEnabledFor(FeedFilter.getInstance("incoming")) && isAdded()) {
            refreshButton.show();
        }
    }

    /**
     * The date label is refreshed on the calling thread. The store load runs on
     * ParamsTask.executor, where the flag chooses next-page or fresh loading. Nothing is returned
     * here; the results come back as events.
     */
    private void loadFeeds(final boolean isPaginating) {
        updateDateLabel(getDateBoundary("START"), getDateBoundary("END"));
        new ParamsTask<Boolean, Void, Void>() {
            @Override
            protected Void doInBackground(Boolean... param) {
                IncomingFeedsStore.getInstance().load(param);
                return null;
            }
        }.executeOnExecutor(ParamsTask.executor, isPaginating);

    }

    /**
     * Reads the filter's day strings, or when that list is empty, the last days up to the
     * configured range counted back from today. "START" takes the first entry, "END" the last, and
     * any other type the first. With seven day strings, START is index 0 and END is index 6.
     */
    private String getDateBoundary(String type) {
        List<String> dates = new ArrayList<>(FeedFilter.getInstance("incoming").dates);

        if (StorePulseUtils.isEmptyList(dates))
            dates = new ArrayList<>(StorePulseUtils.lastDaysList(new Date(), SetupParser.getInstance().getDateRange()));
        if ("START".equals(type)) {
            return dates.get(0);
        } else if ("END".equals(type)) {
            return dates.get(dates.size() - 1);
        } else {
            return dates.get(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResultEvent(SessionState state) {
        if (state.isFailed()) {
            PulseFeed selected = state.getFeed();
            showSingleFeed(selected);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateFeed(StatusFlags flag) {
        if (flag != null) {
            if (flag.getIndex() > 0) {
                if (flag.isActive()) {
                    refreshHelper();
                }
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void filterRequest(Flag e) {
        if (e.enabled)
            openFilter();
    }

    /**
     * This runs on the main thread. Only feeds whose cluster child id is "-1" are added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateEvent(Reading ev) {
        PulseFeed device = ev.getFeed();
        // Feeds go through addFeeds, so into an empty list they trigger the field-type exclusion
        // and a full rebuild; into a filled list they reach adapter.updateItems.
        if (device != null && "-1".equals(device.getClusterChildId())) {
            ArrayList<PulseFeed> lst = new ArrayList<>();
            lst.add(device);
            addFeeds(lst, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedFetchEvent(FeedFetchEvent e) {
        if (e.isInProgress()) {
            if (e.isComplete()) {
                canLoadMore = true;
                progressBar.setVisibility(View.GONE);
            } else
                progressBar.setVisibility(View.VISIBLE);
        } else {
            if (e.isComplete()) {
                hideProgress();
            } else {
                showProgress("");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedsAvailable(ItemsResult result) {
        if (result.isSuccess()) {
            if (adapter != null)
                adapter.updateItems(false, result.getItems(), FeedFilter.getInstance("incoming"));
        } else {
            showFeeds(result.getItems());
        }
    }
}
