/*
 * Runs a multi-level action box for one feed item. The first level of buttons is loaded from the
 * server, either from the report path or the execute path. Each chosen non-final button loads the
 * next level, and a final button either asks for confirmation or loads an input form. An optional
 * preset path of button ids or names can pick buttons automatically. Every level received is
 * pushed onto boxResponses, so the last element is what is shown and Back pops it. Form answers
 * and attachment files live in two static maps that are validated and then posted through
 * ActionBoxHelper. Results from the image selector and the input mode selector reach the form
 * through pendingIndex and the two listeners.
 */
package com.valmeza.android.storepulse.project.pulse.takeaction;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.valmeza.android.components.activities.BaseActivity;
import com.valmeza.android.components.activities.ImageSelectorActivity;
import com.valmeza.android.components.activities.WebViewActivity;
import com.valmeza.android.components.dataservices.RSPFeedActionService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.ModeHolder;
import com.valmeza.android.storepulse.features.input.ActionListener;
import com.valmeza.android.storepulse.features.input.InputModeSelector;
import com.valmeza.android.storepulse.model.ApiResponse;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.model.pulse.FormInfo;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonInfo;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonResponse;
import com.valmeza.android.storepulse.model.pulse.panel.FormField;
import com.valmeza.android.storepulse.model.pulse.panel.FormResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.pulse.actionbox.ActionBoxHelper;
import com.valmeza.android.storepulse.project.pulse.feed.FeedActionRouter;
import com.valmeza.android.storepulse.project.pulse.feed.FeedRowUpdater;
import com.valmeza.android.storepulse.project.pulse.feed.FeedUtils;
import com.valmeza.android.storepulse.project.pulse.adapter.ActionAdapter;
import com.valmeza.android.storepulse.project.pulse.adapter.FormAdapter;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.TakeActionLauncher;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A ProgressPagerFragment that shows either a list of action buttons or a form in one
 * RecyclerView. It handles clicks on its own Back and Take Action buttons, and it implements
 * ActionListener so that the input mode selector can start activities through
 * startActivityDelayed.
 */
@SuppressWarnings({"rawtypes"})
public class TakeActionFragment extends ProgressPagerFragment implements View.OnClickListener, ActionListener {

    public static final String TAG = "TakeActionFragment";

    // Form answers shared by every instance. Values are written under "Form_" plus the field name
    // held by the form listener, and validation reads them under "Form_" plus the field id. The
    // map is cleared on a fresh view, on Back, after a successful submit and on a submit error.
    public static final HashMap<String, String> takeActionDataMap = new HashMap<>();

    // Attachment file paths keyed by field id. Entries are added when an image result arrives and
    // removed when a field's attachment is cleared.
    public static final HashMap<String, String> takeActionFileMap = new HashMap<>();

    private FormAdapter formAdapter;

    // The EditText last touched in the form. After the input mode result it is refocused or has
    // its focus cleared.
    EditText focusedEditText;

    // The height difference measured on the previous layout pass. The button bar's visibility is
    // changed only when this value changes.
    private int lastKeyboardHeight;

    private View takeActionButtonLayout;

    // Adapter position of the form field that is waiting for an activity result. Its starting
    // value of -1 makes the result handlers ignore results until a field has been touched or
    // toggled.
    private static int pendingIndex = -1;

    private Button backButton;

    private Button takeActionButton;

    // The feed item read from the arguments. Its feed key goes into every request made here.
    private PulseFeed feedDetails;

    private FormInfo feedDetailsData;

    // The final button whose form is on screen. Take Action submits against it, and it is saved
    // across recreation.
    ButtonInfo selectedButton;

    // When true, the first level is loaded from the "actionBox" path with report parameters.
    // Otherwise it is loaded from "execute" with user and auth parameters.
    private boolean fromReport;

    // Token returned with the first level and sent with every later request. Together with a
    // non-empty boxResponses, it lets loadActions redraw the saved level without a new request.
    private String actionToken;

    private RecyclerView actionRecycler;

    // Stack of levels shown so far: button responses and at most a form response on top. Only the
    // last element is displayed.
    private ArrayList<ApiResponse> boxResponses = new ArrayList<>(0);

    // Preset path of button ids or names. Each level consumes the first entry when it matches a
    // button there.
    private ArrayList<String> buttonIdNames;

    // Created once by the first form display and reused by every later FormAdapter. It reads the
    // formAdapter field when called, so it always acts on the current adapter.
    FormLauncher.WalkListener attachmentListener;

    FormAdapter.FormListener formFieldListener;

