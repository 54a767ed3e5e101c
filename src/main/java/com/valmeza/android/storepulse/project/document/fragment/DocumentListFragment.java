/*
 * Shows the contents of the repository location returned by DocumentUtils.getNavigator(), with a
 * horizontal breadcrumb list above a vertical document list. At start and after each navigation,
 * loadNavigation builds the breadcrumb on a background task, while loadDocuments asks the server
 * for a listing and then fills the list from the local document DAO. Tapping a breadcrumb stores a
 * new navigator through the DAO and reloads both lists. Long-pressing items or ticking the
 * select-all box opens a contextual action mode, whose download action builds a zip download URL.
 * On tablets, a VisibilityEvent from the event bus triggers the same reload.
 */
package com.valmeza.android.storepulse.project.document.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valmeza.android.components.activities.DocumentDetailActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.DocumentRepoServices;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.document.adapter.DocNavigationAdapter;
import com.valmeza.android.storepulse.project.document.adapter.DocumentListAdapter;
import com.valmeza.android.storepulse.project.document.selection.ActionModeCallback;
import com.valmeza.android.storepulse.project.document.event.VisibilityEvent;
import com.valmeza.android.storepulse.project.documents.model.DocumentCategory;
import com.valmeza.android.storepulse.project.documents.model.DocumentFile;
import com.valmeza.android.storepulse.project.documents.model.DocumentItem;
import com.valmeza.android.storepulse.project.documents.model.DocumentNavigator;
import com.valmeza.android.storepulse.project.documents.model.DocumentUtils;
import com.valmeza.android.storepulse.project.documents.model.NavigationIds;
import com.valmeza.android.storepulse.project.documents.model.NavigationResponse;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.DownloadHelper;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DocumentListFragment extends ProgressPagerFragment implements View.OnClickListener, DocNavigationAdapter.OnNavigateListener {

    private static final String TAG = "DocumentListFragment";

    private RecyclerView documentList;
    private RecyclerView navigationList;
    private TextView fileBadge;
    private TextView folderBadge;
    private View emptyView;

    /**
     * Server listing from the last accepted loadDocuments response. It is read only by
     * updateBadges to count folders and files, and stays null until the first successful response.
     */
    private NavigationIds listing;

    private CheckBox selectAllCheck;
    private ActionMode actionMode;

    /**
     * The breadcrumb task currently running, kept so that a new loadNavigation or onDetach can
     * cancel it before it delivers a stale result.
     */
    private BackgroundTask<DocumentNavigator, Void, ArrayList<DocumentItem>> loadTask;
    private DocumentListAdapter documentAdapter;
    /**
     * Counter that loadDocuments increments for each request. A callback whose captured number no
     * longer matches it belongs to a superseded request and is dropped.
     */
    private int documentRequest;

    public static DocumentListFragment newInstance() {
        Bundle args = new Bundle();
        DocumentListFragment fragment = new DocumentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View baseView = inflater.inflate(R.layout.fragment_document_list, container, false);
        final View pagerView = createPagerView(inflater, container, baseView);
        this.documentList = (RecyclerView) pagerView.findViewById(R.id.recyclerView);
        this.fileBadge = (TextView) pagerView.findViewById(R.id.fileBadgeView);
        this.folderBadge = (TextView) pagerView.findViewById(R.id.folderBadgeView);
        this.emptyView = pagerView.findViewById(R.id.emptyView);

        this.selectAllCheck = (CheckBox) pagerView.findViewById(R.id.documentChk);
        this.selectAllCheck.setOnClickListener(this);

        this.documentList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        this.documentList.setLayoutManager(new LinearLayoutManager(context));
        this.navigationList = (RecyclerView) pagerView.findViewById(R.id.navigationRecyclerView);
        this.navigationList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return pagerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loads run only after the host activity exists, because they use context, and
        // loadDocuments also shows the pager's loading state.
        loadNavigation();
        loadDocuments();
    }

    @Override
    public void onResume() {
        // The bus is registered only on tablets, so closeDetails never fires on phones. onPause
        // unregisters on any device, and registration is repeated on each resume.
        super.onResume();
        if (StorePulseUtils.isTablet(context) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        // Cancelling the task and finishing action mode here keeps late callbacks and the action
        // bar from touching a fragment that has left its activity.
        super.onDetach();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void loadNavigation() {
        // Cancelling the previous task first means rapid navigation shows only the breadcrumb for
        // the latest navigator.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        this.loadTask = new ParamsTask<DocumentNavigator, Void, ArrayList<DocumentItem>>() {

            @Override
            protected void onTaskResult(ArrayList<DocumentItem> result) {
                super.onTaskResult(result);
            }

            @Override
            protected ArrayList<DocumentItem> doInBackground(DocumentNavigator... params) {
                // Runs off the main thread. The list starts with the navigator's own item, either
                // a document model or a category depending on isDocument, and
                // DocumentUtils.collectAncestors then adds to it.
                final DocumentNavigator navigator = params[0];
                final ArrayList<DocumentItem> list = new ArrayList<>(0);
                final DocumentItem document;
                if (navigator.isDocument()) {
                    document = navigator.toModel();
                } else {
                    document = navigator.toCategory();
                }
                list.add(document);
                DocumentUtils.collectAncestors(list, document);
                return list;
            }

            @Override
            protected void onPostExecuteWithParams(ArrayList<DocumentItem> result, DocumentNavigator... args) {
                super.onPostExecuteWithParams(result, args);
                // Reversing the order built in doInBackground moves the item added first to the
                // end. The isAdded check skips UI work once the fragment is detached.
                if (isAdded()) {
                    Collections.reverse(result);
                    showNavigation(result);
                }
            }

            @Override
            protected void onCancelledWithParams(ArrayList<DocumentItem> result, DocumentNavigator... args) {
                super.onCancelledWithParams(result, args);
            }
        };
        // With no stored navigator the task is created but never run, and the breadcrumb keeps its
        // previous adapter.
        final DocumentNavigator navigator = DocumentUtils.getNavigator();
        if (navigator != null) {
            loadTask.executeWith(BackgroundTask.TASK_EXECUTOR, navigator);
        }
    }

    /**
     * Asks the document server for the listing of the current navigator and shows the loading
     * state until a reply arrives. For a document it sends pDocId and its category as catId; for a
     * category, its own id as catId. The selectedLanguage value is sent unchanged on every
     * request.
     */
    private void loadDocuments() {
        final DocumentNavigator navigator = DocumentUtils.getNavigator();
        if (navigator != null) {
            final DocumentRepoServices service = ApiClient.createServiceWithReferer(context, DocumentRepoServices.class, NavigationResponse.class, StorePulseUtils.getDocServerUrl(context), StorePulseUtils.getDocServerUrl(context));
            // The request number is captured before the call so that each callback can compare it
            // with documentRequest and tell whether a newer load has started.
            final int request = ++documentRequest;
            showLoading("");
            final HashMap<String, String> map = new HashMap<>(0);
            map.put("selectedLanguage", "-1,en_US");
            if (navigator.isDocument()) {
                map.put("pDocId", String.valueOf(navigator.getId()));
                map.put("catId", String.valueOf(navigator.getCategoryId()));
            } else {
                map.put("catId", String.valueOf(navigator.getId()));
            }
            service.getDocumentList(StorePulseUtils.getDomainId(context),
                    StorePulseUtils.getAuthToken(context), map, new Callback<NavigationResponse>() {

                        @Override
                        public void success(NavigationResponse navigationResponse, Response response) {
                            // A stale response returns without calling hideLoading, which leaves
                            // the newer request in charge of the loading state.
                            if (request != documentRequest) {
                                return;
                            }
                            if (navigationResponse != null && navigationResponse.getResponse() != null) {
                                listing = navigationResponse.getResponse();
                                final List<DocumentFile> files;
                                // The response itself is kept only as listing. Rows shown come
                                // from the local DAO: children of the document, or root models of
                                // the category.
                                if (navigator.isDocument()) {
                                    files = DataFactory.getInstance().getDocumentDao().findChildModels(navigator.getId());
                                } else {
                                    files = DataFactory.getInstance().getDocumentDao().findRootModels(navigator.getId());
                                }
                                // A null or empty DAO result becomes an empty list, so
                                // showDocuments shows the empty view instead of failing.
                                final List<DocumentFile> toShow = StorePulseUtils.isEmptyList(files) ? Collections.<DocumentFile>emptyList() : files;
                                showDocuments(new ArrayList<>(toShow));

                            }
                            // hideLoading also runs when the response or its payload is null, in
                            // which case the list and badges are left as they were.
                            hideLoading();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            AppLogger.logError(TAG, error);
                            // Failures are always logged, but only the current request may end the
                            // loading state.
                            if (request == documentRequest) {
                                hideLoading();
                            }
                        }
                    });
        }
    }

    private void showNavigation(ArrayList<DocumentItem> items) {
        this.navigationList.setAdapter(new DocNavigationAdapter(items, this));
    }

    /**
     * Badges are refreshed from listing before the rows are shown. A new adapter is built for each
     * load, so any earlier selection is discarded along with the old adapter.
     */
    private void showDocuments(ArrayList<DocumentFile> items) {
        updateBadges();
        if (StorePulseUtils.isEmptyList(items)) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.documentList.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.documentList.setVisibility(View.VISIBLE);
            this.documentAdapter = new DocumentListAdapter(items, new DocumentListAdapter.OnDocumentActionListener() {
                @Override
                public void onDocumentClick(DocumentFile item, int position) {
                    // Inside action mode a tap toggles selection for files only. Outside it, a tap
                    // on any item opens the detail screen.
                    if (actionMode != null) {
                        if (item.isFile()) {
                            documentAdapter.toggleSelection(item);
                            updateActionMode();
                        }
                    } else {
                        startActivity(DocumentDetailActivity.createIntent(context, item));
                    }
                }

                @Override
                public void onDocumentLongClick(DocumentFile item, int position) {
                    // A long press toggles selection without the isFile check, and it opens action
                    // mode if none is active.
                    documentAdapter.toggleSelection(item);
                    updateActionMode();
                }
            });
            this.documentList.setAdapter(this.documentAdapter);
        }
    }

    /**
     * Called by the breadcrumb adapter. It wraps the chosen item in a navigator, ends any
     * selection, and saves the navigator through the DAO before reloading.
     */
    @Override
    public void onItemSelected(DocumentItem item) {
        final DocumentNavigator navigator;
        if (item instanceof DocumentFile) {
            navigator = new DocumentNavigator((DocumentFile) item);
        } else {
            navigator = new DocumentNavigator((DocumentCategory) item);
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        // The insert must come before both loads, because they read the location back from
        // DocumentUtils.getNavigator().
        DataFactory.getInstance().getDocumentDao().insertNavigator(navigator);
        loadNavigation();
        loadDocuments();
    }

    /**
     * Works out the badge counts from listing: all contents minus directories. For example, 10
     * contents with 3 directories gives files 7 and folders 3. A badge whose count is zero or less
     * is hidden and its text set to 0. Nothing changes while listing or its contents are null or
     * empty.
     */
    private void updateBadges() {
        if (this.folderBadge != null && this.fileBadge != null && listing != null && !StorePulseUtils.isEmptyList(listing.getContents())) {
            int folders = 0;
            int files = listing.getContents().size();
            if (!StorePulseUtils.isEmptyList(listing.getDirectories())) {
                folders = listing.getDirectories().size();
            }
            files = files - folders;
            if (files > 0) {
                this.fileBadge.setVisibility(View.VISIBLE);
            } else {
                files = 0;
                this.fileBadge.setVisibility(View.GONE);
            }
            this.fileBadge.setText(String.valueOf(files));
            if (folders > 0) {
                this.folderBadge.setVisibility(View.VISIBLE);
            } else {
                this.folderBadge.setVisibility(View.GONE);
                folders = 0;
            }
            this.folderBadge.setText(String.valueOf(folders));
        }
    }

    /**
     * Delivered on the main thread by EventBus, and only while registered on a tablet. It ends
     * selection and reloads the breadcrumb and documents for the stored navigator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeDetails(VisibilityEvent event) {
        if (isAdded() && StorePulseUtils.isTablet(context)) {
            if (actionMode != null) {
                actionMode.finish();
            }
            loadNavigation();
            loadDocuments();
        }
    }

    /**
     * Opens the support action mode on the first selection, then sets the title to the number
     * selected, for example "3 selected". It requires context to be an AppCompatActivity and
     * documentAdapter to be non-null.
     */
    private void updateActionMode() {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) context).startSupportActionMode(new ActionModeCallback(context) {
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                    int itemId = menuItem.getItemId();
                    // The download uses the current selection, so downloadSelected must run before
                    // mode.finish(), which clears that selection in onDestroyActionMode.
                    if (itemId == R.id.actionDownload) {
                        StorePulseUtils.showToast(context, "Download started for selected.");
                        downloadSelected();
                        mode.finish();
                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {
                    // Ending the mode by any route empties the adapter's selection, redraws the
                    // rows, and resets the field so the next selection opens a fresh mode.
                    if (documentAdapter != null) {
                        documentAdapter.getSelected().clear();
                        documentAdapter.notifyDataSetChanged();
                    }
                    DocumentListFragment.this.actionMode = null;
                }
            });
        }
        // startSupportActionMode may return null, so the title is set only when a mode exists.
        if (actionMode != null) {
            this.actionMode.setTitle(String.valueOf(documentAdapter.getSelected().size()) + " selected");
        }
    }

    @Override
    public void onClick(View v) {
        // The select-all box replaces the selection with every file-type row, ignoring its own
        // checked state. Folders are never added, and an empty document list still opens action
        // mode with zero selected.
        if (v.getId() == R.id.documentChk && documentAdapter != null) {
            if (!StorePulseUtils.isEmptyList(documentAdapter.getDocuments())) {
                documentAdapter.getSelected().clear();
                for (DocumentFile document : documentAdapter.getDocuments()) {
                    if (document.isFile()) {
                        documentAdapter.getSelected().add(document);
                    }
                }
            }
            updateActionMode();
        }
    }

    /**
     * Builds a GET URL on the document server of the form base + "/view/downloadAttachment.jsp?" +
     * query. The zip is named after the current navigator, and the DownloadHelper download is
     * saved under that same name. Nothing happens when there is no navigator.
     */
    private void downloadSelected() {
        final DocumentNavigator navigator = DocumentUtils.getNavigator();
        if (navigator != null) {
            final HashMap<String, String> params = new HashMap<>(0);
            params.put("zipName", navigator.getName());
            // fileKeys is the string form of the adapter's selection collection, so its format
            // depends on that collection's toString.
            params.put("fileKeys", documentAdapter.getSelected().toString());
            params.put("domainId", StorePulseUtils.getDomainId(context));
            params.put("authToken", StorePulseUtils.getAuthToken(context));
            final String downloadUrl = String.format("%s%s%s", StorePulseUtils.getDocServerUrl(context),
                    "/view/downloadAttachment.jsp?", StorePulseUtils.toQueryString(params));
            DownloadHelper.getInstance().download(host, downloadUrl, navigator.getName());
        }
    }
}
