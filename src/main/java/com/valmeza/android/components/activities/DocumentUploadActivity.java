/*
 * Drives a form for adding a document, editing one or uploading a new version of one, then posts
 * it as a multipart request to the document server. onCreate reads the mode flags, and onResume
 * either builds the form at once or, in edit and new-version modes, first fetches the existing
 * setup using the intent's paramMap. populateRows lazily creates the shared DocumentUpload model
 * and the row keys that DocumentAdapter renders. Adapter callbacks open
 * DocumentUploadSelectionActivity or the file browser under request codes 1111, 3333, 4444 and
 * 2222, and their results replace or amend the model. The save button validates the model, adds
 * the navigator's category path and posts it, finishing the screen when the status is OK.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valmeza.android.components.dataservices.DocumentRepoServices;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.document.adapter.DocumentAdapter;
import com.valmeza.android.storepulse.project.document.selection.ItemKey;
import com.valmeza.android.storepulse.project.documents.model.DocumentDetails;
import com.valmeza.android.storepulse.project.documents.model.DocumentItem;
import com.valmeza.android.storepulse.project.documents.model.DocumentNavigator;
import com.valmeza.android.storepulse.project.documents.model.DocumentPermissionResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentSetupResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentUpload;
import com.valmeza.android.storepulse.project.documents.model.DocumentUtils;
import com.valmeza.android.storepulse.project.documents.model.LanguageListResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.project.zip.SizeConstants;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the DocumentAdapter's listener, so row taps and type changes come back here through
 * onItemSelected and onItemAction.
 */
public class DocumentUploadActivity extends BaseActivity implements View.OnClickListener, DocumentAdapter.DocumentActionListener {

