/*
 * Shows search results in a SearchResultFragment and supplies further pages on demand. The
 * launching intent gives the selected category, flags, initial search text and a paging reference.
 * onCreate starts a category load, and its callback builds the toolbar title and puts the fragment
 * into R.id.content. When the fragment asks for more, loadMore requests the next page with the
 * stored reference. The reference returned with each page replaces the stored one, and instance
 * state keeps it across recreation.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.search.SearchResultFragment;
import com.valmeza.android.storepulse.project.search2.SearchManager;
import com.valmeza.android.storepulse.project.model.Category;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.FragmentTransitions;

import java.util.HashMap;
import java.util.List;

public class SmartSearchActivity extends LogoutActivity implements LandingActivity.LandingListener, SearchResultFragment.LoadMoreListener {

    private static final String TAG = SmartSearchActivity.class.getSimpleName();
    private String searchText;
    private Category application;
    private boolean isIgnore;
    private String searchReference;
    private boolean hasSearchText;
    private boolean hasEventTags;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_search);
        // extract data from intent
        if (getIntent().getExtras() != null) {
            // The selected category is required later, because showSearchResults passes its
            // categories to the fragment.
            application = (Category) getIntent().getSerializableExtra("selectedApplication");
            isIgnore = getIntent().getBooleanExtra("isIgnore", false);
            hasSearchText = getIntent().getBooleanExtra("hasSearchText", false);
            hasEventTags = getIntent().getBooleanExtra("hasEventTags", false);
            // The paging reference sent with each loadMore call; it changes as pages arrive.
            searchReference = getIntent().getStringExtra("searchReference");
            searchText = getIntent().getStringExtra("searchTxt");
        }
        // Runs even when the intent had no extras, leaving every field at its default.
        fetchSearchResults();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the paging reference is saved; the other fields are read again from the intent when
        // the activity is recreated.
        outState.putString("searchReference", searchReference);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so a restored reference replaces the one read from the intent.
        searchReference = savedInstanceState.getString("searchReference");
    }

    /**
     * Subclasses SearchManager inline so that its categories-loaded callback leads straight to
     * building the results screen.
     */
    private void fetchSearchResults() {
        SearchManager searchManager = new SearchManager() {

            @Override
            public void onCategoriesLoaded(List<SearchDataEntity> data) {
                showSearchResults(data);
            }
        };
        searchManager.loadCategories();
    }

    private void showSearchResults(List<SearchDataEntity> data) {
        // Toolbar setup happens here, in the data callback, rather than in onCreate, so the title
        // appears together with the results.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        TextView appName = toolbar.findViewById(R.id.title);
        FragmentTransaction fts = FragmentTransitions.applyTransition(getSupportFragmentManager().beginTransaction(),
                FragmentTransitions.Transition.SelectForResult);
        String title = getString(R.string.SEARCH_RESULTS);
        if (appName != null) {
            appName.setVisibility(View.VISIBLE);
            appName.setText(title);
        }
        // The tag "SearchResultFragment" is how loadMore finds this fragment again to append
        // results.
        SearchResultFragment searchResultFragment =
                SearchResultFragment
                        .newInstance(title, data, application.getCategories(), searchText, searchReference, isIgnore,hasSearchText, hasEventTags);
        // Lets the fragment call removeFragment, which closes this activity.
        searchResultFragment.setLandingListener(this);
        fts.replace(R.id.content, searchResultFragment, "SearchResultFragment").commit();

    }

    @Override
    public void removeFragment(String searchKey) {
        finish();

    }

    @Override
    public void loadMore() {
        // A page request carries userAction "N" and the current reference; the second argument to
        // fetchSearchData is passed as true.
        HashMap<String, String> params = new HashMap<>(0);
        params.put("userAction", "N");
        params.put("searchReference", searchReference);

        SearchManager.getInstance().fetchSearchData(this, true, params, new SearchManager.SearchListener() {
            @Override
            public void onSearchResult(List<SearchDataEntity> rootEntities, String searchReference) {
                // Stored before appending so that the next loadMore, and any saved state, use the
                // reference that came with this page.
                SmartSearchActivity.this.searchReference = searchReference;
                try {
                    SearchResultFragment searchResultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
                    if (searchResultFragment != null) {
                        searchResultFragment.appendResults(rootEntities, SmartSearchActivity.this.searchReference);
                    }
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }

            }

            @Override
            public void onNoData() {
                SearchResultFragment searchResultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
                if (searchResultFragment != null) {
                    // Null results are passed on so the fragment can handle an empty page; the
                    // stored reference is not changed.
                    searchResultFragment.appendResults(null, searchReference);
                }
            }
        });
    }


}
