/*
 * Shows a list of smart-search results and loads more of them as the user scrolls. The factory
 * method fills the fields through setters rather than through arguments, and the first result
 * decides whether the list holds feeds. In onActivityCreated the fragment either shows the results
 * it was given or, after recreation, loads categories again through a SearchManager and shows
 * those. Scrolling down to the last row asks a LoadMoreListener for more, and the owner must
 * answer with appendResults, which allows the next request. The toolbar is switched into a titled
 * results mode, and its back button hands removal of the fragment to the LandingListener.
 */
package com.valmeza.android.storepulse.project.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmeza.android.components.activities.BaseActivity;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.activities.PulseClusterActivity;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.smartsearch.adapter.SmartSearchAdapter;
import com.valmeza.android.storepulse.project.search2.SearchManager;
import com.valmeza.android.storepulse.project.model.Category;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends ProgressPagerFragment {

    String searchKey;
    ArrayList<SearchDataEntity> clusters;
    ArrayList<Category> searchParams;
    RecyclerView resultList;
    private LoadMoreListener loadMoreListener;
    /**
     * Lets only one loadMore request run at a time: it is cleared when a request starts and set
     * again in appendResults.
     */
    private boolean canLoadMore = true;
    private ProgressBar bottomProgress;
    private SmartSearchAdapter adapter;
    public LandingActivity.LandingListener landingListener;
    private LinearLayoutManager layoutManager;
    boolean ignoreCase;
    private CustomTextView emptyView;
    /**
     * Paging continues only while this is non-empty; appendResults replaces it with the text the
     * caller passes, so an empty or null value there ends paging.
     */
    private String searchText;
    /**
     * True when the first result has a feed key; it is saved to AppPreferences rather than to the
     * bundle.
     */
    private boolean forFeeds;
    private boolean hasSearchText;
    private boolean hasEventTags;

    public SearchResultFragment() {
    }

    public static SearchResultFragment newInstance(String title, List<SearchDataEntity> clusters,
            ArrayList<Category> searchParams, String searchKey, String searchText, boolean ignoreCase,
            boolean hasSearchText, boolean hasEventTags) {
        // The bundle stays empty; all search data reaches the instance through setters, so it
        // survives recreation only through what onSaveInstanceState writes.
        Bundle args = new Bundle();
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        fragment.setTitle(title);
        //pass search data to fragment
        fragment.setClusters(clusters);
        fragment.setSearchParams(searchParams);
        fragment.setSearchKey(searchKey);
        fragment.setSearchText(searchText);
        fragment.setIgnoreCase(ignoreCase);
        fragment.setHasEventTags(hasEventTags);
        fragment.setHasSearchText(hasSearchText);
        // forFeeds depends on the first result alone; with a null or empty list it stays false.
        if (!StorePulseUtils.isEmptyList(clusters)) {
            fragment.setForFeeds(clusters.get(0).hasFeedKey());
        }
        return fragment;
    }

    public void setLandingListener(LandingActivity.LandingListener landingListener) {
        this.landingListener = landingListener;
    }

    /**
     * Copies into a new ArrayList so later appends leave the caller's list untouched; null keeps
     * the current value.
     */
    public void setClusters(List<SearchDataEntity> clusters) {
        if (clusters != null) {
            this.clusters = new ArrayList<>(clusters);
        }
    }

    /**
     * Unlike setClusters, this keeps the caller's list by reference; null is ignored.
     */
    public void setSearchParams(ArrayList<Category> categories) {
        if (categories != null) {
            this.searchParams = categories;
        }
    }

    public void setSearchKey(String key) {
        this.searchKey = key;
    }

    public void setIgnoreCase(boolean ignore) {
        this.ignoreCase = ignore;
    }

    public void setSearchText(String text) {
        this.searchText = text;
    }

    public void setForFeeds(boolean forFeeds) {
        this.forFeeds = forFeeds;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Scalar flags and the title go in the bundle, and the result list and search params are
        // also written to AppPreferences under fixed keys. forFeeds is kept only in preferences,
        // so restoreState reads it back from there.
        super.onSaveInstanceState(outState);
        outState.putString("searchKey", searchKey);
        outState.putBoolean("ignoreCase", ignoreCase);
        outState.putBoolean("hasEventTags", hasEventTags);
        outState.putBoolean("hasSearchText", hasSearchText);
        AppPreferences.getInstance().putObject("$SEARCH_DATA$", clusters);
        AppPreferences.getInstance().putObject("$SEARCH_PARAMS$", searchParams);
        AppPreferences.getInstance().putBoolean("forFeeds",forFeeds);
        outState.putSerializable("searchParams", searchParams);
        outState.putString("title", getTitle());
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Each bundle read falls back to the current field value when its key is absent; clusters
        // are not read here and are rebuilt in onActivityCreated.
        this.searchKey = savedInstanceState.getString("searchKey", searchKey);
        this.ignoreCase = savedInstanceState.getBoolean("ignoreCase", ignoreCase);
        this.hasSearchText = savedInstanceState.getBoolean("hasSearchText", hasSearchText);
        this.hasEventTags = savedInstanceState.getBoolean("hasEventTags", hasEventTags);
        this.forFeeds =  AppPreferences.getInstance().getBoolean("forFeeds");
        this.searchParams = (ArrayList<Category>) savedInstanceState.getSerializable("searchParams");
        setTitle(savedInstanceState.getString("title", getTitle()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment takes precedence over the activity; if neither implements
        // LoadMoreListener, the field stays null and scrolling never requests more.
        Fragment target = getParentFragment();

        if (target instanceof LoadMoreListener) {
            loadMoreListener = (LoadMoreListener) target;
        } else if (getActivity() instanceof LoadMoreListener) {
            loadMoreListener = (LoadMoreListener) getActivity();
        }

    }

    /**
     * Starts paging when a downward scroll leaves the final adapter row fully visible.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // True only for a positive dy, that is, a downward scroll; dy = 12 passes, while dy =
            // 0 or dy = -12 does not.
            if (scrollOffset < scrollOffset + dy) {
                if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    if (canLoadMore && !TextUtils.isEmpty(searchText)) {
                        // Cleared before the request so that scroll events arriving while it is
                        // pending don't call loadMore again.
                        canLoadMore = false;
                        if (loadMoreListener != null) {
                            bottomProgress.setVisibility(View.VISIBLE);
                            loadMoreListener.loadMore();
                        }
                    }
                }
            }
            // Running total of vertical scroll distance, updated on every event whatever the
            // direction.
            scrollOffset += dy;
        }
    };
    private int scrollOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_search_result, container, false);
        // createPagerView from the base class wraps the inflated content, so views are looked up
        // in the returned wrapper.
        View view = createPagerView(inflater, container, contentView);
        resultList = view.findViewById(R.id.resultList);
        emptyView = view.findViewById(R.id.empty_tv);
        resultList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        resultList.addOnScrollListener(scrollListener);
        bottomProgress = view.findViewById(R.id.bottomProgress);
        // Kept in a field because the scroll listener asks it for the last completely visible
        // position.
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        setHasOptionsMenu(true);
        setRetainInstance(false);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        try {

            // The toolbar widgets belong to the host activity, so they are looked up there each
            // time the menu is prepared.
            Toolbar toolbar = ((AppCompatActivity) context).findViewById(R.id.toolbar);
            ImageButton backButton = toolbar.findViewById(R.id.ibClose);
            final LinearLayout toggleContainer = toolbar.findViewById(R.id.ll_toggle);
            final TextView titleTextView = toolbar.findViewById(R.id.tv_1);
            // On tablets the toolbar is left unchanged, and the super call for the menu is skipped
            // as well.
            if (StorePulseUtils.isTablet(context)) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            if (toggleContainer != null) {
                toggleContainer.setVisibility(View.GONE);
            }
            if (titleTextView != null) {
                titleTextView.setText(getTitle());
                titleTextView.setVisibility(View.VISIBLE);
            }
            // Falls back to a second button id when the toolbar has no close button.
            if (backButton == null) {
                backButton = toolbar.findViewById(R.id.ib_back_navigation);
            }
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restores the smart-search title and the toggle before asking the landing
                        // listener to remove this fragment by its tag.
                        if (titleTextView != null) {
                            titleTextView.setText(getString(R.string.SMART_SERACH));
                        }
                        if (toggleContainer != null) {
                            toggleContainer.setVisibility(View.VISIBLE);
                        }
                        if (landingListener != null) {
                            landingListener.removeFragment(getTag());
                        }
                    }
                });
            }
            super.onPrepareOptionsMenu(menu);
        } catch (Exception e) {
            AppLogger.logException("SearchResultFragment", e);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((Activity) context).setTitle(getTitle());
        ((BaseActivity) context).hideKeyboard();
        // After recreation the results are loaded again through SearchManager. The override
        // appends what it receives to clusters, creating the list if needed, and then refreshes
        // the view.
        if (savedInstanceState != null) {
            SearchManager searchManager = new SearchManager() {
                @Override
                public void onCategoriesLoaded(List<SearchDataEntity> categories) {
                    super.onCategoriesLoaded(clusters);
                    if (clusters == null) {
                        clusters = new ArrayList<>(0);
                    }
                    clusters.addAll(categories);
                    updateVisibility();
                }
            };
            searchManager.loadCategories();
        } else {
            updateVisibility();
        }
    }

    private void updateVisibility() {
        // Shows either the list or the empty-state text, depending on whether clusters holds
        // anything.
        if (!StorePulseUtils.isEmptyList(clusters)) {
            emptyView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            showResults(clusters);
        } else {
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    public void showResults(List<SearchDataEntity> categories) {
        if (!StorePulseUtils.isEmptyList(categories)) {
            // A new adapter over a copy of the given list replaces any earlier one, so it holds
            // only the rows passed here.
            adapter = new SmartSearchAdapter(new ArrayList<>(categories), searchParams,hasSearchText, hasEventTags) {
                @Override
                public void onEntityClick(SearchDataEntity entity) {
                    // Entities with a feed key open the feed screen with their cluster id and
                    // transaction key; all others open a form through FormLauncher.
                    if (entity.hasFeedKey()) {
                        Intent feedIntent = new Intent(context, PulseClusterActivity.class);
                        feedIntent.putExtra("ClusterId", entity.getClusterId());
                        feedIntent.putExtra("PulseFeedTitle", getString(R.string.LOADING_TITLE));
                        feedIntent.putExtra("txnKey", entity.getTxnKey());
                        feedIntent.putExtra("fromSmartSearch", true);
                        context.startActivity(feedIntent);
                    } else {
                        FormLauncher.launchFromTrace(context, entity);
                    }
                }
            };
            resultList.setAdapter(adapter);
        } else {
            resultList.setVisibility(View.GONE);
        }
        // Called in both branches so the base pager leaves its progress state even when nothing is
        // shown.
        showContent();
    }

    /**
     * The answer to loadMore. It hides the bottom spinner and allows the next request even when
     * data is empty. noMoreText becomes the new searchText, which decides whether the next scroll
     * may load more.
     */
    public void appendResults(List<SearchDataEntity> data, String noMoreText) {
        this.setSearchText(noMoreText);
        bottomProgress.setVisibility(View.GONE);
        canLoadMore = true;
        // Rows go both to clusters, which is saved with the state, and to the adapter; if there is
        // no adapter yet, the data is dropped.
        if (adapter != null && !StorePulseUtils.isEmptyList(data)) {
            clusters.addAll(data);
            adapter.addEntities(data);
        }
    }

    /**
     * Implemented by the parent fragment or the host activity, whichever onAttach finds first.
     */
    public interface LoadMoreListener {
        void loadMore();
    }

    public void setHasEventTags(boolean hasEventTags) {
        this.hasEventTags = hasEventTags;
    }

    public void setHasSearchText(boolean hasSearchText) {
        this.hasSearchText = hasSearchText;
    }

}
