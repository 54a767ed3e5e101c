/*
 * Lets the user look up other forms by access key and link one of them to the form passed in
 * through the intent. A Find click sends the typed key to the validate service. A successful
 * answer fills the list with the returned access keys, and picking a row stores it in selectedKey.
 * A Link click then sends both forms' keys, names and descriptions to the link service. accessKey
 * and selectedKey survive recreation through the saved instance state, so onResume can repeat the
 * lookup and mark the earlier choice again.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.events.ValueHolder;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.adapter2.FormLinkAdapter;
import com.valmeza.android.storepulse.project.entity.AccessKey;
import com.valmeza.android.storepulse.project.entity.FormResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchLinkFromActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag under which both service failure callbacks log their RetrofitError.
     */
    private static final String TAG = SearchLinkFromActivity.class.getSimpleName();

    private Button findButton, linkButton;
    private EditText accessKeyInput;
    private TextView errorView;
    private RecyclerView linkFormList;

    /**
     * Form this screen links from. Both service calls dereference it, so the intent must carry a
     * FormModel under "model".
     */
    private FormModel model;
    /**
     * Row picked in the current result list; it stays null until a pick and is reset by each new
     * Find.
     */
    private AccessKey selectedKey;
    /**
     * Last key sent to the server. onResume uses it to repeat the lookup.
     */
    private String accessKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_search_link_from, StorePulseUtils.isTablet(this));
        // Only a FormModel extra is kept. validateKey and linkForm both read its form summary id.
        Serializable s = getIntent().getSerializableExtra("model");
        if (s instanceof FormModel) {
            model = (FormModel) s;
        }
        initToolbar();
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pick and the key so a recreated activity can run the same search and mark the
        // same row.
        outState.putSerializable("selectedAccessKey", selectedKey);
        outState.putSerializable("accessKeyString", accessKey);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The platform calls this after onStart and before onResume, so onResume sees the restored
        // key.
        selectedKey = (AccessKey) savedInstanceState.getSerializable("selectedAccessKey");
        accessKey = savedInstanceState.getString("accessKeyString");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with a stored key, including a return from another screen. Each run
        // calls the server again and rebuilds the list, with selectedKey pushed in as the
        // preselection.
        if (!StorePulseUtils.isEmptyString(accessKey)) {
            accessKeyInput.setText(accessKey);
            validateKey(accessKey);
        }
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        final TextView titleView = (TextView) toolbar.findViewById(android.support.v4.R.id.title);
        String title = getString(R.string.LINKED_FORM);
        // Uses the toolbar's own title view when the layout has one, and otherwise the base
        // activity's title setter.
        if (titleView != null) {
            titleView.setText(title);
        } else setTitleText(title);
        setTitleText(title);

        final ImageButton button = (ImageButton) toolbar.findViewById(R.id.ib_back_navigation);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // On tablets the same back-navigation button shows a delete icon but still only calls
        // onBackPressed.
        if (StorePulseUtils.isTablet(this)) {
            button.setImageResource(R.drawable.ic_action_delete);
        }
    }

    private void setupViews() {
        accessKeyInput = (EditText) findViewById(R.id.edtFormAccessKey);
        errorView = (TextView) findViewById(R.id.errMsg);
        linkFormList = (RecyclerView) findViewById(R.id.rvLinkForm);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        linkFormList.setLayoutManager(layoutManager);
        // The list has no adapter until a lookup succeeds.
        linkFormList.setAdapter(null);
        findButton = (Button) findViewById(R.id.btnFindForm);
        linkButton = (Button) findViewById(R.id.btnLinkForm);
        // register click listeners
        findButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        // The dimmed button only looks inactive; it still gets clicks, and onClick ignores them
        // while selectedKey is null.
        linkButton.setAlpha(0.5f);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFindForm) {
            // An empty field shows an error without calling the server.
            if (StorePulseUtils.isEmptyString(accessKeyInput.getText().toString())) {
                showError("Invalid Access Key");
            } else {
                // Clears the old pick so rows from a new result never start preselected by a key
                // from an earlier search.
                selectedKey = null;
                accessKey = accessKeyInput.getText().toString();
                validateKey(accessKey);
            }
        } else if (v.getId() == R.id.btnLinkForm) {
            if (selectedKey != null) {
                linkForm();
            }
        }

    }

    private void validateKey(String key) {
        // A new service is built for each call, and the progress shown here is hidden by every
        // callback path.
        showProgress(getString(R.string.LOADING_TITLE));
        FormService apiService = ApiClient.createService(this, FormService.class, FormResponse.class,
                StorePulseUtils.getServerUrl(this));

        apiService.validateAccessKey(StorePulseUtils.getDomainId(this), StorePulseUtils.getAuthToken(this),
                StorePulseUtils.getLangCode(), model.getFormSummary().getFormAccessKey(), key, "F", new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        handleResponse((FormResponse) o, response);
                    }

                    public void handleResponse(final FormResponse result, Response response) {
                        hideProgress();
                        // Outcomes: a null result shows the generic error. A status other than OK,
                        // compared case-insensitively, shows the server message, or the generic
                        // error when that is empty. OK with no response body or an empty key list
                        // does the same. Only OK with at least one key shows the list.
                        if (result != null) {
                            if (Constants.STATUS_OK.equalsIgnoreCase(result.getStatus())) {
                                if (result.getResponse() == null || StorePulseUtils.isEmptyList(result.getResponse().getAccessKeys())) {
                                    showError(StorePulseUtils.isEmptyString(result.getErrorMsg()) ? getString(R.string.ART_ERROR) : result.getErrorMsg());
                                } else {
                                    showFormList(result.getResponse().getAccessKeys());
                                }
                            } else {
                                showError(StorePulseUtils.isEmptyString(result.getErrorMsg()) ? getString(R.string.ART_ERROR) : result.getErrorMsg());
                            }
                        } else {
                            showError(getString(R.string.ART_ERROR));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On a network or HTTP failure the list is hidden behind the generic
                        // error, and the user can press Find again.
                        hideProgress();
                        AppLogger.logError(TAG, error);

                        showError(getString(R.string.ART_ERROR));
                    }
                });

    }

    private void linkForm() {
        showProgress(getString(R.string.LOADING_TITLE));
        // Sends the current form's key, name and description together with the selected form's
        // key, name and description.
        FormService apiService = ApiClient.createService(this, FormService.class, FormResponse.class,
                StorePulseUtils.getServerUrl(this));
        apiService.linkForm(StorePulseUtils.getDomainId(this), StorePulseUtils.getAuthToken(this),
                StorePulseUtils.getLangCode(), model.getFormSummary().getFormAccessKey(), selectedKey.getFormAccessKey(), model.getModelName(),
                model.getModelDescription(), selectedKey.getModelName(), selectedKey.getModelDesc(), "F", new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        handleResponse((FormResponse) o, response);
                    }

                    public void handleResponse(final FormResponse result, Response response) {
                        String message = getString(R.string.ART_ERROR);
                        // The message starts as the generic error and changes only for a non-null
                        // result with OK status. That case also posts ValueHolder(true) on the
                        // default EventBus for any subscriber. The screen closes after either
                        // message.
                        if (result != null && Constants.STATUS_OK.equalsIgnoreCase(result.getStatus())) {
                            message = getString(R.string.ACTION_INITIATED_SUCCESSFULLY);
                            EventBus.getDefault().post(new ValueHolder(true));
                        }
                        StorePulseUtils.showToast(SearchLinkFromActivity.this, message);
                        finish();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Unlike the success path, a failure leaves the screen open with the same
                        // pick, so Link can be pressed again.
                        hideProgress();
                        AppLogger.logError(TAG, error);
                        StorePulseUtils.showToast(SearchLinkFromActivity.this, getString(R.string.ART_ERROR));
                    }
                });
    }

    private void showFormList(final List<AccessKey> list) {
        // A null message hides the error view and shows the list.
        showError(null);

        FormLinkAdapter adapter = new FormLinkAdapter(list, new FormLinkAdapter.SelectionListener() {
            @Override
            public void onItemSelected(AccessKey key) {
                // Stores the tapped row; only a non-null key makes the Link button fully opaque.
                selectedKey = key;
                if (selectedKey != null) {
                    linkButton.setAlpha(1f);
                }
            }
        });
        // push preselection
        adapter.setSelectedItem(selectedKey);
        linkFormList.setAdapter(adapter);
    }

    /**
     * Shows either the list or the error text, never both. A null or empty message selects the
     * list.
     */
    private void showError(String message) {
        if (!StorePulseUtils.isEmptyString(message)) {
            linkFormList.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(message);
        } else {
            linkFormList.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }

    }
}
