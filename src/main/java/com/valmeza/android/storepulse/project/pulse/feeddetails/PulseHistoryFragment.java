/*
 * Shows a history list either for one pulse feed or for a form or store-walk trace, and the
 * arguments the fragment was built with decide which. In feed mode, restoreArguments runs from
 * onCreateView after the list and empty view are bound, and it fetches the feed's thread history
 * through RSPFeedActionService. In form mode it only copies the trace id, flags and cluster child
 * id into fields. onActivityCreated then calls loadModelHistory through FormService when either
 * flag is set. Both callbacks check isAdded before they touch views, and the display methods hide
 * the progress shown when the request began.
 */
package com.valmeza.android.storepulse.project.pulse.feeddetails;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.components.dataservices.RSPFeedActionService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.thread.ThreadEnvelope;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.history.model.HistoryEntry;
import com.valmeza.android.storepulse.project.history.model.HistoryResponse;
import com.valmeza.android.storepulse.project.pulse.adapters.FormHistoryAdapter;
import com.valmeza.android.storepulse.project.pulse.adapters.PulseHistoryAdapter;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PulseHistoryFragment extends ProgressPagerFragment {

    /**
     * List that receives either a PulseHistoryAdapter or a FormHistoryAdapter, depending on the
     * mode.
     */
    RecyclerView historyList;

    /**
     * Shows the no-data or server-supplied message when there is nothing to list.
     */
    TextView emptyView;

    private String logTag = PulseHistoryFragment.class
            .getSimpleName();
    /**
     * Form-mode fields: they are filled from arguments, saved in onSaveInstanceState and read back
     * in restoreState.
     */
    private String formTraceId;
    private boolean isForm;
    private boolean isStoreWalk;


    private PulseFeed feedDetails;
    /**
     * Sent to the server only when isStoreWalk is set or the value is not -1.
     */
    private int clusterChildId;


    /**
     * Feed-mode factory: the bundle has no "isForm" key, so restoreArguments takes the feed
     * branch; the title goes to the base class through setMessage.
     */
    public static PulseHistoryFragment newInstance(String title,
                                                   PulseFeed pulseFeedDetail) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("feed_details",
                pulseFeedDetail);
        PulseHistoryFragment instance = new PulseHistoryFragment();
        instance.setArguments(arguments);
        instance.setMessage(title);
        return instance;
    }

    /**
     * Form-mode factory; "mIsStoreWalk" is the same key that onSaveInstanceState uses for the
     * flag.
     */
    public static PulseHistoryFragment newInstance(String title,
                                                   int pageNo,
                                                   int clusterChildId,
                                                    String formTraceId,
                                                     boolean isForm,
                                                   boolean isStoreWalk) {
        Bundle arguments = new Bundle();
        PulseHistoryFragment instance = new PulseHistoryFragment();
        instance.setMessage(title);
        instance.setPageNumber(pageNo);

        arguments.putString("formTraceId", formTraceId);
        arguments.putBoolean("isForm", isForm);
        arguments.putBoolean("mIsStoreWalk", isStoreWalk);
        arguments.putInt("clusterChildId", clusterChildId);

        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pagerView = createPagerView(inflater, container, inflater.inflate(
                R.layout.fragment_pulse_history, container, false));
        ((LogoutActivity) context).onUserInteraction();
        historyList = (RecyclerView) pagerView
                .findViewById(R.id.pulse_history_list);
        // Vertical list with a divider drawable drawn between rows.
        historyList.setLayoutManager(new LinearLayoutManager(context));
        historyList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        emptyView = (TextView) pagerView.findViewById(R.id.empty_tv);
        // Must come after emptyView is bound, because the feed branch changes its visibility.
        restoreArguments();
        return pagerView;
    }

    public void restoreArguments() {
        final Bundle args = getArguments();
        if(args != null) {
            // Whether the "isForm" key is present, not its value, selects the mode, so a form-mode
            // bundle with isForm false still lands in the else branch.
            if(!args.containsKey("isForm")) {
                emptyView.setVisibility(View.GONE);
                // Reads the feed under the key held in a string resource; if nothing is found, no
                // request is made and no progress is shown.
                feedDetails = (PulseFeed) args
                        .getSerializable(getString(R.string.mwconfig_feed_details));
                if(feedDetails != null) {
                    loadFeedDetails(feedDetails);
                }
            }else{
                isForm = args.getBoolean("isForm");
                isStoreWalk = args.getBoolean("mIsStoreWalk");
                formTraceId = args.getString("formTraceId");

                // Bundle.getInt returns 0 when the key is missing.
                clusterChildId = args.getInt("clusterChildId");
            }
        }

    }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mFormTraceId", formTraceId);
        outState.putBoolean("mIsForm", isForm);
        outState.putBoolean("mIsStoreWalk", isStoreWalk);
    }

    /**
     * Each saved value uses the current field as its default, so a missing key keeps what
     * restoreArguments set.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        formTraceId = savedInstanceState.getString("mFormTraceId", formTraceId);
        isForm = savedInstanceState.getBoolean("mIsForm", isForm);
        isStoreWalk = savedInstanceState.getBoolean("mIsStoreWalk", isStoreWalk);


    }

    /**
     * Runs after onCreateView, so the flags are already filled in; any exception is printed and
     * swallowed, which leaves the screen as it was.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            if (isForm || isStoreWalk) {
                loadModelHistory();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Feed-mode request: the transaction key, the user id from the session, the feed key turned
     * into text, the unit id and the analytics params go to getPulseHistory.
     */
    private void loadFeedDetails(PulseFeed feedDetails) {
        final String transactionKey = feedDetails.getTransactionKey();
        final String feedKey = "" + feedDetails.getFeedKey();

        showProgress(getString(R.string.LOADING_TITLE));

        UserSession userSession = UserSession.getInstance();
        RSPFeedActionService service = ApiClient.createService(getContext(), RSPFeedActionService.class,
                ThreadEnvelope.class,
                StorePulseUtils.getServerUrl(getContext()));
        service.getPulseHistory(transactionKey, String.valueOf(userSession.getUserData().getUserId()), feedKey, StorePulseUtils.getUnitId(), StorePulseUtils.getAnalyticsParams(), new Callback() {
            @Override
            public void success(Object o, Response response) {
                onHistoryLoaded((ThreadEnvelope) o, response);
            }

            // Only a non-null envelope reaches showPulseHistory, and only while the fragment is
            // attached.
            public void onHistoryLoaded(final ThreadEnvelope pulseDetail,
                                        final Response response) {
                if (pulseDetail != null && isAdded()) {
                    showPulseHistory(pulseDetail);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                AppLogger.logError(logTag, error);
                if (isAdded()) {
                    // A null envelope makes showPulseHistory open the no-data dialog instead of
                    // the list.
                    showPulseHistory(null);
                }
            }
        });

    }

    /**
     * Builds the extra query map: for example, isStoreWalk false with clusterChildId -1 sends only
     * authToken, while clusterChildId 5 also sends "clusterChildId"="5".
     */
    private void loadModelHistory() {
        HashMap<String, String> additionalParam = new HashMap<>(1, 1.0F);
        if(isStoreWalk || clusterChildId != -1) {
            additionalParam.put("clusterChildId", String.valueOf(clusterChildId));
        }
        additionalParam.put("authToken", StorePulseUtils.getAuthToken(context));
        FormService service = ApiClient.createService(context,
                FormService.class, HistoryResponse.class,  StorePulseUtils.getServerUrl(context));
        showProgress(getString(R.string.LOADING_TITLE));
        // Requests the history for the trace id within the current domain, time zone and language.
        service.retrieveModelHistory(StorePulseUtils.getDomainId(context)
                , String.valueOf(formTraceId) , StorePulseUtils.getTimeZone(), StorePulseUtils.getLangCode(),
                additionalParam, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        onModelHistoryLoaded((HistoryResponse) o, response);
                    }

                    public void onModelHistoryLoaded(HistoryResponse history,
                                                Response response) {
                AppLogger.log(logTag, "History");
                if (isAdded()) {
                    showFormHistory(history);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure passes null, so showFormHistory falls back to the NO_DATA_MSG text.
                AppLogger.log(logTag, "History");
                if (isAdded()) {
                    showFormHistory(null);
                }
            }
        });
    }

    /**
     * An adapter is built only when the response holds a non-empty history list; otherwise the
     * empty view shows the server's infoMsg if it is present, or else NO_DATA_MSG.
     */
    private void showFormHistory(HistoryResponse response) {
        FormHistoryAdapter adapter = null;
        if(response != null && response.getResponse() != null && !StorePulseUtils.isEmptyList(response.getResponse().getHistoryDetails())){
            ArrayList<HistoryEntry> entries = response.getResponse().getHistoryDetails();
            adapter = new FormHistoryAdapter(context, entries, isForm);
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);

            String message = getString(R.string.NO_DATA_MSG);
            if(response != null && response.getResponse() != null && !TextUtils.isEmpty(response.getResponse().getInfoMsg())){
                message = response.getResponse().getInfoMsg();
            }
            emptyView.setText(message);
        }
        // The anonymous Runnable can capture only an effectively final variable, and adapter is
        // reassigned above.
        FormHistoryAdapter finalAdapter = adapter;
        // Queued on the list's message queue, so the adapter swap and the progress hide run after
        // the current UI work; in the empty case the previous adapter stays in place.
        historyList.post(new Runnable() {
            @Override
            public void run() {
                if(finalAdapter != null)
                    historyList.setAdapter(finalAdapter);
                hideProgress();
            }
        });
    }

    /**
     * Reads getData().getItems() without a null check, so it depends on an "OK" envelope carrying
     * data.
     */
    private void showPulseDetail(ThreadEnvelope pulseDetail) {
        if (getActivity() != null && isAdded()) {
            PulseHistoryAdapter adapter = new PulseHistoryAdapter(
                    context,
                    pulseDetail.getData().getItems());
            historyList.setAdapter(adapter);
        }
    }

    /**
     * Progress is hidden first, whatever the outcome.
     */
    public void showPulseHistory(ThreadEnvelope pulseDetail) {
        hideProgress();
        if (pulseDetail != null) {
            // The status match ignores case, so "ok" and "OK" both show the list.
            if ("OK".equalsIgnoreCase(pulseDetail.getStatus())) {
                showPulseDetail(pulseDetail);
                emptyView.setVisibility(View.GONE);
            } else {
                AppLogger.log(logTag, pulseDetail.getMessage());
                // In form mode a non-OK envelope is only logged; in feed mode the list is hidden
                // and the envelope message, the data message or NO_DATA_MSG is shown, tried in
                // that order.
                if(!isForm) {
                    historyList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    String message = getString(R.string.NO_DATA_MSG);
                    if (!StorePulseUtils.isEmptyString(pulseDetail.getMessage())) {
                        message = pulseDetail.getMessage();
                    } else if (pulseDetail.getData() != null && !TextUtils.isEmpty(pulseDetail.getData().getMessage())) {
                        message = pulseDetail.getData().getMessage();
                    }
                    emptyView.setText(message);
                }
            }
        } else {
            // A confirm dialog with only an OK button and no callbacks.
            StorePulseUtils.showConfirmDialog(getContext(), "", getString(R.string.NO_DATA_MSG), getContext().getString(R.string.OK), "", null, null, false);
        }

    }

}