    // Builds the fragment with the caller's bundle as arguments. readArguments later expects the
    // feed details, "feedDetailsData", "fromReport" and, optionally, "ButtonIdNameList" and
    // "reportParam".
    public static TakeActionFragment newInstance(Bundle bundle) {
        TakeActionFragment fragment = new TakeActionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // Saves the token, the level stack, the remaining preset path, the selected button and both
    // answer maps, so a recreated fragment can show the same level and answers.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("actionToken", actionToken);
        outState.putSerializable("mBoxBtnFormRespList", boxResponses);
        outState.putStringArrayList("mButtonIdNameList", buttonIdNames);
        outState.putSerializable("mTakeActionDataMap", takeActionDataMap);
        outState.putSerializable("mTakeActionFileMap", takeActionFileMap);
        outState.putSerializable("mTakeActionBoxButton", selectedButton);
    }

    // Puts back what onSaveInstanceState stored. The maps and the level stack are merged with
    // putAll and addAll into the existing collections rather than replaced. Null or empty saved
    // values leave them as they are.
    @SuppressWarnings("unchecked")
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        actionToken = savedInstanceState.getString("actionToken");
        ArrayList<ApiResponse> listValue = (ArrayList<ApiResponse>) savedInstanceState.getSerializable("mBoxBtnFormRespList");
        if (savedInstanceState.getSerializable("mTakeActionFileMap") != null) {
            takeActionFileMap.putAll((HashMap<String, String>) savedInstanceState.getSerializable("mTakeActionFileMap"));
        }
        if (savedInstanceState.getSerializable("mTakeActionDataMap") != null) {
            takeActionDataMap.putAll((HashMap<String, String>) savedInstanceState.getSerializable("mTakeActionDataMap"));
        }
        buttonIdNames = savedInstanceState.getStringArrayList("mButtonIdNameList");
        if (!StorePulseUtils.isEmptyList(listValue)) {
            boxResponses.addAll(listValue);
        }
        selectedButton = (ButtonInfo) savedInstanceState.getSerializable("mTakeActionBoxButton");
    }

    // Stops the service started through StorePulseUtils whenever the fragment leaves its activity.
    @Override
    public void onDetach() {
        super.onDetach();
        StorePulseUtils.stopBlueThermService(context);
    }

    // Reads the arguments, wires the views and click listeners, and starts watching layout changes
    // for the soft keyboard. The shared static maps are cleared only on a fresh start, so answers
    // restored from a saved state survive recreation.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_action, container, false);
        readArguments();
        actionRecycler = (RecyclerView) view.findViewById(R.id.action_recyclerView);
        actionRecycler.setLayoutManager(new LinearLayoutManager(context));
        actionRecycler.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        backButton = (Button) view.findViewById(R.id.back_action_btn);
        takeActionButton = (Button) view.findViewById(R.id.take_action_btn);
        backButton.setOnClickListener(this);
        takeActionButton.setOnClickListener(this);
        takeActionButtonLayout = view.findViewById(R.id.take_action_btn_layout);
        // Hide the action button bar while the soft keyboard is open
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                // Root height minus the bottom and top of the visible frame. Example: root 1920,
                // r.top 63, r.bottom 1100 gives 757, which is over 100, so the bar is hidden. With
                // r.bottom 1920 the result is -63 and the bar shows.
                int heightDiff = view.getRootView().getHeight() - r.bottom - r.top;
                // Visibility is touched only when the measured difference changes, not on every
                // layout pass.
                if (lastKeyboardHeight != heightDiff) {
                    if (heightDiff > 100) {
                        takeActionButtonLayout.setVisibility(View.GONE);
                    } else {
                        takeActionButtonLayout.setVisibility(View.VISIBLE);
                    }
                }
                lastKeyboardHeight = heightDiff;
            }
        });
        if (savedInstanceState == null) {
            takeActionDataMap.clear();
            takeActionFileMap.clear();
        }
        return view;
    }

    // Copies the feed item, its form info and the report flag from the arguments. The preset path
    // is taken from the arguments only when buttonIdNames is still null, so a value already set,
    // such as by restoreState, is kept.
    private void readArguments() {
        Bundle bundle = getArguments();
        feedDetails = (PulseFeed) bundle.getSerializable(getString(R.string.mwconfig_feed_details));
        feedDetailsData = (FormInfo) bundle.getSerializable("feedDetailsData");
        fromReport = bundle.getBoolean("fromReport");
        if (buttonIdNames == null) {
            buttonIdNames = bundle.getStringArrayList("ButtonIdNameList");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only after the activity exists, because loadActions needs a context for the
        // progress dialog and the service call.
        loadActions();
    }

    // When both a token and saved levels exist, the top level is redrawn with no request.
    // Otherwise the stack is emptied and the first level is requested.
    public void loadActions() {
        if (!StorePulseUtils.isEmptyString(actionToken) && !StorePulseUtils.isEmptyList(boxResponses)) {
            showContent(boxResponses.get(boxResponses.size() - 1), null);
        } else {
            showProgressDialog(getString(R.string.LOADING_TITLE));
            boxResponses.clear();
            // The report flag chooses both the service path and the parameter set built by
            // buildRequestParams.
            String path = fromReport ? "actionBox" : "execute";
            ApiClient.createService(getContext(), RSPFeedActionService.class, ButtonResponse.class, StorePulseUtils.getServerUrl(getContext())).getActionBoxButtons(path, buildRequestParams(),
                    new Callback<ButtonResponse>() {
                        @Override
                        public void success(ButtonResponse dataList, Response response) {
                            try {
                                if (dataList != null && dataList.getButtonBundle() != null) {
                                    // The token from this first response is the one every later
                                    // call in this fragment sends.
                                    actionToken = dataList.getButtonBundle().getActionToken();
                                    boxResponses.add(dataList);
                                    // Follow the preset button path, if one was passed in
                                    if (!StorePulseUtils.isEmptyList(buttonIdNames)) {
                                        if (dataList != null && dataList.getButtonBundle() != null && !StorePulseUtils.isEmptyList(dataList.getButtonBundle().getButtons())) {
                                            for (ButtonInfo buttonInfo : dataList.getButtonBundle().getButtons()) {
                                                // The first remaining path entry is compared
                                                // case-insensitively with both the button id and the
                                                // button name. The first button that matches is
                                                // used, and the entry is removed.
                                                if (buttonIdNames.get(0).equalsIgnoreCase(buttonInfo.getBtnId()) || buttonIdNames.get(0).equalsIgnoreCase(buttonInfo.getBtnName())) {
                                                    if (buttonIdNames.get(0).equalsIgnoreCase(buttonInfo.getBtnId())
                                                            || buttonIdNames.get(0).equalsIgnoreCase(buttonInfo.getBtnName())) {
                                                        buttonIdNames.remove(0);
                                                        // A final button goes on to the form or confirmation
                                                        // step. Any other button requests the next level,
                                                        // which repeats this matching with the shortened
                                                        // path.
                                                        if (Constants.FLAG_YES.equalsIgnoreCase(buttonInfo.getBtnFinal())) {
                                                            openActionForm(buttonInfo);
                                                        } else {
                                                            submitNextButton(buttonInfo);
                                                        }
                                                        // Returning skips showContent and hideProgressDialog for
                                                        // this level. The next request shows its own result.
                                                        return;
                                                    }
                                                }
                                            }
                                            // When no button matches, the loop falls through, and
                                            // this level is shown to the user with the path left
                                            // unchanged.
                                            AppLogger.debug(TAG, "");
                                        }
                                    }
                                    showContent(dataList, null);
                                }
                            } catch (Exception e) {
                                AppLogger.error(TAG, e);
                            }
                            hideProgressDialog();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            hideProgressDialog();
                        }
                    });
        }
    }

    // In report mode the caller's "reportParam" entries are copied first, so the feedKey and
    // profileId written after them win on a shared key. In feed mode the item and user identifiers
    // are sent, with the auth token under both "pulseAuthToken" and "authToken".
    @SuppressWarnings("unchecked")
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>(0);
        if (fromReport) {
            HashMap<String, String> reportParam = (HashMap<String, String>) getArguments().getSerializable("reportParam");
            if (!StorePulseUtils.isEmptyMap(reportParam)) {
                params.putAll(reportParam);
            }
            params.put("feedKey", String.valueOf(feedDetails.getFeedKey()));
            params.put("profileId", StorePulseUtils.getProfileId());
        } else {
            params.put("feedKey", String.valueOf(feedDetails.getFeedKey()));
            params.put("msgType", feedDetails.getMessageType());
            params.put("svcUserId", StorePulseUtils.getUserId());
            params.put("domainKey", StorePulseUtils.getDomainKey(context));
            params.put("pulseAuthToken", StorePulseUtils.getAuthToken(context));
            params.put("authToken", StorePulseUtils.getAuthToken(context));
            params.put("originatorId", StorePulseUtils.getUserId());
            params.put("langCode", StorePulseUtils.getLangCode());
        }
        return params;
    }

    // Requests the level below a non-final button. The request carries the shared token, the
    // button's box, key, service and tracking fields, and the feed key.
    public void submitNextButton(final ButtonInfo dataInfo) {
        showProgressDialog(getString(R.string.LOADING_TITLE));
        ApiClient.createService(getContext(), RSPFeedActionService.class, ButtonResponse.class, StorePulseUtils.getServerUrl(getContext()))
                .getActionNextButtons(actionToken, dataInfo.getBoxId(), dataInfo.getBtnId(),
                        dataInfo.getBtnKey(), dataInfo.getBtnName(), dataInfo.getBtnSvcKey(), dataInfo.getBtnSvcVal(),
                        String.valueOf(feedDetails.getFeedKey()),
                        dataInfo.getTrackId(), dataInfo.getTrackText(),
                        StorePulseUtils.getAnalyticsParams(),
                        new Callback<ButtonResponse>() {
                            @Override
                            public void success(ButtonResponse responseData, Response response) {
                                if (responseData != null) {
                                    // A non-empty response string is a message, not a new level,
                                    // so nothing is pushed. It is split on "|": "OK|Saved" shows
                                    // "Saved", and "A|B|C" shows the whole string. A string with
                                    // no "|" gives one element, so arr[1] throws and the catch
                                    // shows the whole string.
                                    if (!StorePulseUtils.isEmptyString(responseData.getResponseString())) {
                                        String str = responseData.getResponseString();
                                        String[] arr = str.split("\\|");
                                        try {
                                            if (arr.length <= 2) {
                                                StorePulseUtils.showSnackbar(getActivity(), arr[1], 0);
                                            } else {
                                                StorePulseUtils.showSnackbar(getActivity(), str, 0);
                                            }
                                        } catch (Exception e) {
                                            AppLogger.error(TAG, e);
                                            StorePulseUtils.showSnackbar(getActivity(), str, 0);
                                        }
                                    } else {
                                        try {
                                            // The new level is pushed before the preset path is
                                            // checked, so an automatic step still leaves this
                                            // level on the stack for Back.
                                            boxResponses.add(responseData);
                                            if (!StorePulseUtils.isEmptyList(buttonIdNames)) {
                                                if (responseData != null && responseData.getButtonBundle() != null && !StorePulseUtils.isEmptyList(responseData.getButtonBundle().getButtons())) {
                                                    for (ButtonInfo buttonInfo : responseData.getButtonBundle().getButtons()) {
                                                        if (buttonIdNames.get(0).equalsIgnoreCase(buttonInfo.getBtnId())
                                                                || buttonIdNames.get(0).equalsIgnoreCase(buttonInfo.getBtnName())) {
                                                            buttonIdNames.remove(0);
                                                            if (Constants.FLAG_YES.equalsIgnoreCase(buttonInfo.getBtnFinal())) {
                                                                openActionForm(buttonInfo);
                                                            } else {
                                                                submitNextButton(buttonInfo);
                                                            }
                                                            return;
                                                        }
                                                    }
                                                    AppLogger.debug(TAG, "");
                                                }
                                            }
                                            // Displays the level only when the preset path is
                                            // empty or has no match here.
                                            showContent(responseData, dataInfo);
                                        } catch (Exception e) {
                                            AppLogger.error(TAG, e);
                                        }
                                    }
                                }
                                hideProgressDialog();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                hideProgressDialog();
                            }
                        });

    }

    // Only a btnInput of exactly "Y" loads a form. Any other value, including null, goes straight
    // to the confirmation dialog.
    public void openActionForm(final ButtonInfo dataInfo) {
        if (!"Y".equals(dataInfo.getBtnInput())) { // NO INPUT
            confirmAction(dataInfo);
        } else { // is INPUT, means get form
            showProgressDialog(getString(R.string.LOADING_TITLE));
            ApiClient.createService(getContext(), RSPFeedActionService.class, FormResponse.class, StorePulseUtils.getServerUrl(context)).getActionForm(actionToken, dataInfo.getBoxId(), dataInfo.getBtnId(),
                    dataInfo.getBtnKey(), dataInfo.getBtnName(), dataInfo.getBtnSvcKey(), dataInfo.getBtnSvcVal(),
                    StorePulseUtils.getDomainId(getContext()), String.valueOf(feedDetails.getFeedKey()), dataInfo.getTrackId(),
                    dataInfo.getTrackText(), StorePulseUtils.getAnalyticsParams(),
                    new Callback<FormResponse>() {
                        @Override
                        public void success(FormResponse responseData, Response response) {
                            hideProgressDialog();
                            if (responseData != null) {
                                // An "ER" status with a message shows the message and stays on the
                                // current level. An "ER" status without a message falls back to
                                // plain confirmation.
                                if ("ER".equalsIgnoreCase(responseData.getStatus())) {
                                    if (!StorePulseUtils.isEmptyString(responseData.getErrorMsg())) {
                                        StorePulseUtils.showToast(context, responseData.getErrorMsg());
                                    } else {
                                        confirmAction(dataInfo);
                                    }
                                } else {
                                    // A form with at least one field is pushed onto the stack and
                                    // shown, and the screen title becomes the button name as plain
                                    // text. A form with no fields is treated like a button with no
                                    // input.
                                    if (responseData.getForm() != null && !StorePulseUtils.isEmptyList(responseData.getForm().getFields())) {
                                        host.setTitle(StorePulseUtils.htmlToText(dataInfo.getBtnName()));
                                        boxResponses.add(responseData);
                                        showContent(boxResponses.get(boxResponses.size() - 1), dataInfo);
                                    } else {
                                        confirmAction(dataInfo);
                                    }
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            hideProgressDialog();
                        }
                    });
        }
    }

    // Asks the user to confirm a no-input action. OK submits it with an empty answer map and no
    // files, but only when at least one level exists. Cancel redraws the top level, passing the
    // button along in case that level is a form.
    public void confirmAction(final ButtonInfo dataInfo) {
        StorePulseUtils.showConfirmDialog(context, getString(R.string.TAKE_ACTION),
                getString(R.string.CONFIRM_ACTION),
                getString(R.string.OK),
                getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!StorePulseUtils.isEmptyList(boxResponses)) {
                            submitAction(dataInfo, new HashMap<String, String>(0), null);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showContent(boxResponses.get(boxResponses.size() - 1), dataInfo);
                    }
                }, false);
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    private void showContent(ApiResponse response, final ButtonInfo buttonInfo) {
        if (response != null) {
            updateBackButton();
            if (response instanceof ButtonResponse) {
                if (((ButtonResponse) response).getButtonBundle() != null && !StorePulseUtils.isEmptyList(((ButtonResponse) response).getButtonBundle().getButtons())) {
                    ArrayList<ButtonInfo> boxBtnList = ((ButtonResponse) response).getButtonBundle().getButtons();
                    final ActionAdapter actionAdapter = new ActionAdapter(boxBtnList) {
                        @Override
                        public void onItemClick(ButtonInfo info) {
                            // A button with a mobile handler that FeedActionRouter handles stops
                            // here. Otherwise a final button moves to the form step and any other
                            // button clears the title and loads the next level.
                            FeedActionRouter actionRouter = new FeedActionRouter(feedDetails, feedDetailsData, info, actionToken);
                            boolean isHandled = actionRouter.handleAction(context, info.getMobileHandler(), true);
                            if (isHandled) {
                                return;
                            }
                            if (Constants.FLAG_YES.equalsIgnoreCase(info.getBtnFinal())) {
                                openActionForm(info);
                            } else {
                                host.setTitle("");
                                submitNextButton(info);
                            }
                        }

                        @Override
                        public void onInfoClick(ButtonInfo info) {
                            FeedActionRouter actionRouter = new FeedActionRouter(feedDetails, feedDetailsData, info, actionToken);
                            // When the router does not take the info link, a redirect URL is built
                            // from the feed, button and token fields. It opens in WebViewActivity
                            // with the button's track text as the title.
                            boolean isHandled = actionRouter.handleAction(context, info.getInfoLinkMobHandler(), true, true);
                            if (isHandled) {
                                return;
                            }
                            HashMap<String, String> params = new HashMap<>();
                            params.put("feedKey", String.valueOf(feedDetails.getFeedKey()));
                            params.put("type", "AB_INFO");
                            params.put("domainId", StorePulseUtils.getDomainId(context));
                            params.put("btnId", info.getBtnId());
                            params.put("boxId", info.getBoxId());
                            params.put("trackId", info.getTrackId());
                            params.put("trackText", info.getTrackText());
                            params.put("actionToken", actionToken);
                            params.put("btnKey", info.getBtnKey());
                            params.put("btnSvcKey", info.getBtnSvcKey());
                            params.put("btnSvcVal", info.getBtnSvcVal());
                            params.put("authToken", StorePulseUtils.getAuthToken(context));
                            String infoUrl = StorePulseUtils.getServerUrl(context) + "/service/redirect/redirectUrl?"
                                    + StorePulseUtils.toQueryString(params);
                            Intent webIntent = new Intent(context, WebViewActivity.class);
                            webIntent.putExtra("Web_URL", infoUrl);
                            webIntent.putExtra("TITLE", info.getTrackText());
                            startActivity(webIntent);
                        }
                    };
                    actionRecycler.setAdapter(actionAdapter);
                }
            } else if (response instanceof FormResponse) {
                if (((FormResponse) response).getForm() != null && !StorePulseUtils.isEmptyList(((FormResponse) response).getForm().getFields())) {
                    ArrayList<FormField> list = ((FormResponse) response).getForm().getFields();
                    // Numbers the fields shown to the user, skipping fields of type "LB". Example:
                    // types LB, TX, LB, NM give TX sequence "1" and NM sequence "2", while both LB
                    // fields keep their own sequence.
                    int counter = 0;
                    for (int i = 0; i < list.size(); i++) {
                        FormField formField = list.get(i);
                        if (!"LB".equals(formField.getFieldType())) {
                            formField.setSequence(String.valueOf(++counter));
                        }
                    }
                    formAdapter = new FormAdapter(list);
                    if (attachmentListener == null) {
                        // Created only once, so a form shown again after Back or Cancel reuses the
                        // same listener and its calls reach the current formAdapter.
                        attachmentListener = new FormLauncher.WalkListener() {
                            @Override
                            public void onItemsLoaded(int position, ArrayList<Attachment> dataList) {
                                FormField item = formAdapter.getItems().get(position);
                                item.setAttachFilePath(null);
                                takeActionFileMap.remove(item.getFieldId());
                                formAdapter.notifyItemChanged(position);
                            }

                            @Override
                            public void onItemsRefreshed(int position, ArrayList<Attachment> dataList) {
                                FormField item = formAdapter.getItems().get(position);
                                item.setAttachFilePath(dataList.get(0).getFile());
                                takeActionFileMap.put(item.getFieldId(), dataList.get(0).getFile());
                                formAdapter.notifyItemChanged(position);
                            }

                            @Override
                            public void onItemToggled(int position, boolean isPlaying) {
                                pendingIndex = position;
                                Intent intent = ImageSelectorActivity.createIntent((Activity) context, 1, 2,
                                        true, true, false, AppPreferences.getInstance().getSetting("94"));
                                startActivityForResult(intent, 66);
                            }

                            @Override
                            public void onItemSelected(int position) {

                            }
                        };
                    }

                    if (formFieldListener == null) {
                        formFieldListener = new FormAdapter.FormListener() {
                            // Name of the field being edited. It is kept from the touch until the
                            // activity result arrives, then cleared after the value is stored.
                            String pendingFieldName;

                            @Override
                            public void onTextTouched(EditText editText, int position, String fieldName) {
                                pendingIndex = position;
                                focusedEditText = editText;
                                pendingFieldName = fieldName;
                                InputModeSelector.showInputModes(TakeActionFragment.this);
                            }

                            @Override
                            public void onAttachmentAction(int position, String value) {
                                takeActionDataMap.put("Form_" + pendingFieldName, value);
                                formAdapter.getItems().get(position).setAnswerValue(value);
                                formAdapter.notifyItemChanged(position);
                                pendingFieldName = null;
                            }
                        };
                    }
                    formAdapter.setListener(attachmentListener);
                    formAdapter.setFormListener(formFieldListener);
                    actionRecycler.setAdapter(formAdapter);
                    // The selected button and the Take Action button are set only when a form is
                    // shown. A button list leaves both as they were, except that Back hides Take
                    // Action.
                    selectedButton = buttonInfo;
                    takeActionButton.setVisibility(View.VISIBLE);
                }
            }
        }
        hideProgressDialog();
    }

    // The condition reduces to "at least two levels": size 1 or an empty stack hides Back, and
    // sizes 2 and up show it.
    private void updateBackButton() {
        if (!StorePulseUtils.isEmptyList(boxResponses)
                && (StorePulseUtils.isEmptyList(boxResponses) || (boxResponses.size() != 1))) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Back discards the current form answers and files, hides Take Action and redraws the
        // level below the top before removing the top. Back is visible only with two or more
        // levels, as set in updateBackButton.
        if (v.getId() == R.id.back_action_btn) {
            host.setTitle("");
            if (boxResponses.size() != 1) {
                takeActionDataMap.clear();
                takeActionFileMap.clear();
                takeActionButton.setVisibility(View.GONE);
                ApiResponse response = boxResponses.get(boxResponses.size() - 2);
                boxResponses.remove(boxResponses.size() - 1);
                showContent(response, null);
            }
        }
        if (v.getId() == R.id.take_action_btn) {
            // Answers are validated before attachments, and the first failing field's message is
            // shown, so only one error appears at a time.
            FormField errorRuleField = validateForm(takeActionDataMap, false);

            if (errorRuleField != null) {
                StorePulseUtils.showConfirmDialog(context, getString(R.string.ERROR), errorRuleField.getErrorMessage(),
                        getContext().getString(R.string.OK), "", null, null, false);
                return;
            }

            FormField fieldErrorFile = validateForm(takeActionFileMap, true);
            if (fieldErrorFile != null) {
                String error;
                // attachmentAdded is set by validateForm when a non-mandatory field has a file but
                // no answer. That produces "<field> <mandatory>", and a missing mandatory file
                // produces "<attach mandatory> <field>".
                if (fieldErrorFile.isAttachmentAdded()) {
                    error = String.format("%s %s", fieldErrorFile.getFieldName(), getString(R.string.FIELD_MANDATORY));
                } else {
                    error = String.format("%s %s", getString(R.string.ATTACH_MANDATORY), fieldErrorFile.getFieldName());
                }
                StorePulseUtils.showConfirmDialog(context, getString(R.string.ERROR), error,
                        getContext().getString(R.string.OK), "", null, null, false);
            } else {
                if (selectedButton != null) {
                    submitAction(selectedButton, takeActionDataMap, takeActionFileMap);
                }
            }
        }
    }

    // Walks the form fields in adapter order and returns the first one that fails, or null when
    // all pass or no form exists. In attachment mode the map holds files by field id. In answer
    // mode it holds answers under "Form_" plus the field id.
    public FormField validateForm(HashMap<String, String> map, boolean forAttach) {
        if (formAdapter != null && !StorePulseUtils.isEmptyList(formAdapter.getItems())) {
            for (int i = 0; i < formAdapter.getItems().size(); i++) {
                FormField field = formAdapter.getItems().get(i);

                if (forAttach) {
                    String mandatoryFlag = field.getImgMandatory();
                    String attachValue = map.get(field.getFieldId());
                    String dataValue = takeActionDataMap.get("Form_" + field.getFieldId());
                    // A field with a mandatory image flag fails without a file. Any other field
                    // fails when it has a file but no answer in takeActionDataMap.
                    if (Constants.FLAG_YES.equalsIgnoreCase(mandatoryFlag)) {
                        if (StorePulseUtils.isEmptyString(attachValue)) {
                            return field;
                        }
                    } else {
                        if (StorePulseUtils.isEmptyString(dataValue) && !StorePulseUtils.isEmptyString(attachValue)) {
                            field.setAttachmentAdded(true);
                            return field;
                        }
                    }
                } else {
                    String mandatoryFlag = field.getMandatory();
                    String currentValue = map.get("Form_" + field.getFieldId());
                    String fieldType = field.getFieldType();
                    // View type 2 fields are checked against a numeric range written as "min-max".
                    // Example: with "1-10", "12" fails as above the maximum, and "abc" fails
                    // because it parses to NaN. An empty answer skips this check.
                    if (FormAdapter.getViewTypeForCode(fieldType) == 2) {
                        String numericRange = field.getFieldRange();
                        if (!StorePulseUtils.isEmptyString(numericRange)) {
                            String[] minMax = numericRange.split("-");
                            double min = Double.parseDouble(minMax[0]);
                            double max = Double.parseDouble(minMax[1]);
                            if (!StorePulseUtils.isEmptyString(currentValue)) {
                                double enteredVal;
                                try {
                                    enteredVal = Double.parseDouble(currentValue);
                                } catch (NumberFormatException e) {
                                    enteredVal = Double.NaN;
                                }
                                if (Double.isNaN(enteredVal) || enteredVal < min || enteredVal > max) {
                                    field.setErrorMessage(String.format("%s %s - %s", field.getFieldName(), numericRange, getString(R.string.TAKE_ACTION_ERROR_NUMERIC_RANG)));
                                    return field;
                                }
                            }
                        }
                    }

                    // View type 1 fields are checked on text length against their character size
                    // range. Example: with "3-50", "ab" has length 2 and fails.
                    if (FormAdapter.getViewTypeForCode(fieldType) == 1) {
                        String numericRange = field.getCharSizeRange();
                        if (!StorePulseUtils.isEmptyString(numericRange)) {
                            String[] minMax = numericRange.split("-");
                            double min = Double.parseDouble(minMax[0]);
                            double max = Double.parseDouble(minMax[1]);
                            if (!StorePulseUtils.isEmptyString(currentValue)) {
                                double enteredVal = currentValue.length();
                                if (enteredVal > max || enteredVal < min) {
                                    field.setErrorMessage(String.format("%s %s - %s", field.getFieldName(), numericRange, getString(R.string.TAKE_ACTION_ERROR_TEXT_BOX_RANG)));
                                    return field;
                                }
                            }
                        }
                    }

                    // The mandatory check runs last, so a range error on a filled field is
                    // reported instead of it. An empty mandatory field always reaches this check.
                    if (Constants.FLAG_YES.equalsIgnoreCase(mandatoryFlag) && StorePulseUtils.isEmptyString(currentValue)) {
                        field.setErrorMessage(String.format("%s : %s", getString(R.string.FIELD_MANDATORY), field.getFieldName()));
                        return field;
                    }
                }
            }
        }
        return null;
    }

    // Hides the keyboard and moves focus from any focused form view to the RecyclerView itself, so
    // no EditText keeps the cursor.
    private void clearInputFocus() {
        host.hideKeyboard();
        if (actionRecycler != null) {
            View focused = actionRecycler.findFocus();
            if (focused != null) {
                focused.clearFocus();
            }
            actionRecycler.requestFocus();
        }
    }

    // Posts the action to the takeAction path. Tracking and token parameters are added to the
    // answers by FeedUtils.putTrackParams, and the file map may be null when the action came from
    // confirmation.
    private void submitAction(final ButtonInfo buttonInfo, HashMap<String, String> dataMap, HashMap<String, String> fileMap) {
        showProgressDialog(getString(R.string.LOADING_TITLE));
        if (buttonInfo != null) {
            HashMap<String, String> paramMap = FeedUtils.putTrackParams(dataMap, context, buttonInfo, feedDetails, actionToken);
            final String path = StorePulseUtils.getServerUrl(getContext()) + "/service/actionBox/takeAction";
            ActionBoxHelper.takeAction(path, paramMap, fileMap, context, new ActionBoxHelper.ActionBoxCallback() {
                @SuppressWarnings({"ConstantConditions", "unchecked"})
                @Override
                public void onSuccess(Object o, Response response) {
                    // The feed row is told about the button's post action on every success, before
                    // the payload is checked.
                    FeedRowUpdater.getInstance().onRowAction(context, feedDetails, buttonInfo.getBtnPostAction());
                    if (o instanceof ArrayList) {
                        takeActionDataMap.clear();
                        takeActionFileMap.clear();
                        ArrayList<?> list = (ArrayList<?>) o;
                        // Only a list payload is acted on, by position: item 0 is the success
                        // message, item 1 the channel info and item 2 a logging flag as text. A
                        // missing or non-string item gives null, except the flag, which then
                        // defaults to true. Example: ["Saved"] gives message "Saved", channel
                        // null, logging true.
                        String successMessage = list.isEmpty() || list.get(0) == null || !(list.get(0) instanceof String) ? null : (String) list.get(0);
                        String channelInfo = list.size() < 2 || list.get(1) == null || !(list.get(1) instanceof String) ? null : (String) list.get(1);
                        boolean logEnabled = list.size() < 3 || list.get(2) == null || !(list.get(2) instanceof String) || Boolean.parseBoolean((String) list.get(2));

                        // The launcher is given callbacks for start and finish, and each of them
                        // closes the host activity.
                        TakeActionLauncher.launchForFeed(feedDetails, channelInfo, successMessage, context, logEnabled, new TakeActionLauncher.ActionCallback() {
                            @Override
                            public void onStarted() {
                                AppLogger.debug(TAG, "onActionInitiated");
                                ((Activity) context).finish();
                            }

                            @Override
                            public void onFinished() {
                                AppLogger.debug(TAG, "showWebView");
                                ((Activity) context).finish();
                            }
                        });
                    }
                }

                @Override
                public void onError(RetrofitError error) {
                    hideProgressDialog();
                    takeActionDataMap.clear();
                    takeActionFileMap.clear();
                    StorePulseUtils.showToast(context, getString(R.string.ART_ERROR));
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return;
        final Bundle bundle = data.getExtras();
        switch (requestCode) {
            // The image picked for the field toggled in onItemToggled.
            case 66:
                handleImageResult(resultCode, data);
                break;
            // Handled as an image result, and also as an answer: on success the "RESULT" string
            // becomes the answer of the pending field.
            case 3333:
                handleImageResult(resultCode, data);
                if (bundle != null && formFieldListener != null && pendingIndex != -1 && resultCode == Activity.RESULT_OK) {
                    formFieldListener.onAttachmentAction(pendingIndex, bundle.getString("RESULT"));
                }
                break;
            // A reading comes back as a double and is stored as text, so 12.5 becomes "12.5". A
            // cancelled reading, or one with no pending field, only clears focus from the edited
            // box.
            case InputModeSelector.REQUEST_READING:
                if (formFieldListener != null && pendingIndex != -1) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (bundle != null) {
                            formFieldListener.onAttachmentAction(pendingIndex, String.valueOf(bundle.getDouble("RESULT")));
                        }
                    } else {
                        if (focusedEditText != null) {
                            focusedEditText.clearFocus();
                        }
                    }
                } else {
                    if (focusedEditText != null) {
                        focusedEditText.clearFocus();
                    }
                }
                break;
            // Any mode other than the keyboard is passed to InputModeSelector. For the keyboard,
            // the edited box gets focus first, and the keyboard is shown 300 ms later.
            case InputModeSelector.REQUEST_INPUT_MODE:
                if (resultCode == Activity.RESULT_OK) {
                    final int resId = data.getExtras().getInt("INPUT_MODE");
                    if (resId != R.drawable.ic_keyboard) {
                        InputModeSelector.applyInputMode(this, resId);
                    } else {
                        if (focusedEditText != null) {
                            focusedEditText.requestFocus();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseActivity) context).showKeyboard();
                                }
                            }, 300);
                        }
                    }
                } else {
                    if (focusedEditText != null) {
                        focusedEditText.clearFocus();
                    }
                }
                break;
        }
    }

    // When the posted ModeHolder is in mode one, the form's input focus and keyboard are cleared.
    // The method is marked to run on the main thread.
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardEvent(ModeHolder modeHolder) {
        if (modeHolder.isModeOne()) {
            clearInputFocus();
        }
    }

    // Waits 300 ms, hides the keyboard, then starts the activity for a result, so its result
    // returns to this fragment's onActivityResult.
    @Override
    public void startActivityDelayed(final Intent intent, final int requestCode) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) context).hideKeyboard();
                startActivityForResult(intent, requestCode);
            }
        }, 300L);
    }

    // On success, only the first path in "outputList" is used. It is wrapped in an Attachment and
    // handed to onItemsRefreshed for the pending field, which also records it in the file map.
    @SuppressWarnings("unchecked")
    private void handleImageResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> fileList = (ArrayList<String>) data.getSerializableExtra("outputList");
            if (fileList != null && fileList.size() > 0 && attachmentListener != null && pendingIndex != -1) {
                ArrayList<Attachment> attachmentList = new ArrayList<>();
                attachmentList.add(new Attachment(fileList.get(0)));
                attachmentListener.onItemsRefreshed(pendingIndex, attachmentList);
            }
        }
    }
}