    public static final String TAG = DocumentUploadActivity.class.getSimpleName();
    /**
     * Model being filled in, shared with the adapter and sent to each selection screen; null until
     * populateRows builds it, and reset by the clear button.
     */
    private DocumentUpload documentResponse;
    /**
     * Fetched setup of an existing document; non-null only after loadDocument succeeds or a
     * restore, and its presence switches populateRows and saveDocument to their edit branches.
     */
    private DocumentSetupResponse.DocumentSetup documentDetail;
    private RecyclerView recyclerView;
    private boolean isForEdit;
    private boolean isNewVersion;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both lets a recreated screen keep unsaved edits and skip refetching;
        // onRestoreInstanceState runs after onCreate and before onResume, so onResume already sees
        // the restored values.
        outState.putSerializable("documentResponse", documentResponse);
        outState.putSerializable("documentDetail", documentDetail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_document_upload, StorePulseUtils.isTablet(this));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        View clearButton = findViewById(R.id.clearButton);
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
        // Only the presence of these extras matters; their values are never read.
        isForEdit = getIntent().hasExtra("forEdit");
        isNewVersion = getIntent().hasExtra("forNewVersion");
        View saveButton = findViewById(R.id.saveButton);
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }
        initToolbar();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Serializable response = savedInstanceState.getSerializable("documentResponse");
        if (response != null) {
            documentResponse = (DocumentUpload) response;
        }
        Serializable details = savedInstanceState.getSerializable("documentDetail");
        if (details != null) {
            documentDetail = (DocumentSetupResponse.DocumentSetup) details;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new document is built straight from defaults, an edit or new version with the setup
        // already held (for example after a restore) is built without a network call, and
        // otherwise the setup is fetched first. onResume also runs after each selection screen
        // returns, so populateRows is called again but keeps the existing model.
        if (!isNewVersion && !isForEdit) {
            populateRows();
        } else if (documentDetail != null) {
            populateRows();
        } else {
            loadDocument();
        }
    }

    private void loadDocument() {
        showProgress("");
        // The document server URL is passed both as the base URL and as the referer.
        DocumentRepoServices service = ApiClient.createServiceWithReferer(this, DocumentRepoServices.class, DocumentSetupResponse.class, StorePulseUtils.getDocServerUrl(this), StorePulseUtils.getDocServerUrl(this));
        @SuppressWarnings("unchecked")
        HashMap<String, String> paramMap = (HashMap<String, String>) getIntent().getSerializableExtra("paramMap");
        // The callback is untyped, so success casts the body to DocumentSetupResponse itself.
        service.getDocument(StorePulseUtils.getDomainId(this), StorePulseUtils.getAuthToken(this), paramMap, new Callback() {
            void handleDocumentResponse(DocumentSetupResponse response, Response response2) {
                // A missing response or setup is routed through failure so the progress is hidden
                // and the error toast shown; documentDetail stays null, so the next onResume
                // fetches again.
                if (response == null || response.getResponse() == null || response.getResponse().getSetup() == null) {
                    failure(RetrofitError.unexpectedError("", new Exception("Error in DocumentDetailsResponse")));
                    return;
                }
                documentDetail = response.getResponse();
                hideProgress();
                populateRows();
            }

            @Override
            public void success(Object o, Response response) {
                handleDocumentResponse((DocumentSetupResponse) o, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideProgress();
                StorePulseUtils.showToast(DocumentUploadActivity.this, getString(R.string.ART_ERROR));
                AppLogger.logError(TAG, retrofitError);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        setTitleText("Upload " + " Document");
    }

    /**
     * Builds the model only when none exists, and returns without setting an adapter if there is
     * no navigator. Row order is 111, then 112 unless a new version is being uploaded, then 113,
     * then the type rows; onItemAction relies on 113 being the last fixed row.
     */
    private void populateRows() {
        if (documentResponse == null) {
            DocumentNavigator document = DocumentUtils.getNavigator();
            if (document == null) {
                return;
            }
            if (documentDetail != null) {
                // Name, description, language and type come from the fetched setup, and the
                // permissions map is flattened into a list in the map's iteration order.
                documentResponse = new DocumentUpload(document.getName(), documentDetail.getSetup().getType(), isForEdit, isNewVersion);
                documentResponse.setName(documentDetail.getSetup().getName());
                documentResponse.setDescription(documentDetail.getSetup().getDescription());
                documentResponse.selectLanguage(documentDetail.getSetup().getLangCode());
                if (!StorePulseUtils.isEmptyMap(documentDetail.getPermissions())) {
                    ArrayList<DocumentPermissionResponse.PermissionProfile> profiles = new ArrayList<>(0);
                    for (String s : documentDetail.getPermissions().keySet()) {
                        profiles.add(documentDetail.getPermissions().get(s));
                    }
                    documentResponse.setPermissions(profiles);
                }
            } else {
                // A new document defaults to type "F" with language "en_US".
                documentResponse = new DocumentUpload(document.getName(), "F", isForEdit, isNewVersion);
                documentResponse.selectLanguage("en_US");
            }
        }
        // Row keys are the view types rendered by DocumentAdapter
        rows = new ArrayList<>(0);
        // The rows are rebuilt on every call. For a new document of type F not in edit mode the
        // list is 111, 112, 113, 114, 115, 116, 117, 118.
        rows.add(new ItemKey(111));
        if (!isNewVersion) {
            rows.add(new ItemKey(112));
        }
        rows.add(new ItemKey(113));
        // addTypeRows reads documentResponse.isEditMode, so the model must already exist here.
        addTypeRows(documentResponse.getType(), rows);
        // A fresh adapter holds this rows list and this model; onItemAction later changes the same
        // list in place and only notifies the adapter.
        DocumentAdapter adapter = new DocumentAdapter(rows, documentResponse, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Row keys currently shown, shared with the adapter created in populateRows.
     */
    private ArrayList<ItemKey> rows;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveButton:
                saveDocument();
                break;
            case R.id.clearButton:
                // Discarding the model makes populateRows rebuild it from documentDetail when
                // editing, or from the defaults otherwise.
                documentResponse = null;
                populateRows();
                break;
        }
    }

    //region Save Document

    private void saveDocument() {
        // validateForm shows its own toast for the first missing field.
        if (!validateForm()) {
            return;
        }
        // The %s becomes "update" for edits and new versions and "add" for new documents.
        String url = StorePulseUtils.getDocServerUrl(this) + "/service/document/%s";
        if (isForEdit || isNewVersion) {
            url = String.format(url, "update");
        } else {
            url = String.format(url, "add");
        }
        HashMap<String, String> paramMap = new HashMap<>(0);
        HashMap<String, File> fileMap = new HashMap<>(0);
        try {
            // The model fills the text parameters and the file parts; an exception is logged and
            // the request continues with whatever was added before it.
            documentResponse.toUploadParams(paramMap, fileMap);
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        // The credentials are put after toUploadParams, so they override any same-named keys the
        // model added.
        paramMap.put("authToken", StorePulseUtils.getAuthToken(this));
        paramMap.put("domainId", StorePulseUtils.getDomainId(this));
        // Document add related params
        DocumentNavigator navigator = DocumentUtils.getNavigator();
        // The navigator is checked only after the parameters are built, and a missing one stops
        // the save with an error toast.
        if (navigator == null) {
            StorePulseUtils.showToast(DocumentUploadActivity.this, getString(R.string.ART_ERROR));
            return;
        }
        ArrayList<DocumentItem> fullPath = new ArrayList<>(0);
        DocumentItem itemModel;
        // The navigator becomes a DocumentItem, collectAncestors adds to the list after it, and
        // reversing puts those entries first. For example, a list of [7, 1] reversed to [1, 7]
        // with names Forms and Docs gives refPath "1/7/" and path "Docs/Forms/".
        if (navigator.isDocument()) {
            itemModel = navigator.toModel();
        } else {
            itemModel = navigator.toCategory();
        }
        fullPath.add(itemModel);
        DocumentUtils.collectAncestors(fullPath, itemModel);
        Collections.reverse(fullPath);
        StringBuilder refPath = new StringBuilder(0);
        StringBuilder path = new StringBuilder(0);
        // Every segment, the last included, is followed by a slash.
        for (DocumentItem item : fullPath) {
            refPath.append(item.getId());
            refPath.append("/");
            path.append(item.getName());
            path.append("/");
        }
        // catId is the navigator's own id for a category and is overwritten with its parent
        // category id when the navigator is a document.
        paramMap.put("catId", String.valueOf(navigator.getId()));
        if (navigator.isDocument()) {
            paramMap.put("catId", String.valueOf(navigator.getCategoryId()));
        }
        paramMap.put("refPath", refPath.toString());
        paramMap.put("path", path.toString());
        // With a fetched setup, lockedBy and createdBy are always sent (as "" when blank), while
        // status and attributes are sent only when present.
        if (documentDetail != null && documentDetail.getSetup() != null) {
            // optional params if editing
            DocumentDetails document = documentDetail.getSetup();
            paramMap.put("docAccessKey", String.valueOf(document.getAccessKey()));
            if (!StorePulseUtils.isEmptyString(document.getLockedBy())) {
                paramMap.put("lockedBy", document.getLockedBy());
            } else {
                paramMap.put("lockedBy", "");
            }
            if (!StorePulseUtils.isEmptyString(document.getCreatedBy())) {
                paramMap.put("createdBy", document.getCreatedBy());
            } else {
                paramMap.put("createdBy", "");
            }
            paramMap.put("size", String.valueOf(document.getSize()));
            paramMap.put("docId", String.valueOf(document.getDocId()));
            if (!StorePulseUtils.isEmptyString(document.getStatus())) {
                paramMap.put("status", String.valueOf(document.getStatus()));
            }
            if (!StorePulseUtils.isEmptyMap(document.getAttributes())) {
                paramMap.put("attributes", StorePulseUtils.createGson().toJson(document.getAttributes()));
            }
        } else {
            // A new document gets a fixed attributes JSON instead of the setup's attributes.
            paramMap.put("attributes", "{\"ALLOW_VERSION\":\"N\",\"INHERIT_NOTIFCATION\":\"N\"}");
        }
        // OkHttp invokes this callback off the main thread, so every UI change is posted through
        // runOnUiThread.
        ApiClient.postMultipartWithFilesAsync(this, url, fileMap, paramMap, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                AppLogger.logWarning(TAG, e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        StorePulseUtils.showToast(DocumentUploadActivity.this, getString(R.string.ART_ERROR));
                    }
                });
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for logging and
                // parsing.
                String responseStr = response.body().string();
                if (!StorePulseUtils.isEmptyString(responseStr)) {
                    AppLogger.logInfo(TAG, responseStr);
                    try {
                        JSONObject object = new JSONObject(responseStr);
                        String status = object.getString("status");
                        // Only a status equal to Constants.STATUS_OK shows the success toast and
                        // finishes; any other status or an empty body leaves the form open, and a
                        // JSON parse error is only logged.
                        if (Constants.STATUS_OK.equals(status)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    StorePulseUtils.showToast(DocumentUploadActivity.this, getString(R.string.SAVED_SUCCESSFULLY));
                                    finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        AppLogger.logError(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: model present, name,
     * description, then a file path, which is required only when the type is "F" (compared
     * case-insensitively).
     */
    private boolean validateForm() {
        boolean success = true;
        if (documentResponse == null) {
            success = false;
            StorePulseUtils.showToast(DocumentUploadActivity.this, "Document Response is not initialized");
            return success;
        }
        if (StorePulseUtils.isEmptyString(documentResponse.getName())) {
            success = false;
            StorePulseUtils.showToast(DocumentUploadActivity.this, "Please give document name");
            return success;
        }
        if (StorePulseUtils.isEmptyString(documentResponse.getDescription())) {
            success = false;
            StorePulseUtils.showToast(DocumentUploadActivity.this, "Please give document description");
            return success;
        }
        if ("F".equalsIgnoreCase(documentResponse.getType())) {
            if (StorePulseUtils.isEmptyString(documentResponse.getFilePath())) {
                success = false;
                StorePulseUtils.showToast(DocumentUploadActivity.this, "Please select File");
                return success;
            }
        }
        return success;
    }//endregion

    //region Item Handlers

    @Override
    public void onItemAction(int workingPosition, String selection) {
        // Keeps the rows up to and including 113 and replaces everything after them with the rows
        // for the new type. For example, switching from F to D outside edit mode turns 111, 112,
        // 113, 114, 115, 116, 117, 118 into 111, 112, 113, 116, 117.
        if (documentResponse == null) {
            return;
        }
        if (StorePulseUtils.isEmptyList(rows)) {
            return;
        }
        documentResponse.setType(selection);
        int index = rows.indexOf(new ItemKey(113));
        if(index != -1) {
            // The sublist is copied because it is a view backed by rows, and rows.clear would
            // otherwise empty it as well.
            ArrayList<ItemKey> temp = new ArrayList<>(rows.subList(0, index + 1));
            addTypeRows(selection, temp);
            rows.clear();
            rows.addAll(temp);
            // The adapter holds this same rows list, so notifying it is enough to show the new
            // rows.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * "D" adds 116 and 117. "Z" adds 116, 117 and, outside edit mode, 118. Any other value,
     * including "F" and null, adds 114 to 117 and, outside edit mode, 118. Matching ignores case.
     */
    private void addTypeRows(String selection, ArrayList<ItemKey> temp) {
        if ("D".equalsIgnoreCase(selection)) {
            temp.add(new ItemKey(116));
            temp.add(new ItemKey(117));
        } else if ("Z".equalsIgnoreCase(selection)) {
            temp.add(new ItemKey(116));
            temp.add(new ItemKey(117));
            if (!documentResponse.isEditMode()) {
                temp.add(new ItemKey(118));
            }
        } else {
            temp.add(new ItemKey(114));
            temp.add(new ItemKey(115));
            temp.add(new ItemKey(116));
            temp.add(new ItemKey(117));
            if (!documentResponse.isEditMode()) {
                temp.add(new ItemKey(118));
            }
        }
    }

    @Override
    public void onItemSelected(int action) {
        // Key 114 opens icon selection, 112 fetches permissions, 115 opens language selection and
        // 118 opens the file browser; other keys do nothing.
        if (action == 114) {
            launchIconSelection();
        } else if (action == 112) {
            DocumentNavigator document = DocumentUtils.getNavigator();
            if (document == null) {
                return;
            }
            DocumentRepoServices service = ApiClient.createServiceWithReferer(this, DocumentRepoServices.class, DocumentPermissionResponse.class, StorePulseUtils.getDocServerUrl(this), StorePulseUtils.getDocServerUrl(this));
            HashMap<String, String> params = new HashMap<>(0);
            String entity;
            String method;
            // A treeId other than -1 makes the navigator a category and asks for category
            // permissions by tree, level and id; otherwise it asks for document permissions by
            // document id and parent category.
            if (document.getTreeId() != -1) {
                entity = "category";
                method = "retrievePermission";
                params.put("treeId", String.valueOf(document.getTreeId()));
                params.put("lvlIdx", String.valueOf(document.getLevel()));
                params.put("catId", String.valueOf(document.getId()));
            } else {
                entity = "document";
                method = "getDocumentPermission";
                params.put("docId", String.valueOf(document.getId()));
                params.put("catId", String.valueOf(document.getCategoryId()));
            }
            service.retrievePermission(entity, method, StorePulseUtils.getDomainId(this), StorePulseUtils.getAuthToken(this), params, new Callback() {
                void handlePermissionResponse(DocumentPermissionResponse response, Response response2) {
                    // The status is compared with "OK" case-insensitively, and any other status is
                    // routed to failure, which shows the error toast.
                    if (response == null || !"OK".equalsIgnoreCase(response.getStatus())) {
                        failure(RetrofitError.unexpectedError("", new Exception("Error while fetching Permission")));
                        return;
                    }
                    launchPermissionSelection(response);
                }

                @Override
                public void success(Object o, Response response) {
                    handlePermissionResponse((DocumentPermissionResponse) o, response);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    AppLogger.logError(TAG, retrofitError);
                    StorePulseUtils.showToastRes(DocumentUploadActivity.this, R.string.ART_ERROR);
                }
            });
        } else if (action == 115) {
            // The language list comes from the cached preferences object under
            // "DOCUMENT_LANG_LIST"; nothing opens if it is missing or empty.
            LanguageListResponse list = (LanguageListResponse) AppPreferences.getInstance().getObject("DOCUMENT_LANG_LIST", LanguageListResponse.class);
            if (list == null || StorePulseUtils.isEmptyList(list.getLanguages())) {
                return;
            }
            Intent intent = new Intent(this, DocumentUploadSelectionActivity.class);
            intent.putExtra("documentResponse", documentResponse);
            intent.putExtra("languageResponse", list);
            intent.putExtra("title", "Select Document Language");
            startActivityForResult(intent, 4444);
        } else if (action == 118) {
            // These extensions go to the browser, whose picked paths come back in onActivityResult
            // under request code 2222.
            ArrayList<String> extension = new ArrayList<>(0);
            extension.add("pdf");
            extension.add("doc");
            extension.add("jpg");
            extension.add("jpeg");
            DocumentBrowserActivity.start(this, extension, 2222);
        }
    }

    /**
     * The presence of the uploadPermissionResponse extra puts the selection screen into permission
     * mode.
     */
    private void launchPermissionSelection(DocumentPermissionResponse permissionResponse) {
        Intent intent = new Intent(this, DocumentUploadSelectionActivity.class);
        intent.putExtra("uploadPermissionResponse", permissionResponse);
        intent.putExtra("documentResponse", documentResponse);
        intent.putExtra("title", "Select Document Permission");
        startActivityForResult(intent, 1111);
    }

    /**
     * Only the presence of forIconView matters, so its value is left empty.
     */
    private void launchIconSelection() {
        Intent intent = new Intent(this, DocumentUploadSelectionActivity.class);
        intent.putExtra("documentResponse", documentResponse);
        intent.putExtra("forIconView", "");
        intent.putExtra("title", "Select Document Icon");
        startActivityForResult(intent, 3333);
    }//endregion

    //region ActivityResult

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of the three selection screens returns a whole updated model that replaces the
        // current one. Android delivers the result before onResume, whose populateRows call then
        // builds a fresh adapter and type rows around the replaced model.
        if (requestCode == 1111 || requestCode == 3333 || requestCode == 4444) {
            // Without the extra, as when the picker was cancelled, the current model is kept.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("documentResponse")) {
                documentResponse = (DocumentUpload) data.getSerializableExtra("documentResponse");
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } else if (requestCode == 2222) {
            if (resultCode == RESULT_OK && data != null) {
                // The file browser returns the picked paths under SizeConstants.EXTRA_SELECTED_PATHS.
                ArrayList<String> paths = data.getStringArrayListExtra(SizeConstants.EXTRA_SELECTED_PATHS);
                // Only the first picked path is used.
                if (paths != null && !paths.isEmpty() && documentResponse != null) {
                    documentResponse.setFilePath(paths.get(0));
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }//endregion
}
