/*
 * Shows a message thread, either for a feed cluster or for a form, as a flat list of messages and
 * their replies. Three factories fill the arguments for plain feed, nav-message and form
 * instances, and onCreate reads them back. onViewCreated keys a FeedMessageViewModel by cluster id
 * or form trace id and observes its messages. onResume and onDeselected queue a MessageSendJob.
 * Each message list the ViewModel delivers is flattened with its replies off the main thread, then
 * bound to a FeedMessageAdapter. ChartData events toggle the loading indicator, and the toolbar's
 * second utility button opens AddMessageActivity.
 */
package com.valmeza.android.storepulse.project.pulse.messaging.feed;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.AddMessageActivity;
import com.valmeza.android.components.activities.SurveyHolderActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.ChartData;
import com.valmeza.android.storepulse.job.MessageSendJob;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.pulse.messaging.list.FeedMessageAdapter;
import com.valmeza.android.storepulse.project.pulse.messaging.viewmodel.FeedMessageViewModel;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedMessageFragment extends ProgressPagerFragment implements View.OnClickListener, SurveyHolderActivity.TabCallback {

    public static int POSITIVE_FLAG = 223;
    public static int NEGATIVE_FLAG = -223;
    /**
     * Sent as the "status" parameter, only in nav-message mode.
     */
    public static String STATUS_FILTER = "N,R,C,F,";
    private static final String TAG = "FeedMessageFragment";

    private TextView emptyView;
    private RecyclerView recyclerView;

    /**
     * Set for feed and nav-message instances and left null in form mode.
     */
    private PulseFeed feedDetails;

    private boolean fromNavMessage = false;
    private boolean isForm = false;
    /**
     * Set only in form mode; whether it is non-null decides between form and cluster lookups in
     * onViewCreated and collectMessages.
     */
    @Nullable
    private Walk formModel = null;
    /**
     * Stays 1 unless the arguments carry "tabId"; only forwarded to AddMessageActivity in form
     * mode.
     */
    private int tabId = 1;

    /**
     * The message goes to setMessage and not into the bundle, so only feedDetails is read back
     * from the arguments.
     */
    public static FeedMessageFragment newInstance(final String message, PulseFeed feedDetails) {
        FeedMessageFragment fragmentModel = new FeedMessageFragment();
        Bundle bundle = new Bundle();
        // Read back in onCreate under the same "feed_details" key.
        bundle.putSerializable("feed_details", feedDetails);
        fragmentModel.setArguments(bundle);
        fragmentModel.setMessage(message);
        return fragmentModel;
    }

    /**
     * onCreate picks the form branch when the "isForm" key is present, so instances built here
     * read formModel and never feedDetails, even when isForm is false.
     */
    public static FeedMessageFragment newFormInstance(boolean isForm, Walk formModel, final String message, int pageNo, int tabId) {
        FeedMessageFragment fragmentModel = new FeedMessageFragment();
        Bundle bundle = new Bundle();
        fragmentModel.setMessage(message);
        fragmentModel.setPageNumber(pageNo);
        bundle.putSerializable("FORM_MODEL", formModel);
        bundle.putBoolean("isForm", isForm);
        bundle.putInt("tabId", tabId);
        fragmentModel.setArguments(bundle);
        return fragmentModel;
    }

    /**
     * No message or page number is set here, unlike the other two factories.
     */
    public static FeedMessageFragment newNavMessageInstance(PulseFeed details, boolean fromPulseMsg) {
        FeedMessageFragment fragmentModel = new FeedMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("feed_details", details);
        bundle.putBoolean("from_nav_msg", fromPulseMsg);
        fragmentModel.setArguments(bundle);
        return fragmentModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle;
        // Without arguments every field keeps its default.
        if ((bundle = getArguments()) != null) {
            if (bundle.containsKey("tabId")){
                tabId = bundle.getInt("tabId");
            }
            if (bundle.containsKey("isForm")){
              isForm = getArguments().getBoolean("isForm");
              formModel = (Walk) getArguments().getSerializable("FORM_MODEL");
            }else{
                feedDetails = (PulseFeed) getArguments().getSerializable("feed_details");
                fromNavMessage = getArguments().getBoolean("from_nav_msg");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_messaging, container, false);
        // Views are looked up in the wrapper that createPagerView returns, not in the layout
        // inflated just above.
        rootView = createPagerView(inflater, container, rootView);

        host.onUserInteraction();

        // Options menu only for nav-message mode, forms or on phones; onCreateOptionsMenu uses it
        // to show the toolbar add button.
        if (fromNavMessage || isForm || !StorePulseUtils.isTablet(context)) {
            setHasOptionsMenu(true);
        }

        recyclerView = rootView.findViewById(R.id.messagingRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        emptyView = rootView.findViewById(R.id.emptyTextView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ViewModel is scoped to this fragment; exactly one id is set and the other is set
        // empty, so the query follows a single source.
        FeedMessageViewModel viewModel = ViewModelProviders.of(this).get(FeedMessageViewModel.class);
        if(formModel!= null){
            viewModel.setFormId(formModel.getFormTraceId());
            viewModel.setMessageId("");
        }else{
            viewModel.setMessageId(feedDetails.getClusterId());
            viewModel.setFormId("");
        }

        // Each change goes to messagesObserver while this fragment's lifecycle is active.
        viewModel.getMessages().observe(this, messagesObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a second register call, which EventBus rejects, when
        // onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume queues a new fetch job; this class never reads the job's result, and the
        // list changes only through messagesObserver.
        refreshMessages();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Registration lasts from onStart to onDetach, so events can still arrive after onStop.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (fromNavMessage || isForm || !StorePulseUtils.isTablet(context)) {
            // Beside the tablet's messaging list, only while that list's tab is the one shown.
            setUtilityButtonVisible(getParentFragment() == null || getParentFragment().isMenuVisible());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        // Hiding happens here; showing the button again goes through onCreateOptionsMenu.
        if (!menuVisibility) {
            setUtilityButtonVisible(false);
        }
    }

    /**
     * Only nav-message and form modes touch the button. The click listener is set again each time,
     * so the last fragment that called this receives the clicks.
     */
    private void setUtilityButtonVisible(boolean visibility) {
        if (fromNavMessage || isForm) {
            if (getActivity() != null) {
                View toolbarView = getActivity().findViewById(R.id.toolbar);
                if (toolbarView != null) {
                    View utilityButton2 = toolbarView.findViewById(R.id.ibUtilityBtn2);
                    if (utilityButton2 != null) {
                        utilityButton2.setVisibility(visibility ? View.VISIBLE : View.GONE);
                        utilityButton2.setOnClickListener(this);
                    }
                }
            }
        }
    }

    /**
     * A null or empty list shows the empty view at once; any other list is flattened by
     * MessagesLoadTask before binding.
     */
    private final Observer<List<Comment>> messagesObserver = new Observer<List<Comment>>() {
        @Override
        public void onChanged(@Nullable List<Comment> messages) {
            if (!StorePulseUtils.isEmptyList(messages)) {
                new MessagesLoadTask(messages).apply();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Builds request parameters per mode. Nav-message sends selectedDates, feedKey, clusterId,
     * status and unitCategory under the tag "messaging". Form mode sends formTraceId and
     * unitCategory under "formMessage". Plain feed sends feedKey, clusterId and unitCategory under
     * "messaging". referenceID is the cluster id, or the form trace id in form mode.
     */
    public void refreshMessages() {
        String jobTag = "messaging";
        String referenceID;

                    HashMap<String, String> params = new HashMap<String, String>(0);
            if (fromNavMessage) {
          params.put("selectedDates", FeedFilter.getInstance(jobTag).getDateList());

                params.put("feedKey", String.valueOf(feedDetails.getFeedKey()));
                params.put("clusterId", feedDetails.getClusterId());
                params.put("status", STATUS_FILTER);
            referenceID = feedDetails.getClusterId();
        }else if (isForm) {
            params.put("formTraceId", String.valueOf(formModel.getFormTraceId()));
            referenceID = formModel.getFormTraceId();
            jobTag = "formMessage";
        } else {
            params.put("feedKey", String.valueOf(feedDetails.getFeedKey()));
            params.put("clusterId", feedDetails.getClusterId());
            referenceID = feedDetails.getClusterId();
           }

          // Added in every mode.
          params.put("unitCategory", StorePulseUtils.getUnitCategory());

        MessageSendJob sendJob = new MessageSendJob(params, jobTag, referenceID, false, false, feedDetails);
        ValmezaApplication.getInstance().getJobManager().addJob(sendJob);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ibUtilityBtn2) {
            openAddMessage();
        }
    }

    /**
     * Form mode passes the flag, tab id and form model; other modes pass only the feed details.
     * The result is requested with code 222.
     */
    private void openAddMessage() {
        Intent commentIntent = new Intent(context, AddMessageActivity.class);
        if (isForm) {
            commentIntent.putExtra("isForm", isForm);
                     commentIntent.putExtra("tabId", tabId);
            commentIntent.putExtra("FormModel", formModel);
         } else {
            commentIntent.putExtra(getString(R.string.mwconfig_feed_details), feedDetails);
        }
        startActivityForResult(commentIntent, 222);
    }

    /**
     * Runs on the main thread. Confidential or first chart events are ignored. In form mode every
     * other event toggles loading; in feed mode only events for this feed's key do. A loading event
     * shows loading, any other hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedFetchEvent(ChartData chartData) {
        if(chartData.isConfidential() || chartData.isFirst()){
            return;
        }
        PulseFeed feedData = chartData.getFeed();
        // feedDetails is non-null on this path only when isForm is false.
        if ((isForm || (feedData != null && feedDetails != null && feedData.getFeedKey().equals(feedDetails.getFeedKey())))) {
            if (chartData.isLoading()) {
                showLoading("");
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Selecting the tab does nothing; messages refresh on resume and when the tab is deselected.
     */
    @Override
    public void onSelected() {
    }

    @Override
    public void onDeselected() {
        refreshMessages();
    }

    /**
     * Loads replies on TASK_EXECUTOR in the background, then binds the result on the main thread.
     */
    private class MessagesLoadTask extends ParamsTask<Void, Void, List<Comment>> {
        List<Comment> messages;

        MessagesLoadTask(@Nullable List<Comment> messages) {
            this.messages = messages;
        }

        public void apply() {
            executeOnExecutor(TASK_EXECUTOR);
        }

        @WorkerThread
        @SuppressWarnings("all")
        @Override
        protected List<Comment> doInBackground(Void... params) {
            // Example: top-level A with replies B and D, where B has reply C, yields A, B, C, D.
            ArrayList<Comment> commentList = new ArrayList<>();
            if (!StorePulseUtils.isEmptyList(messages)) {
                for (Comment comment : messages) {
                    collectMessages(comment, commentList);
                }
            }
            return commentList;
        }

        // Adds the message followed by all of its replies, depth first
        @WorkerThread
        private void collectMessages(Comment comment, List<Comment> commentList) {
            // A null entry is skipped, and so are its replies.
            if(comment != null) {
                commentList.add(comment);
                List<Comment> childMessages;
                // Replies are looked up by parent msgId within the same form or cluster as the
                // thread.
                if(formModel != null){
                  childMessages = DataFactory.getInstance().getCommentDao().findByFormTraceId(formModel.getFormTraceId(), comment.getMsgId());
                }else{
                    childMessages = DataFactory.getInstance().getCommentDao().findByClusterId(feedDetails.getClusterId(), comment.getMsgId());
                }
                if (!StorePulseUtils.isEmptyList(childMessages)) {
                    for (Comment childComment : childMessages) {
                        collectMessages(childComment, commentList);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(List<Comment> comments) {
            super.onPostExecute(comments);
            // The list is empty here only when every top-level entry was null.
            if (!StorePulseUtils.isEmptyList(comments)) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // The first result creates the adapter with formModel; later results only swap the
                // list, so the adapter keeps the Walk it was built with.
                if (adapter == null) {
                    FeedMessageAdapter commentAdapter = new FeedMessageAdapter(context, comments, formModel);
                    recyclerView.setAdapter(commentAdapter);
                } else {
                    ((FeedMessageAdapter) adapter).setMessages(comments);
                }

            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
