/*
 * Serves as a picker started for a result by the upload form, with its mode chosen by which intent
 * extra is present: forIconView for icons, languageResponse for languages, or
 * uploadPermissionResponse for permissions. Icon and language modes fill the list once and, on the
 * first tap, return the updated DocumentUpload under "documentResponse". Permission mode switches
 * between the list of chosen profiles and a selectable summary of all fetched profiles through two
 * toolbar buttons, keeping the chosen profile keys in selectionSet. It returns its result only
 * when back is pressed while the chosen list is showing.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.project.document.adapter.EntityGroupAdapter;
import com.valmeza.android.storepulse.project.document.adapter.SelectableProfileAdapter;
import com.valmeza.android.storepulse.project.document.adapter.SettingAdapter;
import com.valmeza.android.storepulse.project.document.adapter.UploadProfileAdapter;
import com.valmeza.android.storepulse.project.documents.model.DocumentPermissionResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentUpload;
import com.valmeza.android.storepulse.project.documents.model.IconInfo;
import com.valmeza.android.storepulse.project.documents.model.IconListResponse;
import com.valmeza.android.storepulse.project.documents.model.KeyValuePair;
import com.valmeza.android.storepulse.project.documents.model.LanguageListResponse;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A Selection Agent for Document upload: permission, icon or language selection
 */
