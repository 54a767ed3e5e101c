/*
 * Lets the user pick a starting week for a vacation preference and shows how long remains until
 * bidding ends. The starting extras carry the slot count per week, the list of weeks and the bid
 * end date. Tapping the week field opens ESSVacationWeekStartingActivity with request code 10, and
 * onActivityResult shows the chosen week and its slot count. updateCountdown redraws days, hours
 * and minutes, then schedules itself again on countdownHandler once a minute until onDestroy
 * clears the handler.
 */
package com.valmeza.android.rws.ess.annualvacation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ESSEnterVacationPreferenceActivity extends BaseActivity {

    private static final String logTag = "$" + ESSEnterVacationPreferenceActivity.class.getSimpleName() + "$";

    private TextView weekStartingView, totalSlotsView, vacationDaysView, vacationHoursView, vacationMinsView;

    private long bidEndDate;
    private List<Integer> weekList;
    /**
     * Looked up with selectedWeek, the week start as a yyyyMMdd string, when a week comes back
     * from the picker.
     */
    private Map<String, Integer> totalSlots;
    /**
     * Filled from the picker's result and sent back to the picker as SEL_WEEK on the next tap.
     */
    private String selectedWeek;

    private ESSApplication app;

    /**
     * Created on the UI thread, so the countdown runnables posted to it run there and may update
     * the views.
     */
    private final Handler countdownHandler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_activity_enter_preference);

        try {
            app = (ESSApplication) getApplicationContext();
            setupViews();
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }


    private void setupViews() {

        weekStartingView = findViewById(R.id.tv_week_starting);
        totalSlotsView = findViewById(R.id.tv_total_slots);
        vacationDaysView = findViewById(R.id.tv_vacation_days_item);
        vacationHoursView = findViewById(R.id.tv_vacation_hours_item);
        vacationMinsView = findViewById(R.id.tv_vacation_mins_item);

        Bundle extras = getIntent().getExtras();
        // If the activity was started without extras, this throws and onCreate logs it; the click
        // listener and the countdown are then never set up.
        if (extras.containsKey("TOTAL_SLOTS")) {
            totalSlots = (Map<String, Integer>) extras.getSerializable("TOTAL_SLOTS");
        }

        if (extras.containsKey("WEEK_LIST")) {
            weekList = (List<Integer>) extras.getSerializable("WEEK_LIST");
        }

        if (extras.containsKey("BID_END_DATE")) {
            // The digits of this value are yyyyMMddHHmmss; updateCountdown reads them as that
            // date and time before subtracting the current time in milliseconds.
            bidEndDate = extras.getLong("BID_END_DATE");
        }

        weekStartingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ESSEnterVacationPreferenceActivity.this, ESSVacationWeekStartingActivity.class);
                intent.putExtra("WEEK_LIST", (Serializable) weekList);
                intent.putExtra("SEL_WEEK", selectedWeek);
                startActivityForResult(intent, 10);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });

        // The first call draws the countdown at once; each later call comes from the runnable it
        // posts.
        updateCountdown();

    }

    private void updateCountdown() {
        try {
            long now = Calendar.getInstance().getTimeInMillis();

            // Example: 93784 seconds remaining shows 1 day (93784 / 86400), 2 hours (93784 / 3600
            // = 26, and 26 % 24 = 2) and 3 minutes (93784 % 3600 = 184, and 184 / 60 = 3).
            // Leftover seconds are dropped.
            long seconds = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(String.valueOf(bidEndDate)).getTime() - now) / 1000;

            String days = (String.valueOf(seconds / 86400));
            vacationDaysView.setText(days);

            String hours = (String.valueOf((seconds / 3600) % 24));
            vacationHoursView.setText(hours);

            String mins = (String.valueOf((seconds % 3600) / 60));
            vacationMinsView.setText(mins);

        } catch (Exception e) {
            // A parse failure returns before the next run is posted, so the countdown stops for
            // good.
            return;
        }

        // Posting once after each redraw keeps a single pending callback, which fires 60000 ms
        // later.
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCountdown();
            }
        }, 1000 * 1 * 60);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending countdown so it does not fire on a destroyed activity or keep that
        // activity reachable.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10 matches the request code used when the week picker is opened.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK && data != null) {

                try {

                    if (data.getExtras().containsKey("SEL_WEEK")) {
                        selectedWeek = data.getExtras().getString("SEL_WEEK");
                    }

                    // A blank week clears both fields. A week with no entry in totalSlots shows an
                    // empty count rather than zero.
                    if (!ViewUtils.isBlank(selectedWeek)) {

                        String selWeek = TimeUtils.reformatDate(String.valueOf(selectedWeek), "yyyyMMdd", AppState.dateFormatMonthDayCommaYear, ESSEnterVacationPreferenceActivity.this);
                        weekStartingView.setText(selWeek);

                        if (CollectionUtils.isEmptyMap(totalSlots)) {
                            totalSlotsView.setText("");
                        } else if (totalSlots.containsKey(selectedWeek)) {
                            totalSlotsView.setText(String.valueOf((totalSlots.get(selectedWeek))));
                        } else{
                            totalSlotsView.setText("");
                        }

                    } else {
                        weekStartingView.setText("");
                        totalSlotsView.setText("");
                    }

                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }

            }
        }
    }


}
