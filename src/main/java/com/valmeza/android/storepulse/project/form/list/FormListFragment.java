/*
 * Shows one tab's forms as Walk items in a RecyclerView, loading them a page at a time through
 * SurveyModelStore and requesting the next page when the user scrolls down to the last row. A full
 * refresh runs on a background task: it zeroes the tab's fetch times, deletes its stored rows, and
 * then asks the store for the first page. The store reports back through onRefreshStarted,
 * onDataLoaded and onRefreshFinished, which switch between the full progress view and the bottom
 * progress bar and either rebuild or extend the adapter. EventBus events can queue a refresh job
 * or reload the tab's rows from the DAO. Toolbar buttons open the filter and start screens, and
 * their results return through onActivityResult.
 */
package com.valmeza.android.storepulse.project.form.list;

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
import com.valmeza.android.components.activities.StartFormActivity;
import com.valmeza.android.components.activities.SurveyFilterActivity;
import com.valmeza.android.components.activities.SurveyHolderActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.events.TextHolder;
import com.valmeza.android.storepulse.events.ValueHolder;
import com.valmeza.android.storepulse.job.FormRefreshJob2;
import com.valmeza.android.storepulse.model.selection.FilterState;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.project.adapter2.FormListAdapter;
import com.valmeza.android.storepulse.project.entity.TabItem;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.store.SurveyModelStore;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FormListFragment extends ProgressPagerFragment implements SurveyHolderActivity.TabCallback, SurveyModelStore.SurveyModelListener, FormListAdapter.ItemClickListener {

    private static final String TAG = "FormListFragment";
    private String tabCode;
    private RecyclerView formList;
    private TextView emptyView;
    private ProgressBar progressBar;
    private FormListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Running sum of vertical scroll deltas, used only to tell whether the latest scroll moved the
     * list down.
     */
    public int totalScrollY;
    private boolean loading = false;
    /**
     * Stays 1 unless set by a setter or restored from state; it is sent to the details screen with
     * each clicked form.
     */
    private int tabId = 1;
    private ImageButton filterButton;
    /**
     * Gate for paging. It is false until the first onDataLoaded, cleared when a next page is
     * requested, and set again when that page's data arrives.
     */
    private boolean canLoadMore;
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // scrolling down with the last item fully shown loads the next page
            if (totalScrollY < (totalScrollY + dy)) {
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1
                        && canLoadMore) {
                    // The flag is cleared before the request so that further scroll events during
                    // the load cannot ask for the same page again.
                    canLoadMore = false;
                    loadForms(true);
                }
            }
            // The sum is updated after the check, so the comparison above reduces to dy > 0. For
            // example, totalScrollY 300 and dy 12 gives 300 < 312, which counts as a downward
            // scroll.
            totalScrollY += dy;
        }
    };

    /**
     * The arguments bundle stays empty. Values come from setters, and only tabCode and tabId are
     * written in onSaveInstanceState.
     */
    public static FormListFragment newInstance(String message, String tabCode, int tabId) {
        FormListFragment fragment = new FormListFragment();
        Bundle args = new Bundle();
        fragment.setMessage(message);
        fragment.setTabCode(tabCode);
        fragment.setTabId(tabId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }


    public void setTabCode(String tabCode) {
        this.tabCode = tabCode;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in restoreState.
        outState.putString("tabCode", tabCode);
        outState.putInt("tabId", tabId);
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);
        // If a key is absent, the field keeps its current value as the fallback.
        tabCode = state.getString("tabCode", tabCode);
        tabId = state.getInt("tabId", tabId);
    }

    @Override
    public void onCreate(@Nullable Bundle before) {
        super.onCreate(before);
        // Registration lasts from onCreate to onDestroy, so the @Subscribe methods below get
        // events for the fragment's whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered guard means unregister is called only for a subscriber that is actually
        // registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list layout is passed to createPagerView, and all child views are looked up in the
        // view it returns.
        View parent = createPagerView(inflater, container, inflater.inflate(R.layout.fragment_formlist, container, false));
        formList = parent.findViewById(R.id.formList);
        progressBar = parent.findViewById(R.id.progressBar);
        emptyView = parent.findViewById(R.id.tvEmptyMessage);
        layoutManager = new LinearLayoutManager(context);
        formList.setLayoutManager(layoutManager);
        layoutManager.setSmoothScrollbarEnabled(true);
        formList.setHasFixedSize(true);
        formList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        // This listener drives paging. It decides when loadForms(true) fetches the next page.
        formList.addOnScrollListener(scrollListener);
        // This is required for onPrepareOptionsMenu to run, which is where the toolbar buttons are
        // wired up.
        setHasOptionsMenu(true);
        return parent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This triggers onPrepareOptionsMenu, so the toolbar buttons are set up for this tab.
        host.invalidateOptionsMenu();
        // On first creation the tab's cached rows and fetch times are wiped before loading. On
        // re-creation the first page is reloaded from the store without clearing anything.
        if (savedInstanceState == null) {
            refreshForms();
        } else {
            loadForms(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadFormList(ValueHolder stateHolder) {
        // The event applies to this tab if its text equals tabCode, or to every tab if its text is
        // empty. The queued job's id is "REFRESH_" followed by the tab code.
        if (tabCode.equals(stateHolder.getText()) || TextUtils.isEmpty(stateHolder.getText())) {
            ValmezaApplication.getInstance().getJobManager().addJob(new FormRefreshJob2("REFRESH_" + tabCode, true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("RestrictedApi")
    public void autoRefreshUpdate(TextHolder stateHolder) {
        // The DAO read runs on ParamsTask.executor, and onPostExecute updates the list on the main
        // thread.
        if (tabCode.equals(stateHolder.getText())) {
            AppLogger.debug(TAG, "Form Update Event");
            new ParamsTask<Void, Void, List<? extends Walk>>() {
                @Override
                protected List<? extends Walk> doInBackgroundWithParams(Void... voids) {
                    return DataFactory.getInstance().getFormModelDao().getWalksByTab(tabCode);
                }

                @Override
                protected void onPostExecute(List<? extends Walk> walks) {
                    super.onPostExecute(walks);
                    // There are three cases. With no adapter yet, one is built. A non-empty result
                    // replaces the adapter's items in place and hides the empty message. An empty
                    // result rebuilds the list through showForms, which shows the empty message.
                    if (adapter == null) {
                        showForms(walks);
                    } else if (!StorePulseUtils.isEmptyList(walks)) {
                        adapter.setItems(walks);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                    } else if (StorePulseUtils.isEmptyList(walks)) {
                        showForms(walks);
                    }
                }
            }.executeOnExecutor(ParamsTask.executor);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The toolbar is found through the host activity cast to AppCompatActivity. Any exception,
        // such as a missing toolbar or a context of another type, is logged and the buttons are
        // left unchanged.
        try {
            Toolbar toolbar = ((AppCompatActivity) context).findViewById(R.id.toolbar);
            filterButton = toolbar.findViewById(R.id.ibUtilityBtn1);
            updateFilterIcon();
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setScaleX((float) 0.8);
            filterButton.setScaleY((float) 0.8);
            filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter();
            }
        });

            // The second utility button opens StartFormActivity with no result expected.
            ImageButton ivOption = toolbar.findViewById(R.id.ibUtilityBtn2);
            ivOption.setVisibility(View.VISIBLE);
            ivOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StartFormActivity.class);
                    startActivity(intent);
                }
            });
        }catch(Exception e){
            AppLogger.error(TAG, e);
        }
    }

    private void openFilter() {
        Intent filter = new Intent(context, SurveyFilterActivity.class);
        // These extras are derived from tabCode through TabItem. The result returns with request
        // code 1111 in onActivityResult.
        filter.putExtra("txnCategory", TabItem.getCreatedTabMode(tabCode));
        filter.putExtra("isActOnForm", TabItem.isActCreateOrSubmit(tabCode));
        filter.putExtra("tabCode", tabCode);
        startActivityForResult(filter, 1111);
    }

    private void loadForms(boolean append) {
        // The store is obtained for this tabCode and gets this fragment as listener. append comes
        // back in its callbacks and chooses between the bottom bar with appendForms and the full
        // progress view with showForms.
        SurveyModelStore.getInstance(tabCode).setListener(this).refresh(append);
    }

    private void updateFilterIcon() {
        if (filterButton != null) {
            // Does nothing until onPrepareOptionsMenu has found filterButton. The icon shows
            // whether this tab's FilterState is active.
            if (FilterState.getState(tabCode).isActive()) {
                filterButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_filter_selected));
            } else {
                filterButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_filter));
            }
        }
    }

    private void showForms(List<? extends Walk> walks) {
        // Copying into a new list turns a null result into an empty list.
        ArrayList<Walk> items = new ArrayList<>();
        if (walks != null)
            items.addAll(walks);

        if (items.size() > 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);

        // A new adapter replaces any previous one, so pages appended earlier are discarded on
        // every first-page load.
        adapter = new FormListAdapter(items, context);
        adapter.setListener(this);
        formList.setAdapter(adapter);

    }

    private void appendForms(List<? extends Walk> forms) {
        // Append loads start from the scroll listener, which already reads the adapter, so an
        // adapter exists here. A null page is ignored.
        if (forms != null)
            adapter.addItems(forms);
    }

    private void refreshForms() {
        new ParamsTask<Void, Void, Void>() {
            @Override
            protected Void doInBackgroundWithParams(Void... params) {
                // Zeroing both fetch times and deleting the tab's rows makes the following
                // loadForms(false) start from nothing.
                SurveyModelStore.putFetchTime(tabCode, "cutOffTime", 0L);
                SurveyModelStore.putFetchTime(tabCode, "lastFetchTime", 0L);
                DataFactory.getInstance().getFormModelDao().deleteByTab(tabCode);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // This runs on the main thread only after the deletion finishes, so the load never
                // races the cleanup.
                loadForms(false);
            }
        }.executeOnExecutor(ParamsTask.executor);

        // The progress view is shown at once, while the background clearing is still running.
        showProgress("");
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onDeselected() {
        // Leaving a tab with an active filter resets that filter and reloads the tab unfiltered.
        // The isAdded check skips the reload when the fragment is not attached.
        if (FilterState.getState(tabCode).isActive()) {
            FilterState.getState(tabCode).reset();
            if (isAdded()) {
                refreshForms();
            }
        }
    }

    @Override
    public void onRefreshStarted(boolean append) {
        // An append shows only the small bottom bar, while a first-page load covers the list with
        // the full progress view.
        if (append) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            showProgress("");
        }
    }

    @Override
    public void onRefreshFinished(boolean append) {
        if (append) {
            progressBar.setVisibility(View.GONE);
        } else {
            hideProgress();
        }
    }

    @Override
    public void onDataLoaded(boolean append, List<? extends Walk> data) {
        // Paging is re-enabled after every load, including the first page, which is what lets the
        // scroll listener ask for the next one.
        canLoadMore = true;
        if (append) {
            appendForms(data);
        } else {
            showForms(data);
        }
    }

    @Override
    public void onItemClick(int position, Walk item) {
        // Only FormModel items open the details screen, and other Walk types ignore the click. The
        // result returns with request code 2222.
        if (item instanceof FormModel) {
            FormModel formModel = (FormModel) item;
            AppLogger.debug(TAG, "Clicked on " + formModel.getModelDescription());
            Intent i = new Intent(context, FormDetailsActivity.class);
            i.putExtra("FORM_MODEL", formModel);
            i.putExtra("tabId", tabId);
            i.putExtra("FOR_FORMS", true);

            startActivityForResult(i, 2222);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. For 1111, the filter changed, so the menu is rebuilt to
        // update the filter icon and the tab is fully refreshed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1111) {
                host.invalidateOptionsMenu();
                refreshForms();
            } else if (requestCode == 2222 && data.getExtras() != null) {
                // The details screen returns the model. Each row with the same form trace id has
                // its selection cleared and is redrawn alone, but only when the returned model has
                // zero selections.
                Walk walk = (Walk) data.getSerializableExtra("FORM_MODEL");
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.getItems().get(i).getFormTraceId().equals(walk.getFormTraceId())
                            && walk.countSelected() == 0) {
                        adapter.getItems().get(i).clearSelection();
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

}