public class DocumentUploadSelectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both buttons are looked up only in permission mode.
     */
    private ImageButton selectButton;
    private ImageButton cancelButton;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection is stored as an ArrayList copy, and only when it is non-empty.
        outState.putSerializable("uploadPermissionResponse", uploadPermissionResponse);
        if (!StorePulseUtils.isEmptySet(selectionSet)) {
            outState.putSerializable("selectionSet", new ArrayList<>(selectionSet));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Serializable response = savedInstanceState.getSerializable("uploadPermissionResponse");
        // The instanceof check also rejects null.
        if (response != null && response instanceof DocumentPermissionResponse) {
            uploadPermissionResponse = (DocumentPermissionResponse) response;
        }
        // A missing or empty list gives an empty set, so selectionSet is never null after a
        // restore.
        ArrayList<String> set = savedInstanceState.getStringArrayList("selectionSet");
        if (StorePulseUtils.isEmptyList(set)) {
            selectionSet = new HashSet<>(0);
        } else {
            selectionSet = new HashSet<>(set);
        }
    }

    private View emptyView;
    private RecyclerView recyclerView;
    private DocumentUpload documentResponse;
    private boolean isPermissionMode;
    private boolean isIconMode;
    private boolean isLanguageMode;
    private String title = "Select Permission";
    /**
     * Keys of the chosen permission profiles; the list view reads it, its delete listener removes
     * from it, the summary adapter receives it, and collectSelection turns it into the model's
     * permissions.
     */
    private HashSet<String> selectionSet;
    private DocumentPermissionResponse uploadPermissionResponse;
    boolean isFirstCreate;
    private LanguageListResponse languageResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstCreate = savedInstanceState == null;
        setLayoutWithToolbar(R.layout.activity_document_upload_selection, StorePulseUtils.isTablet(this));
        emptyView = findViewById(R.id.emptyView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));
        title = getIntent().getStringExtra("title");
        documentResponse = (DocumentUpload) getIntent().getSerializableExtra("documentResponse");
        isPermissionMode = getIntent().hasExtra("uploadPermissionResponse");
        isIconMode = getIntent().hasExtra("forIconView");
        if (getIntent().hasExtra("languageResponse")) {
            isLanguageMode = true;
            languageResponse = (LanguageListResponse) getIntent().getSerializableExtra("languageResponse");
        }
        // Only on first creation, the selection is seeded from the model's current permissions,
        // and each one's permission is copied onto the matching fetched profile as its effective
        // permission. A key with no fetched match is still selected but gets no effective
        // permission; after recreation the restored state is used instead.
        if (savedInstanceState == null && isPermissionMode) {
            selectionSet = new HashSet<>(0);
            uploadPermissionResponse = (DocumentPermissionResponse) getIntent().getSerializableExtra("uploadPermissionResponse");
            if (!StorePulseUtils.isEmptyList(documentResponse.getPermissions())) {
                for (DocumentPermissionResponse.PermissionProfile profile : documentResponse.getPermissions()) {
                    selectionSet.add(profile.getProfileKey());
                    if (uploadPermissionResponse == null || uploadPermissionResponse.getResponse() == null || uploadPermissionResponse.getResponse().get(profile.getProfileKey()) == null) {
                        continue;
                    }
                    uploadPermissionResponse.getResponse().get(profile.getProfileKey()).setEffectivePermission(profile.getPermission());
                }
            }
        }
        // Icon mode takes precedence if both icon and language extras are present; permission mode
        // builds its list later in initToolbar.
        if (isIconMode) {
            showIconList();
        } else if (isLanguageMode) {
            showLanguageList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initToolbar runs on every resume, so in permission mode the list is rebuilt each time
        // from the current selection and state.
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        if (isPermissionMode) {
            // ibUtilityBtn2 enters the summary and ibUtilityBtn3 leaves it; onClick dispatches on
            // these ids.
            selectButton = (ImageButton) toolbar.findViewById(R.id.ibUtilityBtn2);
            selectButton.setOnClickListener(this);
            cancelButton = (ImageButton) toolbar.findViewById(R.id.ibUtilityBtn3);
            cancelButton.setColorFilter(getResources().getColor(R.color.white));
            cancelButton.setOnClickListener(this);
            updateToolbarButtons();
        }
        setTitleText(title);
    }

    private void showIconList() {
        // Icons come from the cached preferences object under "DOCUMENT_ICON_LIST"; if it is
        // missing or empty, no adapter is set and the list stays blank.
        IconListResponse iconsResponse = (IconListResponse) AppPreferences.getInstance().getObject("DOCUMENT_ICON_LIST", IconListResponse.class);
        if (iconsResponse == null || StorePulseUtils.isEmptyList(iconsResponse.getIcons())) {
            return;
        }
        // The current icon path is passed so the adapter can mark the icon already chosen.
        recyclerView.setAdapter(new EntityGroupAdapter(this, iconsResponse.getIcons(), documentResponse.getIconPath(), new EntityGroupAdapter.EntityGroupSelectListener() {
            @Override
            public void onGroupSelected(IconInfo item) {
                // The caller replaces its own model with this one, so only the icon path changes
                // from what it sent.
                documentResponse.setIconPath(item.getIconPath());
                Intent result = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("documentResponse", documentResponse);
                result.putExtras(bundle);
                setResult(RESULT_OK, result);
                finish();
            }
        }));
    }

    private void showLanguageList() {
        // The current language key is passed so the adapter can mark the language already chosen.
        recyclerView.setAdapter(new SettingAdapter(languageResponse.getLanguages(), documentResponse.getLanguage().getKey(), new SettingAdapter.SettingSelectListener() {
            @Override
            public void onSettingSelected(KeyValuePair item) {
                documentResponse.setLanguage(item);
                Intent result = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("documentResponse", documentResponse);
                result.putExtras(bundle);
                setResult(RESULT_OK, result);
                finish();
            }
        }));
    }

    /**
     * While selecting, the summary of all profiles shows with only the cancel button; otherwise
     * the chosen list shows with only the select button.
     */
    private void updateToolbarButtons() {
        if (isSelecting) {
            showPermissionSummary();
            cancelButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.GONE);
        } else {
            showPermissionList();
            cancelButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Not saved with the instance state, so a recreated screen always starts on the chosen list.
     */
    private boolean isSelecting = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibUtilityBtn2:
                isSelecting = true;
                updateToolbarButtons();
                break;
            case R.id.ibUtilityBtn3:
                isSelecting = false;
                updateToolbarButtons();
                break;
        }
    }

    @Nullable
    @Override
    public void onBackPressed() {
        // In permission mode, back leaves the summary first and returns the result only from the
        // list. Other modes use the default back, which finishes with RESULT_CANCELED, so the
        // caller keeps its model.
        if (isPermissionMode) {
            if (isSelecting) {
                isSelecting = false;
                updateToolbarButtons();
            } else {
                collectSelection();
                finish();
            }
        }else {
            super.onBackPressed();
        }
    }

    /**
     * The result is always RESULT_OK. "documentResponse" is added only when the list is an
     * UploadProfileAdapter, so otherwise the caller keeps its previous permissions.
     */
    private void collectSelection() {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        // collectSelection runs only while the list view is showing, and showPermissionList always
        // installs an UploadProfileAdapter there.
        if (documentResponse != null && recyclerView != null && recyclerView.getAdapter() instanceof UploadProfileAdapter) {
            HashMap<String, DocumentPermissionResponse.PermissionProfile> profiles = ((UploadProfileAdapter) recyclerView.getAdapter()).getProfiles();
            if (profiles != null) {
                // The model's existing list is cleared and reused, or a new one is made if it is
                // empty, then filled in selectionSet's iteration order, skipping keys the adapter
                // has no profile for.
                ArrayList<DocumentPermissionResponse.PermissionProfile> permissionSet = documentResponse.getPermissions();
                if (StorePulseUtils.isEmptyList(permissionSet)) {
                    permissionSet = new ArrayList<>(0);
                } else {
                    permissionSet.clear();
                }
                if (!StorePulseUtils.isEmptySet(selectionSet)) {
                    for (String key : selectionSet) {
                        DocumentPermissionResponse.PermissionProfile permissionProfile = profiles.get(key);
                        if (permissionProfile != null) {
                            permissionSet.add(permissionProfile);
                        }
                    }
                }
                documentResponse.setPermissions(permissionSet);
                bundle.putSerializable("documentResponse", documentResponse);
            }
        }
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
    }

    /**
     * The map holds only the selected keys, each looked up in the fetched profiles, so a key
     * missing there maps to null. An empty selection gets an adapter with no delete listener plus
     * the empty view.
     */
    private void showPermissionList() {
        HashMap<String, DocumentPermissionResponse.PermissionProfile> finalProfiles = new HashMap<>(0);
        HashMap<String, DocumentPermissionResponse.PermissionProfile> profiles = uploadPermissionResponse.getResponse();
        if (!StorePulseUtils.isEmptySet(selectionSet)) {
            for (String key : selectionSet) {
                finalProfiles.put(key, profiles.get(key));
            }
        }
        if (StorePulseUtils.isEmptyMap(finalProfiles)) {
            recyclerView.setAdapter(new UploadProfileAdapter(finalProfiles, null));
            showEmptyView(true);
        } else {
            UploadProfileAdapter adapter = new UploadProfileAdapter(finalProfiles, new UploadProfileAdapter.ProfileDeleteListener() {
                @Override
                public void onProfileDeleted(String profileKey) {
                    // A delete clears that profile's effective permission in the fetched response
                    // and drops its key, showing the empty view when the last key is gone.
                    if(!StorePulseUtils.isEmptySet(selectionSet)){
                        if (selectionSet.contains(profileKey)) {
                            if(!StorePulseUtils.isEmptyMap(uploadPermissionResponse.getResponse()) && uploadPermissionResponse.getResponse().get(profileKey) != null){
                                uploadPermissionResponse.getResponse().get(profileKey).setEffectivePermission(null);
                            }
                            selectionSet.remove(profileKey);
                            if(StorePulseUtils.isEmptySet(selectionSet)){
                                showEmptyView(true);
                            }
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            showEmptyView(false);
        }
    }

    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists every fetched profile, with selectionSet handed to the adapter so the chosen ones
     * appear marked.
     */
    private void showPermissionSummary() {
        showEmptyView(false);
        SelectableProfileAdapter adapter = new SelectableProfileAdapter(uploadPermissionResponse.getResponse());
        adapter.setSelected(selectionSet);
        recyclerView.setAdapter(adapter);
    }
}
