/*
 * Shows the top-level document categories in a list and records what the user selects. Level-0
 * categories are read from Room first. Only when none are stored are they requested from the doc
 * server, whose response deserializer writes them into the same table. Each selection, plus a
 * default first category when no navigator row exists yet, is saved as a DocumentNavigator row. On
 * tablets, saving a selection also posts a VisibilityEvent so other screens can react.
 */
package com.valmeza.android.storepulse.project.document.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.DocumentRepoServices;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.document.adapter.CategoryAdapter;
import com.valmeza.android.storepulse.project.dao.DocumentDao;
import com.valmeza.android.storepulse.project.document.event.VisibilityEvent;
import com.valmeza.android.storepulse.project.documents.model.CategoryListResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentCategory;
import com.valmeza.android.storepulse.project.documents.model.DocumentFile;
import com.valmeza.android.storepulse.project.documents.model.DocumentItem;
import com.valmeza.android.storepulse.project.documents.model.DocumentNavigator;
import com.valmeza.android.storepulse.project.documents.model.DocumentSelectListener;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoryListFragment extends ProgressPagerFragment implements DocumentSelectListener
{
    private static final String TAG = "CategoryListFragment";
    private RecyclerView recyclerView;
    private HorizontalScrollView horizontalScrollView;

    /**
     * The bundle is empty; nothing is read back from it.
     */
    public static CategoryListFragment newInstance()
    {
        CategoryListFragment categoryListFragment = new CategoryListFragment();
        Bundle bundle = new Bundle();
        categoryListFragment.setArguments(bundle);
        return categoryListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalSv);
        // The layout manager is set here so the list can render as soon as showCategories attaches
        // an adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the views from onCreateView exist, because showCategories writes
        // into recyclerView.
        loadCategories();
    }

    public void loadCategories()
    {
        DocumentDao documentDao = DataFactory.getInstance().getDocumentDao();
        List<DocumentCategory> categoryList = documentDao.findCategoriesByLevel(0);
        if (StorePulseUtils.isEmptyList(categoryList))
        {
            // The same doc-server URL is passed for both URL arguments of the service factory.
            DocumentRepoServices service = ApiClient
                    .createServiceWithReferer(context, DocumentRepoServices.class,
                            CategoryListResponse.class, StorePulseUtils.getDocServerUrl(context),
                            StorePulseUtils.getDocServerUrl(context));
            service.getCategories(StorePulseUtils.getDomainId(context),
                    StorePulseUtils.getAuthToken(context), new Callback<CategoryListResponse>()
                    {
                        @Override
                        public void success(CategoryListResponse categoryListResponse,
                                            Response response)
                        {
                            // Only an "ER" status (any case) is treated as an error; a null status
                            // passes this check.
                            if (categoryListResponse != null && !"ER".equalsIgnoreCase(
                                    categoryListResponse.getStatus()))
                            {
                                if (!(StorePulseUtils
                                        .isEmptyList(categoryListResponse.getCategories())))
                                {
                                    showCategories(categoryListResponse.getCategories());
                                    return;
                                }
                            }
                            // Errors and empty lists are sent through failure so they are logged
                            // and the list is cleared in one place.
                            failure(RetrofitError.unexpectedError("",
                                    new Exception("Error While getting Category list")));
                        }

                        @Override
                        public void failure(RetrofitError error)
                        {
                            AppLogger.logException(TAG, error);
                            // An empty list replaces the adapter, so the screen shows no
                            // categories rather than stale ones.
                            showCategories(new ArrayList<DocumentCategory>(0));
                        }
                    });
        }
        // Runs right after the request is queued, with the local list. When that list is empty, an
        // empty adapter appears first, and the callback's showCategories later replaces it.
        showCategories(categoryList);
    }

    private void showCategories(List<DocumentCategory> categoryList)
    {
        DocumentDao documentDao = DataFactory.getInstance().getDocumentDao();
        if (!StorePulseUtils.isEmptyList(categoryList))
        {
            // Select the first category only when nothing has been navigated yet.
            DocumentCategory category = documentDao.findLatestNavigator() == null ?
                    categoryList.get(0) : null;
            if (category != null)
            {
                saveNavigator(new DocumentNavigator(category));
            }
        }

        // The adapter gets a copy of the list, and this fragment as the listener for selections.
        CategoryAdapter categoryAdapter = new CategoryAdapter(new ArrayList<>(categoryList), this,
                context, horizontalScrollView);
        recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    public void onDocumentSelected(DocumentItem documentItem)
    {
        DocumentNavigator navigator = null;
        // Items of any other DocumentItem type leave navigator null, which saveNavigator ignores.
        if (documentItem instanceof DocumentCategory)
        {
            navigator = new DocumentNavigator(((DocumentCategory) documentItem));
        }
        else if (documentItem instanceof DocumentFile)
        {
            navigator = new DocumentNavigator(((DocumentFile) documentItem));
        }
        saveNavigator(navigator);
    }

    private void saveNavigator(final DocumentNavigator navigator)
    {
        if (navigator != null)
        {
            DocumentDao documentDao = DataFactory.getInstance().getDocumentDao();
            // Each save adds a row, so findLatestNavigator returns the most recent selection as
            // long as ids grow with each insert.
            documentDao.insertNavigator(navigator);

            if (StorePulseUtils.isTablet(context))
            {
                EventBus.getDefault().post(new VisibilityEvent(true));
            }
        }
    }
}
