/*
 * Shows the details of one annual vacation plan and the user's week requests for it, in rank
 * order. setUpViews reads the plan and bid dates from the starting extras, fills the header, wires
 * the buttons and starts LoadVacationPlanTask. The task posts a request for the plan's details; on
 * completion it stores the parsed VacationResponse in awardData and lists the requests by rank
 * through a RankAdapter with an ItemTouchHelper attached. The enter-preference row does nothing
 * until awardData is set. Once it is, the row passes the slot counts, the week list and the bid
 * end date to ESSEnterVacationPreferenceActivity.
 */
package com.valmeza.android.rws.ess.annualvacation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.reflexisui.touch.ItemTouchCallback;
import com.valmeza.android.rws.ess.annualvacation.ranking.RankAdapter;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.BidDates;
import com.valmeza.android.rws.ess.model.PlanDetails;
import com.valmeza.android.rws.ess.model.VacationRequest;
import com.valmeza.android.rws.ess.model.VacationResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ESSSubmitAnnualVacationRequestActivity extends BaseActivity {

    private static final String logTag = "$" + ESSSubmitAnnualVacationRequestActivity.class.getSimpleName() + "$";

    private TextView titleView, planNameView, bidPeriodView, awardDateView, awardedView;
    private ImageButton auditTrailButton;

    private RecyclerView recyclerView;
    private RankAdapter adapter;

    private LinearLayout enterPreferenceLayout;

    /**
     * Needed from the extras: both the plan name in the header and the plan id in the request path
     * are read from it.
     */
    private PlanDetails vacationPlans;
    /**
     * Needed from the extras: the header dates and the end date sent to the preference screen are
     * read from it.
     */
    private BidDates bidDates;

    /**
     * Stays null until a non-blank response has been parsed.
     */
    private VacationResponse awardData;

    private ESSApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_activity_request_awarded);

        app = (ESSApplication) getApplicationContext();

        setUpViews();
    }

    private void setUpViews() {

        try {
            ImageButton homeButton = findViewById(R.id.btn_home);
            titleView = findViewById(R.id.tv_title);
            planNameView = findViewById(R.id.tv_annual_plan_name);
            bidPeriodView = findViewById(R.id.tv_bid_period);
            awardDateView = findViewById(R.id.tv_award_date);
            awardedView = findViewById(R.id.tv_awarded);
            auditTrailButton = findViewById(R.id.btn_audit_trail);
            enterPreferenceLayout = findViewById(R.id.ll_enter_preference);
            recyclerView = findViewById(R.id.bid_data_recycler_view);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

            // If either extra is missing, a later dereference throws inside this try. The rest of
            // the setup, including the network task, is then skipped and only a log entry remains.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("VACATION_PLANS_DATA")) {
                    vacationPlans = (PlanDetails) extras.getSerializable("VACATION_PLANS_DATA");
                }

                if (extras.containsKey("BID_DATE_DATA")) {
                    bidDates = (BidDates) extras.getSerializable("BID_DATE_DATA");
                }
            }

            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            enterPreferenceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before the load finishes, or after a load that produced nothing, are
                    // ignored.
                    if (awardData == null) {
                        return;
                    }

                    Intent intent = new Intent(ESSSubmitAnnualVacationRequestActivity.this, ESSEnterVacationPreferenceActivity.class);
                    intent.putExtra("TOTAL_SLOTS", (Serializable) awardData.getCounts());
                    intent.putExtra("WEEK_LIST", (Serializable) awardData.getPlanIds());
                    // The end date goes over in its raw yyyyMMddHHmmss number form, which the
                    // preference screen parses for its countdown.
                    intent.putExtra("BID_END_DATE", (bidDates.getEndDate()));
                    startActivityForResult(intent, 10);
                    overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                }
            });

            auditTrailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ESSSubmitAnnualVacationRequestActivity.this, ESSVacationAuditTrailActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                }
            });

            titleView.setText(this.getString(R.string.ess_submit_request));

            String start_Date = null;
            String end_date = null;
            String award_date = null;
            // The 24-hour property selects the display format. All three dates are parsed from the
            // same yyyyMMddHHmmss form and differ only in the output pattern.
            if ("Y".equals(AppState.properties.getProperty(this.getString(R.string.USE_24HR_FMT)))) {
                start_Date = TimeUtils.reformatDate(String.valueOf(bidDates.getStartDate()), "yyyyMMddHHmmss", AppState.dateTimeFormat24, ESSSubmitAnnualVacationRequestActivity.this);
                end_date = TimeUtils.reformatDate(String.valueOf(bidDates.getEndDate()), "yyyyMMddHHmmss", AppState.dateTimeFormat24, ESSSubmitAnnualVacationRequestActivity.this);
                award_date = TimeUtils.reformatDate(String.valueOf(bidDates.getAwardDate()), "yyyyMMddHHmmss", AppState.dateTimeFormat24, ESSSubmitAnnualVacationRequestActivity.this);
            } else {
                start_Date = TimeUtils.reformatDate(String.valueOf(bidDates.getStartDate()), "yyyyMMddHHmmss", AppState.dateTimeFormat12, ESSSubmitAnnualVacationRequestActivity.this);
                end_date = TimeUtils.reformatDate(String.valueOf(bidDates.getEndDate()), "yyyyMMddHHmmss", AppState.dateTimeFormat12, ESSSubmitAnnualVacationRequestActivity.this);
                award_date = TimeUtils.reformatDate(String.valueOf(bidDates.getAwardDate()), "yyyyMMddHHmmss", AppState.dateTimeFormat12, ESSSubmitAnnualVacationRequestActivity.this);
            }
            bidPeriodView.setText(start_Date + " - " + end_date);
            awardDateView.setText(award_date);

            planNameView.setText(vacationPlans.getPlanName());

            // Started last, so the header is already filled in while the progress dialog is
            // showing.
            new LoadVacationPlanTask().execute();

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }

    }

    /**
     * Builds a fixed body with two boolean flags set to true. A JSONException from put is only
     * printed, and whatever was already added is returned.
     */
    private JSONObject buildRequestBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("fetchWeekStarts", true);
            json.put("fetchTotalSlots", true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    private class LoadVacationPlanTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Any progress indicator already showing is hidden before a new dialog is opened for
            // this activity.
            app.hideProgress();
            app.showProgressDialog(ESSSubmitAnnualVacationRequestActivity.this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return fetchInBackground(voids);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        /**
         * Runs off the UI thread. It POSTs the JSON body to the plan-details path built from the
         * plan id and returns the response text, or null on any exception.
         */
        protected String fetchInBackground(Void... voids) {
            try {
                String content_Type = getString(R.string.json);
                String request_Method = getString(R.string.POST);
                JSONObject json = buildRequestBody();
                String request_Body = json.toString();

                ArrayList<String> pathParams = new ArrayList<>();
                pathParams.add(String.valueOf(vacationPlans.getPlanId()));

                String path = ResourceUtils.formatString(ESSSubmitAnnualVacationRequestActivity.this, R.string.fetch_vacation_plan_details, pathParams);
                return RwsHttpClient.send(path, request_Body, request_Method, content_Type, ESSSubmitAnnualVacationRequestActivity.this);

            } catch (Exception e) {
                EssLog.infoException(logTag, e);
                return null;
            }
        }

        protected void handleResponse(String response) {
            // The dialog is hidden first, so it also closes for blank and failed responses.
            app.hideProgress();

            if (!ViewUtils.isBlank(response)) {

                // FieldFactorySelector turns the response text into a VacationResponse. If that
                // yields null or no requests, the list's visibility and adapter stay unchanged.
                awardData = (VacationResponse) new FieldFactorySelector().createField(response, 46,
                        "JSON", ESSSubmitAnnualVacationRequestActivity.this);
                if (awardData != null && !ViewUtils.isEmptyList(awardData.getRequests())) {

                    List<VacationRequest> weekList = awardData.getRequests();
                    // Sorted in place, and the adapter and the touch callback are both given this
                    // same list, so they share one order.
                    Collections.sort(weekList, new WeekStartComparator());

                    recyclerView.setVisibility(View.VISIBLE);
                    adapter = new RankAdapter(ESSSubmitAnnualVacationRequestActivity.this, weekList);
                    ItemTouchCallback adapter_touch_callback = new ItemTouchCallback(adapter, weekList, false);
                    ItemTouchHelper ItemTouchHelper = new ItemTouchHelper(adapter_touch_callback);

                    recyclerView.setAdapter(adapter);
                    ItemTouchHelper.attachToRecyclerView(recyclerView);
                }


            }
        }
    }

    private class WeekStartComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareWeeks((VacationRequest) lhs, (VacationRequest) rhs);
        }

        public int compareWeeks(VacationRequest request1, VacationRequest request2) {
            // Ascending numeric rank, so ranks 3, 1, 2 are ordered 1, 2, 3.
            return Integer.valueOf(request1.getVacationRank()).compareTo(Integer.valueOf(request2.getVacationRank()));
        }
    }


}
