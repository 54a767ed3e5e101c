/*
 * Lists calendar entries for one day, either loaded on demand by date through FeedLoadTask or
 * passed in ready-made as a serialized list. loadData builds the title from the "title" extra. It
 * reformats a yyyy-MM-dd value as dd MMM yyyy and falls back to the calendar string if parsing
 * fails. It then picks the data source, with "DATE" taking priority over "lscDataArrayList". Feed
 * results are bound by CalendarFeedAdapterHelper, with this activity as the item listener. A
 * Reading event on the EventBus reruns loadData while the screen is resumed.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.store.FeedLoadTask;
import com.valmeza.android.storepulse.events.Reading;
import com.valmeza.android.storepulse.project.calendar.fragments.LeaderCalendarFragment;
import com.valmeza.android.storepulse.project.adapters.CalendarListAdapter;
import com.valmeza.android.storepulse.project.feed.calendar.CalendarFeedAdapterHelper;
import com.valmeza.android.storepulse.project.feed.calendar.PulseFeedNavigator;
import com.valmeza.android.storepulse.project.pulse.adapters.ItemSelectListener;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalendarListActivity extends LogoutActivity implements ItemSelectListener {
    private static final String TAG = CalendarListActivity.class.getSimpleName();
    private String title;
    private RecyclerView calendarList;
    private CalendarListAdapter eventAdapter;
    /**
     * This is the output pattern for the title only. The input is always parsed as yyyy-MM-dd.
     */
    private String dateFormat = "dd MMM yyyy";
    /**
     * This is only filled in the serialized-list branch. The DATE branch never sets it.
     */
    private ArrayList<LeadShipProject> events;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutWithToolbar(R.layout.activity_calender_list, StorePulseUtils.isTablet(this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        // initViews looks up calendarList and gives it a layout manager. It must run before loadData,
        // which sets the adapter on it.
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initViews() {
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back_navigation);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Unlike the broadcast list, the delete icon is used here on every device, not just
        // tablets.
        backButton.setImageResource(R.drawable.ic_action_delete);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        calendarList = (RecyclerView) findViewById(R.id.main_recyclerView);
        calendarList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadData() {

        // The computed title is only shown once it is combined with a count below. For example, 3
        // items give "<title> (3)".
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            try {
                // Parsing uses the default locale, so the month name in the result follows the
                // device language.
                title = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(title));
            } catch (Exception e) {
                title = getString(R.string.CALENDAR);
                AppLogger.logException(TAG, e);
            }
        } else {
            title = getString(R.string.CALENDAR);
        }
        // When both extras are present, "DATE" wins and the serialized list is ignored.
        if (getIntent().hasExtra("DATE")) {
            fetchEvents(getIntent().getStringExtra("DATE"), getIntent().getStringExtra("feedTabSource"));
        } else if (getIntent().hasExtra("lscDataArrayList")) {
            // The extra must be a non-null ArrayList of LeadShipProject, because size() is called
            // on it next.
            events = (ArrayList<LeadShipProject>) getIntent().getSerializableExtra("lscDataArrayList");
            setTitleText(String.format("%s (%s)", title, String.valueOf(events.size())));
            // An anonymous subclass supplies the tap handling. A tap opens the project summary
            // page in WebViewActivity and finishes this screen, so going back skips the list.
            eventAdapter = new CalendarListAdapter(events, true) {
                @Override
                public void onDateClick(LeadShipProject item) {
                    Intent intent = new Intent(CalendarListActivity.this, WebViewActivity.class);
                    intent.putExtra("Web_URL", LeaderCalendarFragment.buildSummaryUrl(CalendarListActivity.this, item));
                    intent.putExtra("TITLE", item.getProjectTitle());
                    CalendarListActivity.this.startActivity(intent);
                    CalendarListActivity.this.finish();
                }
            };
            calendarList.setAdapter(eventAdapter);
        }
    }


    private void fetchEvents(String date, String tabSource) {
        // The list is filled asynchronously. The title is updated only when onLoadFinished
        // delivers the feeds.
        new FeedLoadTask().setListener(new FeedLoadTask.FeedLoadListener() {
            @Override
            public void onLoadStarted(boolean isMaster) {

            }

            @Override
            public void onLoadFinished(boolean isMaster, List<PulseFeed> result) {

                // A null or empty result leaves the title unchanged, but the helper is still asked
                // to populate the list.
                if (!StorePulseUtils.isEmptyList(result))
                    setTitleText(String.format("%s (%s)", title, String.valueOf(result.size())));
                CalendarFeedAdapterHelper helper = new CalendarFeedAdapterHelper(CalendarListActivity.this, result);
                // Passing this activity as the listener routes taps on feed rows to
                // onItemSelected.
                helper.populate(calendarList, CalendarListActivity.this);
            }
        }).start(ParamsTask.FEED_BY_DATE, new String[]{date, tabSource});
    }

    @Override
    public void onItemSelected(int position, PulseFeed feed) {
        PulseFeedNavigator navigator = new PulseFeedNavigator(this);
        navigator.openFeed(feed);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateEvent(Reading reading) {
        // The list reloads only when the "feedTabSource" extra parses to 0. In the DATE case this
        // starts a fresh fetch, and in the list case it rebuilds the adapter from the same intent
        // extra.
        if (StorePulseUtils.parseIntOrDefault(getIntent().getStringExtra("feedTabSource")) == 0) {
            loadData();
        }
    }

}
