/*
 * Shows one timecard audit entry as a read-only screen. onCreate loads the layout and views, seeds
 * the department list, reads the audit and a unit-id-to-name JSON map from the intent extras, and
 * then calls bindAuditData. That method fills each row from lookup maps in AppState.jsonCache, the
 * shared timecard in AdvanceTimecardFragment.timecardData and AdvanceTimecardRegistry. New values
 * show as plain text; old values get a strike-through, and several old rows are hidden when there
 * is no old value. Department names come later from FetchDepartmentTask, which calls the
 * department service for one unit, shows a progress dialog meanwhile and refills the shared
 * auditDetails list.
 */
package com.valmeza.android.rws.ess.advancetimecard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.model.Department;
import com.valmeza.android.rws.ess.advancetimecard.punch.details.EditPunchFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardEntry;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardTotals;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.views.MyTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESSAuditsDetails extends AppCompatActivity {

    private static final String logTag = "$" + ESSAuditsDetails.class.getSimpleName() + "$";
    private TimecardEntry audit;
    private ESSApplication app;
    private List<Department> auditDetails;

    private RelativeLayout tabHeader;
    private ImageButton backButton;
    private MyTextView titleView;
    private MyTextView typeView;
    private MyTextView sourceView;
    private MyTextView byView;
    private MyTextView onView;
    private MyTextView actionView;
    private MyTextView statusView;
    private MyTextView transactionTypeView;
    private MyTextView dateView;
    private MyTextView newTimeView;
    private MyTextView oldTimeView;
    private MyTextView newLocationView;
    private MyTextView oldLocationView;
    private MyTextView newDepartmentView;
    private MyTextView oldDepartmentView;
    private MyTextView newActivityView;
    private MyTextView oldActivityView;
    private MyTextView newPayCodeView;
    private MyTextView oldPayCodeView;
    private MyTextView newAmountView;
    private MyTextView oldAmountView;
    private MyTextView newReasonView;
    private MyTextView oldReasonView;

    private JSONObject unitIdNameMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.ess_advance_timecard_audit_details);
            initViews();
            // FetchDepartmentTask.applyResult clears and refills this list, so it has to be
            // assigned before bindAuditData starts any task.
            auditDetails = EditPunchFragment.loadDepartments();
            app = (ESSApplication) getApplicationContext();
            // A missing extras bundle throws here, and the catch below logs it; every view then
            // keeps its layout default.
            audit = (TimecardEntry) getIntent().getExtras().getSerializable("auditsData");
            // This must be set before bindAuditData, because the location rows read it. A missing
            // or malformed string throws, so binding is skipped.
            unitIdNameMap = new JSONObject(getIntent().getExtras().getString("unitIdNameMap"));
            bindAuditData();
        } catch (Exception e) {
            // Failures are only logged; the activity stays open showing whatever has been bound so
            // far.
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Fills the views from the audit's fields, each read under the name its getter has. A missing
     * cache key throws a JSONException that ends the binding at that point; later views keep their
     * layout defaults. A RuntimeException, such as from getPayCodeDescription, escapes this catch
     * and is logged by onCreate.
     */
    private void bindAuditData() {
        String type = "";
        // This object is replaced only if the search below finds a punch whose id matches the
        // audit and that has audits. Otherwise its own transaction type is checked.
        TimecardPunch timecardPunches = new TimecardPunch();
        try {
            // Only the exact property value "Y" selects 24-hour output; an absent or different
            // value falls back to the 12-hour formats below.
            boolean is24hr = "Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)));
            // A non-zero error code is shown as its description; otherwise startTypeN is shown
            // as a transaction type. If both are absent, the type stays empty.
            if (audit.getErrorCode() != 0) {
                // The map key is the error code's decimal text, so error code 7 looks up "7". An
                // unknown code throws and ends the binding before any view is set.
                type = AppState.jsonCache.getJSONObject("errorCodeDescriptionMap").getString(String.valueOf(audit.getErrorCode()));
            } else if (!ViewUtils.isBlank(audit.getStartTypeN())) {
                type = AppState.jsonCache.getJSONObject("transactionTypeDescriptionMap").getString(audit.getStartTypeN());
            }
            typeView.setText(type);
            // Unlike the type lookup, this has no guard; an unknown source key aborts the rest
            // of the binding.
            String source = AppState.jsonCache.getJSONObject("timecardAuditSourceDescMap").getString(audit.getAuditSource());
            sourceView.setText(source);

            byView.setText(audit.getAuditUserName());
            // The audit time is turned into text, parsed as yyyyMMddHHmmss, reformatted and then
            // lowercased, so a 12-hour "PM" shows as "pm".
            if (is24hr)
                onView.setText(TimeUtils.reformatDate(String.valueOf(audit.getAuditTime()), "yyyyMMddHHmmss",
                        AppState.dateTimeFormat24, this).toLowerCase());
            else
                onView.setText(TimeUtils.reformatDate(String.valueOf(audit.getAuditTime()), "yyyyMMddHHmmss",
                        AppState.dateTimeFormat12, this).toLowerCase());

            // This lookup has no guard either, so an unknown action type throws and stops the
            // binding after the "by" and "on" rows.
            String action = AppState.jsonCache.getJSONObject("timecardAuditActionDescMap").getString(audit.getActionType());
            // Only action "X" has its "{profileName}" placeholder filled. With a blank profile id
            // the placeholder text is shown as is.
            if ("X".equals(audit.getActionType())) {
                if (!ViewUtils.isBlank(audit.getAuditUserProfileId())) {
                    // An unknown profile id throws here, and actionView keeps its layout default.
                    String profileName = AppState.jsonCache.getJSONObject("profileIdVsProfileNameMap").getString(audit.getAuditUserProfileId());
                    actionView.setText(action.replace("{profileName}", profileName));
                } else
                    actionView.setText(action);
            } else
                actionView.setText(action);
            // The search covers every punch in every group. The break leaves only the inner loop,
            // so if several groups hold a match, the match in the last such group is kept.
            if (AdvanceTimecardFragment.timecardData.getPunchGroups() != null && AdvanceTimecardFragment.timecardData.getPunchGroups().size() > 0) {
                for (int i = 0; i < AdvanceTimecardFragment.timecardData.getPunchGroups().size(); i++) {
                    for (int j = 0; j < AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().size(); j++) {
                        if (AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getAdjPunchId() == audit.getAdjStartPunchId() &&
                                AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j).getAudits() != null) {
                            timecardPunches = AdvanceTimecardFragment.timecardData.getPunchGroups().get(i).getPunches().get(j);
                            break;
                        }
                    }
                }
            }
            // A transaction type of 0 skips the lookup, and transactionTypeView keeps its layout
            // default.
            if (timecardPunches.getTransactionType() != 0) {
                try {
                    // This has its own catch, so an unknown transaction type only logs a warning
                    // and the rest of the binding still runs.
                    String status = AppState.jsonCache.getJSONObject("transactionTypeDescriptionMap").getString(String.valueOf(timecardPunches.getTransactionType()));
                    // The two clock descriptions are swapped for the app's shift start and shift
                    // end strings; any other description is shown as it stands.
                    switch (status) {
                        case "Clock In":
                            transactionTypeView.setText(getString(R.string.ess_shift_start));
                            break;
                        case "Clock Out":
                            transactionTypeView.setText(getString(R.string.ess_shift_end));
                            break;
                        default:
                            transactionTypeView.setText(status);
                            break;
                    }
                } catch (JSONException exception) {
                    EssLog.warnException(logTag, exception);
                }
            }
            // segmentDateN is parsed as a yyyyMMdd date.
            dateView.setText(TimeUtils.reformatDate(String.valueOf(audit.getSegmentDateN()), "yyyyMMdd", AppState.dateFormatSlashed, this));

            if (is24hr) {
                // adjStartTimeN holds the new time and adjStartTimeP the old one; both are parsed
                // as yyyyMMddHHmmss. The old time is shown only when segmentDateP is non-zero.
                newTimeView.setText(TimeUtils.reformatDate(String.valueOf(audit.getAdjStartTimeN()), "yyyyMMddHHmmss", "HH:mm", this));
                if (audit.getSegmentDateP() != 0) {
                    // The strike-through marks the old value as replaced. Each old row below adds
                    // the same flag before it sets its text.
                    oldTimeView.setPaintFlags(oldTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    oldTimeView.setText(TimeUtils.reformatDate(String.valueOf(audit.getAdjStartTimeP()), "yyyyMMddHHmmss", "HH:mm", this));
                }
            } else {
                newTimeView.setText(TimeUtils.reformatDate(String.valueOf(audit.getAdjStartTimeN()), "yyyyMMddHHmmss", "hh:mm a", this));
                if (audit.getSegmentDateP() != 0) {
                    oldTimeView.setPaintFlags(oldTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    oldTimeView.setText(TimeUtils.reformatDate(String.valueOf(audit.getAdjStartTimeP()), "yyyyMMddHHmmss", "hh:mm a", this));
                }
            }

            // unitIdN holds the new unit id and unitIdP the old one. The name comes
            // from unitIdNameMap, else from the current unit; for example, id "105" mapped to
            // "Main" shows "105 - Main".
            if (!ViewUtils.isBlank(audit.getUnitIdN())) {
                String locationNewText;
                if (unitIdNameMap != null) {
                    if (unitIdNameMap.has(audit.getUnitIdN())) {
                        String unitName = unitIdNameMap.optString(audit.getUnitIdN());
                        locationNewText = audit.getUnitIdN() + " - " + unitName;
                    } else {
                        // A cache without "unitBasicDetailsBO" or "unitName" throws, which ends
                        // the binding before the location row is set.
                        String unitName = AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getString("unitName");
                        locationNewText = audit.getUnitIdN() + " - " + unitName;
                    }
                } else {
                    String unitName = AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getString("unitName");
                    locationNewText = audit.getUnitIdN() + " - " + unitName;
                }
                newLocationView.setText(locationNewText);
            }
            // The old location is built the same way as the new one but from unitIdP, and it is
            // hidden when unitIdP is blank.
            if (!ViewUtils.isBlank(audit.getUnitIdP())) {
                String locationOldText;
                if (unitIdNameMap != null) {
                    if (unitIdNameMap.has(audit.getUnitIdP())) {
                        String unitName = unitIdNameMap.optString(audit.getUnitIdP());
                        locationOldText = audit.getUnitIdP() + " - " + unitName;
                    } else {
                        String unitName = AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getString("unitName");
                        locationOldText = audit.getUnitIdP() + " - " + unitName;
                    }
                } else {
                    String unitName = AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getString("unitName");
                    locationOldText = audit.getUnitIdP() + " - " + unitName;
                }
                oldLocationView.setPaintFlags(oldTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldLocationView.setText(locationOldText);
            } else {
                oldLocationView.setVisibility(View.GONE);
            }
            // Department names load asynchronously, so they appear after this method returns. The
            // new lookup uses the new unit's list, the old one the old unit's when one is set.
            new FetchDepartmentTask(this, newDepartmentView, audit.getUnitIdN(), audit.getDeptIdN()).execute(new String[0]);
            if (!ViewUtils.isBlank(audit.getDeptIdP())) {
                oldDepartmentView.setPaintFlags(oldTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Up to two tasks can run at once, each with its own progress dialog. Both tasks
                // clear and refill auditDetails, so the list ends up holding the unit of whichever
                // task finishes last.
                new FetchDepartmentTask(this, oldDepartmentView, ViewUtils.isBlank(audit.getUnitIdP()) ? audit.getUnitIdN() : audit.getUnitIdP(), audit.getDeptIdP()).execute(new String[0]);
            } else {
                oldDepartmentView.setVisibility(View.GONE);
            }
            // activityCodeN is the new activity and activityCodeP the old one. findActivityCode
            // returns null for a null code, so that row is skipped.
            if (AdvanceTimecardRegistry.findActivityCode(audit.getActivityCodeN()) != null)
                newActivityView.setText(AdvanceTimecardRegistry.findActivityCode(audit.getActivityCodeN()).getDescription());
            // An old activity code that is unknown hides the row, just as a missing code does.
            if (AdvanceTimecardRegistry.findActivityCode(audit.getActivityCodeP()) != null) {
                oldActivityView.setPaintFlags(oldTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldActivityView.setText(AdvanceTimecardRegistry.findActivityCode(audit.getActivityCodeP()).getDescription());
            } else {
                oldActivityView.setVisibility(View.GONE);
            }
            // getPayCodeDescription yields null for a code not in payCodes, and a TextView shows
            // null as empty text.
            if (!ViewUtils.isBlank(audit.getPayCodeN()))
                newPayCodeView.setText(AdvanceTimecardRegistry.getPayCodeDescription(audit.getPayCodeN()));
            if (!ViewUtils.isBlank(audit.getPayCodeP())) {
                oldPayCodeView.setPaintFlags(oldTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldPayCodeView.setText(AdvanceTimecardRegistry.getPayCodeDescription(audit.getPayCodeP()));
            } else {
                oldPayCodeView.setVisibility(View.GONE);
            }
            // Amounts show only for change type "S"; a null change type throws here. The matching
            // totals row, found by its time segment id, supplies a unit that is appended after a
            // space.
            if (audit.getChangeType().equals("S")) {
                // Special pay totals come from the timecard shared by AdvanceTimecardFragment, not
                // from the audit.
                ArrayList<TimecardTotals> totalsList = AdvanceTimecardFragment.timecardData.getSpecialPays();
                String totalText = "";
                if (!ViewUtils.isEmptyList(totalsList)) {
                    for (int i = 0; i < totalsList.size(); i++) {
                        TimecardTotals totals = totalsList.get(i);
                        // The first totals row with the same time segment id gives the unit; if no
                        // row matches, totalText stays empty and the amount is shown alone.
                        if (audit.getTimeSegmentId() == totals.getTimeSegmentId()) {
                            totalText = totals.getUnit();
                            break;
                        }
                    }
                }
                // Only positive amounts are shown. A zero or negative amount leaves the row at its
                // layout default rather than hiding it.
                if (audit.getAmountN() > 0) {
                    if (!ViewUtils.isBlank(totalText))
                        newAmountView.setText(audit.getAmountN() + " " + totalText);
                    else
                        newAmountView.setText(String.valueOf(audit.getAmountN()));
                }
                // Unlike the other old rows, an old amount that is not positive keeps its layout
                // visibility.
                if (audit.getAmountP() > 0) {
                    oldAmountView.setPaintFlags(oldTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    if (!ViewUtils.isBlank(totalText))
                        oldAmountView.setText(audit.getAmountP() + " " + totalText);
                    else
                        oldAmountView.setText(String.valueOf(audit.getAmountP()));
                }
            }
            // getReasonDescription yields null for an unknown code, and a TextView shows null as
            // empty text.
            if (!ViewUtils.isBlank(audit.getReasonCodeN()))
                newReasonView.setText(AdvanceTimecardRegistry.getReasonDescription(audit.getReasonCodeN()));
            // The old reason row is hidden only when its code is blank. An unknown code still
            // shows the row, with empty text.
            if (!ViewUtils.isBlank(audit.getReasonCodeP())) {
                oldReasonView.setPaintFlags(oldTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldReasonView.setText(AdvanceTimecardRegistry.getReasonDescription(audit.getReasonCodeP()));
            } else {
                oldReasonView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Rows bound before the failing lookup keep their values; every later row keeps its
            // layout default.
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Each view field used by bindAuditData is filled here, so this must run before binding;
     * otherwise setText would be called on null.
     */
    private void initViews() {
        tabHeader = findViewById(R.id.RL_tab_hdr);
        backButton = findViewById(R.id.btn_back_tcd);
        titleView = findViewById(R.id.TV_title_tcd);
        typeView = findViewById(R.id.tvType);
        sourceView = findViewById(R.id.tvSource);
        byView = findViewById(R.id.tvBy);
        onView = findViewById(R.id.tvOn);
        actionView = findViewById(R.id.tvAction);
        statusView = findViewById(R.id.tvStatus);
        transactionTypeView = findViewById(R.id.tvTransactionType);
        dateView = findViewById(R.id.tvDate);
        newTimeView = findViewById(R.id.tvTimeNew);
        oldTimeView = findViewById(R.id.tvTimeOld);
        newLocationView = findViewById(R.id.tvLocationNew);
        oldLocationView = findViewById(R.id.tvLocationOld);
        newDepartmentView = findViewById(R.id.tvDepartmentNew);
        oldDepartmentView = findViewById(R.id.tvDepartmentOld);
        newActivityView = findViewById(R.id.tvActivityNew);
        oldActivityView = findViewById(R.id.tvActivityOld);
        newPayCodeView = findViewById(R.id.tvPayCodeNew);
        oldPayCodeView = findViewById(R.id.tvPayCodeOld);
        newAmountView = findViewById(R.id.tvAmountNew);
        oldAmountView = findViewById(R.id.tvAmountOld);
        newReasonView = findViewById(R.id.tvReasonNew);
        oldReasonView = findViewById(R.id.tvReasonOld);

        backButton.setOnClickListener(new View.OnClickListener() //setting the onclick listener for back button
        {
            @Override
            public void onClick(View v) {
                // onBackPressed finishes this activity and returns to the screen that started it.
                onBackPressed();
            }
        });
    }

    // Loads the departments of a unit and shows the name of the one matching the given id
    @SuppressLint("StaticFieldLeak")
    private class FetchDepartmentTask extends AsyncTask {
        private Context context;
        private TextView targetView;
        private String unitCode;
        private String id;

        /**
         * The task keeps the view to fill, the unit whose departments are requested and the
         * department id to look for.
         */
        FetchDepartmentTask(Context context, TextView view, String unit, String id) {
            this.context = context;
            this.targetView = view;
            this.unitCode = unit;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // This runs on the UI thread before the request starts, and applyResult hides the
                // dialog again on both of its paths.
                app.showProgressDialog(context);
            } catch (Exception exception) {
                EssLog.infoException(logTag, exception);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is declared without generic types, so the parameters arrive as Object[] and
            // are cast here. fetchData ignores them and uses the unitCode field.
            return fetchData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // This runs on the UI thread, which is why applyResult can change targetView directly.
            applyResult((String) result);
        }

        protected String fetchData(String... params) {
            String serviceResults;
            try {
                String serviceName = getString(R.string.department_list);
                String responseFormat = getString(R.string.json);
                String method = getString(R.string.GET);
                // The unit code is sent with the department-list service name. An "NC" reply or
                // any exception gives null, and applyResult then skips parsing but still hides the
                // progress.
                serviceResults = RwsHttpClient.send(serviceName, unitCode, method, responseFormat, context, false);
                boolean success = !"NC".equals(serviceResults);
                return success ? serviceResults : null;
            } catch (Exception exception) {
                EssLog.infoException(logTag, exception);
                return null;
            }
        }

        protected void applyResult(String results) {
            super.onPostExecute(results);
            try {
                if (!ViewUtils.isBlank(results)) {
                    // The reply is parsed as a JSON array and serialized again, so Gson can map it
                    // to a list of Department. The list is then sorted with EditPunchFragment's
                    // comparator.
                    JSONArray array = new JSONArray(results);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Department>>() {}.getType();
                    List<Department> departments = gson.fromJson(array.toString(), type);
                    Collections.sort(departments, new EditPunchFragment.DepartmentComparator());
                    // This replaces the contents of the list shared with the activity rather than
                    // assigning a new list.
                    auditDetails.clear();
                    auditDetails.addAll(departments);
                    // An empty reply array leaves the target view's visibility as it was.
                    if (!ViewUtils.isEmptyList(departments)) {
                        boolean flag = false;
                        for (Department department : auditDetails) {
                            // The first department with an equal id supplies the name. If there is
                            // no match, the row is hidden. A null department id throws, and the
                            // catch below logs it.
                            if (department.getDeptId().equals(id)) {
                                targetView.setText(department.getDeptName());
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            targetView.setVisibility(View.VISIBLE);
                        } else {
                            targetView.setVisibility(View.GONE);
                        }
                    }
                }
                // hideProgress runs on both the success path and the failure path.
                if (app != null)
                    app.hideProgress();
            } catch (Exception exception) {
                // Parsing and matching failures are logged, and the progress dialog is still
                // hidden here.
                EssLog.infoException(logTag, exception);
                if (app != null)
                    app.hideProgress();
            }
        }
    }
}
