/*
 * Shows one DocumentDetails object in one of three modes chosen by an int passed in the arguments.
 * The document and mode are read in onCreate and the list view is built in onCreateView. In
 * onActivityCreated the mode picks a path. Two paths bind a one-row DocumentDetailAdapter at once.
 * The third asks the doc server for all versions of the document and lists them, showing a
 * progress view until the request ends.
 */
package com.valmeza.android.storepulse.project.document.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.components.dataservices.DocumentRepoServices;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.document.adapter.DocumentDetailAdapter;
import com.valmeza.android.storepulse.project.document.adapter.DocumentVersionAdapter;
import com.valmeza.android.storepulse.project.documents.model.DocumentDetails;
import com.valmeza.android.storepulse.project.documents.model.DocumentResult;
import com.valmeza.android.storepulse.project.documents.model.DocumentVersion;
import com.valmeza.android.storepulse.project.documents.model.DocumentVersionResponse;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DocumentDetailFragment extends ProgressPagerFragment
{
    private static final String TAG = "DocumentDetailFragment";

    private RecyclerView recyclerView;
    private DocumentDetails document;
    private int viewType;

    /**
     * The document travels as a Serializable argument and is cast back in onCreate, so any
     * DocumentDetails passed in must be serializable.
     */
    public static DocumentDetailFragment newInstance(String message, int viewType,
                                                     DocumentDetails document)
    {
        DocumentDetailFragment fragment = new DocumentDetailFragment();
        fragment.setMessage(message);
        Bundle args = new Bundle();
        args.putSerializable("model", document);
        args.putInt("viewType", viewType);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called to do initial creation of a fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, document stays null and viewType stays 0, which falls to the default
        // branch and shows nothing.
        if (getArguments() != null)
        {
            document = (DocumentDetails) getArguments().getSerializable("model");
            viewType = getArguments().getInt("viewType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_document_detail, group, false);
        // createPagerView wraps the inflated layout, so recyclerView is looked up in the returned
        // view rather than the raw layout.
        view = createPagerView(inflater, group, view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // 1111 shows the detail row, 2222 loads the version list and 3333 shows the preview row;
        // any other value leaves the list empty.
        switch (viewType)
        {
            case 1111:
                showDocument();
                break;
            case 2222:
                loadVersions();
                break;
            case 3333:
                showDocumentPreview();
                break;
            default:
                break;
        }
    }

    private void loadVersions()
    {
        // The progress view stays up until showVersions runs, which happens on both the success
        // and the failure path.
        showProgressView("");
        DocumentRepoServices service = ApiClient
                .createServiceWithReferer(context, DocumentRepoServices.class,
                        DocumentVersionResponse.class, StorePulseUtils.getDocServerUrl(context),
                        StorePulseUtils.getDocServerUrl(context));

        // The document id is sent as a string; document must be non-null here or this call throws.
        service.retrieveAllVersions(StorePulseUtils.getDomainId(context),
                StorePulseUtils.getAuthToken(context), String.valueOf(document.getDocId()),
                new Callback<DocumentVersionResponse>()
                {

                    @Override
                    public void success(DocumentVersionResponse documentVersionResponse,
                                        Response response)
                    {
                        handleResponse(documentVersionResponse, response);
                    }

                    public void handleResponse(DocumentVersionResponse documentVersionResponse,
                                               Response response)
                    {
                        // A null response or an empty version list is routed into failure, which
                        // logs it and shows an empty list.
                        if (documentVersionResponse != null &&
                                !(StorePulseUtils
                                        .isEmptyList(documentVersionResponse.getVersions())))
                        {
                            showVersions(documentVersionResponse.getVersions());
                            return;
                        }
                        failure(RetrofitError.unexpectedError("",
                                new Exception("Error While getting Version")));
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        AppLogger.logException(TAG, error);
                        showVersions(new ArrayList<DocumentVersion>(0));
                    }
                });
    }

    private void showVersions(ArrayList<DocumentVersion> documentVersions)
    {
        hideProgressView();
        // Adds a divider drawn with bg_diver between version rows before the adapter is attached.
        recyclerView.addItemDecoration(
                new ListDividerDecoration(context, R.drawable.bg_diver));
        DocumentVersionAdapter documentDetailAdapter = new DocumentVersionAdapter(documentVersions);
        recyclerView.setAdapter(documentDetailAdapter);
    }

    private void showDocument()
    {
        ArrayList<DocumentResult> detailResults = new ArrayList<>(0);
        // The list always holds exactly one entry: the document tagged 111 for the adapter.
        detailResults.add(new DocumentResult(document, 111));
        DocumentDetailAdapter documentDetailAdapter = new DocumentDetailAdapter(detailResults);
        recyclerView.setAdapter(documentDetailAdapter);
    }

    private void showDocumentPreview()
    {
        ArrayList<DocumentResult> detailResults = new ArrayList<>(0);
        // Same single-entry list as showDocument, tagged 333; the progress view is hidden
        // afterwards.
        detailResults.add(new DocumentResult(document, 333));
        DocumentDetailAdapter documentDetailAdapter = new DocumentDetailAdapter(detailResults);
        recyclerView.setAdapter(documentDetailAdapter);
        hideProgressView();
    }
}
