/*
 * Shows the details of one timecard punch, passed in through the intent, as a vertical list of row
 * maps. onCreate reads the serialized punch and a JSON map from unit ids to unit names. It then
 * calls buildRows to fill the shared rows list and only afterwards gives that list to
 * TimeCardAdapter, so rows must be complete before the adapter is made. buildRows adds one
 * timecard row whose text comes from AppState.jsonCache lookups, then audit and warning rows
 * matched against TimecardFragment2.TimecardCache, and last, placeholder rows when there are no
 * audits or no matching warnings.
 */
package com.valmeza.android.rws.ess.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.adapter.TimeCardAdapter;
import com.valmeza.android.rws.ess.timecard.model.TimecardCount;
import com.valmeza.android.rws.ess.timecard.model.TimecardDetails;
import com.valmeza.android.rws.ess.timecard.model.TimecardEntry;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardWarning;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESSTimecardDetails extends Activity {
    private static final String logTag = "$" + ESSTimecardDetails.class.getSimpleName() + "$";
    /**
     * Unit id to unit name lookup taken from the intent; it stays null when parsing throws
     * JSONException, and buildRows then falls back to the cached unit name.
     */
    JSONObject unitIdNameMap;
    private TimecardPunch timeCard;
    /**
     * Row maps given to the adapter, in this order: the timecard row, audit rows, warning rows,
     * then the audit and warning placeholders; each map has boolean flags marking its kind.
     */
    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    Map<String, Object> currentRow;
    /**
     * One detail object per activity, filled by buildRows and stored in the timecard row under
     * "timecardData".
     */
    private TimecardDetails timeCardDetail = new TimecardDetails();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup, such as a missing view, is logged here, which can leave the
        // screen partly built.
        try {
            setContentView(R.layout.ess_timecard_details);

            ImageButton btnBackTcd = (ImageButton) findViewById(R.id.btn_back_tcd);
            btnBackTcd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // rows must start empty because buildRows only appends to it.
            rows.clear();

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.timecard_details_recycler_view);
            recyclerView.setNestedScrollingEnabled(false);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            // Without extras timeCard stays null, buildRows adds nothing, and the list is shown
            // empty.
            if (getIntent().getExtras() != null) {
                timeCard = (TimecardPunch) getIntent().getExtras().getSerializable("timeCardData");
                try {
                    // An extra that is not valid JSON throws JSONException, which is caught here
                    // so the screen is still built without the unit map.
                    unitIdNameMap = new JSONObject(getIntent().getExtras().getString("unitIdNameMap"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            buildRows();
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
            // The adapter gets the rows list as filled by buildRows; nothing later in this class
            // changes it or notifies the adapter.
            TimeCardAdapter mAdapter = new TimeCardAdapter(getApplicationContext(), rows);
            recyclerView.setAdapter(mAdapter);

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Appends the rows for timeCard and does nothing when it is null. Lookup failures for the
     * timecard row are caught on their own, so audit and warning rows are still built; any other
     * exception stops building and keeps the rows already added.
     */
    public void buildRows() {


        try {
            int k;
            Map<String, Object> listObject = null;
            String inTimeContent = "";
            String outTimeContent = "";
            String punchCodeText = "";
            String dateContent = "";
            // Times use 24-hour format only when the property is exactly "Y"; any other value or a
            // missing property gives 12-hour times.
            boolean use24hrFmt = "Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)));
            if (timeCard != null) {
                try {
                    JSONObject transactionObj = AppState.jsonCache.getJSONObject("transactionTypeDescriptionMap");
                    // The transaction type is used as a string key; a type missing from the map
                    // throws JSONException, which drops the whole timecard row but not the audit
                    // and warning rows.
                    String countText = transactionObj.getString(String.valueOf(timeCard.getTransactionType()));
                    // Times are yyyyMMddHHmmss numbers, and null or 0 leaves the text empty. A
                    // value ending in 143000 gives "14:30", or "02:30 pm" after lowercasing the
                    // 12-hour form.
                    if (timeCard.getActualTime() != null && timeCard.getActualTime() != 0) {
                        if (use24hrFmt)
                            outTimeContent = String.valueOf(TimeUtils.reformatDate(String.valueOf(timeCard.getActualTime()), "yyyyMMddHHmmss", "HH:mm", this).toLowerCase());
                        else
                            outTimeContent = String.valueOf(TimeUtils.reformatDate(String.valueOf(timeCard.getActualTime()), "yyyyMMddHHmmss", "hh:mm a", this).toLowerCase());
                    }
                    if (timeCard.getScheduleTime() != null && timeCard.getScheduleTime() != 0) {
                        if (use24hrFmt)
                            inTimeContent = String.valueOf(TimeUtils.reformatDate(String.valueOf(timeCard.getScheduleTime()), "yyyyMMddHHmmss", "HH:mm", this).toLowerCase());
                        else
                            inTimeContent = String.valueOf(TimeUtils.reformatDate(String.valueOf(timeCard.getScheduleTime()), "yyyyMMddHHmmss", "hh:mm a", this).toLowerCase());
                    }
                    String locationText;
                    // Example: unit id "42" found in the map with name "North" gives "42 - North".
                    if (!ViewUtils.isBlank(timeCard.getUnitId())) {
                        if (unitIdNameMap != null) {
                            if (unitIdNameMap.has(timeCard.getUnitId())) {
                                String unitIdText = unitIdNameMap.optString(timeCard.getUnitId());
                                locationText = timeCard.getUnitId() + " - " + unitIdText;
                            } else {
                                // An id that is missing from the map is paired with the cached
                                // unitName, not with a name for that id.
                                locationText = timeCard.getUnitId() + " - " + AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getString("unitName");
                            }
                        } else {
                            locationText = timeCard.getUnitId() + " - " + AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getString("unitName");
                        }
                    } else {
                        // A blank unit id takes both the id and the name from the cached
                        // unitBasicDetailsBO.
                        locationText = AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getString("unitId") + " - " + AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getString("unitName");
                    }
                    String deptText = ConfigParser.getDepartmentName(timeCard.getDeptId());
                    String activityText = "";
                    // activityText becomes the description of the last cache entry whose
                    // activityCode matches the punch's activity code.
                    if (!ViewUtils.isBlank(timeCard.getActivityCode())) {
                        JSONArray activityCodes = AppState.jsonCache.getJSONArray("activityCodes");
                        for (int i = 0; i < activityCodes.length(); i++) {
                            JSONObject acObj = activityCodes.getJSONObject(i);
                            if (acObj.has("activityCode") && timeCard.getActivityCode().equals(acObj.getString("activityCode")))
                                activityText = acObj.getString("description");
                        }
                    }
                    if (!ViewUtils.isBlank(timeCard.getReasonCode())) {
                        JSONObject reasonObj = AppState.jsonCache.getJSONObject("punchReasonCodeDescriptionMap");
                        // A reason code missing from the description map throws JSONException and
                        // drops the timecard row.
                        punchCodeText = reasonObj.getString(timeCard.getReasonCode());
                    }
                    long duration = timeCard.getDuration();
                    // The punch date is read as yyyyMMdd and rewritten in
                    // AppState.dateFormatMonthDayYear; a parse failure is logged and leaves the
                    // date empty while the row is still built.
                    SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd");
                    try {
                        Date d = parser.parse(String.valueOf(timeCard.getPunchDate()));
                        SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatMonthDayYear);
                        dateContent = formatter.format(d);
                    } catch (ParseException pe) {
                        EssLog.infoException(logTag, pe);
                    }

                    timeCardDetail.setTransaction(countText);
                    // A zero duration leaves the duration unset.
                    if (duration != 0)
                        timeCardDetail.setDuration(TimeUtils.formatHoursMinutes(duration));
                    timeCardDetail.setScheduledTime(inTimeContent);
                    timeCardDetail.setActualTime(outTimeContent);
                    timeCardDetail.setLocation(locationText);
                    timeCardDetail.setDepartment(deptText);
                    timeCardDetail.setActivity(activityText);
                    timeCardDetail.setReason(punchCodeText);
                    timeCardDetail.setDate(dateContent);

                    // The timecard row is flagged only as timecard data and holds the filled
                    // detail object.
                    currentRow = new HashMap<String, Object>(3);
                    currentRow.put("isWarningData", Boolean.valueOf(false));
                    currentRow.put("isAuditData", Boolean.valueOf(false));
                    currentRow.put("isTimeCardData", Boolean.valueOf(true));
                    currentRow.put("timecardData", timeCardDetail);
                    rows.add(currentRow);
                } catch (JSONException je) {
                    EssLog.warnException(logTag, je);
                }
                // For each audit, cached audits with the same audit id are scanned. Every entry
                // whose adjStartPunchId equals the punch's adjPunchId becomes an audit row.
                if (timeCard.getAudits() != null && timeCard.getAudits().size() > 0) {
                    // isMultiple is shared across all of the punch's audits, so only the first
                    // audit row added for the whole punch is marked false.
                    boolean isMultiple = false;
                    for (int i = 0; i < timeCard.getAudits().size(); i++) {
                        TimecardCount tc = timeCard.getAudits().get(i);
                        for (int j = 0; j < TimecardFragment2.TimecardCache.getAudits().size(); j++) {
                            if (tc.getAuditId() == TimecardFragment2.TimecardCache.getAudits().get(j).getAuditId()) {
                                for (k = 0; k < TimecardFragment2.TimecardCache.getAudits().get(j).getEntries().size(); k++) {
                                    TimecardEntry auditSublist = TimecardFragment2.TimecardCache.getAudits().get(j).getEntries().get(k);
                                    // The entry gets the audit's source, user name and time
                                    // before it is added.
                                    auditSublist.setAuditSource(TimecardFragment2.TimecardCache.getAudits().get(j).getAuditSource());
                                    auditSublist.setAuditUserName(TimecardFragment2.TimecardCache.getAudits().get(j).getAuditUserName());
                                    auditSublist.setAuditTime(TimecardFragment2.TimecardCache.getAudits().get(j).getAuditTime());
                                    // A map is made for each entry of a matching cached audit but
                                    // added only when the ids match. The source, user and time
                                    // above are set on every such entry, matched or not, and on
                                    // the cached objects themselves.
                                    listObject = new HashMap<String, Object>(3);
                                    if (timeCard.getAdjPunchId() == auditSublist.getAdjStartPunchId()) {
                                        listObject.put("isWarningData", Boolean.valueOf(false));
                                        listObject.put("isAuditData", Boolean.valueOf(true));
                                        listObject.put("warning_no_info", Boolean.valueOf(false));
                                        listObject.put("audit_no_info", Boolean.valueOf(false));
                                        listObject.put("isTimeCardData", Boolean.valueOf(false));
                                        // The first audit row gets auditHeaderVisibility false and
                                        // every later one gets true.
                                        if (!isMultiple)
                                            listObject.put("auditHeaderVisibility", Boolean.valueOf(false));
                                        else
                                            listObject.put("auditHeaderVisibility", Boolean.valueOf(true));
                                        listObject.put("auditsData", auditSublist);
                                        rows.add(listObject);
                                        isMultiple = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // stays true until a matching warning row has been added
                boolean show = true;
                // A cached warning matches on code and on punch date equal to its error date. When
                // the punch has a schedule time, it must also match by punch id or by review
                // time. Without one, code and date are enough.
                if (timeCard.getWarnings() != null && timeCard.getWarnings().size() > 0) {
                    // This flag is separate from the audit one and marks every warning row after
                    // the first as multiple.
                    boolean isMultiple = false;
                    for (int i = 0; i < timeCard.getWarnings().size(); i++) {
                        // Each punch warning is turned into a string and compared with cached
                        // codes; a code listed twice on the punch adds its matching warnings
                        // twice.
                        String warningCode = String.valueOf(timeCard.getWarnings().get(i));

                        for (int j = 0; j < TimecardFragment2.TimecardCache.getWarnings().size(); j++) {
                            if (warningCode.equals(TimecardFragment2.TimecardCache.getWarnings().get(j).getCode())) {
                                if (timeCard.getPunchDate() == TimecardFragment2.TimecardCache.getWarnings().get(j).getErrorDate()) {
                                    if (timeCard.getScheduleTime() != null
                                            && timeCard.getScheduleTime() != 0) {
                                        // Either a matching punch id or a schedule time equal to
                                        // the review time is enough.
                                        if (timeCard.getAdjPunchId() == TimecardFragment2.TimecardCache.getWarnings().get(j).getPunchId()
                                                || timeCard.getScheduleTime() == TimecardFragment2.TimecardCache.getWarnings().get(j).getReviewTime()) {
                                            TimecardWarning warning = TimecardFragment2.TimecardCache.getWarnings().get(j);

                                            listObject = new HashMap<String, Object>(3);
                                            listObject.put("isWarningData", Boolean.valueOf(true));
                                            listObject.put("isAuditData", Boolean.valueOf(false));
                                            listObject.put("warning_no_info", Boolean.valueOf(false));
                                            listObject.put("audit_no_info", Boolean.valueOf(false));
                                            listObject.put("isTimeCardData", Boolean.valueOf(false));
                                            if (!isMultiple)
                                                listObject.put("isMultipleWarning", Boolean.valueOf(false));
                                            else
                                                listObject.put("isMultipleWarning", Boolean.valueOf(true));
                                            listObject.put("warningData", warning);
                                            rows.add(listObject);
                                            isMultiple = true;
                                            // Any added warning row suppresses the warning
                                            // placeholder below.
                                            show = false;
                                        }
                                    } else {
                                        // This branch adds rows in the same form as the one above
                                        // when the punch has no schedule time.
                                        TimecardWarning warning = TimecardFragment2.TimecardCache.getWarnings().get(j);
                                        listObject = new HashMap<String, Object>(3);
                                        listObject.put("isWarningData", Boolean.valueOf(true));
                                        listObject.put("isAuditData", Boolean.valueOf(false));
                                        listObject.put("warning_no_info", Boolean.valueOf(false));
                                        listObject.put("audit_no_info", Boolean.valueOf(false));
                                        listObject.put("isTimeCardData", Boolean.valueOf(false));
                                        if (!isMultiple)
                                            listObject.put("isMultipleWarning", Boolean.valueOf(false));
                                        else
                                            listObject.put("isMultipleWarning", Boolean.valueOf(true));
                                        listObject.put("warningData", warning);
                                        rows.add(listObject);
                                        isMultiple = true;
                                        show = false;
                                    }
                                }
                            }
                        }
                    }
                }
                // Only a null or empty audit list adds this placeholder; audits that match no
                // cached entry add neither audit rows nor this row.
                if (timeCard.getAudits() == null || timeCard.getAudits().size() == 0) {
                    listObject = new HashMap<String, Object>(3);
                    listObject.put("isWarningData", Boolean.valueOf(false));
                    listObject.put("isAuditData", Boolean.valueOf(true));
                    listObject.put("audit_no_info", Boolean.valueOf(true));
                    listObject.put("warning_no_info", Boolean.valueOf(false));
                    listObject.put("isTimeCardData", Boolean.valueOf(false));
                    listObject.put("auditsData", null);
                    rows.add(listObject);
                }
                // Added when the punch has no warnings or none of them matched; for example,
                // warnings whose codes are not in the cache still get this row.
                if (timeCard.getWarnings() == null || timeCard.getWarnings().size() == 0 || show) {
                    listObject = new HashMap<String, Object>(3);
                    listObject.put("isWarningData", Boolean.valueOf(true));
                    listObject.put("isAuditData", Boolean.valueOf(false));
                    listObject.put("audit_no_info", Boolean.valueOf(false));
                    listObject.put("warning_no_info", Boolean.valueOf(true));
                    listObject.put("isTimeCardData", Boolean.valueOf(false));
                    listObject.put("isMultipleWarning", Boolean.valueOf(false));
                    listObject.put("warning", null);
                    rows.add(listObject);
                }
            }
        } catch (Exception e) {
            // Rows already appended stay in the list and are still shown.
            EssLog.infoException(logTag, e);
        }

    }
}
