/*
 * Shows a pager page listing message feeds, with a two-tab toggle injected into the host
 * activity's toolbar and a date-range label that opens a date picker. Each fetch builds a
 * parameter map from the shared "messaging" FeedFilter and the current tab's projectCriteria, then
 * hands it to EventSender.track. The list is drawn only when a DeviceIndex event arrives on the
 * EventBus, so the fragment registers in onResume and stays registered until onDetach.
 * selectedFeed, selectedIndex and clearDataFlag are shared by the tab handlers, fetch, result
 * handling and event callbacks; clearDataFlag is also saved and restored with instance state.
 * Tapping a feed opens a detail pane on tablets or MessagingActivity on phones.
 */
package com.valmeza.android.storepulse.project.messaging.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.components.activities.AddMessageActivity;
import com.valmeza.android.components.activities.DatePickerActivity;
import com.valmeza.android.components.activities.MessagingActivity;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.components.views.ItemSpacingDecoration;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.events.ChartData;
import com.valmeza.android.storepulse.events.DeviceIndex;
import com.valmeza.android.storepulse.events.EmptyTwo;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.messaging.adapter.MessageFeedAdapter;
import com.valmeza.android.storepulse.project.analytics.events.EventSender;
import com.valmeza.android.storepulse.project.pulse.messaging.feed.FeedMessageFragment;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessagingListFragment extends ProgressPagerFragment {

    /**
     * Used only as the log tag when header building fails.
     */
    private static String TAG = "MessagingListFragment";
    /**
     * The values from here through projectCriteria are sent as fixed request parameters by
     * fetchMessages. projectCriteria changes with the tab: "A" highlights the first tab and any
     * other value the second, so the initial "C" starts on the second tab.
     */
    public final String messageType = "PROJECTEXTRACT";
    public final String onLoadCall = "MSG";
    public final String storeCriteria = "M";
    public String projectCriteria = "C";
    /**
     * Adapter position of selectedFeed in the current list; reset to 0 whenever a tab is switched.
     */
    private int selectedIndex = 0;
    private RecyclerView messageList;
    private MessageFeedAdapter messageAdapter;
    /**
     * yyyyMMdd strings taken from the first and last entries of the filter's dates; they stay null
     * until a fetch finds dates, and openDatePicker then falls back to today.
     */
    private String fromDate, toDate;
    private LinearLayout toolbarContainer;
    private CustomTextView calendarText;
    /**
     * Passed to EventSender.track on every fetch. It is set true by tab switches and date changes,
     * and false once a list arrives.
     */
    private boolean clearDataFlag = true;
    /**
     * Kept across reloads so showMessages can re-highlight the same feed in a new adapter.
     */
    private PulseFeed selectedFeed;
    private TextView titleText;
    private FeedFilter dateSelectionModel;
    private LinearLayout headerToggleLayout;
    /**
     * On tablets the feed opens in the side pane; on phones MessagingActivity starts with request
     * code 1111, and onActivityResult refreshes the list when it returns.
     */
    MessageFeedAdapter.OnItemClickListener itemClickListener = new MessageFeedAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(PulseFeed feed, int position) {
            if (StorePulseUtils.isTablet(context)) {
                showMessageDetail(feed, position);
            } else {
                Intent intent = new Intent(context, MessagingActivity.class);
                intent.putExtra(getString(R.string.mwconfig_feed_details), feed);
                intent.putExtra(getString(R.string.mwconfig_from_nav_msg), true);
                startActivityForResult(intent, 1111);
            }
        }
    };

    /**
     * The argument bundle is left empty; message and page number are passed through the base class
     * setters.
     */
    public static MessagingListFragment newInstance(String message, int pageNumber) {
        MessagingListFragment f = new MessagingListFragment();
        Bundle b = new Bundle();
        f.setMessage(message);
        f.setPageNumber(pageNumber);
        f.setArguments(b);
        return f;
    }

    /**
     * The toolbar header is rebuilt every time the menu is prepared, and any exception is only
     * logged so a header failure cannot break menu preparation.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            buildHeader();
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Returns early until onCreateView has found the toolbar container. Clearing the container
     * first stops repeated menu preparations from stacking several headers, and titleText is
     * re-bound to the new view on each call.
     */
    private void buildHeader() {
        if (toolbarContainer == null || context == null)
            return;
        toolbarContainer.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.message_header, toolbarContainer, false);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StorePulseUtils.dpToPx(40)));
        toolbarContainer.addView(view);

        //get header view
        headerToggleLayout = view.findViewById(R.id.ll_toggle);

        // The toggle background must be a GradientDrawable in the layout, or this cast throws, and
        // the exception is caught in onPrepareOptionsMenu.
        GradientDrawable drawable = (GradientDrawable) headerToggleLayout.getBackground();
        drawable.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
        drawable.setStroke(StorePulseUtils.dpToPx(2), StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));

        TextView messageTxtOption = view.findViewById(R.id.tv_1);
        TextView feedsTxtOption = view.findViewById(R.id.tv_2);
        titleText = view.findViewById(R.id.messageTitle);
        if (titleText != null && selectedFeed != null)
            titleText.setText(selectedFeed.getDisplayTitle());

        // Restores the tab after a rebuild: "A" maps to child 0 and "C" to child 1.
        if (projectCriteria.equals("A"))
            highlightTab(0);
        else
            highlightTab(1);

        messageTxtOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(0);
                projectCriteria = "A";
                selectedIndex = 0;
                selectedFeed = null;
                // Switching tabs drops the selection and sets clearDataFlag. The forced fetch
                // shows showProgressDialog("") instead of the progress indicator.
                clearDataFlag = true;
                fetchMessages(true, false);

            }
        });
        // Mirrors the first tab's handler but selects criteria "C"; the selection is cleared so a
        // feed from the other tab is not re-highlighted.
        feedsTxtOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(1);
                selectedIndex = 0;
                projectCriteria = "C";
                clearDataFlag = true;
                selectedFeed = null;
                fetchMessages(true, false);
            }
        });
    }

    /**
     * The isRegistered check matters because EventBus throws when the same subscriber registers
     * twice. Each resume then runs a non-forced fetch, which shows the inline progress indicator.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (isAdded())
            refreshMessages(false);
    }

    /**
     * Unregistering on detach rather than pause means events posted while paused are still
     * handled.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav_messaging, container, false);
        // createPagerView wraps the inflated layout, and the RecyclerView is looked up in the
        // wrapped view.
        view = createPagerView(inflater, container, view);
        messageList = view.findViewById(R.id.messagingRecyclerView);
        RecyclerView.LayoutManager layout = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        messageList.addItemDecoration(new ItemSpacingDecoration(4));
        // The host must be an Activity whose layout has a toolbar with customViewContainer;
        // otherwise this lookup fails before the view is returned.
        Toolbar toolbar = ((Activity) context).findViewById(R.id.toolbar);
        toolbarContainer = toolbar.findViewById(R.id.customViewContainer);
        calendarText = view.findViewById(R.id.tvCalender);
        calendarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });
        messageList.setLayoutManager(layout);
        messageList.setHasFixedSize(true);
        // Shared filter instance whose dates and statusFilter are read by fetchMessages and
        // openDatePicker and written by applyDateResult.
        dateSelectionModel = FeedFilter.getInstance("messaging");
        host.onUserInteraction();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("clearData", this.clearDataFlag);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // When the key is missing the default true applies, so a restored fragment asks for
        // cleared data.
        this.clearDataFlag = savedInstanceState.getBoolean("clearData", true);
    }

    /**
     * Refreshes the messages.
     *
     * @see MessagingListFragment#fetchMessages(boolean, boolean)
     */
    public void refreshMessages(boolean notInActive) {
        fetchMessages(false, notInActive);
    }


    /**
     * Gets the messages.
     *
     * @see MessagingListFragment#refreshMessages(boolean)
     */
    public void fetchMessages(boolean forcedFetch, boolean viewOpened) {
        List<String> selectedDates = new ArrayList<>(dateSelectionModel.dates);
        if (selectedDates.size() > 0) {
            fromDate = selectedDates.get(0);
            toDate = selectedDates.get(selectedDates.size() - 1);
            updateDateRange(fromDate, toDate);
        }

        if (!viewOpened)
            if (forcedFetch)
                showProgressDialog("");
            else
                showProgress("");
        HashMap<String, String> params = new HashMap<>();
        params.put("selectedDates", dateSelectionModel.getDateList());
        params.put("messageType", messageType);
        params.put("cutOffTime", String.valueOf((long) 0));
        params.put("onLoadCall", onLoadCall);
        params.put("storeCriteria", storeCriteria);
        params.put("projectCriteria", projectCriteria);
        params.put("unitCategory", StorePulseUtils.getUnitCategory());
        EventSender.getInstance().track(params, clearDataFlag);
    }

    /**
     * A new adapter is built on every call, so the old selection is lost unless restored here.
     * indexOf relies on PulseFeed equality; if the feed is gone, selectedIndex keeps its old value
     * and no row is highlighted.
     */
    public void showMessages(List<PulseFeed> feedList, HashMap<String, UnreadCount> statusMap) {
        hideProgress();
        hideProgressDialog();
        messageAdapter = new MessageFeedAdapter(context, feedList, statusMap);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setItemClickListener(itemClickListener);
        if (selectedFeed != null) {
            int newIndex = feedList.indexOf(selectedFeed);
            if (newIndex != -1) {
                selectedIndex = newIndex;
                messageAdapter.setSelectedPosition(selectedIndex);
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the pane change even after state is saved, at the cost of the
     * transaction not being restored. A position of -1 updates the pane and title but leaves the
     * highlighted row and selectedIndex unchanged.
     */
    private void showMessageDetail(final PulseFeed feed, int position) {
        if (isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.msg_content, FeedMessageFragment.newNavMessageInstance(feed, true),
                            "MESSAGING_FRAGMENT_TAG").commitAllowingStateLoss();
            selectedFeed = feed;
            if (position != -1) {
                messageAdapter.setSelectedPosition(position);
                selectedIndex = position;
            }
            if (titleText != null)
                titleText.setText(feed.getDisplayTitle());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Code 2222 only stores the new dates and marks data for clearing; the next fetch, such as
        // the one from onResume, sends them.
        switch (requestCode) {
            case 1111:
                refreshMessages(false);
                break;
            case 2222:
                applyDateResult(resultCode, intent);
                clearDataFlag = true;
                break;
        }
    }

    /**
     * Every child is reset to the unselected style and then only the chosen index is restyled.
     * Each child must be a TextView with a GradientDrawable background, and selectedTab must be
     * below the child count.
     */
    private void highlightTab(int selectedTab) {
        for (int i = 0; i < headerToggleLayout.getChildCount(); i++) {
            TextView tv = (TextView) headerToggleLayout.getChildAt(i);
            GradientDrawable drawable = (GradientDrawable) tv.getBackground();
            drawable.setColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
            drawable.setStroke(StorePulseUtils.dpToPx(2), ContextCompat.getColor(context, R.color.transparent));
            tv.setTextColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            tv.setTypeface(null, Typeface.NORMAL);
        }
        styleTab(headerToggleLayout.getChildAt(selectedTab));
    }

    /**
     * Selected style swaps the two theme colors: the background takes the header text color and
     * the text takes the header color.
     */
    public void styleTab(View v) {
        TextView tv = (TextView) v;
        GradientDrawable drawable = (GradientDrawable) tv.getBackground();
        drawable.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
        tv.setTextColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
    }

    /**
     * Both strings are parsed as yyyyMMdd and re-rendered in the app's short date format as "from
     * - to"; an empty value or a parse failure blanks the label.
     */
    private void updateDateRange(String fromDate, String toDate) {

        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {
            try {

                SimpleDateFormat dateFormatPulse = new SimpleDateFormat("yyyyMMdd",
                        Locale.getDefault());
                DateFormat formatPulse = StorePulseUtils.getShortDateFormat();

                String finalText =
                        String.format("%s - %s",
                                formatPulse.format(dateFormatPulse.parse(fromDate)),
                                formatPulse.format(dateFormatPulse.parse(toDate)));

                calendarText.setText(finalText);
            } catch (Exception e) {
                calendarText.setText("");
            }
        } else {
            calendarText.setText("");
        }
    }

    /**
     * If fromDate or toDate is null or fails to parse, both picker dates fall back to the current
     * date. The request code 2222 routes the result to applyDateResult.
     */
    private void openDatePicker() {
        Intent intent = new Intent(context, DatePickerActivity.class);
        Bundle bundle = new Bundle();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            bundle.putSerializable("FROM_DATE", dateFormat.parse(fromDate));
            bundle.putSerializable("TO_DATE", dateFormat.parse(toDate));
        } catch (Exception e) {
            bundle.putSerializable("FROM_DATE", new Date());
            bundle.putSerializable("TO_DATE", new Date());
        }
        bundle.putSerializable("INTENT_KEY", "MSG_KEY");
        bundle.putSerializable("SEL_FISCAL_DATA_Y_P_W", dateSelectionModel.statusFilter);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2222);
    }

    /**
     * Only RESULT_OK is handled. statusFilter is updated whenever it is returned, but the date
     * list is replaced only when both dates are present.
     */
    private void applyDateResult(int resultCode, Intent data) {

        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    Date fromDate = null;
                    Date toDate = null;
                    if (extras != null) {
                        if (extras.containsKey("FROM_DATE")) {
                            fromDate = (Date) extras.getSerializable("FROM_DATE");
                        }
                        if (extras.containsKey("TO_DATE")) {
                            toDate = (Date) extras.getSerializable("TO_DATE");
                        }
                        if (extras.containsKey("SEL_FISCAL_DATA_Y_P_W")) {
                            dateSelectionModel.statusFilter = extras.getString("SEL_FISCAL_DATA_Y_P_W");
                        }
                    }
                    if (fromDate != null
                            && toDate != null) {
                        dateSelectionModel.dates = StorePulseUtils.dateRangeList(fromDate, toDate);
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fetchList(DeviceIndex messages) {
        // Once a list has arrived, later fetches send false until a tab switch or date change sets
        // the flag again.
        clearDataFlag = false;
        showMessages(messages.getFeeds(), messages.getUnreadCounts());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedFetchEvent(ChartData data) {
        // This handles only events that are first and not confidential. A loading event shows
        // progress, and any other event ends it and opens reply-all.
        if (!data.isConfidential() && data.isFirst()) {
            if (data.isLoading())
                showProgress("");
            else {
                hideProgress();
                // When there are no comments to reply to, a toast is shown instead of an empty
                // editor.
                if (StorePulseUtils.isEmptyList(data.getComments())) {
                    StorePulseUtils.showToastRes(context, R.string.NO_MSG_TO_REPLY);
                    return;
                }
                // The comments are copied into an ArrayList so they can be sent as an extra, and
                // both reply flags are set so AddMessageActivity opens in reply-all mode for the
                // feed.
                ArrayList replies = new ArrayList<>(data.getComments());
                Intent addCommentIntent = new Intent(context, AddMessageActivity.class);
                addCommentIntent.putExtra(context.getString(R.string.mwconfig_feed_details), data.getFeed());
                addCommentIntent.putExtra(context.getString(R.string.mwconfig_comment_data), replies);
                addCommentIntent.putExtra(context.getString(R.string.mwconfig_is_reply), true);
                addCommentIntent.putExtra(context.getString(R.string.mwconfig_is_reply_all), true);
                startActivity(addCommentIntent);
            }
        }
    }

    /**
     * Refreshes with viewOpened true, so this reload shows no progress indicator or dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(EmptyTwo status) {
        refreshMessages(true);
    }
}
