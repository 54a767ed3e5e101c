/*
 * Shows one page of a pager for a form or walk record passed in as a Walk, and offers the single
 * action chosen by the selectedTab argument. initFormState turns the arguments into boolean flags.
 * refreshDetails uses those flags to fill the detail lists or to ask the server for action info,
 * and onClick dispatches on the same flags to submit, discard, reschedule or open the record.
 * Cluster child rows are loaded for walk owners and can be viewed, edited, unlocked or rejected
 * through ClusterDetailsAdapter callbacks. Server outcomes end in a toast, and successful actions
 * post a ValueHolder on EventBus and close the host.
 */
package com.valmeza.android.storepulse.project.forminfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.FormDetailsActivity;
import com.valmeza.android.components.activities.ResponderActivity;
import com.valmeza.android.components.activities.SearchLinkFromActivity;
import com.valmeza.android.components.activities.StartWalkActivity;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.events.ValueHolder;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;
import com.valmeza.android.storepulse.project.adapter2.ActionOptionAdapter;
import com.valmeza.android.storepulse.project.adapter2.ClusterDetailsAdapter;
import com.valmeza.android.storepulse.project.adapter2.LinkAdapter;
import com.valmeza.android.storepulse.project.entity.Cluster;
import com.valmeza.android.storepulse.project.entity.ClusterListResponse;
import com.valmeza.android.storepulse.project.entity.FormOption;
import com.valmeza.android.storepulse.project.entity.FormResponse;
import com.valmeza.android.storepulse.project.entity.LinkedForm;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.entity.WalkResponse;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.pulse.adapters.PulseDetailsAdapter;
import com.valmeza.android.storepulse.project.pulse.feeddetails.DetailEntry;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.walk.WalkDetails;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the click listener for both the confirm button and the toolbar utility button, and as
 * the ClusterListener that ClusterDetailsAdapter calls for per-row view, edit, lock and reject.
 */
public class FormInfoFragment extends ProgressPagerFragment implements View.OnClickListener, ClusterDetailsAdapter.ClusterListener {

    private static final String TAG = "FormInfoFragment";

    private RecyclerView keyDetailsListView;
    private RecyclerView clusterDetailsListView;

    /**
     * Comment box shown for edit (walks only), escalate, approve, reject and recall when
     * showCommentBox holds the matching code; submitFormAction reads it for the same set of flags.
     */
    private EditText rejectEditText;
    private TextView actionInfoText;
    /**
     * Single action button. refreshDetails sets its label, enabled state and alpha first, the
     * actionFlag in the fetchActionInfo reply may then change them, and its clicks go to onClick.
     */
    private Button confirmButton;
    private Button reviewSubmitButton;
    private boolean resumed;

