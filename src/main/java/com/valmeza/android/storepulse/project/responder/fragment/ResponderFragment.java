/*
 * Loads a form from the server in one of four ways chosen by the launch arguments: read-only
 * summary, preview, review-and-submit, or a fresh question fetch. It flattens the result into
 * section headers, each followed by its questions, and shows that list in a RecyclerView through
 * FormQuestionAdapter. Form data lives in the FormManager instance held in formState, which
 * onResume reloads and renders again unless skipResume was set just before a child activity was
 * started. Navigation buttons are built from the server's section data; pressing one posts answers
 * and files as multipart, and the parsed reply repopulates formState and triggers another render.
 * Attachments and comments are written per question through PulseStore, and lastQuestionIndex
 * records which question an activity result belongs to.
 */
package com.valmeza.android.storepulse.project.responder.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.ActionWindowActivity;
import com.valmeza.android.components.activities.AttachmentPreviewActivity;
import com.valmeza.android.components.activities.BaseActivity;
import com.valmeza.android.components.activities.ImageSelectorActivity;
import com.valmeza.android.components.activities.ResponderActivity;
import com.valmeza.android.components.activities.SubmitErrorActivity;
import com.valmeza.android.components.activities.TaskListActivity;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.components.views.ItemSpacingDecoration;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.events.ModeHolder;
import com.valmeza.android.storepulse.events.ValueHolder;
import com.valmeza.android.storepulse.features.input.ActionListener;
import com.valmeza.android.storepulse.features.input.InputModeSelector;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.deserializer.QuestionDeserializer;
import com.valmeza.android.storepulse.project.entity.PointScore;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.entity.WalkResponse;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.formlaunch.FormManager;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.project.form.adapter.FormQuestionAdapter;
import com.valmeza.android.storepulse.project.form.data.Category;
import com.valmeza.android.storepulse.project.form.data.FormEnvelope;
import com.valmeza.android.storepulse.project.form.data.OrderedLabel;
import com.valmeza.android.storepulse.project.form.data.ResponseSectionInfo;
import com.valmeza.android.storepulse.project.form.data.Section;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.FileQuestion;
import com.valmeza.android.storepulse.project.form.question.PlainQuestion;
import com.valmeza.android.storepulse.project.form.question.QuestionGroup;
import com.valmeza.android.storepulse.project.form.question.TaggedQuestion;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;
import com.valmeza.android.storepulse.project.walk.ProjectTaskData;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts a form-filling screen. It loads a form in one of four modes, lists its questions under
 * section headers, drives the server-defined navigation buttons, keeps attachments and comments in
 * PulseStore, and submits the form. Host is optional, and every call on it is guarded by formHost !=
 * null.
 */
