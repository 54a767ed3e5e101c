/*
 * Runs searches against the server and reads stored search rows, reporting each outcome through
 * callbacks. fetchSearchData adds the domain and auth parameters and shows progress for a
 * first-page search. In the background it clears stored search data for a first page, then calls
 * the service, and hands the result to a SearchListener once the background step ends.
 * loadCategories reads every stored SearchDataEntity in the background and passes the list, never
 * null, to onCategoriesLoaded. onCategoriesLoaded is empty here, so it has an effect only when
 * overridden. A single lazily created instance is shared through getInstance.
 */
package com.valmeza.android.storepulse.project.search2;

import android.content.Context;
import android.os.AsyncTask;

import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.SmartSearchService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.search.SearchResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchManager {
    private static final String LOG_TAG = "SearchManager";
    private static SearchManager instance;

    public static SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    /**
     * Mutates the caller's params map, overwriting any domainId or authToken already in it.
     * context must be a LogoutActivity, since it is cast to show and hide progress.
     */
    public void fetchSearchData(final Context context, final boolean isMore, final HashMap<String, String> params, final SearchListener listener) {
        params.put("domainId", StorePulseUtils.getDomainId(context));
        params.put("authToken", StorePulseUtils.getAuthToken(context));
        if (!isMore) {
            ((LogoutActivity) context).showProgress(context.getString(R.string.LOADING_TITLE));
        }
        new ParamsTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... args) {
                try {
                    SearchResponse result = null;
                    if (!isMore) {
                        // A first-page search starts from an empty table, while an isMore search
                        // keeps the rows already stored.
                        DataFactory.getInstance().getSearchDao().clearSearchData();
                    }
                    SmartSearchService service = ApiClient.createService(context,
                            SmartSearchService.class, SearchResponse.class, StorePulseUtils.getServerUrl(context));
                    try {
                        // The operation name chooses between the first-page and next-page request;
                        // a failed call is logged and leaves result null.
                        result = service.getSearchData(isMore ? "getMoreSearchData" : "getSearchData", params);
                    } catch (Exception e) {
                        AppLogger.logError(LOG_TAG, e);
                    }
                    return result;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object response) {
                super.onPostExecute(response);
                ((LogoutActivity) context).hideProgress();
                // A null result counts as no data: the user sees a toast and the listener's
                // onNoData runs. A response without a payload still goes to onSearchResult, with
                // null results. Each completed fetch calls exactly one of the two listener
                // methods.
                if (response != null && response instanceof SearchResponse) {
                    SearchResponse searchResponse = (SearchResponse) response;
                    listener.onSearchResult(searchResponse.getPayload() != null ? searchResponse.getPayload().getResults() : null, searchResponse.getSearchReference());
                } else {
                    StorePulseUtils.showToast(context, context.getString(R.string.NO_DATA_MSG));
                    listener.onNoData();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadCategories() {
        // Runs on BackgroundTask.EXECUTOR, not on the AsyncTask thread pool that searches use.
        new ParamsTask<Void, Void, List<SearchDataEntity>>() {

            @Override
            protected List<SearchDataEntity> doInBackground(Void... params) {
                return DataFactory.getInstance().getSearchDao().getAllSearchData();
            }

            @Override
            protected void onPostExecute(List<SearchDataEntity> searchData) {
                super.onPostExecute(searchData);
                // Replaces null or empty with a new empty list, so onCategoriesLoaded never
                // receives null.
                if (StorePulseUtils.isEmptyList(searchData)) {
                    searchData = new ArrayList<>(0);
                }
                onCategoriesLoaded(searchData);
            }
        }.executeOnExecutor(BackgroundTask.EXECUTOR);
    }

    public void onCategoriesLoaded(List<SearchDataEntity> categories) {

    }

    public interface SearchListener {
        void onSearchResult(List<SearchDataEntity> results, String searchReference);

        void onNoData();
    }
}
