/*
 * Shows one tab's list of walks in a paged RecyclerView, backed by the SurveyModelStore instance
 * for that tab code. On a fresh start it clears the tab's walks and fetch times on a background
 * executor and then asks the store to refresh. The store answers through onRefreshStarted,
 * onDataLoaded and onRefreshFinished, whose boolean picks between two paths: the small progress
 * bar with the page appended, or the full-screen progress with the adapter replaced. Scrolling to
 * the last item requests the next page at most once per delivery. EventBus events for the tab
 * either queue a FormRefreshJob2 or reload walks from the local DAO. The toolbar's filter and walk
 * buttons open other screens, and an OK result from the filter screen triggers a full reload.
 */
package com.valmeza.android.storepulse.project.walk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.FormDetailsActivity;
import com.valmeza.android.components.activities.StartWalkActivity;
import com.valmeza.android.components.activities.SurveyFilterActivity;
import com.valmeza.android.components.activities.SurveyHolderActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.store.SurveyModelStore;
import com.valmeza.android.storepulse.events.TextHolder;
import com.valmeza.android.storepulse.events.ValueHolder;
import com.valmeza.android.storepulse.job.FormRefreshJob2;
import com.valmeza.android.storepulse.model.selection.FilterState;
import com.valmeza.android.storepulse.project.adapter2.FormListAdapter;
import com.valmeza.android.storepulse.project.entity.TabItem;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FormListFragment extends ProgressPagerFragment implements SurveyHolderActivity.TabCallback,
        SurveyModelStore.SurveyModelListener, FormListAdapter.ItemClickListener {

    private RecyclerView formList;
    private LinearLayoutManager layoutManager;
    private FormListAdapter adapter;
    private boolean visible;
    private boolean myWalk = false; // set when the tab is the conduct tab
    /**
     * Running sum of vertical scroll deltas. It is saved as prevY and restored, but is used here
     * only to detect downward movement.
     */
    public int scrollOffset;
    /**
     * Starts false, so no paging happens before the first delivery. onDataLoaded sets it true and
     * a page request clears it, so a burst of scroll events starts only one extra load.
     */
    private boolean canLoadMore;
    private TextView emptyMessage;
    private ProgressBar progressBar;
    private String tabCode;
    private ImageButton filterButton;

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // This holds only when dy is positive, that is, when the list moves toward its end.
            // For example, dy 12 passes and dy -12 does not.
            if (scrollOffset < scrollOffset + dy) {
                // scrolling down with the last item fully visible: load the next page
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    if (canLoadMore) {
                        // Cleared before the call so that further scroll events cannot start a
                        // second load before onDataLoaded re-arms it.
                        canLoadMore = false;
                        loadForms(true);
                    }
                }
            }
            scrollOffset += dy;
        }
    };

    /**
     * The Bundle passed as arguments is empty, so the tab code and the my-walk flag live only in
     * fields. They survive through setRetainInstance and the saved-state keys. Only the
     * tab-sw-conduct code sets myWalk.
     */
    public static FormListFragment newInstance(String message, String tabCode) {
        FormListFragment fragment = new FormListFragment();
        Bundle args = new Bundle();
        fragment.setMessage(message);
        fragment.setMyWalk("tab-sw-conduct".equals(tabCode));
        fragment.setArguments(args);
        fragment.setTabCode(tabCode);
        return fragment;
    }

    public void setTabCode(String tabCode) {
        this.tabCode = tabCode;
    }

    public void setMyWalk(boolean myWalk) {
        this.myWalk = myWalk;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields, including the adapter, across configuration
        // changes. That is also why onCreate and onDestroy pair up the EventBus registration just
        // once.
        setRetainInstance(true);
        // Registration lets loadWalkList and autoRefreshUpdate receive ValueHolder and TextHolder
        // events until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tabCode", tabCode);
        outState.putBoolean("isMyWalk", myWalk);
        outState.putInt("prevY", scrollOffset);
        outState.putBoolean("isVisible", visible);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Each key falls back to the current field value when it is absent from the bundle.
        tabCode = savedInstanceState.getString("tabCode", tabCode);
        myWalk = savedInstanceState.getBoolean("isMyWalk", myWalk);
        visible = savedInstanceState.getBoolean("isVisible", visible);
        scrollOffset = savedInstanceState.getInt("prevY", scrollOffset);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so that unregister runs only while the registration from onCreate is in place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_formlist, container, false);
        root = createPagerView(inflater, container, root);
        formList = (RecyclerView) root.findViewById(R.id.formList);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        emptyMessage = (TextView) root.findViewById(R.id.tvEmptyMessage);
        layoutManager = new LinearLayoutManager(context);
        formList.setLayoutManager(layoutManager);
        layoutManager.setSmoothScrollbarEnabled(true);
        formList.setHasFixedSize(true);
        formList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        formList.addOnScrollListener(scrollListener);
        // Enables the options menu so that onPrepareOptionsMenu runs and wires up the toolbar
        // buttons.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        host.invalidateOptionsMenu();
        // With no saved state, the tab's walks and fetch times are cleared before loading. After
        // recreation, only the first page is requested again and nothing is cleared.
        if (savedInstanceState == null) {
            reloadForms();
        } else {
            loadForms(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // Reaches into the host's toolbar. A failure, such as a host that is not an
            // AppCompatActivity or a toolbar without these buttons, is caught and logged below.
            Toolbar toolbar = (Toolbar) ((AppCompatActivity) context).findViewById(R.id.toolbar);
            filterButton = (ImageButton) toolbar.findViewById(R.id.ibUtilityBtn1);
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setScaleX(0.8f);
            filterButton.setScaleY(0.8f);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFilterScreen();
                }
            });
            ImageButton walkButton = (ImageButton) toolbar.findViewById(R.id.ibUtilityBtn2);
            // The start-walk button appears only where TabItem.isNotConductOrSchedule(tabCode) is
            // false.
            if (!TabItem.isNotConductOrSchedule(tabCode)) {
                walkButton.setVisibility(View.VISIBLE);
                walkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StartWalkActivity.class);
                        // Schedule tabs send permit type S and schedule types "S,SA". Any other
                        // tab that reaches this point sends C and "A,SA".
                        intent.putExtra("permitType", TabItem.isScheduleTab(tabCode) ? "S" : "C");
                        intent.putExtra("scheduleType", TabItem.isScheduleTab(tabCode) ? "S,SA" : "A,SA");
                        startActivity(intent);
                    }
                });
            } else {
                walkButton.setVisibility(View.GONE);
            }
            updateFilterIcon();
        } catch (Exception e) {
            AppLogger.logException("WalkSummaryFragment", e);
        }
    }

    private void updateFilterIcon() {
        // filterButton stays null until onPrepareOptionsMenu has run, and until then the icon is
        // left as it is.
        if (filterButton != null) {
            if (FilterState.getState(tabCode).isActive()) {
                filterButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_filter_selected));
            } else {
                filterButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_filter));
            }
        }
    }

    private void openFilterScreen() {
        Intent intent = new Intent(context, SurveyFilterActivity.class);
        intent.putExtra("txnCategory", TabItem.getTemplateTabMode(tabCode));
        intent.putExtra("isStoreWalk", true);
        intent.putExtra("isActOnForm", TabItem.isNotConductOrSchedule(tabCode));
        intent.putExtra("isScheduleWalk", TabItem.isScheduleTab(tabCode));
        intent.putExtra("myWalk", myWalk);
        intent.putExtra("tabCode", this.tabCode);
        // Request code 2222 must match the check in onActivityResult for the reload to happen.
        startActivityForResult(intent, 2222);
    }

    private void loadForms(boolean append) {
        // Points the tab's shared store at this fragment before refreshing, so results reach the
        // current instance. The scroll listener passes true to page; initial and reset loads pass
        // false.
        SurveyModelStore.getInstance(tabCode).setListener(this).refresh(append);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadWalkList(ValueHolder holder) {
        // Handles events that name this tab or name none (null or empty text) by queuing a
        // FormRefreshJob2. For example, tab-sw-conduct gives the key REFRESH_tab-sw-conduct.
        if (tabCode.equals(holder.getText()) || TextUtils.isEmpty(holder.getText())) {
            ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2("REFRESH_" + tabCode, true));
        }
    }

    @SuppressLint("RestrictedApi")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void autoRefreshUpdate(TextHolder holder) {
        // Only this tab's TextHolder events re-read its walks from the local DAO. The read runs on
        // ParamsTask.EXECUTOR and the list is updated afterwards.
        if (tabCode.equals(holder.getText())) {
            AppLogger.log("WalkSummaryFragment", "Form Update Event");
            new ParamsTask<Void, Void, List<? extends Walk>>() {
                @Override
                protected List<? extends Walk> doInBackground(Void... params) {
                    return DataFactory.getInstance().getWalkModelDao().loadWalks(tabCode);
                }

                @Override
                protected void onPostExecute(List<? extends Walk> list) {
                    super.onPostExecute(list);
                    // Before any list has been shown there is no adapter to update, so showForms
                    // builds one.
                    if (adapter == null) {
                        showForms(list);
                    } else {
                        // got new list from db
                        if (!StorePulseUtils.isEmptyList(list)) {
                            // A non-empty result replaces the adapter's items in place. An empty
                            // one goes through showForms, which rebuilds the adapter and shows the
                            // empty message.
                            adapter.setItems(list);
                            adapter.notifyDataSetChanged();
                            emptyMessage.setVisibility(View.GONE);
                        } else if (StorePulseUtils.isEmptyList(list)) {
                            showForms(list);
                        }

                    }


                }
            }.start(ParamsTask.EXECUTOR);
        }
    }

    private void reloadForms() {
        fetchForms(true);
    }

    private void fetchForms(final boolean clearTable) {
        new ParamsTask<Boolean, Void, Void>() {
            @Override
            protected Void doInBackground(Boolean... param) {
                boolean value = param[0];
                // With clearTable set, both fetch times for the tab are zeroed before its walks
                // are reset in the DAO. All of this runs on the background executor.
                if (value) {
                    SurveyModelStore.putFetchTime(tabCode, "cutOffTime", 0L);
                    SurveyModelStore.putFetchTime(tabCode, "lastFetchTime", 0L);
                }
                DataFactory.getInstance().getWalkModelDao().resetWalks(tabCode);
                return null;
            }

            @Override
            protected void onPostExecuteWithParams(Void result, Boolean... params) {
                super.onPostExecuteWithParams(result, params);
                // The first page is requested only after the reset has finished, so the load never
                // races the clearing.
                loadForms(false);
            }
        }.start(ParamsTask.EXECUTOR, clearTable);
        // The full-screen progress shows at once while the background reset runs. hideProgress
        // clears it in onRefreshFinished when called with false.
        showProgress("");
    }

    private void showForms(List<? extends Walk> forms) {
        // Copies into a fresh list so the adapter does not hold the caller's list. A null or empty
        // input yields an empty list and the empty message.
        ArrayList<Walk> wrappers = new ArrayList<>();
        if (!StorePulseUtils.isEmptyList(forms)) {
            wrappers.addAll(forms);
        }

        // emptyMessage is null until onCreateView has run, so the message is skipped then.
        if (emptyMessage != null) {
            if (wrappers.size() > 0) {
                emptyMessage.setVisibility(View.GONE);
            } else {
                emptyMessage.setVisibility(View.VISIBLE);
            }
        }


        // A new adapter replaces any earlier one, which drops every previously loaded page.
        adapter = new FormListAdapter(wrappers, context);
        adapter.setListener(this);
        formList.setAdapter(adapter);
    }

    private void appendForms(List<? extends Walk> forms) {
        // Needs an existing adapter, as built by showForms. An empty page changes nothing.
        if (!StorePulseUtils.isEmptyList(forms)) {
            adapter.addItems(forms);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the filter screen refreshes the menu so the filter icon matches the
        // new state, then clears the list and reloads it.
        if (resultCode == Activity.RESULT_OK && requestCode == 2222) {
            host.invalidateOptionsMenu();
            reloadForms();
        }
    }

    @Override
    public void onItemClick(int position, Walk walk) {
        Intent intent = new Intent(context, FormDetailsActivity.class);
        // The Walk itself is sent as the FORM_MODEL extra for FormDetailsActivity to read.
        intent.putExtra("FORM_MODEL", walk);
        startActivity(intent);
    }

    @Override
    public void onDeselected() {
        AppLogger.log("WalkSummaryFragment", "********* onHide *********");
        // Leaving a tab drops any active filter for it and reloads, so coming back shows the
        // unfiltered list. With no active filter, nothing happens.
        if (FilterState.getState(tabCode).isActive()) {
            FilterState.getState(tabCode).reset();
            updateFilterIcon();
            reloadForms();
        }
    }

    @Override
    public void onSelected() {
        AppLogger.log("WalkSummaryFragment", "********* onShow *********");
    }

    @Override
    public void onRefreshStarted(boolean refresh) {
        // true marks a page load, shown by the small bar while the list stays visible. false uses
        // the full-screen progress.
        if (refresh) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            showProgress("");
        }
    }

    @Override
    public void onRefreshFinished(boolean refresh) {
        if (refresh) {
            progressBar.setVisibility(View.GONE);
        } else {
            hideProgress();
        }
    }

    @Override
    public void onDataLoaded(boolean refresh, List<? extends Walk> data) {
        try {
            // Re-armed on every delivery, even an empty page, so scrolling down at the end asks
            // for another page.
            canLoadMore = true;
            // Skips view updates once the fragment is detached. Otherwise true appends the page
            // and false replaces the whole list. Any exception is printed instead of being
            // rethrown.
            if (!isDetached()) {
                if (refresh) {
                    appendForms(data);
                } else {
                    showForms(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