    private RecyclerView optionListView;
    /**
     * Set only when a fetchActionInfo reply carries a non-empty actionOptions list, so it stays
     * null otherwise; updateLockStatus reads its selected option for owners.
     */
    private ActionOptionAdapter actionOptionsAdapter;
    private View clusterDetailsContainer;
    private View claimRecordsContainer;
    /**
     * Wired up in loadClusterRecords to call checkLockInstance and then unlockInstance with the
     * clusterChildId value "-1".
     */
    private ImageButton unlockAllButton;
    /**
     * Parent of the detail and cluster lists; made visible once detail rows, linked forms or
     * cluster records have been set.
     */
    View listContainer;
    private TextView noDataText;
    /**
     * Message and page number go straight onto the new instance through the superclass setters,
     * while the model and tab values go into the arguments Bundle that initFormState reads in
     * onCreateView. selectedTab and tabId are stored with putSerializable as boxed Integers, which
     * Bundle.getInt reads back unchanged, so for example 119 comes back as 119.
     */
    public static FormInfoFragment newInstance(String message, int page, Walk surveyModel, int selectedTab, int tabId) {
        FormInfoFragment frag = new FormInfoFragment();
        Bundle bundle = new Bundle();
        frag.setMessage(message);
        frag.setPageNumber(page);
        bundle.putSerializable("formModel", surveyModel);
        bundle.putSerializable("selectedTab", selectedTab);
        bundle.putSerializable("tabId", tabId);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * isForm records whether the model is a FormModel. The other flags are set by initFormState,
     * where a single switch case runs, so at most one action flag comes from the arguments; case
     * 119 also fills isRecordResponse and isRescheduleWalk.
     */
    boolean isForm;
    private boolean isEditForm;
    private boolean isDiscardForm;
    private boolean isViewForm;
    private boolean isWithdrawForm;
    private boolean isTransferForm;
    private boolean isRecall;
    private boolean isEscalate;
    private boolean isReject;
    private boolean isApprove;

    private boolean isDetails;
    private boolean isRecordResponse;
    private boolean isRescheduleWalk;
    private boolean isLinkedForm;
    /**
     * Record shown on this page. refreshDetails, fetchActionInfo and the action methods
     * dereference it without a null check, so they need initFormState to have read a non-null
     * model.
     */
    private Walk formModel;

    /**
     * Holds -1 until initFormState overwrites it from the arguments; a value that matches no
     * switch case leaves all action flags false.
     */
    public int selectedTab = -1;
    /**
     * Read from the arguments and sent as tabId, only with walk actions, in submitFormAction.
     */
    int tabId;

    @Override
    public void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
        }
    }

    /**
     * Only linked-form pages register in onActivityCreated, so the isRegistered check covers the
     * pages that never subscribed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        resumed = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Inflates the page layout inside the superclass pager view, binds the widgets and gives each
     * RecyclerView a vertical LinearLayoutManager with a divider. initFormState must run here
     * before the options-menu check, because that check reads isForm and formModel, which
     * initFormState sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resource = R.layout.fragment_form_info;
        View containerView = inflater.inflate(resource, container, false);
        View view = createPagerView(inflater, container, containerView);

        listContainer = view.findViewById(R.id.listContainer);
        clusterDetailsContainer = view.findViewById(R.id.clusterDetailsListContainer);
        claimRecordsContainer = view.findViewById(R.id.claim_records_ll);

        unlockAllButton = (ImageButton) view.findViewById(R.id.unlock_all_ib);

        keyDetailsListView = (RecyclerView) view.findViewById(R.id.keyDetailsList);
        keyDetailsListView.setLayoutManager(new LinearLayoutManager(context));
        keyDetailsListView.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));

        clusterDetailsListView = (RecyclerView) view.findViewById(R.id.clusterDetailsList);
        clusterDetailsListView.setLayoutManager(new LinearLayoutManager(context));
        clusterDetailsListView.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));

        optionListView = (RecyclerView) view.findViewById(R.id.optionList);
        optionListView.setLayoutManager(new LinearLayoutManager(context));
        optionListView.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));

        rejectEditText = (EditText) view.findViewById(R.id.reject_edit_text);
        actionInfoText = (TextView) view.findViewById(R.id.actionInfoText);
        noDataText  = (TextView) view.findViewById(R.id.noDataTxt);
        confirmButton = (Button) view.findViewById(R.id.confirm_ok);
        reviewSubmitButton = (Button) view.findViewById(R.id.review_n_submit);

        // Only the confirm button is bound here. The toolbar utility button gets this listener in
        // setUtilityButtonVisible, and onClick tells the two apart by view id.
        confirmButton.setOnClickListener(this);

        initFormState();

        // The options menu, and with it the toolbar utility button, is requested only for forms
        // whose model has the link-add flag set.
        if (isForm && formModel instanceof FormModel) {
            if (((FormModel) formModel).isLinkAddFlag()) {
                setHasOptionsMenu(true);
            }
        }

        return view;
    }

    /**
     * Asks for the toolbar utility button each time the menu is created; setUtilityButtonVisible
     * ignores the request unless this is a linked-form page on a FormModel.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        setUtilityButtonVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The utility button sits on the activity's toolbar, not on this page, so it is hidden
     * whenever this page's menu becomes invisible.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(!menuVisible){
            setUtilityButtonVisible(false);
        }
    }

    /**
     * Looks up ibUtilityBtn2 inside the activity toolbar and toggles it. Each lookup is
     * null-checked, so a missing activity, toolbar or button leaves nothing changed. When shown,
     * the button is bound to this fragment, whose onClick opens SearchLinkFromActivity for the
     * form.
     */
    private void setUtilityButtonVisible(boolean visible) {
        if (getActivity() != null && formModel != null) {
            if (isLinkedForm && formModel instanceof FormModel) {
                View v = getActivity().findViewById(R.id.toolbar);
                if (v != null) {
                    View btn = v.findViewById(R.id.ibUtilityBtn2);
                    if (btn != null) {
                        btn.setVisibility(visible ? View.VISIBLE : View.GONE);
                        if (visible) {
                            btn.setVisibility(View.VISIBLE);
                            btn.setOnClickListener(this);
                        } else {
                            btn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the action flags, tab values and model. The keys, including the spellings
     * isDiscardFrom and isViewFrom, must match the ones restoreState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isForm", isForm);
        outState.putBoolean("isEditForm", isEditForm);
        outState.putBoolean("isDiscardFrom", isDiscardForm);
        outState.putBoolean("isViewFrom", isViewForm);
        outState.putBoolean("isWithdrawForm", isWithdrawForm);
        outState.putBoolean("isRecall", isRecall);
        outState.putBoolean("isEscalate", isEscalate);
        outState.putBoolean("isReject", isReject);
        outState.putBoolean("isApprove", isApprove);
        outState.putBoolean("details", isDetails);
        outState.putBoolean("recordResponse", isRecordResponse);
        outState.putBoolean("rescheduleWalk", isRescheduleWalk);
        outState.putInt("mSelectedTab", selectedTab);
        outState.putInt("tabId", tabId);
        outState.putSerializable("surveyModel", formModel);
    }

    /**
     * Each flag and tab value defaults to its current value, so a key absent from the Bundle
     * leaves that field unchanged. The model is replaced outright by whatever surveyModel holds.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        isForm = savedInstanceState.getBoolean("isForm", isForm);
        isEditForm = savedInstanceState.getBoolean("isEditForm", isEditForm);
        isDiscardForm = savedInstanceState.getBoolean("isDiscardFrom", isDiscardForm);
        isViewForm = savedInstanceState.getBoolean("isViewFrom", isViewForm);
        isWithdrawForm = savedInstanceState.getBoolean("isWithdrawForm", isWithdrawForm);
        isRecall = savedInstanceState.getBoolean("isRecall", isRecall);
        isEscalate = savedInstanceState.getBoolean("isEscalate", isEscalate);
        isReject = savedInstanceState.getBoolean("isReject", isReject);
        isApprove = savedInstanceState.getBoolean("isApprove", isApprove);
        isDetails = savedInstanceState.getBoolean("details", isDetails);
        isRecordResponse = savedInstanceState.getBoolean("recordResponse", isRecordResponse);
        isRescheduleWalk = savedInstanceState.getBoolean("rescheduleWalk", isRescheduleWalk);
        selectedTab = savedInstanceState.getInt("mSelectedTab", selectedTab);
        tabId = savedInstanceState.getInt("tabId", tabId);
        formModel = (Walk) savedInstanceState.getSerializable("surveyModel");
    }

    /**
     * Only linked-form pages subscribe to EventBus, so that onLinkedFormUpdate can refresh them.
     * refreshDetails runs here, after onCreateView has bound the widgets it uses.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isLinkedForm) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        refreshDetails();
    }

    /**
     * getArguments is used without a null check, so the Bundle must exist. For cases 111 to 118
     * the flag copies the model's own permission flag: selectedTab 113 with isDiscardFlag false
     * leaves isDiscardForm false. Cases 119, 120 and 121 set their flag unconditionally.
     */
    public void initFormState() {
        Bundle bundle = getArguments();
        formModel = (Walk) bundle.getSerializable("formModel");
        selectedTab = bundle.getInt("selectedTab");
        tabId = bundle.getInt("tabId");

        if (formModel != null) {
            isForm = formModel instanceof FormModel;
            // The selected tab code decides which action this page offers
            switch (selectedTab) {
                case 111:
                    isEditForm = formModel.isEditFlag();
                    break;
                case 112:
                    isViewForm = formModel.isViewFlag();
                    break;
                case 113:
                    isDiscardForm = formModel.isDiscardFlag();
                    break;
                case 114:
                    isWithdrawForm = formModel.isWithdrawFlag();
                    break;
                case 115:
                    isRecall = formModel.isRecallFlag();
                    break;
                case 116:
                    isEscalate = formModel.isEscalateFlag();
                    break;
                case 117:
                    isApprove = formModel.isApproveFlag();
                    break;
                case 118:
                    isReject = formModel.isRejectFlag();
                    break;
                case 119:
                    isDetails = true;
                    // Only walks can receive the record-response and reschedule choices that
                    // refreshDetails puts on the confirm button.
                    if (formModel instanceof WalkModel) {
                        isRecordResponse = formModel.isRecordResponse();
                        isRescheduleWalk = formModel.isReScheduleFlag();
                    }
                    break;
                case 120:
                    isLinkedForm = true;
                    break;
                case 121:
                    isTransferForm = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks one branch by checking the flags in a fixed order: details, edit, discard, transfer,
     * view, escalate, approve, reject, recall, withdraw, linked form, and otherwise a plain
     * enabled button. The escalate, approve, reject, recall, withdraw and transfer branches fetch
     * action info with the same code that onClick later submits, e.g. isRecall fetches "RC" and
     * submits "RC".
     */
    public void refreshDetails() {
        // Read up front for the comment-box tests below; a null or empty value shows no comment
        // box in any branch.
        String showCommentBox = formModel.getShowCommentBox();
        // The key-details list starts hidden and is shown only on the details branch.
        keyDetailsListView.setVisibility(View.GONE);
        if (isDetails) {
            keyDetailsListView.setVisibility(View.VISIBLE);
            if (isForm) {
                WalkDetails formSummary = ((FormModel) formModel).getFormSummary();
                if (formSummary != null) {
                    ArrayList<DetailEntry> items = new ArrayList<>(0);
                    // Each of the four form rows is always added, with an empty string standing in
                    // for an empty summary field. Only the access key row passes the extra true
                    // argument to DetailEntry.
                    items.add(new DetailEntry(getString(R.string.FORM_ACCESS_KEY), (!StorePulseUtils.isEmptyString(formSummary.getFormAccessKey()) ? formSummary.getFormAccessKey() : ""), true));
                    items.add(new DetailEntry(getString(R.string.TITLE_USERID), (!StorePulseUtils.isEmptyString(formSummary.getUserName()) ? formSummary.getUserName() : "")));
                    items.add(new DetailEntry(getString(R.string.UNIT_NAME), (!StorePulseUtils.isEmptyString(formSummary.getUnitName())) ? formSummary.getUnitName() : ""));
                    items.add(new DetailEntry(getString(R.string.FROM), (!StorePulseUtils.isEmptyString(formSummary.getWalkStartDate()) ? formSummary.getWalkStartDate() : "")));



                    PulseDetailsAdapter adapter = new PulseDetailsAdapter(context, items);
                    keyDetailsListView.setAdapter(adapter);

                    listContainer.setVisibility(View.VISIBLE);
                }
                // Forms offer no confirm action on the details page, whether or not a summary came
                // back.
                confirmButton.setVisibility(View.GONE);

            } else {
                WalkModel walkModel = (WalkModel) formModel;
                WalkDetails walkSummary = walkModel.getWalkSummary();
                if (walkSummary != null) {
                    ArrayList<DetailEntry> details = new ArrayList<>();
                    details.add(new DetailEntry(getString(R.string.FROM), walkSummary.getWalkStartDate() != null ? walkSummary.getWalkStartDate() : ""));
                    details.add(new DetailEntry(getString(R.string.TO_DT), walkSummary.getWalkEndDate() != null ? walkSummary.getWalkEndDate() : ""));
                    details.add(new DetailEntry(getString(R.string.CLAIM_DATE), walkSummary.getWalkClaimDate() != null ? walkSummary.getWalkClaimDate() : ""));
                    details.add(new DetailEntry(getString(R.string.ASSIN_UNIT), walkSummary.getAssignUnit() != null ? walkSummary.getAssignUnit() : ""));
                    // The schedule category is compared case-insensitively: "S" or "s" gives
                    // SCHEDULED, and any other value, null included, gives ADHOC.
                    details.add(new DetailEntry(getString(R.string.TYPE_OF_VISIT), getString("S".equalsIgnoreCase(walkModel.getScheduleCategory()) ? R.string.SCHEDULED : R.string.ADHOC)));
                    // Assign-to here, and the access key below, are added only when present. The
                    // other rows fall back to an empty string instead.
                    if (!TextUtils.isEmpty(walkSummary.getAssignTo())) {
                        details.add(new DetailEntry(getString(R.string.ASSIGNTO), walkSummary.getAssignTo()));
                    }
                    details.add(new DetailEntry(getString(R.string.TITLE_USERID), walkSummary.getUserName() != null ? walkSummary.getUserName() : ""));
                    details.add(new DetailEntry(getString(R.string.PARTICIPANTS), walkSummary.getWalkParticipants() != null ? walkSummary.getWalkParticipants() : ""));
                    details.add(new DetailEntry(getString(R.string.ANNOUNCED_VISIT), walkSummary.getAnnouncedVisit() != null ? walkSummary.getAnnouncedVisit() : ""));

                    if (!StorePulseUtils.isEmptyString(walkSummary.getFormAccessKey())) {
                        details.add(new DetailEntry(getString(R.string.FORM_ACCESS_KEY), walkSummary.getFormAccessKey()));
                    }


                    PulseDetailsAdapter adapter = new PulseDetailsAdapter(context, details);
                    keyDetailsListView.setAdapter(adapter);

                    listContainer.setVisibility(View.VISIBLE);
                }

                // Cluster child records are fetched only for owners, and loadClusterRecords fills
                // the cluster list asynchronously.
                if (walkModel.isOwner()) {
                    loadClusterRecords();
                }

                // Reschedule takes precedence when both walk flags are set, the same order onClick
                // checks them in.
                if (isRescheduleWalk) {
                    confirmButton.setVisibility(View.VISIBLE);
                    ViewUtils.setTextFromResource(confirmButton, R.string.RESCHEDULE_WALK);
                } else if (isRecordResponse) {
                    confirmButton.setVisibility(View.VISIBLE);
                    ViewUtils.setTextFromResource(confirmButton, R.string.RECORD_RESPONSES);
                } else {
                    confirmButton.setVisibility(View.GONE);
                }
            }

        } else if (isEditForm) {
            // For walks the button starts disabled, and only the actionFlag of the fetchActionInfo
            // reply can enable it. Forms leave the button state unchanged until that reply
            // arrives.
            if (!isForm) {
                confirmButton.setEnabled(false);
                if (!TextUtils.isEmpty(showCommentBox) && showCommentBox.contains("ED")) {
                    rejectEditText.setVisibility(View.VISIBLE);
                    rejectEditText.setHint(getString(R.string.ADD_COMMENT));
                }
            }
            fetchActionInfo("ED");

        } else if (isDiscardForm) {
            fetchActionInfo("D");
        } else if (isTransferForm) {
            fetchActionInfo("T");
        } else if (isViewForm) {
            fetchActionInfo("V");
        } else if (isEscalate) {
            confirmButton.setText(getString(R.string.ESCALATE));
            // Codes are matched as whole tokens, so a showCommentBox of "ED" does not match "E"
            // here. Likewise, "RC" does not match the "R" test below.
            if (!TextUtils.isEmpty(showCommentBox) && showCommentBox.matches(".*\\bE\\b.*")) {
                rejectEditText.setVisibility(View.VISIBLE);
                rejectEditText.setHint(getString(R.string.ADD_COMMENT));
            }
            fetchActionInfo("E");
        } else if (isApprove) {
            confirmButton.setText(getString(R.string.APPROVE));
            // This is a plain substring test, so for example a showCommentBox of "A,R" shows the
            // box.
            if (!TextUtils.isEmpty(showCommentBox) && showCommentBox.contains("A")) {
                rejectEditText.setVisibility(View.VISIBLE);
                rejectEditText.setHint(getString(R.string.ADD_COMMENT));
            }
            fetchActionInfo("A");
        } else if (isReject) {
            confirmButton.setText(getString(R.string.REJECT));
            if (!TextUtils.isEmpty(showCommentBox) && showCommentBox.matches(".*\\bR\\b.*")) {
                rejectEditText.setVisibility(View.VISIBLE);
                rejectEditText.setHint(getString(R.string.ADD_COMMENT));
            }
            fetchActionInfo("R");
        } else if (isRecall) {
            confirmButton.setText(getString(R.string.RECALL));
            if (!TextUtils.isEmpty(showCommentBox) && showCommentBox.contains("RC")) {
                rejectEditText.setVisibility(View.VISIBLE);
                rejectEditText.setHint(getString(R.string.ADD_COMMENT));
            }
            fetchActionInfo("RC");
        } else if (isWithdrawForm) {
            // Withdraw starts disabled and dimmed; only an actionFlag of Y in the fetchActionInfo
            // reply re-enables it.
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.5f);
            fetchActionInfo("W");
        } else if (isLinkedForm) {
            // Linked-form pages skip action info and list the forms linked to this one instead.
            loadLinkedForm();
        } else {
            // With no action flag set, the button is left enabled, and onClick then matches no
            // branch and does nothing.
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1f);
        }
    }

    /**
     * Asks the server for the forms linked through this form's access key and hands them to
     * showClusterRecords. A null reply, a non-OK status, a missing response or an empty list all
     * show the no-data text instead. The cast and getFormSummary need this page to hold a
     * FormModel with a non-null summary.
     */
    private void loadLinkedForm() {
        FormModel form = ((FormModel) formModel);
        String accessKey = form.getFormSummary().getFormAccessKey();

        // Unlike the string services used elsewhere in this class, this service returns a parsed
        // FormResponse.
        FormService service = ApiClient.createService(context, FormService.class, FormResponse.class, StorePulseUtils.getServerUrl(context));
        String domainId = StorePulseUtils.getDomainId(context);
        String authToken = StorePulseUtils.getAuthToken(context);
        String langCode = StorePulseUtils.getLangCode();

        showProgress(getString(R.string.LOADING_TITLE));

        service.retrieveLinkedForm(domainId, authToken, langCode, accessKey, new Callback<FormResponse>() {
            @Override
            public void success(FormResponse response, Response response2) {
                if (response != null && Constants.STATUS_OK.equalsIgnoreCase(response.getStatus())) {
                    if (response.getResponse() != null) {
                        if (!StorePulseUtils.isEmptyList(response.getResponse().getLinkedForms())) {
                            showClusterRecords(response.getResponse().getLinkedForms());
                        } else {
                            showClusterRecords(null);
                        }
                    } else {
                        showClusterRecords(null);
                    }
                } else {
                    showClusterRecords(null);
                }
                // Progress is hidden after the list is updated, on both the success and the
                // failure path.
                hideProgress();
            }

            @Override
            public void failure(RetrofitError error) {
                AppLogger.logError(TAG, error);
                showClusterRecords(null);
                hideProgress();
            }
        });
    }

    /**
     * Hides the confirm button and shows the cluster container in every case. A non-empty list
     * goes into a LinkAdapter; null or empty swaps the list for noDataText.
     */
    private void showClusterRecords(List<LinkedForm> clusters) {
        confirmButton.setVisibility(View.GONE);
        clusterDetailsContainer.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.VISIBLE);
        if (!StorePulseUtils.isEmptyList(clusters)) {
            noDataText.setVisibility(View.GONE);
            clusterDetailsListView.setVisibility(View.VISIBLE);
            LinkAdapter adapter = new LinkAdapter(clusters);
            clusterDetailsListView.setAdapter(adapter);
        } else {
            clusterDetailsListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the model's identifiers and the given action code to getActionInfo, then applies the
     * string reply. The response text fills actionInfoText. An actionFlag of Y enables the confirm
     * button at full alpha, and any other value disables and dims it. A non-empty actionOptions
     * array is shown as a selectable list. A non-OK status leaves the button as refreshDetails set
     * it.
     */
    public void fetchActionInfo(String actionType) {

        String clusterChildId = String.valueOf(formModel.getClusterChildId());
        FormService service = ApiClient.createStringService(context, FormService.class, StorePulseUtils.getServerUrl(context));
        boolean isForm = formModel instanceof FormModel;

        showProgress(getString(R.string.LOADING_TITLE));
        String domainId = StorePulseUtils.getDomainId(context);
        String formTraceId = String.valueOf(formModel.getFormTraceId());
        String authToken = StorePulseUtils.getAuthToken(context);
        // Forms send their own transaction category and model type F; walks always send category R
        // and type W.
        String txnCategory = isForm ? ((FormModel) formModel).getTxnCategory() : "R";
        String modelId = formModel.getModelId();
        String categoryId = formModel.getCategoryId();
        String modelType = isForm ? "F" : "W";

        HashMap<String, String> params = new HashMap<>();
        params.put("domainId", domainId);
        params.put("authToken", StorePulseUtils.getAuthToken(context));
        params.put("formTraceId", formTraceId);
        params.put("actionType", actionType);
        params.put("authToken", authToken);
        params.put("txnCategory", txnCategory);
        params.put("modelId", modelId);
        params.put("categoryId", categoryId);
        params.put("modelType", modelType);
        params.put("langCode", StorePulseUtils.getLangCode());
        if(!TextUtils.isEmpty(clusterChildId)){
            params.put("clusterChildId", clusterChildId);
        }

        service.getActionInfo(params, new Callback<String>() {
            @Override
            public void success(String json, Response response) {
               handleActionInfo(json, response);
            }

            // getString throws JSONException when status, response or actionFlag is missing. The
            // catch only logs, and hideProgress runs after it, so progress ends on every reply
            // that reaches here.
            public void handleActionInfo(String json, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.getString("status");

                    if (status.equalsIgnoreCase(Constants.STATUS_OK)) {
                        String response2 = jsonObject.getString("response");
                        String actionFlag = jsonObject.getString("actionFlag");
                        actionInfoText.setText(response2);

                        if ("Y".equalsIgnoreCase(actionFlag)) {
                            confirmButton.setAlpha(1f);
                            confirmButton.setEnabled(true);
                        } else {
                            confirmButton.setAlpha(.5f);
                            confirmButton.setEnabled(false);
                        }
                        // actionOptions is read as a raw JSON string and parsed by Gson into
                        // FormOption objects. The list is shown only when non-empty, and the
                        // adapter is kept for updateLockStatus.
                        if (jsonObject.has("actionOptions")) {
                            String optionList = jsonObject.getString("actionOptions");
                            ArrayList<FormOption> options = new Gson().fromJson(optionList, new TypeToken<ArrayList<FormOption>>() {
                            }.getType());
                            if (!StorePulseUtils.isEmptyList(options)) {
                                optionListView.setVisibility(View.VISIBLE);
                                actionOptionsAdapter = new ActionOptionAdapter(context, options);
                                optionListView.setAdapter(actionOptionsAdapter);
                            }
                        }
                    }
                } catch (JSONException e) {
                    AppLogger.logError(TAG, e);
                }

                hideProgress();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A network or HTTP failure only logs and hides progress; the button keeps the
                // state refreshDetails gave it.
                AppLogger.logError(TAG, retrofitError);
                hideProgress();
            }

        });
    }

    /**
     * Sends the discard to feedForm/discardForm for forms or walk/discardWalk for walks. It uses
     * the modal progress dialog rather than the inline progress. The outcome goes through
     * showMessageAndFinish, which closes the host only when the status is OK.
     */
    public void discardForm() {
        FormService service = ApiClient.createStringService(context, FormService.class, StorePulseUtils.getServerUrl(context));
        showProgressDialog(getString(R.string.LOADING_TITLE));

        String actionUrl = isForm ? "feedForm/discardForm" : "walk/discardWalk";

        HashMap<String, String> params = new HashMap<>();
        params.put("domainId", StorePulseUtils.getDomainId(context));
        params.put("formTraceId", String.valueOf(formModel.getFormTraceId()));
        params.put("langCode", StorePulseUtils.getLangCode());
        params.put("authToken", StorePulseUtils.getAuthToken(context));
        params.put("userId", StorePulseUtils.getUserId());
        service.discardForm(actionUrl, params, new Callback<String>() {
            @Override
            public void success(String actionResponse, Response response) {
                handleDiscardResponse(actionResponse, response);
            }

            // hideProgressDialog runs before parsing, so the host's progress ends on every successful call. The
            // message starts as the error text and is replaced only on an OK status.
            public void handleDiscardResponse(String actionResponse, Response response) {
                String message = null;
                boolean discarded = false;
                hideProgressDialog();
                message = getString(R.string.ART_ERROR);

                try {
                    JSONObject jsonObject = new JSONObject(actionResponse);
                    if (jsonObject.has("status")) {
                        String status = jsonObject.getString("status");

                        if (status.equalsIgnoreCase(Constants.STATUS_OK)) {
                            // On OK, the server's response text is used when present, and a
                            // generic success string otherwise; a reply of {"status":"OK"} toasts
                            // ACTION_INITIATED_SUCCESSFULLY and finishes the host.
                            message = jsonObject.has("response") ? jsonObject.getString("response") : getString(R.string.ACTION_INITIATED_SUCCESSFULLY);
                            discarded = true;
                        }
                    }

                } catch (JSONException e) {
                    AppLogger.logError(TAG, e);
                } finally {
                    // finally guarantees exactly one message even when parsing throws. In that
                    // case the ART_ERROR text set above is shown and the host stays open.
                    showMessageAndFinish(message, discarded);
                }
            }

            // A failed request follows the same path as a parse error: an error toast, with the
            // host left open.
            @Override
            public void failure(RetrofitError retrofitError) {
                hideProgressDialog();
                showMessageAndFinish(getString(R.string.ART_ERROR), false);
            }
        });
    }

    /**
     * Posts the chosen action as a multipart request to the form or walk action endpoint. The host
     * is finished only when the reply carries an updated walk. The comment text is sent only for
     * the flags whose refreshDetails branch can show the comment box.
     */
    public void submitFormAction(final String actionType) {
        String actionUrl;
        HashMap<String, String> params = new HashMap<>(0);
        showProgress("");
        if (rejectEditText != null) {
            // Trace: on an edit page the comment is sent only for walks, where isForm is false. On
            // any other page it is sent for escalate, recall, approve or reject. An empty box adds
            // no comments key.
            if (isEditForm ? !isForm : (isEscalate || isRecall || isApprove || isReject)) {
                String comments = rejectEditText.getText().toString();
                if (!StorePulseUtils.isEmptyString(comments)) {
                    params.put("comments", comments);
                }
            }
        }

        // Form actions identify the form by model name and cycle number and send the form's own
        // transaction category. Walk actions send the walk name, description, category R and this
        // page's tabId.
        if (formModel instanceof FormModel) {
            FormModel form = ((FormModel) formModel);
            actionUrl = "/service/feedForm/formAction";
            params.put("modelId", form.getModelId());
            params.put("modelName", form.getModelName());
            params.put("modelDesc", "undefined");
            params.put("formTraceId", String.valueOf(form.getFormTraceId()));
            params.put("categoryId", form.getCategoryId());
            params.put("cycleNo", String.valueOf(form.getCycleNo()));
            params.put("txnCategory", form.getTxnCategory());
        } else {
            WalkModel walk = (WalkModel) formModel;
            actionUrl = "/service/walk/walkAction";
            params.put("modelId", walk.getModelId());
            params.put("walkName", walk.getWalkName());
            params.put("walkDesc", walk.getWalkDescription());
            params.put("formTraceId", String.valueOf(walk.getFormTraceId()));
            params.put("categoryId", walk.getCategoryId());
            params.put("txnCategory", "R");
            params.put("tabId", String.valueOf(tabId));
        }

        // The common keys are added after the branch so that both endpoints receive the same
        // session, language and action fields.
        String url = StorePulseUtils.getServerUrl(context) + actionUrl;
        params.put("langCode", StorePulseUtils.getLangCode());
        params.put("authToken", StorePulseUtils.getAuthToken(context));
        params.put("domainId", StorePulseUtils.getDomainId(context));
        params.put("actionType", actionType);

        // Both callbacks hand hideProgress to host.runOnUiThread, so the view work runs on the
        // main thread whichever thread calls back.
        ApiClient.postMultipartWithFilesAsync(context, url, null, params, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
                showMessageAndFinish(getString(R.string.ART_ERROR), false);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response aResponse) throws IOException {
                String message = getString(R.string.ART_ERROR);
                boolean actionStatus = false;
                // The body is read once into a string and parsed twice: Gson for the walk list and
                // JSONObject for the status.
                String actionResponse = aResponse.body().string();
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });

                // An empty body produces no toast and leaves the host open.
                if (!StorePulseUtils.isEmptyString(actionResponse)) {
                    try {
                        Gson gson = new Gson();

                        WalkResponse surveyResponse = gson.fromJson(actionResponse, WalkResponse.class);

                        JSONObject jsonObject = new JSONObject(actionResponse);
                        String status = jsonObject.getString("status");
                        // Success needs an OK status, in any case, plus a non-null first walk. For
                        // example {"status":"OK","message":"Done"} with no walks toasts Done and
                        // keeps the host open. A non-OK status shows the reply's message key, or
                        // ART_ERROR when that key is absent.
                        if ("OK".equalsIgnoreCase(status)) {
                            if (surveyResponse == null || surveyResponse.getWalkSummary() == null || StorePulseUtils.isEmptyList(surveyResponse.getWalkSummary().getWalks())) {
                                if (surveyResponse == null || TextUtils.isEmpty(surveyResponse.getMessage())) {
                                    message = getString(R.string.ART_ERROR);
                                } else {
                                    message = surveyResponse.getMessage();
                                }
                            } else {
                                Walk updatedSurveyModel = surveyResponse.getWalkSummary().getWalks().get(0);

                                if (updatedSurveyModel != null) {
                                    message = getString(R.string.ACTION_INITIATED_SUCCESSFULLY);
                                    actionStatus = true;
                                }
                            }
                        } else {
                            String errorMessage = jsonObject.has("message") ? jsonObject.getString("message") : getString(R.string.ART_ERROR);
                            message = errorMessage;
                        }
                    } catch (Exception e) {
                        AppLogger.logError(TAG, e);
                    }
                    showMessageAndFinish(message, actionStatus);
                }
            }
        });
    }

    /**
     * On success, posts a ValueHolder to EventBus subscribers and finishes the host; the toast is
     * shown in both outcomes. The toast is queued through confirmButton.post, so it runs on the UI
     * thread even when this is called from the OkHttp callback in submitFormAction.
     */
    public void showMessageAndFinish(final String aMessage, boolean finish) {
        if (finish) {
            EventBus.getDefault().post(new ValueHolder(""));
            host.finish();
        }
        confirmButton.post(new Runnable() {
            @Override
            public void run() {
                StorePulseUtils.showToast(context, aMessage);
            }
        });
    }

    /**
     * Opens the clicked child read-only with action E and keeps this page open.
     */
    @Override
    public void onView(String clusterChildId) {
        startFormWithAction(clusterChildId, true, false);
    }

    /**
     * A profile-based walk must first update the child's lock status on the server, whose OK reply
     * opens the form editable and closes this page. Other records open editable at once and also
     * close this page.
     */
    @Override
    public void onEdit(String clusterChildId) {
        if (formModel instanceof WalkModel && formModel.isProfileBasedWalk()) {
            updateLockStatus(false, true, clusterChildId);
        } else {
            startFormWithAction(clusterChildId, false, true);
        }
    }

    /**
     * Unlocks the clicked child with finish false, so a successful reply reloads the cluster list
     * instead of closing the page.
     */
    @Override
    public void onLock(String clusterChildId) {
        unlockInstance(clusterChildId, false);
    }

    /**
     * Rejects one child response with the chosen reason and an optional comment, where a null
     * comment becomes an empty string. The WalkModel cast holds because ClusterDetailsAdapter,
     * which calls this, is attached only in loadClusterRecords, and that is first reached from the
     * walk branch of refreshDetails.
     */
    @Override
    public void onReject(String reasonId, String message) {
        message = StorePulseUtils.isEmptyString(message) ? "" : message;

        FormService service = ApiClient.createService(context, FormService.class, ClusterListResponse.class, StorePulseUtils.getServerUrl(context));
        showProgress("");

        String domainId = StorePulseUtils.getDomainId(context);
        String userId = StorePulseUtils.getUserId();
        String rejectCaseId = reasonId;
        String authToken = StorePulseUtils.getAuthToken(context);
        WalkModel walkModel = (WalkModel) formModel;
        String recordId = String.valueOf(walkModel.getFormTraceId());
        String langCode = StorePulseUtils.getLangCode();
        String timeZone = StorePulseUtils.getTimeZone();
        String comment = message;
        service.rejectResponse(domainId, userId, rejectCaseId, authToken, recordId, langCode, timeZone, comment, new Callback<ClusterListResponse>() {
            @Override
            public void success(ClusterListResponse response, Response response2) {
                handleRejectResponse(response, response2);
            }

            public void handleRejectResponse(ClusterListResponse aClusterListResponse, Response response) {
                hideProgress();
                String message = getString(R.string.ART_ERROR);
                boolean isSuccess = false;
                // Success needs an exact, case-sensitive OK and a non-empty cluster list in the
                // reply. Anything else toasts ART_ERROR and keeps the page open.
                if (aClusterListResponse != null && "OK".equals(aClusterListResponse.getStatus())
                        && !StorePulseUtils.isEmptyList(aClusterListResponse.getClusters())) {
                    isSuccess = true;
                    message = getString(R.string.ACTION_INITIATED_SUCCESSFULLY);
                }
                showMessageAndFinish(message, isSuccess);
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                showMessageAndFinish(getString(R.string.ART_ERROR), false);
            }
        });
    }

    /**
     * The toolbar utility button opens link search for forms. Every other click comes from the
     * confirm button and is dispatched on the action flags in a fixed order, with record-response
     * or reschedule checked first.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ibUtilityBtn2) {
            if(formModel instanceof FormModel){
                Intent intent = new Intent(context, SearchLinkFromActivity.class);
                intent.putExtra("model", ((FormModel) formModel));
                startActivity(intent);
            }
        }else {
            // Both modes open StartWalkActivity with the walk's details. The mode is named by an
            // empty-string marker extra, with reschedule winning when both flags are set, and the
            // activity hosting this page is finished afterwards.
            if (isRecordResponse || isRescheduleWalk) {

                Intent intent = new Intent(context, StartWalkActivity.class);
                WalkModel walkModel = (WalkModel) formModel;
                if (isRescheduleWalk) {
                    intent.putExtra("rescheduleWalk", "");
                } else if (isRecordResponse) {
                    intent.putExtra("recordResponse", "");
                }
                intent.putExtra("modelId", walkModel.getModelId());
                intent.putExtra("announcedVisit", walkModel.getAnnouncedVisit());
                intent.putExtra("walkName", walkModel.getWalkName());
                intent.putExtra("walkDesc", walkModel.getWalkDescription());
                intent.putExtra("walkParticipant", walkModel.getWalkParticipants());
                intent.putExtra("startDate", walkModel.getStartDate());
                intent.putExtra("startTime", walkModel.getStartTime());
                intent.putExtra("formTraceId", String.valueOf(walkModel.getFormTraceId()));
                intent.putExtra("scheduleType", "S,SA");
                intent.putExtra("store", walkModel.getAssignUnit());
                intent.putExtra("profileId", walkModel.getProfileId());
                intent.putExtra("departmentId", walkModel.getDepartmentId());
                intent.putExtra("userId", walkModel.getUserId());
                startActivity(intent);
                ((Activity) context).finish();
            } else if (isEditForm || isViewForm) {

                if (formModel instanceof WalkModel && formModel.isProfileBasedWalk() && isEditForm) {
                    updateLockStatus(isViewForm, isEditForm, String.valueOf(formModel.getClusterChildId()));
                } else {
                    startFormWithCurrentKey(isViewForm, isEditForm);
                }

            } else if (isDiscardForm) {
                discardForm();
            } else if (isRecall) {
                submitFormAction("RC");
            } else if (isEscalate) {
                submitFormAction("E");
            } else if (isApprove) {
                submitFormAction("A");
            } else if (isReject) {
                submitFormAction("R");
            } else if (isWithdrawForm) {
                submitFormAction("W");
            }else if (isTransferForm) {
                submitFormAction("T");
            }
        }
    }

    /**
     * Uses the page's own cluster child id as the access key, with action E.
     */
    private void startFormWithCurrentKey(boolean readOnly, boolean finish) {
        String accessKey = String.valueOf(formModel.getClusterChildId());
        startFormActivity(readOnly, finish, "E", accessKey);
    }

    private void startFormWithAction(String key, boolean readOnly, boolean finish) {
        startFormActivity(readOnly, finish, "E", key);
    }

    /**
     * FormLauncher builds the intent from the action code, access key and model. finish closes the
     * activity hosting this page, which requires the context to be an Activity.
     */
    private void startFormActivity(boolean readOnly, boolean finish, String action, String accessKey) {
        Intent intent = FormLauncher.createFormIntent(context, readOnly, action, accessKey, formModel);
        startActivity(intent);
        if (finish) {
            ((Activity) context).finish();
        }
    }

    /**
     * Sends a lock-status update for one child. On an exact OK status it posts a sticky
     * ValueHolder and opens the form with the same access type that was sent. A non-OK reply
     * toasts its response text if present, and a failure toasts the error message.
     */
    private void updateLockStatus(final boolean readOnly, final boolean finish, final String accessKey) {
        FormService service = ApiClient.createStringService(context, FormService.class, StorePulseUtils.getServerUrl(context));
        showProgress("");

        String domainId = StorePulseUtils.getDomainId(context);
        String userId = StorePulseUtils.getUserId();
        String clusterChildId = accessKey;
        String authToken = StorePulseUtils.getAuthToken(context);
        String formTraceId = String.valueOf(formModel.getFormTraceId());
        String langCode = StorePulseUtils.getLangCode();
        // isOwner is sent as the text true or false.
        String showUnlockAll = String.valueOf(formModel.isOwner());

        // Owners whose page loaded action options send the selected option's key, or an empty
        // string when nothing is selected; everyone else sends E. An owner who picked an option
        // with key X therefore opens the form with action X.
        String actionType = "E";
        if (formModel.isOwner() && actionOptionsAdapter != null) {
            FormOption option = actionOptionsAdapter.getSelected();
            actionType = option != null ? option.getKey() : "";
        }

        final String accessType = actionType;

        service.updateLockStatus(domainId, userId, clusterChildId, authToken, formTraceId, langCode, showUnlockAll, accessType, new Callback<String>() {
            @Override
            public void success(String json, Response response) {
                handleLockStatus(json, response);
            }

            public void handleLockStatus(String json, Response response) {
                try {
                    hideProgress();
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("status") && "OK".equals(jsonObject.getString("status"))) {
                        // Sticky posting keeps the ValueHolder available to subscribers that
                        // register after this point.
                        EventBus.getDefault().postSticky(new ValueHolder(""));
                        startFormActivity(readOnly, finish, accessType, accessKey);
                    } else if (jsonObject.has("response")) {
                        StorePulseUtils.showToast(context, jsonObject.getString("response"));
                    }
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                StorePulseUtils.showToast(context, error.getMessage());
            }
        });
    }

    /**
     * Fetches the walk's cluster child records. When the reply is OK with at least one cluster, it
     * fills the cluster list, wires the unlock-all and review-submit buttons and shows their
     * containers. A non-OK or empty reply changes nothing on screen, while a failure hides the
     * cluster and claim containers.
     */
    private void loadClusterRecords() {

        FormService service = ApiClient.createService(context, FormService.class, ClusterListResponse.class, StorePulseUtils.getServerUrl(context));
        showProgress("");

        service.getClusterRecords(StorePulseUtils.getDomainId(context), StorePulseUtils.getTimeZoneShort(),
                StorePulseUtils.getAuthToken(context), String.valueOf(formModel.getFormTraceId()),
                StorePulseUtils.getLangCode(), StorePulseUtils.getUserId(),
                new Callback<ClusterListResponse>() {
                    @Override
                    public void success(ClusterListResponse aClusterListResponse, Response response) {
                        handleClusterRecords(aClusterListResponse, response);
                    }

                    public void handleClusterRecords(final ClusterListResponse aClusterListResponse, Response response) {
                        hideProgress();
                        if (aClusterListResponse != null) {
                            if ("OK".equals(aClusterListResponse.getStatus())) {
                                ArrayList<Cluster> clusters = aClusterListResponse.getClusters();
                                if (!StorePulseUtils.isEmptyList(clusters)) {
                                    ClusterDetailsAdapter adapter = new ClusterDetailsAdapter(context, clusters);
                                    // The fragment listens to the rows, so their view, edit, lock
                                    // and reject actions arrive in onView, onEdit, onLock and
                                    // onReject.
                                    adapter.setListener(FormInfoFragment.this);
                                    clusterDetailsListView.setAdapter(adapter);
                                    clusterDetailsContainer.setVisibility(View.VISIBLE);
                                    claimRecordsContainer.setVisibility(View.VISIBLE);
                                    listContainer.setVisibility(View.VISIBLE);

                                    Boolean isLockedAll = false;
                                    Boolean isUnlockAll = false;
                                    for (Cluster cluster : clusters) {
                                        isUnlockAll = isUnlockAll || cluster.isUnlockEnable();
                                        isLockedAll = isLockedAll || cluster.getLockFlag() != 0;
                                    }
                                    // The click first asks checkLockInstance for a confirmation
                                    // text using clusterChildId "-1". Only the dialog's OK button
                                    // then calls unlockInstance with the same "-1" and finish
                                    // true.
                                    unlockAllButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View aView) {
                                            FormService service = ApiClient.createStringService(context, FormService.class, StorePulseUtils.getServerUrl(context));
                                            showProgress("");
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("domainId", StorePulseUtils.getDomainId(context));
                                            params.put("formTraceId", String.valueOf(formModel.getFormTraceId()));
                                            params.put("timeZone", StorePulseUtils.getTimeZone());
                                            params.put("authToken", StorePulseUtils.getAuthToken(context));
                                            params.put("clusterChildId", "-1");
                                            params.put("userId", StorePulseUtils.getUserId());
                                            params.put("langCode", StorePulseUtils.getLangCode());
                                            service.checkLockInstance(params, new Callback<String>() {
                                                @Override
                                                public void success(String json, Response response) {
                                                    handleLockInstance(json, response);
                                                }

                                                public void handleLockInstance(String json, Response response) {
                                                    try {
                                                        hideProgress();

                                                        JSONObject jsonObject = new JSONObject(json);
                                                        // Only an OK status shows the dialog. The response
                                                        // object must hold a message, or getJSONObject or
                                                        // getString throws and the catch only logs. Cancel
                                                        // passes no listener.
                                                        if (jsonObject.has("status") && "OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                                                            JSONObject object = jsonObject.getJSONObject("response");
                                                            String message = object.getString("message");
                                                            StorePulseUtils.showConfirmDialog(context, "", message, getString(R.string.OK), getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    unlockInstance("-1", true);
                                                                }
                                                            }, null, false);
                                                        }
                                                    } catch (Exception e) {
                                                        AppLogger.logError(TAG, e);
                                                    }
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    hideProgress();
                                                    StorePulseUtils.showToast(context, error.getMessage());
                                                }
                                            });
                                        }
                                    });

                                    // INVISIBLE rather than GONE keeps the button's space in the
                                    // layout. It shows only for walks flagged to show unlock-all,
                                    // though its click handler is set either way.
                                    if (formModel instanceof WalkModel && ((WalkModel) formModel).isShowUnlockAll()) {
                                        unlockAllButton.setVisibility(View.VISIBLE);
                                    } else {
                                        unlockAllButton.setVisibility(View.INVISIBLE);
                                    }

                                    // Review-submit appears only when the reply allows it. When
                                    // enabled, it opens ResponderActivity for this record with
                                    // transaction category R and closes this page. Otherwise it is
                                    // coloured as a negative action, and a tap toasts the reply's
                                    // info message.
                                    if(aClusterListResponse.isReviewSubmitFlag()){
                                        reviewSubmitButton.setVisibility(View.VISIBLE);
                                       if(aClusterListResponse.isEnableReviewSubmit()){
                                           reviewSubmitButton.setBackgroundColor(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"));

                                           reviewSubmitButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent intent = new Intent(context, ResponderActivity.class);
                                                   intent.putExtra("FORM_TRACE_ID", String.valueOf(formModel.getFormTraceId()));
                                                   intent.putExtra("clusterChildId", String.valueOf(formModel.getClusterChildId()));
                                                   intent.putExtra("MENU_ID", formModel.getModelId());
                                                   intent.putExtra("TXN_CAT", "R");
                                                   intent.putExtra("STORE_WALK", "Y");
                                                   intent.putExtra("IS_REVIEW_AND_SUBMIT", "");
                                                   startActivity(intent);
                                                   ((Activity)context).finish();
                                               }
                                           });
                                       }else {
                                           reviewSubmitButton.setBackgroundColor(StyleHelper.getInstance().getColor("NEGATIVE_ACTION_COLOR"));
                                           reviewSubmitButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   StorePulseUtils.showToast(context, aClusterListResponse.getInfoMessage());
                                               }
                                           });
                                       }
                                    }else {
                                        reviewSubmitButton.setVisibility(View.GONE);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgress();
                        clusterDetailsContainer.setVisibility(View.GONE);
                        claimRecordsContainer.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Unlocks the given child. The sticky ValueHolder is posted on any successful HTTP reply,
     * before the status is checked. On an OK status, finish true toasts the response and closes
     * the host when it is a FormDetailsActivity, while finish false reloads the cluster list to
     * show the new lock states.
     */
    private void unlockInstance(String clusterChildId, final boolean finish) {
        FormService service = ApiClient.createStringService(context, FormService.class, StorePulseUtils.getServerUrl(context));
        showProgress("");
        HashMap<String, String> params = new HashMap<>();
        params.put("domainId", StorePulseUtils.getDomainId(context));
        params.put("formTraceId", String.valueOf(formModel.getFormTraceId()));
        params.put("timeZone", StorePulseUtils.getTimeZone());
        params.put("authToken", StorePulseUtils.getAuthToken(context));
        params.put("clusterChildId", clusterChildId);
        params.put("userId", StorePulseUtils.getUserId());
        params.put("langCode", StorePulseUtils.getLangCode());

        service.unlockInstance(params, new Callback<String>() {
            @Override
            public void success(String json, Response response) {
                handleUnlockResponse(json, response);
            }

            public void handleUnlockResponse(String json, Response response) {
                try {
                    hideProgress();
                    EventBus.getDefault().postSticky(new ValueHolder(""));

                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("status") && "OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                        if (finish) {
                            if (jsonObject.has("response")) {
                                String message = jsonObject.getString("response");
                                StorePulseUtils.showToast(context, message);
                            }

                            if (context instanceof FormDetailsActivity) {
                                ((FormDetailsActivity) context).finish();
                            }
                        } else {
                            loadClusterRecords();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                StorePulseUtils.showToast(context, error.getMessage());
            }
        });
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN. Only pages registered in
     * onActivityCreated, which are linked-form pages, receive it, and a ValueHolder whose flag is
     * false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkedFormUpdate(ValueHolder valueHolder) {
        if (valueHolder.getFlag()) {
            refreshDetails();
        }
    }
}