public class ResponderFragment extends ProgressPagerFragment implements View.OnClickListener, ActionListener,
        FormLauncher.FormResultListener, FormLauncher.WalkListener, FormLauncher.ItemActionListener {

    private static final String TAG = "ResponderFragment";
    /**
     * The EditText whose question asked for another input mode; onActivityResult writes a returned
     * reading into it or gives it focus for the keyboard.
     */
    EditText answerInput;
    /**
     * Built in the constructor and handed to each new adapter with setRequestListener, so any
     * question can start the input-mode flow.
     */
    FormLauncher.InputListener questionListener;
    private View rootLayout;
    private View navigationSection;
    private RecyclerView questionList;
    private TextView infoMessage;
    /**
     * Set only in onAttach, when the attaching context implements Host; otherwise it stays null
     * and the header updates in renderForm and showQuestions are skipped.
     */
    private Host formHost;
    private ImageView groupListButton;
    private ImageButton moreButton, historyButton;
    private View prevButton, nextButton, submitButton, reviewButton, saveButton;
    /**
     * Fetched lazily with FormManager.getInstance() in both onActivityCreated and onResume,
     * whichever runs first; every load, render and request reads form state from here.
     */
    private FormManager formState;
    private LinearLayoutManager layoutManager;
    /**
     * loadArguments resets this to an empty string, and each request adds it as a parameter only
     * when it is non-empty.
     */
    private String clusterChildId;
    private boolean forForms, viewMode;
    /**
     * When actionBoxKey equals Constants.FLAG_YES, saveSection and submitForm add fromActionBox,
     * feedKey and a completed feed status to their requests.
     */
    private String actionBoxKey, feedKey;
    /**
     * Adapter position of the question that last opened an input, picker or preview; attachFiles
     * and the parked REQUEST_POSITION value depend on it. Being static, it outlives a recreated
     * fragment and is shared by every instance.
     */
    private static int lastQuestionIndex = -1;
    private TextView readOnlyText;
    private boolean readOnly;
    /**
     * Preferences key under which picked file paths are parked when a picker result arrives before
     * the adapter exists; renderForm applies them and removes the key.
     */
    private final String attachListKey = "ATTACH_LIST";
    /**
     * Ids of the two action-menu entries built in openActionMenu; handleMenuSelection compares the
     * returned id against them.
     */
    private final int previousResponsesCode = 3, taskActionCode = 1;
    /**
     * Set just before a child activity is started, so that the next onResume consumes the flag
     * instead of reloading and rebuilding the adapter; static, so the flag survives fragment
     * recreation.
     */
    private static boolean skipResume = false;

    public ResponderFragment() {
        questionListener = new FormLauncher.InputListener() {
            @Override
            public void onInputReady(BaseQuestion question, EditText input) {
                // Called back by the adapter when a question wants a different input method.
                FormQuestionAdapter adapter = (FormQuestionAdapter) questionList.getAdapter();
                // Saves the position so the later activity result can be matched to this question.
                lastQuestionIndex = adapter.indexOfItem(question);
                // Stops the coming onResume from re-rendering while the input-mode screen is
                // shown.
                skipResume = true;
                answerInput = input;
                // Starts the input-mode flow; the outcome comes back through InputModeSelector's
                // request codes in onActivityResult.
                InputModeSelector.select(ResponderFragment.this);
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // formHost is assigned here and nowhere else, before onCreateView runs, so bindViews can
        // already test it.
        if (context instanceof Host) {
            formHost = (Host) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated responder layout is passed through createPagerView, and the view it returns
        // becomes this fragment's view.
        View view =createPagerView(inflater, container, inflater.inflate(R.layout.fragment_responder, container, false));
        setHasOptionsMenu(true);
        // Binds views here, after onAttach, so formHost is known; the group-list button is looked
        // up in host's view hierarchy, not in this fragment's layout.
        bindViews(view);
        return view;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh creation wipes FormManager's saved state and any parked attachment paths
        // and position, so a new form never picks up files meant for a previous one; a recreated
        // fragment keeps them for restoring.
        if (savedInstanceState == null) {
            FormManager.clearSaved();
            AppPreferences.getInstance().remove(attachListKey);
            AppPreferences.getInstance().remove("REQUEST_POSITION");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (formState == null)
            formState = FormManager.getInstance();
        // Records whether the launch asked for a view mode; fetchQuestions then forwards the
        // VIEW_MODE argument value.
        viewMode = getArguments().containsKey("VIEW_MODE");
        // On a fresh start the arguments are used only when FormManager reports that it could not
        // load saved state; a recreated fragment relies on onResume instead.
        if (savedInstanceState == null && !formState.load(context))
            loadArguments(getArguments());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume means ModeHolder events reach only a
        // resumed fragment.
        hideKeyboard();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (formState == null) {
            formState = FormManager.getInstance();
        }
        // Because of short-circuit evaluation, formState.load is not called while skipResume is
        // set; the flag is cleared and the current list stays. Otherwise a successful load
        // re-renders with the review state stored by the last renderForm.
        if (skipResume || !formState.load(context))
            skipResume = false;
        else {
            AppLogger.debug("Resuming", "Resuming form");
            renderForm(formState.isReviewing());
        }
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("abc", "");
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also reached from the dialog buttons in showMessageAndClose and showDialog; saveSection
        // stops the same service before every upload.
        StorePulseUtils.stopBlueThermService(context);
    }

    private void bindViews(View rootView) {
        questionList = (RecyclerView) rootView.findViewById(R.id.questionList);
        infoMessage = (TextView) rootView.findViewById(R.id.tvInfoMessage);
        readOnlyText = (TextView) rootView.findViewById(R.id.readOnlyText);
        // The group-list button exists only with a Host, which is why setGroupListVisibility
        // checks it for null.
        if (formHost != null) {
            groupListButton = (ImageView) host.findViewById(R.id.ivGroupList);
            groupListButton.setOnClickListener(this);
        }
        prevButton = rootView.findViewById(R.id.btnPrev);
        nextButton = rootView.findViewById(R.id.btnNext);
        saveButton = rootView.findViewById(R.id.btnSave);
        moreButton = (ImageButton) rootView.findViewById(R.id.btn_more);
        historyButton = (ImageButton) rootView.findViewById(R.id.btnHistory);
        // Both toolbar buttons are tinted with the theme's POSITIVE_ACTION_COLOR, keeping only the
        // icon's alpha shape.
        moreButton.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
        moreButton.setOnClickListener(this);
        historyButton.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
        historyButton.setOnClickListener(this);
        submitButton = rootView.findViewById(R.id.btnSubmit);
        reviewButton = rootView.findViewById(R.id.btnReview);
        layoutManager = new LinearLayoutManager(context);
        questionList.setLayoutManager(layoutManager);
        layoutManager.setSmoothScrollbarEnabled(true);
        // Fixed size lets RecyclerView skip a relayout of itself when adapter contents change.
        questionList.setHasFixedSize(true);
        questionList.addItemDecoration(new ItemSpacingDecoration(StorePulseUtils.dpToPx(1)));
        RecyclerView.ItemAnimator animator = questionList.getItemAnimator();
        // Turning off change animations stops rows from cross-fading on the many notifyItemChanged
        // calls made after validation and answer results.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // hideKeyboard moves focus to rootLayout so that no input field keeps it.
        rootLayout = rootView.findViewById(R.id.rootView);
        navigationSection = rootView.findViewById(R.id.sectionNavigation);
    }

    private void loadArguments(Bundle bundle) {
        if (bundle == null)
            return;
        // Missing keys leave these empty strings, and fetchQuestions sends them as they are.
        String formTraceId = "", modelId = "", groupId = "";
        clusterChildId = "";
        if (bundle.containsKey("FORM_TRACE_ID"))
            formTraceId = bundle.getString("FORM_TRACE_ID");
        if (bundle.containsKey("FOR_FORMS"))
            forForms = bundle.getBoolean("FOR_FORMS");
        if (bundle.containsKey("clusterChildId"))
            clusterChildId = bundle.getString("clusterChildId");
        if (bundle.containsKey("fromActionBox"))
            actionBoxKey = bundle.getString("fromActionBox");
        if (bundle.containsKey("feedKey"))
            feedKey = bundle.getString("feedKey");
        if (bundle.containsKey("TXN_CAT"))
            groupId = bundle.getString("TXN_CAT");
        if (bundle.containsKey("MENU_ID"))
            modelId = bundle.getString("MENU_ID");
        // Checks run in this order, so VIEW_FROM wins over PREVIEW_FROM and both win over
        // IS_REVIEW_AND_SUBMIT. For example, a bundle holding VIEW_FROM and IS_REVIEW_AND_SUBMIT
        // loads the summary with submit off; with none of the three the questions are fetched.
        if (bundle.containsKey("VIEW_FROM")) {
            loadSummary(formTraceId, false);
        } else if (bundle.containsKey("PREVIEW_FROM")) {
            // Preview reads MODEL_ID and CATEGORY_ID rather than the MENU_ID and TXN_CAT values
            // collected above.
            loadPreview(bundle.getString("MODEL_ID"), bundle.getString("CATEGORY_ID"));
        } else if (bundle.containsKey("IS_REVIEW_AND_SUBMIT")) {
            loadSummary(formTraceId, true);
        } else {
            fetchQuestions(formTraceId, modelId, groupId);
        }
    }

    private void fetchQuestions(String formTraceId, String modelId, String groupId) {
        // A new Retrofit service is built for each request, with FormEnvelope as the response type
        // for the deserializer.
        FormService service = ApiClient.createService(context, FormService.class, FormEnvelope.class, StorePulseUtils.getServerUrl(context));
        showProgress("");
        HashMap<String, String> params = new HashMap<>();
        params.put("domainId", StorePulseUtils.getDomainId(context));
        params.put("formTraceId", formTraceId);
        params.put("authToken", StorePulseUtils.getAuthToken(context));
        params.put("modelId", modelId);
        params.put("unitId", StorePulseUtils.getUnitId());
        params.put("userId", StorePulseUtils.getUserId());
        params.put("txnCategory", groupId);
        params.put("langCode", StorePulseUtils.getLangCode());
        if (!TextUtils.isEmpty(clusterChildId)) {
            params.put("clusterChildId", clusterChildId);
        }
        if (viewMode) {
            params.put("viewMode", getArguments().getString("VIEW_MODE"));
        }
        // Retrofit delivers these callbacks on the main thread, so views are touched directly,
        // unlike in the OkHttp callbacks further down.
        service.retrieveFormQuestions(params, new Callback<FormEnvelope>() {
            @Override
            public void success(FormEnvelope formEnvelope, Response response) {
                hideProgress();
                // initFromResponse fills formState from the envelope; only when it reports success
                // is the form drawn as editable and the previous walks fetched for the history and
                // action menu.
                if (FormManager.initFromResponse(formState, formEnvelope)) {
                    renderForm(false);
                    if (formState.isLoaded())
                        loadPreviousWalks(false);
                } else {
                    StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
            }
        });
    }

    /**
     * refresh forces review mode; the summary and preview loaders pass true, and onResume passes
     * the stored review state.
     */
    private void renderForm(boolean refresh) {
        ArrayList<ProjectTaskData> items;
        ArrayList<ResponseSectionInfo> groups;
        // Review mode comes from any of three conditions. For example, a fresh fetch that is not
        // read-only and has only P-button and N-button entries gives false, while a reply carrying
        // an S-button entry gives true.
        boolean reviewMode = refresh || formState.isReadOnly() || formState.getSectionData().containsKey("S-button");
        // Cached for updateButtons, which shows Save only when this is false, and for
        // handleSectionButton, which then skips validation.
        readOnly = formState.isReadOnly();
        if (readOnly) {
            readOnlyText.setVisibility(View.VISIBLE);
        } else {
            readOnlyText.setVisibility(View.GONE);
        }
        if (formState != null && formState.isLoaded()) {
            // Storing the mode lets onResume and onItemSelected read it back through
            // isReviewing().
            formState.setReview(reviewMode);
            // Forms launched with FOR_FORMS get neither history nor menu; INVISIBLE keeps the more
            // button's space, while GONE frees the history button's.
            if (getArguments().containsKey("FOR_FORMS")) {
                moreButton.setVisibility(View.INVISIBLE);
                historyButton.setVisibility(View.GONE);
            } else if (reviewMode) {
                // In review the history button appears only when earlier walks exist and is
                // invisible, not gone, when none do.
                if (StorePulseUtils.isEmptyList(formState.getWalkRecords())) {
                    historyButton.setVisibility(View.INVISIBLE);
                } else {
                    historyButton.setVisibility(View.VISIBLE);
                }
                moreButton.setVisibility(View.GONE);

            } else {
                historyButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            }
            if (formHost != null) {
                FormModel model = formState.getFormModel();
                // The model percentage is truncated to an int before the header shows it, so 66.9
                // becomes 66.
                model.setPercentage((int) formState.getModelPercent());
                formHost.setModel(model);
            }
            // The task list is cached under "33". Once a list is stored, later renders reuse it
            // and never consult formState.getViolationData() again until that entry is removed.
            items = (ArrayList<ProjectTaskData>) AppPreferences.getInstance().getObject("33",
                    new TypeToken<ArrayList<ProjectTaskData>>() {
                    }.getType());
            if (items == null)
                items = formState.getViolationData();
            // The list is stored back under the same key, so the next render reads it from
            // preferences.
            AppPreferences.getInstance().putObject("33", items);
            showQuestions(formState.getQuestionGroups(), formState.getQuestions(), reviewMode, items);
            updateButtons(formState.getSectionData());
            groups = formState.getNavigateGroup();
            // With more than one navigation group the button is shown, except in refresh renders;
            // exactly one group leaves the current visibility unchanged, and a null list hides it.
            if (groups != null) {
                if (groups.size() > 1) {
                    setGroupListVisibility(refresh ? View.GONE : View.VISIBLE);
                }
            } else
                setGroupListVisibility(View.GONE);
        }
        // Paths parked by handleAttachmentResult while no adapter existed are applied here, after
        // showQuestions has set the adapter, using the saved position; both keys are then removed
        // so they apply only once.
        if (!StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString(attachListKey))) {
            ArrayList<String> uris = (ArrayList<String>) AppPreferences.getInstance().getObject(attachListKey, new TypeToken<ArrayList<String>>() {
            }.getType());
            if (!StorePulseUtils.isEmptyList(uris)) {
                lastQuestionIndex = AppPreferences.getInstance().getInt("REQUEST_POSITION");
                attachFiles((FormQuestionAdapter) questionList.getAdapter(), uris);
                AppPreferences.getInstance().remove(attachListKey);
                AppPreferences.getInstance().remove("REQUEST_POSITION");
            }
        }
    }

    private void setGroupListVisibility(int visibility) {
        if (groupListButton != null) {
            groupListButton.setVisibility(visibility);
        }
    }

    /**
     * Builds one flat list: a SEC header per page, then that page's questions, then, in review
     * only, the task items; every earlier adapter is replaced.
     */
    private void showQuestions(ArrayList<ResponseSectionInfo> pages, ArrayList<BaseQuestion> items, boolean review, ArrayList<ProjectTaskData> projectTaskData) {
        if (items != null && pages != null) {
            ArrayList<BaseQuestion> list = new ArrayList<>();
            TaggedQuestion title;
            // This flag opens all headers and decides whether the host receives overall progress
            // and the model's point score.
            boolean complete = formState.isFlagSet(review);
            if (formHost != null && complete) {
                formHost.setProgress(formState.getModelPercent());
                formHost.setGroups(formState.getPointScore(formState.getFormModel().getModelId()));
            }
            // Questions are bucketed by group id while keeping their order within each group.
            HashMap<String, List<BaseQuestion>> groupedQuestions = new HashMap<>();
            HashMap<String, ResponseSectionInfo> groupData = new HashMap<>();
            // Numbering starts at formState.getQuestionStartIndex() and follows the order of items, not page
            // order. Plain and tagged questions, and questions outside the listed pages, get no
            // number. For example, a count of 5 and three answerable questions gives them 5, 6 and
            // 7.
            int i, j, runningQuestionNum = formState.getQuestionStartIndex();
            BaseQuestion question;
            // Pages are indexed by section id so numbering can test membership without scanning
            // the list.
            for (ResponseSectionInfo section : pages) {
                groupData.put(section.getSecId(), section);
            }
            for (i = 0; i < items.size(); i++) {
                question = items.get(i);
                // Each question reports answer changes to this fragment, which redraws its row in
                // onResult.
                question.setAnswerChangeListener(this);
                if (groupData.containsKey(question.getGroupId()) && !(question instanceof PlainQuestion) && !(question instanceof TaggedQuestion)) {
                    question.setSequenceNo(runningQuestionNum);
                    runningQuestionNum++;
                }
                if (!groupedQuestions.containsKey(question.getGroupId())) {
                    groupedQuestions.put(question.getGroupId(), new ArrayList<BaseQuestion>());
                }
                // Questions whose group matches no page are bucketed too, but only page ids are
                // read below, so they never reach the list.
                groupedQuestions.get(question.getGroupId()).add(question);
            }
            // Display order follows pages, though numbering followed items. With pages A then B,
            // items b1, a1, a2 and a start of 5, the list is A, a1(6), a2(7), B, b1(5).
            for (j = 0; j < pages.size(); j++) {
                ResponseSectionInfo group = pages.get(j);
                title = new TaggedQuestion();
                title.setLabel(group.getLabel());
                title.setCode(group.getCode());
                title.setQuestionType("SEC");
                title.setExpanded(complete);
                title.setPercent(formState.getGroupPercent(group.getSecId()));
                title.setPointScore(formState.getPointScore(group.getSecId()));
                list.add(title);
                if (groupedQuestions.containsKey(group.getSecId())) {
                    list.addAll(groupedQuestions.get(group.getSecId()));
                }
            }
            // Task data is added only in review mode and only when there is some, after the last
            // section.
            if (review && !StorePulseUtils.isEmptyList(projectTaskData)) {
                list.addAll(projectTaskData);
            }
            // The signature row is turned off for forms whose section data offers submit.
            boolean showSign = !formState.getSectionData().containsKey("S-button");
            FormQuestionAdapter adapter = new FormQuestionAdapter(context, list,
                    clusterChildId, forForms, review, formState.getFormModel(), showSign);
            // Text changes come back through onAnswerChanged, and attachment actions through the
            // onItem callbacks below.
            adapter.setTextListener(this);
            adapter.setAttachmentListener(this);
            adapter.setRequestListener(questionListener);
            questionList.setAdapter(adapter);
            questionList.setVisibility(View.VISIBLE);
            infoMessage.setVisibility(View.INVISIBLE);
            // Whenever the adapter signals a refresh, the keyboard is hidden.
            adapter.setRefreshListener(new FormQuestionAdapter.RefreshListener() {
                @Override
                public void refresh() {
                    hideKeyboard();
                }
            });
        } else {
            // With no questions or no pages, the list is hidden and FormManager's info message is
            // shown instead.
            questionList.setVisibility(View.INVISIBLE);
            infoMessage.setVisibility(View.VISIBLE);
            infoMessage.setText(formState.getInfoMessage());
        }
    }

    private void updateButtons(HashMap<String, Section> answers) {
        // Every button starts hidden, so a button from a previous render can't linger when the new
        // section data drops it.
        prevButton.setVisibility(View.INVISIBLE);
        reviewButton.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        boolean isViewMode = getArguments().containsKey("VIEW_FROM") || getArguments().containsKey("PREVIEW_FROM");
        // Review-and-submit shows only Submit, with no Section tag; onClick calls submitForm for
        // it, and submitForm reads no tag.
        if (getArguments().containsKey("IS_REVIEW_AND_SUBMIT")) {
            navigationSection.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(this);
        } else if (answers != null && !isViewMode) {
            navigationSection.setVisibility(View.VISIBLE);
            // Each known key shows its button and tags it with its Section, which onClick reads
            // back; unknown keys, null sections and sections without a group id are skipped.
            for (String key : answers.keySet()) {
                Section section = answers.get(key);
                if (section != null && !TextUtils.isEmpty(section.getGroupId())) {
                    switch (key) {
                        case "P-button":
                            prevButton.setVisibility(View.VISIBLE);
                            prevButton.setTag(section);
                            prevButton.setOnClickListener(this);
                            break;
                        case "N-button":
                            nextButton.setVisibility(View.VISIBLE);
                            nextButton.setTag(section);
                            nextButton.setOnClickListener(this);
                            break;
                        case "S-button":
                            submitButton.setVisibility(View.VISIBLE);
                            submitButton.setTag(section);
                            submitButton.setOnClickListener(this);
                            if (!TextUtils.isEmpty(section.getInfoMsg())) {
                                readOnlyText.setVisibility(View.VISIBLE);
                                readOnlyText.setText(section.getInfoMsg());
                            }
                            // A checked submit section leaves Submit visible but disabled and at
                            // half opacity; handleSectionButton enables it again after a P or SD
                            // action.
                            submitButton.setEnabled(!section.isChecked());
                            submitButton.setAlpha(section.isChecked() ? 0.5f : 1.0f);
                            break;
                        case "R-button":
                            reviewButton.setVisibility(View.VISIBLE);
                            reviewButton.setTag(section);
                            reviewButton.setOnClickListener(this);
                            break;
                        case "SD-button":
                            // Save-draft is held back on read-only forms even when the server
                            // sends it.
                            if (!readOnly) {
                                saveButton.setVisibility(View.VISIBLE);
                                saveButton.setTag(section);
                                saveButton.setOnClickListener(this);
                            }
                            break;
                    }
                }
            }
        } else {
            // No section data, or a view or preview launch, hides the whole navigation strip.
            navigationSection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(boolean responseReceived, final BaseQuestion question) {
        if (responseReceived)
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLogger.debug(TAG, "****onAnswerChange for question****" + question.getQuestionText());
                        FormQuestionAdapter adapter = (FormQuestionAdapter) questionList.getAdapter();
                        int position = adapter.indexOfItem(question);
                        if (position > -1)
                            adapter.notifyItemChanged(position);
                    } catch (Exception e) {
                        AppLogger.error(TAG, e);
                    }
                }
            });
    }

    @Override
    public void onClick(View v) {
        // Focus is cleared before any action, so a pending edit is finished before answers are
        // read.
        hideKeyboard();
        switch (v.getId()) {

            case R.id.btnSubmit:
                submitForm();
                break;

            case R.id.btnPrev:
            case R.id.btnNext:
            case R.id.btnReview:
            case R.id.btnSave:
                // The Section tag was set in updateButtons; Prev, Next, Review and Save share one
                // path that decides on its type.
                handleSectionButton((Section) v.getTag());
                break;

            case R.id.btnHistory:
                openHistory();
                break;

            case R.id.btn_more:
                openActionMenu();
                break;

            case R.id.ivGroupList:
                openActionWindow();
                break;
        }
    }

    private void handleSectionButton(Section section) {
        // P and SD sections are saved without validation and enable Submit again. Other types are
        // saved only when the form is read-only or every answer passes validateAnswers, so one
        // failing answer blocks Next or Review.
        if (TextUtils.equals("P", section.getType()) || TextUtils.equals("SD", section.getType())) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
            saveSection(section);
        } else if (readOnly || validateAnswers()) {
            saveSection(section);
        }
    }


    private void openActionWindow() {
        hideKeyboard();
        Bundle bundle = new Bundle();
        // The result returns under request code 33 with a groupId, which goes to navigateToGroup.
        bundle.putSerializable("QUESTION_GROUPS", formState.getNavigateGroup());
        if (!StorePulseUtils.isEmptyList(formState.getQuestionGroups())) {
            // The first question group's section id is sent as SELECTED, when there is one.
            bundle.putString("SELECTED", formState.getQuestionGroups().get(0).getSecId());
        }
        Intent intent = new Intent(context, ActionWindowActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 33);
    }

    private void openHistory() {
        try {
            hideKeyboard();
            Bundle bundle = new Bundle();
            // The chosen Walk comes back under request code 22 as surveyModel and is opened with
            // openResponder.
            bundle.putSerializable("MODELS", formState.getWalkRecords());
            Intent intent = new Intent(context, ActionWindowActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 22);
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
    }

    private void openActionMenu() {
        try {
            hideKeyboard();
            ArrayList<OrderedLabel> menuList = new ArrayList<>();
            // The menu has two entries, tasks and previous responses; the chosen id returns under
            // request code 11.
            menuList.add(new OrderedLabel(taskActionCode, getString(R.string.TASKS)));
            menuList.add(new OrderedLabel(previousResponsesCode, getString(R.string.PREVIOUS_RESPONSES)));
            Bundle bundle = new Bundle();
            bundle.putSerializable("ACTION_MENU", menuList);
            Intent intent = new Intent(context, ActionWindowActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 11);
            // Set after the launch, still before this fragment resumes again, so the return from
            // the menu keeps the current list.
            skipResume = true;
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
    }

    /**
     * Validates every item except plain ones, redrawing each so error states show, scrolls to the
     * first failure and returns false if any failed. With failures at positions 2 and 5 it scrolls
     * to 2. With no adapter it returns true.
     */
    private boolean validateAnswers() {
        FormQuestionAdapter adapter = (FormQuestionAdapter) questionList.getAdapter();
        if (adapter != null) {
            ArrayList<BaseQuestion> items = adapter.getItems();
            int errorIndex = -1;
            boolean valid = true;
            BaseQuestion question;
            for (int i = 0; i < items.size(); i++) {
                question = items.get(i);
                if (!(question instanceof PlainQuestion)) {
                    // valid only records whether a failure has already happened, so errorIndex
                    // keeps the first failing position, not the last.
                    if (!question.validate(context)) {
                        if (valid) {
                            errorIndex = i;
                        }
                        valid = false;
                    }
                    adapter.notifyItemChanged(i);
                }
            }
            if (errorIndex != -1)
                layoutManager.smoothScrollToPosition(questionList, null, errorIndex);
            return valid;
        }
        return true;
    }

    private void saveSection(Section section) {
        try {
            StorePulseUtils.stopBlueThermService(context);
            FormQuestionAdapter adapter = (FormQuestionAdapter) questionList.getAdapter();
            HashMap<String, File> attachments = null;
            HashMap<String, String> params = new HashMap<>();
            params.put("domainId", StorePulseUtils.getDomainId(context));
            params.put("authToken", StorePulseUtils.getAuthToken(context));
            long formTraceId = formState.getFormTraceId();
            // A trace id of 0 means none yet and is left out of the request.
            if (formTraceId != 0)
                params.put("formTraceId", String.valueOf(formTraceId));
            FormModel model = formState.getFormModel();
            if (model != null)
                params.put("modelId", model.getModelId());
            params.put("token", formState.getToken());
            params.put("sectionId", String.valueOf(section.getSecId()));
            params.put("groupId", section.getGroupId());
            params.put("userId", StorePulseUtils.getUserId());
            params.put("unitId", StorePulseUtils.getUnitId());
            params.put("type", section.getType());
            params.put("langCode", StorePulseUtils.getLangCode());
            params.put("orgLvl", StorePulseUtils.getUnitCategoryCode());
            params.put("maxOrgLvl", StorePulseUtils.getMaxOrgLevel());
            if (!TextUtils.isEmpty(clusterChildId)) {
                params.put("clusterChildId", clusterChildId);
            }
            params.put("readOnly", formState.isReadOnly() ? "Y" : "N");
            // Answers and files are left out when Previous is pressed on a form that offers
            // submit, or when no questions are loaded; every other save sends the adapter's
            // current answers.
            if (adapter != null &&
                    !(TextUtils.equals("P", section.getType()) && formState.getSectionData().containsKey("S-button"))
                    && formState.getQuestions() != null) {
                // Files are gathered from the same adapter items whose answers go into the answer
                // JSON.
                attachments = LinkFormHelper.collectFiles(adapter.getItems());
                String answers = LinkFormHelper.buildAnswersJson(context, adapter.getItems());
                params.put("answer", answers);
                AppLogger.debug("answer", answers);
            }
            String url;
            // Review sections post to showSummary; every other type posts to handleNavigation, and
            // only those carry the action-box parameters.
            if (TextUtils.equals("R", section.getType())) {
                url = String.format("%1$s/service/responder/showSummary", StorePulseUtils.getServerUrl(context));
            } else {
                if (Constants.FLAG_YES.equals(actionBoxKey)) {
                    params.put("fromActionBox", Constants.FLAG_YES);
                    params.put("feedKey", feedKey);
                    params.put("updateFeedStatusTo", "C");
                }
                url = String.format("%1$s/service/responder/handleNavigation", StorePulseUtils.getServerUrl(context));
            }
            uploadResponse(url, params, attachments);
        } catch (Exception e) {
            AppLogger.error(TAG, e);
            hideProgress();
            showError(false);
        }
    }

    private void uploadResponse(String url, final HashMap<String, String> params, HashMap<String, File> attachments) {
        AppLogger.debug("uploadResponse", params.toString());
        showProgress("");
        // OkHttp calls these methods on a background thread, so each UI change is posted with
        // runOnUiThread.
        ApiClient.postMultipartWithFilesAsync(context, url, attachments, params, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        showError(false);
                    }
                });
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                try {
                    // The ValueHolder event is posted for every response before the body is read.
                    EventBus.getDefault().post(new ValueHolder(""));
                    String json = response.body().string();
                    AppLogger.debug("Response", json);
                    AppLogger.debug("handleNavigation", json);
                    JSONObject object = new JSONObject(json);
                    // FormManager's saved state is cleared once the server answers, before the
                    // reply is parsed.
                    FormManager.clearSaved();
                    FormEnvelope res = new QuestionDeserializer(context).parseQuestionObject(object, false, false);
                    // A reply that fails to parse passes null, so FormManager.populate decides
                    // whether the error toast appears.
                    handleUploadResult(res, params);
                } catch (Exception e) {
                    handleUploadResult(null, params);
                }
            }
        });
    }

    private void handleUploadResult(final FormEnvelope res, final HashMap<String, String> params) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideProgress();
                    // When populate succeeds, the camera directory is deleted and the next step
                    // depends on the section type that was sent.
                    if (FormManager.populate(formState, res)) {
                        StorePulseUtils.deleteFileOrDirectory(context, StorePulseUtils.getCameraDirectory(context));
                        String action = params.get("type");
                        // Example: type SD shows the saved message and closes; type R renders
                        // review mode; N or P renders with refresh false, which still gives review
                        // mode when the reply is read-only or offers submit.
                        if (action.equals("SD")) {
                            showMessageAndClose(getString(R.string.SAVED_SUCCESSFULLY));
                        } else {
                            renderForm(action.equals("R"));
                        }
                    } else {
                        StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
                    }
                } catch (Exception e) {
                    AppLogger.error(TAG, e);
                }
            }
        });
    }

    private void submitForm() {
        // Unlike saveSection, the URL is built by concatenation, and the request sends parameters
        // only with no files.
        String url = StorePulseUtils.getServerUrl(context) + "/service/formExecute/submitAnswer";
        HashMap<String, String> params = new HashMap<>();
        params.put("domainId", StorePulseUtils.getDomainId(context));
        long formTraceId = formState.getFormTraceId();
        if (formTraceId != 0)
            params.put("formTraceId", String.valueOf(formTraceId));
        FormModel model = formState.getFormModel();
        if (model != null) {
            params.put("modelId", model.getModelId());
            // Description and name are URL-encoded before going into the form fields.
            params.put("modelDescription", StorePulseUtils.urlEncode(model.getModelDescription()));
            params.put("modelName", StorePulseUtils.urlEncode(model.getModelName()));
        }
        Category page = formState.getFormCategory();

        params.put("token", formState.getToken());
        if (page != null) {
            params.put("categoryId", page.getCategoryId());
            params.put("categoryName", page.getCategoryName());
        }
        params.put("departmentId", StorePulseUtils.getDeptId());
        params.put("langCode", StorePulseUtils.getLangCode());
        params.put("loginAuthToken", StorePulseUtils.getLoginAuthToken());
        params.put("authToken", StorePulseUtils.getAuthToken(context));
        params.put("profileId", StorePulseUtils.getProfileId());
        params.put("unitId", StorePulseUtils.getUnitId());
        params.put("deptId", StorePulseUtils.getDeptId());
        params.put("originatorId", StorePulseUtils.getUserId());
        params.put("storeId", StorePulseUtils.getUnitId());
        params.put("userId", StorePulseUtils.getUserId());
        params.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
        params.put("userName", StorePulseUtils.getUserName());
        params.put("langCode", StorePulseUtils.getLangCode());
        params.put("timeZone", StorePulseUtils.getTimeZone());
        params.put("unitCategory", StorePulseUtils.getUnitCategory());
        params.put("orgLvl", StorePulseUtils.getUnitCategoryCode());
        params.put("maxOrgLvl", StorePulseUtils.getMaxOrgLevel());
        params.put("fromUserId", StorePulseUtils.getUserId());
        params.put("fromProfileId", StorePulseUtils.getProfileId());
        params.put("fromDeptId", StorePulseUtils.getDeptId());
        params.put("readOnly", formState.isReadOnly() ? "Y" : "N");
        // Action-box submissions set clusterChildId to -1, replace the orgLvl put above with
        // getOrgLevel, and send an empty creator name; other submissions use the user id as
        // creator.
        if (Constants.FLAG_YES.equals(actionBoxKey)) {
            params.put("clusterChildId", String.valueOf(-1));
            params.put("orgLvl", StorePulseUtils.getOrgLevel());
            params.put("creatorName", "");
            params.put("fromActionBox", Constants.FLAG_YES);
            params.put("feedKey", feedKey);
            params.put("feedStatus", "C");
        } else {
            params.put("creatorName", StorePulseUtils.getUserId());
            if (!TextUtils.isEmpty(clusterChildId)) {
                params.put("clusterChildId", clusterChildId);
            }
        }
        showProgress("");
        ApiClient.postMultipartWithFilesAsync(context, url, null, params, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure shows the error dialog but leaves the screen open.
                EventBus.getDefault().post(new ValueHolder(""));
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        showError(false);
                    }
                });
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                EventBus.getDefault().post(new ValueHolder(""));
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
                // The body is read on the OkHttp thread, and every UI step below is posted back to
                // the main thread.
                String jsonStr = response.body().string();
                if (!StorePulseUtils.isEmptyString(jsonStr)) {
                    try {
                        JSONObject object = new JSONObject(jsonStr);
                        // A status of OK in any letter case counts as success: show the message,
                        // then close the host.
                        if ("OK".equalsIgnoreCase(object.optString("status"))) {
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMessageAndClose(getString(R.string.SUBMIT_SUCCESSFULLY));
                                }
                            });
                        } else {
                            // Otherwise the response field holds either a JSON object with message
                            // and action, or the error array itself.
                            String responseData = object.optString("response");
                            if (!TextUtils.isEmpty(responseData)) {
                                HashMap<String, QuestionGroup> errorData = new HashMap<>(1);
                                String action = null, message = null;
                                try {
                                    JSONObject json = new JSONObject(responseData);
                                    if (json.has("message"))
                                        message = json.getString("message");
                                    if (json.has("action"))
                                        action = json.getString("action");
                                } catch (Exception e) {
                                    AppLogger.error(TAG, e);
                                }
                                try {
                                    if (!StorePulseUtils.isEmptyString(message)) {
                                        // A message with action D shows a dialog that finishes the
                                        // host, and returns before any error parsing.
                                        if ("D".equals(action)) {
                                            showDialogOnUi(true, message);
                                            return;
                                        }
                                    } else {
                                        // Without a message, the raw response text is parsed as
                                        // the array.
                                        message = responseData;
                                    }
                                    JSONArray array = new JSONArray(message);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = array.getJSONObject(i);
                                        // Each element is an object with one key naming a group;
                                        // its value becomes a QuestionGroup. A repeated key keeps
                                        // the last group, and map order, not array order, decides
                                        // the list below.
                                        String key = item.keys().next();
                                        errorData.put(key, (QuestionGroup) StorePulseUtils.createGson().fromJson(item.getJSONObject(key).toString(),
                                                new TypeToken<QuestionGroup>() {
                                                }.getType()));
                                    }
                                } catch (JSONException e) {
                                    AppLogger.error(ResponderFragment.class.getSimpleName(), e);
                                    // A parse failure shows a non-closing dialog, then still goes
                                    // on with any groups already collected.
                                    showDialogOnUi(false, StorePulseUtils.isEmptyString(message) ? getString(R.string.ART_ERROR) :
                                            message);
                                }
                                AppLogger.debug("errorData", errorData.toString());
                                ArrayList<QuestionGroup> errorGroups;
                                errorGroups = new ArrayList<>(errorData.values());
                                // Error groups are passed to SubmitErrorActivity through
                                // preferences key 44, and Submit is disabled until a P or SD
                                // action enables it again.
                                if (errorGroups.size() > 0) {
                                    Intent intent = new Intent(context, SubmitErrorActivity.class);
                                    AppPreferences.getInstance().putObject("44", errorGroups);
                                    startActivity(intent);
                                    host.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitButton.setEnabled(false);
                                            submitButton.setAlpha(0.5f);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        AppLogger.error(TAG, e);
                    }
                } else {
                    // An empty body shows the generic error and closes the host on OK.
                    showDialogOnUi(true, getString(R.string.ART_ERROR));
                }
            }
        });
    }

    /**
     * Reached from the group picker; the answer for the new group replaces formState and is drawn
     * as editable.
     */
    private void navigateToGroup(String groupId) {
        FormService service = ApiClient.createService(context, FormService.class, FormEnvelope.class, StorePulseUtils.getServerUrl(context));
        showProgress(getString(R.string.LOADING_TITLE));
        FormModel model = formState.getFormModel();
        HashMap<String, String> info = new HashMap<>();
        info.put("domainId", StorePulseUtils.getDomainId(context));
        info.put("authToken", StorePulseUtils.getAuthToken(context));
        // A missing model sends an empty model id rather than stopping the request.
        info.put("modelId", model != null ? model.getModelId() : "");
        info.put("userId", StorePulseUtils.getUserId());
        info.put("groupId", groupId);
        info.put("unitId", StorePulseUtils.getUnitId());
        // As in saveSection, a trace id of 0 is sent here as an empty string.
        info.put("formTraceId", formState.getFormTraceId() != 0 ? String.valueOf(formState.getFormTraceId()) : "");
        info.put("token", formState.getToken());
        info.put("langCode", StorePulseUtils.getLangCode());
        info.put("readOnly", formState.isReadOnly() ? "Y" : "N");
        if (!TextUtils.isEmpty(clusterChildId)) {
            info.put("clusterChildId", clusterChildId);
        }
        service.navigateToGroup(info, new Callback<FormEnvelope>() {
            @Override
            public void success(FormEnvelope formEnvelope, Response response) {
                hideProgress();
                if (FormManager.populate(formState, formEnvelope)) {
                    EventBus.getDefault().post(new ValueHolder(""));
                    renderForm(false);
                } else {
                    StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
            }
        });
    }

    /**
     * showMenu is true only when the previous-responses entry was picked before walks were loaded,
     * so the menu can reopen once they arrive.
     */
    private void loadPreviousWalks(final boolean showMenu) {
        HashMap<String, String> params = new HashMap<>();
        params.put("modelId", formState.getFormModel().getModelId());
        params.put("domainId", StorePulseUtils.getDomainId(context));
        params.put("unitId", StorePulseUtils.getUnitId());
        params.put("formTraceId", String.valueOf(formState.getFormTraceId()));
        params.put("userId", StorePulseUtils.getUserId());
        params.put("authToken", StorePulseUtils.getAuthToken(context));
        params.put("orgLvl", StorePulseUtils.getOrgLevel());
        params.put("maxOrgLvl", StorePulseUtils.getMaxOrgLevel());
        params.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
        params.put("langCode", StorePulseUtils.getLangCode());
        if (!TextUtils.isEmpty(clusterChildId)) {
            params.put("clusterChildId", clusterChildId);
        }
        FormService service = ApiClient.createService(context, FormService.class, WalkResponse.class, StorePulseUtils.getServerUrl
                (context));
        // The menu button stays dimmed until walks arrive; on failure it stays dimmed and the
        // records stay unset.
        moreButton.setAlpha(0.5f);
        service.retrievePreviousWalks(params, new Callback<WalkResponse>() {
            @Override
            public void success(WalkResponse walkResponse, Response response) {
                // Any missing level in the reply gives an empty list, so after success
                // getWalkRecords is non-null and later menu picks open history at once.
                ArrayList<Walk> walks = (walkResponse != null &&
                        walkResponse.getWalkSummary() != null &&
                        walkResponse.getWalkSummary().getWalks() != null) ?
                        walkResponse.getWalkSummary().getWalks() : new ArrayList<Walk>();
                formState.setWalkRecords(walks);
                moreButton.setAlpha(1.0f);
                if (showMenu) {
                    // Clicks the more button, which opens the action menu again rather than
                    // history itself.
                    moreButton.performClick();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                AppLogger.error(TAG, error);
            }
        });
    }

    private void loadSummary(String formTraceId, Boolean enableSubmit) {
        // Capacity 4 with load factor 1 holds the four optional entries without a rehash.
        HashMap<String, String> params = new HashMap<>(4, 1);
        // Only review-and-submit adds the user and org levels and enableSubmit; a plain summary
        // sends an empty map.
        if (enableSubmit) {
            params.put("userId", StorePulseUtils.getUserId());
            params.put("maxOrgLvl", StorePulseUtils.getMaxOrgLevel());
            params.put("orgLvl", StorePulseUtils.getOrgLevel());
            params.put("enableSubmit", Constants.FLAG_YES);
        }
        FormService service = ApiClient.createService(context, FormService.class, FormEnvelope.class, StorePulseUtils.getServerUrl(context));
        showProgress(getString(R.string.LOADING_TITLE));
        service.showSummaryInfo(StorePulseUtils.getDomainId(context), formTraceId, clusterChildId, StorePulseUtils.getAuthToken
                (context), StorePulseUtils.getLangCode(), params, new Callback<FormEnvelope>() {
            @Override
            public void success(FormEnvelope formEnvelope, Response response) {
                hideProgress();
                if (FormManager.initFromResponse(formState, formEnvelope)) {
                    // Summaries are always drawn in review mode.
                    renderForm(true);
                } else {
                    StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
            }
        });
    }

    private void loadPreview(String modelId, String name) {
        FormService service = ApiClient.createService(context, FormService.class, FormEnvelope.class, StorePulseUtils.getServerUrl(context));
        showProgress(getString(R.string.LOADING_TITLE));
        // The second argument is the CATEGORY_ID passed in by loadArguments, sent in the position
        // of name.
        service.formPreview(StorePulseUtils.getDomainId(context), modelId, name, StorePulseUtils.getAuthToken(context), StorePulseUtils
                .getLangCode(), new Callback<FormEnvelope>() {
            @Override
            public void success(FormEnvelope formEnvelope, Response response) {
                hideProgress();
                if (FormManager.initFromResponse(formState, formEnvelope)) {
                    // Previews are drawn in review mode as well.
                    renderForm(true);
                } else {
                    StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                StorePulseUtils.showToast(host, getString(R.string.ART_ERROR));
            }
        });
    }

    private void showMessageAndClose(String message) {
        StorePulseUtils.showConfirmDialog(context, "", message, getString(R.string.OK), "", new DialogInterface.OnClickListener() {
            // On OK, Submit is hidden and the host activity finishes.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDestroy();
                submitButton.setVisibility(View.INVISIBLE);
                host.finish();
            }
        }, null, false);
    }

    private void showError(final boolean finish) {
        showDialog(finish, getString(R.string.ART_ERROR));
    }

    /**
     * Lets the OkHttp callbacks show a dialog from their background thread.
     */
    private void showDialogOnUi(final boolean finish, final String message) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(finish, message);
            }
        });
    }

    /**
     * finish decides whether OK also closes the host; Submit is hidden either way.
     */
    private void showDialog(final boolean finish, String message) {
        StorePulseUtils.showConfirmDialog(context, "", message, getString(R.string.OK), "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDestroy();
                submitButton.setVisibility(View.INVISIBLE);
                if (finish)
                    host.finish();
            }
        }, null, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    // An id of -1 from a missing extra matches neither menu code and does nothing.
                    int id = data.getIntExtra("id", -1);
                    handleMenuSelection(id);
                }
                break;

            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    openResponder((Walk) data.getSerializableExtra("surveyModel"));
                }
                break;

            case 33:
                if (resultCode == Activity.RESULT_OK) {
                    // The group chosen in the action window is fetched by navigateToGroup.
                    navigateToGroup(data.getStringExtra("groupId"));
                }
                break;

            case 66:
                // Picker results come back under 66, from onItemToggled, and under 3333, and are
                // handled in the same way.
                handleAttachmentResult(resultCode, data);
                break;

            case InputModeSelector.REQUEST_READING:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && answerInput != null) {
                        // The returned double is written as its string form, for example 36.5
                        // becomes "36.5", and the field is told it lost window focus.
                        answerInput.setText(String.valueOf(bundle.getDouble("RESULT")));
                        answerInput.dispatchWindowFocusChanged(false);
                        hideKeyboard();
                    }
                } else {
                    hideKeyboard();
                }
                break;

            case 3333:
                handleAttachmentResult(resultCode, data);
                break;

            case InputModeSelector.REQUEST_INPUT_MODE:
                if (resultCode == Activity.RESULT_OK) {
                    int inputMode = data.getExtras().getInt("INPUT_MODE");
                    // Any mode other than the keyboard icon starts that mode through
                    // InputModeSelector. The keyboard choice focuses the field and shows the
                    // keyboard after 300 ms, which gives the returning activity time to settle.
                    if ((inputMode) != R.drawable.ic_keyboard) {
                        InputModeSelector.select(this, inputMode);
                    } else if (answerInput != null) {
                        answerInput.requestFocus();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) context).showKeyboard();
                            }
                        }, 300);
                    }
                } else {
                    hideKeyboard();
                }
                break;
        }
    }

    private void handleAttachmentResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // When the adapter is missing, for example after recreation, paths and position are
            // parked in preferences for renderForm.
            ArrayList<String> list = (ArrayList<String>) data.getSerializableExtra("outputList");
            if (list != null && list.size() > 0) {
                FormQuestionAdapter adapter = (FormQuestionAdapter) questionList.getAdapter();
                if (adapter != null) {
                    attachFiles(adapter, list);
                } else {
                    AppPreferences.getInstance().putObject(attachListKey, list);
                    AppPreferences.getInstance().putInt("REQUEST_POSITION", lastQuestionIndex);
                }
            }
        }
    }

    private void attachFiles(FormQuestionAdapter adapter, ArrayList<String> list) {
        // The target question is the one at lastQuestionIndex, so that index must be set before
        // the picker opens.
        BaseQuestion question = adapter.getItem(lastQuestionIndex);
        AppLogger.debug(TAG, "****setting attachment for question *****" + question.getQuestionText());
        ArrayList<Attachment> pulses;
        PulseStore data = new PulseStore();
        pulses = data.withQuestion(question).getPulses();
        if (pulses == null) {
            pulses = new ArrayList<>();
        }
        int allowedAttachments = 0;
        // Existing keys starting with ATTACH_ are counted so that new keys continue the numbering.
        if (!StorePulseUtils.isEmptyList(pulses)) {
            for (Attachment pulse : pulses) {
                if (!TextUtils.isEmpty(pulse.getAttachmentKey())) {
                    if (pulse.getAttachmentKey().startsWith("ATTACH_")) {
                        allowedAttachments++;
                    }
                }
            }
        }
        File file;
        Attachment model;
        for (int i = 0; i < list.size(); i++) {
            file = new File(list.get(i));
            AppLogger.debug(TAG, "****AttachmentModel File path *****" + file.getAbsolutePath());
            model = new Attachment(file.getAbsolutePath());
            // A path already stored, as judged by Attachment.equals, is skipped. Example: question
            // 42 with two ATTACH_ entries and one new path gets key ATTACH_42_3.
            if (!pulses.contains(model)) {
                allowedAttachments = allowedAttachments + 1;
                model.setQnId(question.getQuestionId());
                model.setType("F");
                model.setAttachmentKey("ATTACH_" + question.getQuestionId() + "_" + allowedAttachments);
                pulses.add(model);
                question.setAttachments(pulses);
            }
        }
        try {
            // The whole list is saved once after the loop; a failure is only logged.
            data.savePulses(pulses);
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }

    }

    /**
     * host hides the soft keyboard, then focus is cleared and moved to the root layout so no field
     * keeps the cursor.
     */
    private void hideKeyboard() {
        host.hideKeyboard();
        View focusedView = rootLayout.findFocus();
        if (focusedView != null)
            focusedView.clearFocus();
        rootLayout.requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardEvent(ModeHolder event) {
        // Other ModeHolder events are ignored.
        if (event.isModeOne()) {
            hideKeyboard();
        }
    }

    @Override
    public void startActivityDelayed(final Intent intent, final int requestCode) {
        // The 300 ms delay lets the keyboard close before the new activity starts; skipResume
        // keeps the return from re-rendering.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ResponderFragment.skipResume = true;
                ((BaseActivity) context).hideKeyboard();
                startActivityForResult(intent, requestCode);
            }
        }, 300);
    }

    /**
     * Opens the file picker with as many slots as are left. Example: a limit of 5 with 3 stored F
     * entries leaves 2 and mode 1; a single slot gives mode 2; none left shows the max-attachment
     * toast.
     */
    @Override
    public void onItemToggled(final int position, boolean isRequired) {
        AppLogger.debug(TAG, "**addAttachments**");
        lastQuestionIndex = position;
        BaseQuestion question = ((FormQuestionAdapter) questionList.getAdapter()).getItem(position);
        int allowedAttachments;
        ArrayList<Attachment> pulses;
        PulseStore data = new PulseStore();
        pulses = data.withQuestion(question).getPulses();
        // -1 means no limit was set; fall back to 10
        allowedAttachments = question.getAttachCount() == -1 ? 10 : question.getAttachCount();
        AppLogger.debug(TAG, "****allowedSize=" + allowedAttachments + "*****");
        int imgCount = 0;
        if (pulses != null) {
            for (int i = 0; i < pulses.size(); i++) {
                if ("F".equals(pulses.get(i).getType())) {
                    imgCount++;
                }
            }
            // Only entries of type F use up the limit; other stored types are not counted.
            allowedAttachments -= imgCount;
        }
        int mode = allowedAttachments >= 2 ? 1 : 2;
        if (allowedAttachments > 0) {
            Intent intent = ImageSelectorActivity.createIntent(host, allowedAttachments, mode,
                    isRequired, true, false, isRequired, !(question instanceof FileQuestion), question.getAllowedFileTypes());
            skipResume = true;
            startActivityForResult(intent, 66);
        } else {
            StorePulseUtils.showToast(context, getString(R.string.MAX_ATTACH_MSG));
        }
    }

    /**
     * After 100 ms, each item equal to a stored attachment is removed from the store, and the
     * matched items are dropped from the passed list too, leaving only unmatched ones in it.
     */
    @Override
    public void onItemsLoaded(final int position, final ArrayList<Attachment> items) {
        hideKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseQuestion question = ((FormQuestionAdapter) questionList.getAdapter()).getItem(position);
                    PulseStore data = new PulseStore();
                    ArrayList<Attachment> pulses = data.withQuestion(question).getPulses();
                    if (items != null && pulses != null) {
                        boolean ok;
                        for (int i = 0; i < items.size(); i++) {
                            Attachment p = items.get(i);
                            ok = false;
                            for (int j = 0; j < pulses.size(); j++) {
                                if (p.equals(pulses.get(j))) {
                                    pulses.remove(j);
                                    ok = true;
                                    break;
                                }
                            }
                            if (ok) {
                                items.remove(i);
                                // Stepping i back keeps the next item from being skipped after the
                                // removal shifts the list.
                                i--;
                            }
                        }
                        data.savePulses(pulses);
                    }
                } catch (Exception e) {
                }
            }
        }, 100);

    }

    @Override
    public void onItemsRefreshed(int position, ArrayList<Attachment> items) {
        hideKeyboard();
        BaseQuestion question = ((FormQuestionAdapter) questionList.getAdapter()).getItem(position);
        PulseStore data = new PulseStore();
        ArrayList<Attachment> pulses = data.withQuestion(question).getPulses();
        if (pulses == null) {
            pulses = new ArrayList<>();
        }
        // The items are added without a duplicate check, so an item passed twice is stored twice.
        pulses.addAll(items);
        data.savePulses(pulses);

    }

    @Override
    public void onItemSelected(final int questionIndex) {
        lastQuestionIndex = questionIndex;
        ArrayList<Attachment> list = ((FormQuestionAdapter) questionList.getAdapter()).getItem(questionIndex).getAttachments();
        Intent intent = new Intent(context, AttachmentPreviewActivity.class);
        intent.putExtra("ATTACHMENTS", list);
        // Deleting from the preview is allowed only outside review mode.
        intent.putExtra("ALLOW_DELETE", !formState.isReviewing());
        skipResume = true;
        startActivityForResult(intent, 9999);
    }

    /**
     * Stores the question's comment through PulseStore.saveCommentAsync, passing loadedFromDb
     * through, and records the position for later results.
     */
    @Override
    public void onAnswerChanged(final int qnPos, String text, boolean loadedFromDb) {
        lastQuestionIndex = qnPos;
        BaseQuestion question = ((FormQuestionAdapter) questionList.getAdapter()).getItem(qnPos);
        Answer answer = new PulseStore().withQuestion(question).getAnswer();
        if (answer == null)
            answer = new Answer();
        answer.setComment(text);
        new PulseStore().withQuestion(question).saveCommentAsync(text, loadedFromDb);
    }

    /**
     * After 100 ms the comment is cleared by saving an empty string with loadedFromDb set to true.
     */
    @Override
    public void onItemRemoved(final int position) {
        hideKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onAnswerChanged(position, "", true);
            }
        }, 100);
    }

    /**
     * Opens a past walk in a new ResponderActivity, passing its trace id, cluster child and model
     * id.
     */
    public void openResponder(Walk model) {
        Intent intent = new Intent(context, ResponderActivity.class);
        intent.putExtra("FORM_TRACE_ID", String.valueOf(model.getFormTraceId()));
        intent.putExtra("clusterChildId", String.valueOf(model.getClusterChildId()));
        intent.putExtra("MENU_ID", model.getModelId());
        // A FormModel walk carries its own transaction category; any other walk is sent as R with
        // STORE_WALK set to Y.
        if (model instanceof FormModel) {
            intent.putExtra("TXN_CAT", ((FormModel) model).getTxnCategory());
        } else {
            intent.putExtra("TXN_CAT", "R");
            intent.putExtra("STORE_WALK", "Y");
        }
        intent.putExtra("HISTORY", "");
        intent.putExtra("VIEW_FORM", "");
        startActivity(intent);
    }

    public void handleMenuSelection(int id) {
        if (id == taskActionCode) {
            // The task list gets the current trace id and cluster child id.
            Intent intent = new Intent(context, TaskListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("formTraceId", String.valueOf(formState.getFormTraceId()));
            bundle.putString("clusterChildId", clusterChildId);
            intent.putExtras(bundle);
            startActivity(intent);
            skipResume = false;
        } else if (id == previousResponsesCode) {
            // Previous responses open history at once when walks are loaded; otherwise they are
            // fetched first and the menu opens again.
            if (formState.getWalkRecords() != null) {
                openHistory();
            } else {
                loadPreviousWalks(true);
            }
        }
    }

    /**
     * Implemented by an activity to show form header data: setModel runs on each loaded render,
     * while setProgress and setGroups run only when showQuestions' flag is set.
     */
    public interface Host {
        void setModel(FormModel model);

        void setProgress(float percent);

        void setGroups(PointScore score);
    }
}
