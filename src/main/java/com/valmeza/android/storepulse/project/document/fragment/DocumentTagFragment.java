/*
 * Edits the tag list of one document passed in as a serialized DocumentDetails. Existing tags are
 * drawn as tappable views in a flexbox, and tapping one removes it from both the model and the
 * layout. Typing text and pressing done or enter adds a tag unless it is already present. The save
 * view sends the whole tag list to the server and, on an OK status, closes the host
 * DocumentDetailActivity.
 */
package com.valmeza.android.storepulse.project.document.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.valmeza.android.components.activities.DocumentDetailActivity;
import com.valmeza.android.components.dataservices.DocumentRepoServices;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.documents.model.DocumentDetails;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DocumentTagFragment extends ProgressPagerFragment implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {

    private FlexboxLayout tagContainer;
    private EditText tagEditText;
    private DocumentDetails setupModel;

    /**
     * The model goes into arguments under "model", while saved state uses "documentSetupModel".
     * onCreate and onActivityCreated each read one of these keys.
     */
    public static DocumentTagFragment newInstance(String tab, DocumentDetails setupModel) {
        Bundle args = new Bundle();
        final DocumentTagFragment fragment = new DocumentTagFragment();
        fragment.setMessage(tab);
        args.putSerializable("model", setupModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on a fresh start. After recreation, setupModel is restored later
        // in onActivityCreated from the saved bundle.
        if (savedInstanceState == null && getArguments() != null) {
            this.setupModel = (DocumentDetails) getArguments().getSerializable("model");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("documentSetupModel", this.setupModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_tag, container, false);
        view = createPagerView(inflater, container, view);
        this.tagEditText = (EditText) view.findViewById(R.id.tagEditText);
        this.tagContainer = (FlexboxLayout) view.findViewById(R.id.flexboxLayout);
        final View saveView = view.findViewById(R.id.saveTag);
        if (saveView != null) {
            saveView.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This must run after onCreateView, because loadTags needs tagContainer and setupModel in
        // place.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            this.setupModel = (DocumentDetails) savedInstanceState.getSerializable("documentSetupModel");
        }
        this.tagEditText.setOnEditorActionListener(this);
        this.tagEditText.setOnKeyListener(this);
        loadTags();
    }

    private void loadTags() {
        if (!StorePulseUtils.isEmptyList(setupModel.getTags())) {
            for (String s : setupModel.getTags()) {
                addTagView(s);
            }
        }
    }

    private void addTagView(String s) {
        final View view = LayoutInflater.from(context).inflate(R.layout.document_tag_layout, null, false);
        ((TextView) view.findViewById(R.id.tagTextView)).setText(s);
        // New tags go before the container's last child, which stays at the end
        final int count = this.tagContainer.getChildCount() - 1;
        // The view's tag holds its own index in the container, which equals its position in the
        // model's tag list as long as both are changed together.
        view.setTag(count);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                // Removes the same index from the model list and the container, then renumbers.
                // For example, with tags at 0, 1, 2 and the end child at 3, removing 1 leaves the
                // remaining tags at 0 and 1.
                if (index != -1 && setupModel != null && !StorePulseUtils.isEmptyList(setupModel.getTags()) && index < setupModel.getTags().size()) {
                    setupModel.getTags().remove(index);
                    tagContainer.removeViewAt(index);
                    reindexTagViews();
                }
            }
        });
        this.tagContainer.addView(view, count);
    }

    private void reindexTagViews() {
        // Stops one short of the child count so the container's final child keeps its own tag.
        for (int i = 0; i < this.tagContainer.getChildCount() - 1; i++) {
            final View child = this.tagContainer.getChildAt(i);
            child.setTag(i);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitTag();
        }
        // Returning false lets the editor continue its default handling after the tag is
        // submitted.
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is matched only on key-down, so a single key press submits once rather than once
        // for the down event and again for the up event.
        if (keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == EditorInfo.IME_ACTION_DONE
                || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submitTag();
            return true;
        }
        return false;
    }

    /**
     * Empty input is ignored and left in the field. If the model has no list yet, a new one is
     * created and stored with setTags. A duplicate is rejected with a toast, and the field is
     * cleared whether or not the tag was added.
     */
    private void submitTag() {
        if (this.tagEditText != null) {
            final String text = this.tagEditText.getText().toString();
            if (!StorePulseUtils.isEmptyString(text)) {
                ArrayList<String> tags = setupModel.getTags();
                if (StorePulseUtils.isEmptyList(tags)) {
                    tags = new ArrayList<>(0);
                }
                if (!tags.contains(text)) {
                    tags.add(text);
                    setupModel.setTags(tags);
                    addTagView(text);
                } else {
                    StorePulseUtils.showToast(context, "Tag Already Present");
                }
                this.tagEditText.setText(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent when the model has no tags. The same quote-stripped string of the tag
        // list goes out as both tagName and oldTagArr.
        if (v.getId() == R.id.saveTag && setupModel != null && !StorePulseUtils.isEmptyList(setupModel.getTags())) {
            final DocumentRepoServices service = ApiClient.createStringServiceWithReferer(context, DocumentRepoServices.class, StorePulseUtils.getDocServerUrl(context), StorePulseUtils.getDocServerUrl(context));
            final HashMap<String, String> map = new HashMap<>(0);
            map.put("catId", String.valueOf(setupModel.getCategoryId()));
            map.put("docId", String.valueOf(setupModel.getDocId()));
            map.put("pDocId", String.valueOf(setupModel.getParentDocId()));
            map.put("docAccessKey", setupModel.getAccessKey());
            final String tagName = StorePulseUtils.stripQuotes(setupModel.getTags().toString());
            map.put("tagName", tagName);
            map.put("oldTagArr", tagName);
            service.saveTag(StorePulseUtils.getDomainId(context),
                    StorePulseUtils.getAuthToken(context),
                    map,
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // The body is parsed only when detectJsonType reports 0. Any other
                            // body, or a JSON parse error, is passed to failure, which logs it and
                            // shows the generic error toast.
                            if (!StorePulseUtils.isEmptyString(s) && (StorePulseUtils.detectJsonType(s) == 0)) {
                                try {
                                    final JSONObject object = new JSONObject(s);
                                    final boolean status = "OK".equalsIgnoreCase(object.optString("status"));
                                    if (status && getActivity() instanceof DocumentDetailActivity) {
                                        ((DocumentDetailActivity) getActivity()).onBackPressed();
                                    }
                                } catch (JSONException e) {
                                    failure(RetrofitError.unexpectedError("", e));
                                }
                            } else {
                                failure(RetrofitError.unexpectedError("", new Exception("Error while toggle Document Lock Status")));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            AppLogger.logError("DocumentTagFragment", error);
                            StorePulseUtils.showToast(context, context.getString(R.string.ART_ERROR));
                        }
                    });
        }
    }
}
