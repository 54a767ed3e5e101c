/*
 * Shows a form read-only: either a submitted response looked up by a trace id, or a preview of a
 * model and category. loadArguments picks the mode, then either reuses a form restored from saved
 * state or fetches the JSON through FormService. The callback parses the JSON with
 * QuestionDeserializer, keeps both the raw text and the parsed FormContent, and passes the content
 * to showForm. showForm flattens sections, their questions, violations and linked forms into one
 * list for a QuestionAdapter. It also sends the model, progress and group scores to the host
 * activity when that activity implements ResponderFragment.Host.
 */
package com.valmeza.android.storepulse.project.responder.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.components.activities.AttachmentPreviewActivity;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.components.views.ItemSpacingDecoration;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.deserializer.QuestionDeserializer;
import com.valmeza.android.storepulse.project.entity.LinkedForm;
import com.valmeza.android.storepulse.project.entity.PointScore;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.form.adapter.QuestionAdapter;
import com.valmeza.android.storepulse.project.form.data.FormContent;
import com.valmeza.android.storepulse.project.form.data.FormEnvelope;
import com.valmeza.android.storepulse.project.form.data.ResponseSectionInfo;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.PlainQuestion;
import com.valmeza.android.storepulse.project.form.question.TaggedQuestion;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResponderHistoryFragment extends ProgressPagerFragment {
    private RecyclerView questionList;

    private ResponderFragment.Host listener;
    private TextView readOnlyText;
    private FormContent savedForm;
    private String formResponse;
    private TextView infoMessage;
    /**
     * Sent with every summary request, and stays "-1" unless the arguments carry a clusterChildId
     * entry.
     */
    private String clusterChildId = "-1";
    private String txnCategory;
    boolean forForms;
    boolean retrieveTitle;


    /**
     * Overload that leaves retrieveTitle off.
     */
    public static ResponderHistoryFragment newInstance(String title, int page, String modelId, String catId, String txnCategory, boolean forForms) {
        return newInstance(title, page, modelId, catId, txnCategory, forForms, false);
    }

    /**
     * PREVIEW_FROM is written on every call, even when modelId is null, and isPreviewFromArguments
     * checks only that the key exists. FORM_TRACE_ID is not written here, so a fragment built only
     * through this method loads a preview when modelId or catId is non-empty.
     */
    public static ResponderHistoryFragment newInstance(String title, int page, String modelId, String catId, String txnCategory, boolean forForms, boolean retrieveTitle) {
        ResponderHistoryFragment rf = new ResponderHistoryFragment();
        Bundle args = new Bundle();
        args.putString("MODEL_ID", modelId);
        args.putString("CATEGORY_ID", catId);
        args.putString("PREVIEW_FROM", modelId);
        args.putBoolean("FOR_FORMS", forForms);
        args.putBoolean("RETRIEVE_TITLE", retrieveTitle);
        args.putString("TXN_CATEGORY", txnCategory);
        rf.setMessage(title);
        rf.setPageNumber(page);
        rf.setArguments(args);
        return rf;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener stays null when the host activity does not implement the interface, and
        // showForm then skips every host update.
        if (context instanceof ResponderFragment.Host) {
            listener = (ResponderFragment.Host) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = this.createPagerView(inflater, container, inflater.inflate(R.layout.fragment_responder, container, false));
        setHasOptionsMenu(true);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupViews(View rootView) {
        questionList = (RecyclerView) rootView.findViewById(R.id.questionList);
        infoMessage = (TextView) rootView.findViewById(R.id.tvInfoMessage);
        readOnlyText = (TextView) rootView.findViewById(R.id.readOnlyText);
        readOnlyText.setVisibility(View.VISIBLE);
        questionList.setLayoutManager(new LinearLayoutManager(context));
        questionList.setHasFixedSize(true);
        // Rows are separated by a decoration of 1 dp converted to pixels.
        questionList.addItemDecoration(new ItemSpacingDecoration(StorePulseUtils.dpToPx(1)));
        RecyclerView.ItemAnimator itemAnimator = questionList.getItemAnimator();

        // Change animations are turned off so a row rebound in place is not cross-faded.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArguments(getArguments(), savedInstanceState);
    }

    private void loadArguments(Bundle args, Bundle savedInstanceState) {
        if (args == null) {
            return;
        }

        String formTraceId = args.getString("FORM_TRACE_ID");
        String modelId = args.getString("MODEL_ID");
        String categoryId = args.getString("CATEGORY_ID");
        txnCategory = args.getString("TXN_CATEGORY", "");
        forForms = args.getBoolean("FOR_FORMS", false);
        retrieveTitle = args.getBoolean("RETRIEVE_TITLE", false);

        if (args.containsKey("clusterChildId")) {
            clusterChildId = args.getString("clusterChildId");
        }

        // A trace id takes precedence over model and category ids. In either mode the form is
        // reused without a request only when savedForm, filled by restoreState, and a saved state
        // bundle are both present.
        if (!TextUtils.isEmpty(formTraceId)) {
            ViewUtils.setTextFromResource(readOnlyText, R.string.READ_ONLY_MODE);

            if (savedForm != null && savedInstanceState != null) {
                showForm(savedForm);
            } else {
                loadSummary(formTraceId);
            }
        } else if (!TextUtils.isEmpty(modelId) || !TextUtils.isEmpty(categoryId)) {
            ViewUtils.setTextFromResource(readOnlyText, R.string.PREVIEW_ONLY);

            if (savedForm != null && savedInstanceState != null) {
                showForm(savedForm);
            } else {
                loadPreview(modelId, categoryId);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the raw response text is saved, and restoreState rebuilds the parsed FormContent
        // from it.
        if (!StorePulseUtils.isEmptyString(formResponse)) {
            outState.putString("formQueResp", formResponse);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstance) {
        super.restoreState(savedInstance);

        // A parse error is logged and leaves savedForm unset, so loadArguments falls back to a
        // fresh request.
        if (savedInstance.containsKey("formQueResp")) {
            formResponse = savedInstance.getString("formQueResp", "");

            if (!StorePulseUtils.isEmptyString(formResponse)) {
                try {
                    QuestionDeserializer questionDeserializer = new QuestionDeserializer(context);
                    JSONObject json = new JSONObject(formResponse);
                    FormEnvelope data = questionDeserializer.parseQuestionObject(json, false, true);

                    if (data != null && data.getFormContent() != null) {
                        savedForm = data.getFormContent();
                    }
                } catch (Exception e) {
                    AppLogger.logError("ResponderHistoryFragment", e);
                }
            }
        }
    }

    private void showForm(FormContent formContent) {

        ArrayList<FormModel> models = formContent.getModelData();
        FormModel model = null;

        HashMap<String, PointScore> scoreMap = null;

        // Only the first model entry is used, and its percentage is stored as an int, so any
        // fraction is dropped.
        if (models != null) {
            model = formContent.getModelData().get(0);
            model.setPercentage((int) formContent.getModelPercent());
            scoreMap = formContent.getScoreData();

            if (listener != null) {
                listener.setModel(model);

                // Progress and group scores reach the host only when the model asks for a summary
                // percentage and the arguments lack PREVIEW_FROM.
                if ("Y".equals(model.getShowSummaryPercentage()) && !isPreviewFromArguments()) {
                    listener.setProgress(formContent.getModelPercent());
                    listener.setGroups(scoreMap.get(model.getModelId()));
                }
            }

            // Setting the title needs a LogoutActivity context; with any other context the cast
            // throws and the error is only logged.
            if (retrieveTitle) {
                String title = model.getModelName();

                try {
                    ((LogoutActivity)context).setTitle(title);
                } catch (Exception e) {
                    AppLogger.logError("ResponderHistoryFragment", e);
                }
            }
        }

        ArrayList<BaseQuestion> questions = formContent.getQuestionList();
        ArrayList<ResponseSectionInfo> questionGroups = formContent.getQuestionGroups();
        HashMap<String, Float> groupScores = formContent.getGroupPercentList();

        HashMap<String, ResponseSectionInfo> grooupMap = new HashMap<>();
        HashMap<String, ArrayList<BaseQuestion>> groupedQuestions = null;
        ArrayList<BaseQuestion> questionsList = null;

        // When either the questions or the sections are missing, the list is hidden and a no-data
        // message is shown instead.
        if (questions == null || questionGroups == null) {
            questionList.setVisibility(View.INVISIBLE);
            infoMessage.setVisibility(View.VISIBLE);
            infoMessage.setText(getString(R.string.NO_DATA_MSG));
            return;
        }

        questionsList = new ArrayList<>();
        groupedQuestions = new HashMap<>();
        int questionNo = formContent.getQuestionStartIndex();

        for (ResponseSectionInfo group : questionGroups) {
            grooupMap.put(group.getSectionId(), group);
        }

        // Numbering starts at the form's question start index and counts only questions whose
        // group is a known section and that are neither PlainQuestion nor TaggedQuestion. Example:
        // with a start of 1, a normal question in g1, a PlainQuestion in g1 and a normal question
        // in g2 get 1, no number and 2.
        for (BaseQuestion question : questions) {
            if (grooupMap.containsKey(question.getGroupId())) {

                if (!(question instanceof PlainQuestion) && !(question instanceof TaggedQuestion)) {
                    question.setSequenceNo(questionNo);
                    questionNo++;
                }
            }

            // Questions are bucketed by group id whether or not that group is a known section, and
            // buckets with no matching section are never added to the display list.
            if (!groupedQuestions.containsKey(question.getGroupId())) {
                groupedQuestions.put(question.getGroupId(), new ArrayList<BaseQuestion>());
            }

            groupedQuestions.get(question.getGroupId()).add(question);
        }

        // Each section becomes a TaggedQuestion of type SEC followed by its questions, in the
        // order the sections arrived.
        for (int i = 0, len = questionGroups.size(); i < len; i++) {
            ResponseSectionInfo g = questionGroups.get(i);
            TaggedQuestion sec = new TaggedQuestion();
            sec.setLabel(g.getSectionLabel());
            sec.setCode(g.getSectionCode());
            sec.setQuestionType("SEC");
            // Sections start expanded only when summary percentages are shown outside preview
            // mode.
            sec.setExpanded(model != null && "Y".equals(model.getShowSummaryPercentage()) && !isPreviewFromArguments());

            // Percent and point score are looked up by section id, and only when the form supplied
            // those maps.
            if (groupScores != null) {
                sec.setPercent(groupScores.get(g.getSectionId()).floatValue());
            }

            if (scoreMap != null) {
                sec.setPointScore(scoreMap.get(g.getSectionId()));
            }

            questionsList.add(sec);
            questionsList.addAll(groupedQuestions.get(g.getSectionId()));
        }

        // Violation entries follow the last section and have no header of their own.
        if (!StorePulseUtils.isEmptyList(formContent.getViolationData())) {
            questionsList.addAll(formContent.getViolationData());
        }

        // Linked forms get a collapsed, unchecked SEC header, and each one is given the question
        // type FORM before it is added.
        if (!StorePulseUtils.isEmptyList(formContent.getLinkedFormList())) {
            TaggedQuestion sec = new TaggedQuestion();
            sec.setLabel(context.getString(R.string.LINKED_FORM));
            sec.setQuestionType("SEC");
            sec.setExpanded(false);
            sec.setChecked(false);
            questionsList.add(sec);

            for (LinkedForm form : formContent.getLinkedFormList()) {
                form.setQuestionType("FORM");
                questionsList.add(form);
            }
        }

        // The adapter reports item selections through attachmentListener.
        QuestionAdapter adapter = new QuestionAdapter(context, questionsList, true, forForms);
        adapter.setListener(attachmentListener);
        questionList.setAdapter(adapter);
        questionList.setVisibility(View.VISIBLE);
        infoMessage.setVisibility(View.INVISIBLE);
    }

    private void loadSummary(String formTraceId) {
        // A string service delivers the body as raw JSON text for QuestionDeserializer. Progress
        // stays visible until the callback hides it after a successful parse, a failed parse or a
        // network failure.
        FormService formService = ApiClient.createStringService(context, FormService.class, StorePulseUtils.getServerUrl(context));
        showProgress(getString(R.string.LOADING_TITLE));

        formService.showSummaryInfoString(
                StorePulseUtils.getDomainId(context),
                formTraceId,
                clusterChildId,
                StorePulseUtils.getAuthToken(context),
                StorePulseUtils.getLangCode(),
                new Callback() {
                    @Override
                    public void success(Object envelope, Response response) {
                        parseResponse((String) envelope, response);
                    }

                    public void parseResponse(String response, Response body) {
                        try {
                            QuestionDeserializer questionDeserializer = new QuestionDeserializer(context);
                            JSONObject json = new JSONObject(response);
                            // A successful parse keeps the raw JSON for onSaveInstanceState and
                            // the FormContent for reuse. Missing content or any exception shows an
                            // error toast instead.
                            FormEnvelope data = questionDeserializer.parseQuestionObject(json, false, true);

                            if (data != null && data.getFormContent() != null) {
                                formResponse = data.getRaw();
                                savedForm = data.getFormContent();
                                showForm(data.getFormContent());
                            } else {
                                StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
                            }
                        } catch (Exception e) {
                            StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
                        }

                        hideProgress();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgress();
                        StorePulseUtils.showToast(context, getString(R.string.ART_ERROR));
                    }
                }
        );
    }

    private void loadPreview(String modelId, String categoryId) {
        // Same request and parsing flow as loadSummary, but against the preview call with model,
        // category and transaction category.
        FormService formService = ApiClient.createStringService(context, FormService.class, StorePulseUtils.getServerUrl(context));
        showProgress(getString(R.string.LOADING_TITLE));

        formService.formPreviewString(
                StorePulseUtils.getDomainId(context),
                modelId,
                categoryId,
                txnCategory,
                StorePulseUtils.getAuthToken(context),
                StorePulseUtils.getLangCode(),
                new Callback() {
                    @Override
                    public void success(Object envelope, Response response) {
                        parseResponse((String) envelope, response);
                    }

                    public void parseResponse(String response, Response body) {
                        try {
                            QuestionDeserializer questionDeserializer = new QuestionDeserializer(context);
                            JSONObject json = new JSONObject(response);
                            FormEnvelope data = questionDeserializer.parseQuestionObject(json, false, true);

                            if (data != null && data.getFormContent() != null) {
                                formResponse = data.getRaw();
                                savedForm = data.getFormContent();
                                showForm(data.getFormContent());
                            } else {
                                StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
                            }
                        } catch (Exception e) {
                            AppLogger.logError("ResponderHistoryFragmen", e);
                            StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
                        }

                        hideProgress();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgress();
                        StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
                    }
                }
        );
    }

    /**
     * True whenever the key exists, whatever its value, and newInstance writes it on every call.
     */
    private boolean isPreviewFromArguments() {
        return getArguments().containsKey("PREVIEW_FROM");
    }

    FormLauncher.WalkListener attachmentListener = new FormLauncher.WalkListener() {
        @Override
        public void onItemsLoaded(int pos, ArrayList<Attachment> attachments) {

        }

        // Opens the attachment preview for the tapped item's attachments with deletion disabled;
        // the listener's other callbacks do nothing here.
        @Override
        public void onItemSelected(int pos) {
            QuestionAdapter adapter = (QuestionAdapter) questionList.getAdapter();
            BaseQuestion question = adapter.getItem(pos);
            ArrayList<Attachment> attachments = question.getAttachments();

            Intent intent = new Intent(context, AttachmentPreviewActivity.class);
            intent.putExtra("ATTACHMENTS", attachments);
            intent.putExtra("ALLOW_DELETE", false);
            startActivityForResult(intent, 9999);
        }

        @Override
        public void onItemToggled(int pos, boolean isExpanded) {

        }

        @Override
        public void onItemsRefreshed(int pos, ArrayList<Attachment> objects) {

        }
    };
}
