/*
 * Shows the full details of one timecard audit entry passed in the launching intent and, when that
 * audit points at a punch in the loaded timecard, a second panel with that punch's type, time,
 * location, department, activity and pay code. onCreate binds the views, reads the serialized
 * audit and the optional unit id to name JSON map from the extras, and then calls populateViews
 * once. populateViews turns codes into text through description maps in AppState.jsonCache and
 * reads punch groups and special pays from TimecardFragment2.timecardData, so that shared timecard
 * must be loaded before this screen opens. Lookups are split over several try blocks, so a missing
 * key leaves unset only the fields after it in the same block.
 */
package com.valmeza.android.rws.ess.timecard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardEntry;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunchGroup;
import com.valmeza.android.rws.ess.timecard.model.TimecardTotals;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class to load Audit full message details
 *
 */
public class ESSAuditsDetails extends FragmentActivity {

    private static final String LOG_TAG = "$" + ESSAuditsDetails.class.getSimpleName() + "$";
    private TextView typeDescription;
    private TextView sourceDescription;
    private TextView byDescription;
    private TextView onDescription;
    private TextView actionDescription;
    private TextView reasonDescription;
    private TextView newValueDescription;
    private TextView oldValueDescription;
    private LinearLayout timecardLayout;
    private LinearLayout detailsLayout;
    private TextView typeDetailsDescription;
    private TextView emptyDetailsDescription;
    private TextView dateDetailsDescription;
    private TextView timeDetailsDescription;
    private TextView locationDetailsDescription;
    private TextView departmentDetailsDescription;
    private TextView activityDetailsDescription;
    private TextView payCodeDetailsDescription;
    private TextView amountLabel;
    private TextView amountValue;
    /**
     * Optional map from unit id to unit name, parsed from the "unitIdNameMap" extra. It stays null
     * when the extra is absent or is not valid JSON, and populateViews then falls back to the
     * single unit name in unitBasicDetailsBO.
     */
    private JSONObject unitIdNameMap;
    /**
     * The audit being shown, read from the "auditsData" extra. It is null when the intent carries
     * no extras, and populateViews then logs a null dereference instead of filling the audit
     * fields.
     */
    private TimecardEntry auditData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find nothing
        // to bind.
        setContentView(R.layout.ess_timecard_audit_details);

        try {
            ImageButton backButton = (ImageButton) findViewById(R.id.btn_back_tcd);
            detailsLayout = (LinearLayout) findViewById(R.id.DetailsLayout);
            timecardLayout = (LinearLayout) findViewById(R.id.LV_TimecardLayout);
            typeDescription = (TextView) findViewById(R.id.TV_Type_Description);
            sourceDescription = (TextView) findViewById(R.id.TV_Source_Description);
            byDescription = (TextView) findViewById(R.id.TV_By_Description);
            onDescription = (TextView) findViewById(R.id.TV_On_Description);
            actionDescription = (TextView) findViewById(R.id.TV_Action_Description);
            reasonDescription = (TextView) findViewById(R.id.TV_Reason_Description);
            newValueDescription = (TextView) findViewById(R.id.TV_New_value_Description);
            oldValueDescription = (TextView) findViewById(R.id.TV_Old_value_Description);
            typeDetailsDescription = (TextView) findViewById(R.id.TV_Type_Details_Description);
            emptyDetailsDescription = (TextView) findViewById(R.id.TV_Empty_Details_Description);
            dateDetailsDescription = (TextView) findViewById(R.id.TV_Date_Details_Description);
            timeDetailsDescription = (TextView) findViewById(R.id.TV_Time_Details_Description);
            locationDetailsDescription = (TextView) findViewById(R.id.TV_location_Details_Description);
            departmentDetailsDescription = (TextView) findViewById(R.id.TV_Department_Details_Description);
            activityDetailsDescription = (TextView) findViewById(R.id.TV_Activity_Details_Description);
            payCodeDetailsDescription = (TextView) findViewById(R.id.TV_PayCode_Details_Description);
            amountLabel = (TextView) findViewById(R.id.TV_Amount);
            amountValue = (TextView) findViewById(R.id.TV_Amount_Value);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                auditData = (TimecardEntry) bundle.getSerializable("auditsData");
                // The map is parsed in its own try, so malformed JSON only drops the unit names:
                // the audit has already been read, and populateViews still runs with unitIdNameMap
                // null.
                try {
                    String unitIdNameMapExtra = getIntent().getExtras().getString("unitIdNameMap");
                    if (unitIdNameMapExtra != null) {
                        unitIdNameMap = new JSONObject(unitIdNameMapExtra);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs only after both extras are read, because it depends on auditData and
            // unitIdNameMap being assigned.
            populateViews();
        } catch (Exception e) {
            // Any failure while binding views or reading extras is logged instead of crashing the
            // activity; populateViews is skipped if the failure came before it.
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * method to populate timecard audit details
     */
    public void populateViews() {
        try {
            // Starts as an empty punch and is replaced only by the punch found in the search
            // below; the details panel reads it only when berakCodeBelongsToPunch is true.
            TimecardPunch timecardPunch = new TimecardPunch();
            // True only when the USE_24HR_FMT property is exactly "Y"; an absent property or any
            // other value selects the 12-hour patterns. Putting the literal first means a null
            // property does not throw.
            boolean is24Hour = "Y".equals(AppState.appProperties.getProperty(getString(R.string.USE_24HR_FMT)))
                    ? true
                    : false;
            // Set once a punch with the audit's adjusted start punch id and a non-null audits list
            // is found; it alone decides whether the punch panels are shown.
            boolean berakCodeBelongsToPunch = false;
            try {

                // set values according to their text
                String actionDescVal = "";
                // A nonzero getErrorCode() takes precedence, and its decimal text is the key into
                // errorCodeDescriptionMap. Otherwise a non-blank startTypeN is the key. If neither
                // is present, the type is empty.
                if (auditData.getErrorCode() != 0) {
                    // Example: error code 105 looks up the key "105". getString throws
                    // JSONException for a code with no entry, which skips every remaining audit
                    // field down to the catch below, while the punch panel still runs.
                    actionDescVal = AppState.jsonCache.getJSONObject("errorCodeDescriptionMap").getString(
                            String.valueOf(auditData.getErrorCode()));
                } else if (!ViewUtils.isBlank(auditData.getStartTypeN())) {
                    actionDescVal = (AppState.jsonCache)
                            .getJSONObject("transactionTypeDescriptionMap")
                            .getString(auditData.getStartTypeN());
                }
                typeDescription.setText(actionDescVal);

                // A missing action type key throws here and leaves the action, source, by, reason,
                // times and amount unset.
                String actionVal = (AppState.jsonCache).getJSONObject(
                        "timecardAuditActionDescMap").getString(auditData.getActionType());

                // Only for action type "X" is the text a template. Its {profileName} placeholder is
                // filled from profileIdVsProfileNameMap, keyed by getAuditUserProfileId(). A blank
                // id shows the template unchanged.
                if ("X".equals(auditData.getActionType())) {

                    if (!ViewUtils.isBlank(auditData.getAuditUserProfileId())) {
                        String profileName = AppState.jsonCache.getJSONObject("profileIdVsProfileNameMap")
                                .getString(auditData.getAuditUserProfileId());
                        // Example: the template "Switched to {profileName}" with the name
                        // "Manager" displays "Switched to Manager". A profile id missing from the
                        // map throws and skips the fields after it.
                        actionDescription.setText(actionVal.replace("{profileName}", profileName));
                    } else {
                        actionDescription.setText(actionVal);
                    }
                } else {
                    actionDescription.setText(actionVal);
                }

                // A source code missing from timecardAuditSourceDescMap throws, leaving by,
                // reason, times and amount unset.
                String src = (AppState.jsonCache).getJSONObject(
                        "timecardAuditSourceDescMap").getString(auditData.getAuditSource());
                sourceDescription.setText(src);

                byDescription.setText(auditData.getAuditUserName());

                // The reason lookup has its own catch, so an unknown reason code leaves only the
                // reason blank, and the times and amount below are still filled.
                try {
                    if (!ViewUtils.isBlank(auditData.getReasonCodeN())) {
                        String reasonVal = AppState.jsonCache.getJSONObject(
                                "punchReasonCodeDescriptionMap").getString(auditData.getReasonCodeN());
                        reasonDescription.setText(reasonVal);
                    }
                } catch (JSONException je) {
                    EssLog.infoException(LOG_TAG, je);
                }

                // All three values are parsed as yyyyMMddHHmmss digits; only the output patterns
                // change with the mode, and lowercasing turns AM and PM into am and pm. Example: a
                // value ending in 143000 shows 14:30 in 24-hour mode and 02:30 pm in 12-hour mode.
                if (is24Hour) {
                    onDescription.setText(TimeUtils.reformatDate(
                            String.valueOf(auditData.getAuditTime()), "yyyyMMddHHmmss",
                            AppState.dateTimeFormat24, this).toLowerCase());
                    // The new and old values show only the time of day, without the date, and come
                    // from getAdjStartTimeN and getAdjStartTimeP.
                    newValueDescription.setText(TimeUtils.reformatDate(String.valueOf(auditData.getAdjStartTimeN()),
                            "yyyyMMddHHmmss", "HH:mm", this).toLowerCase());
                    oldValueDescription.setText(TimeUtils.reformatDate(String.valueOf(auditData.getAdjStartTimeP()),
                            "yyyyMMddHHmmss", "HH:mm", this).toLowerCase());
                } else {
                    onDescription.setText(TimeUtils.reformatDate(
                            String.valueOf(auditData.getAuditTime()), "yyyyMMddHHmmss",
                            AppState.dateTimeFormat12, this).toLowerCase());
                    newValueDescription.setText(TimeUtils.reformatDate(String.valueOf(auditData.getAdjStartTimeN()),
                            "yyyyMMddHHmmss", "hh:mm a", this).toLowerCase());
                    oldValueDescription.setText(TimeUtils.reformatDate(String.valueOf(auditData.getAdjStartTimeP()),
                            "yyyyMMddHHmmss", "hh:mm a", this).toLowerCase());
                }

                // Only for change type "S". A null change type throws and is caught above. The note
                // comes from the first totals row whose time segment id equals the audit's.
                if (auditData.getChangeType().equals("S")) {
                    // Special pays come from the timecard held by TimecardFragment2 and not from
                    // the intent, so a null timecardData throws here and leaves the amount blank.
                    ArrayList<TimecardTotals> allTotalsData = TimecardFragment2.timecardData.getSpecialPays();
                    String totalsNote = "";
                    if (!ViewUtils.isEmptyList(allTotalsData)) {
                        // If no row's segment id matches, the note stays empty and the amount is
                        // shown without a unit.
                        for (int i = 0; i < allTotalsData.size(); i++) {
                            TimecardTotals row = allTotalsData.get(i);
                            if (auditData.getTimeSegmentId() == row.getTimeSegmentId()) {
                                totalsNote = row.getUnit();
                                break;
                            }
                        }
                    }
                    // A zero or negative amount leaves the amount view as the layout set it.
                    // Example: with the note "hrs" the view shows the amount, a space and "hrs";
                    // with a blank note, only the amount.
                    if (auditData.getAmountN() > 0) {
                        if (!ViewUtils.isBlank(totalsNote)) {
                            amountValue.setText(String.valueOf(auditData.getAmountN()) + " " + totalsNote);
                        } else {
                            amountValue.setText(String.valueOf(auditData.getAmountN()));
                        }
                    }
                }
            } catch (Exception e) {
                // Logging here lets the punch search below run even when an audit lookup failed.
                EssLog.infoException(LOG_TAG, e);
            }

            // check for timecard punch details
            if (TimecardFragment2.timecardData.getPunchGroups() != null
                    && TimecardFragment2.timecardData.getPunchGroups().size() > 0) {
                // Every group's punches are checked. The break leaves only the inner loop, so a
                // matching punch in a later group replaces one found in an earlier group.
                for (int i = 0; i < TimecardFragment2.timecardData.getPunchGroups().size(); i++) {

                    for (int j = 0; j < ((TimecardPunchGroup) TimecardFragment2.timecardData.getPunchGroups().get(i)).getPunches().size(); j++) {
                        if (((TimecardPunch) ((TimecardPunchGroup) TimecardFragment2.timecardData.getPunchGroups().get(i)).getPunches().get(j)).getAdjPunchId() == auditData.getAdjStartPunchId()
                                && ((TimecardPunch) ((TimecardPunchGroup) TimecardFragment2.timecardData.getPunchGroups().get(i)).getPunches().get(j)).getAudits() != null) {
                            timecardPunch = (TimecardPunch) ((TimecardPunchGroup) TimecardFragment2.timecardData.getPunchGroups().get(i)).getPunches().get(j);
                            berakCodeBelongsToPunch = true;
                            break;
                        }
                    }
                }
            }
            // Without a matching punch, both the details and timecard layouts are hidden, so only
            // the audit fields remain.
            if (!berakCodeBelongsToPunch) {
                detailsLayout.setVisibility(View.GONE);
                timecardLayout.setVisibility(View.GONE);
            } else {
                detailsLayout.setVisibility(View.VISIBLE);
                timecardLayout.setVisibility(View.VISIBLE);
                // A transaction type of 0 leaves the type line as the layout set it; otherwise the
                // number's decimal text is the key into transactionTypeDescriptionMap.
                if (timecardPunch.getTransactionType() != 0) {
                    try {
                        String transactionTypevalue = AppState.jsonCache
                                .getJSONObject("transactionTypeDescriptionMap").getString(
                                        String.valueOf(timecardPunch.getTransactionType()));
                        // The descriptions "Clock In" and "Clock Out" are replaced with the shift
                        // start and shift end string resources; any other description is shown as
                        // it is.
                        if (transactionTypevalue.equals("Clock In")) {
                            typeDetailsDescription.setText(this.getString(R.string.ess_shift_start));
                        } else if (transactionTypevalue.equals("Clock Out")) {
                            typeDetailsDescription.setText(this.getString(R.string.ess_shift_end));
                        } else {
                            typeDetailsDescription.setText(transactionTypevalue);
                        }

                    } catch (JSONException je) {
                        EssLog.warnException(LOG_TAG, je);
                    }
                }

                emptyDetailsDescription.setText("");

                // The date uses dateFormatSlashed in both modes; only the time pattern changes.
                // Example: an actual time ending in 073000 shows 07:30, or 07:30 am in 12-hour
                // mode.
                if (is24Hour) {
                    dateDetailsDescription.setText(String.valueOf(TimeUtils.reformatDate(
                            String.valueOf(timecardPunch.getActualTime()), "yyyyMMddHHmmss",
                            AppState.dateFormatSlashed, this).toLowerCase()));
                    timeDetailsDescription.setText(String.valueOf(TimeUtils.reformatDate(
                            String.valueOf(timecardPunch.getActualTime()), "yyyyMMddHHmmss",
                            "HH:mm", this).toLowerCase()));
                } else {
                    dateDetailsDescription.setText(String.valueOf(TimeUtils.reformatDate(
                            String.valueOf(timecardPunch.getActualTime()), "yyyyMMddHHmmss",
                            AppState.dateFormatSlashed, this).toLowerCase()));
                    timeDetailsDescription.setText(String.valueOf(TimeUtils.reformatDate(
                            String.valueOf(timecardPunch.getActualTime()), "yyyyMMddHHmmss",
                            "hh:mm a", this).toLowerCase()));
                }
                // The three setText calls come after all the lookups, so a JSONException in any
                // lookup leaves location, department and activity all unset.
                try {
                    String locationDetail = "";
                    // If the map has the punch's unit id, the text is the id and its mapped name,
                    // for example "0412 - North". Otherwise the single unitName from
                    // unitBasicDetailsBO is appended to whatever id the punch has.
                    if (unitIdNameMap != null) {
                        if (unitIdNameMap.has(timecardPunch.getUnitId())) {
                            String unitName = unitIdNameMap.optString(timecardPunch.getUnitId());
                            locationDetail = timecardPunch.getUnitId() + " - " + unitName;
                        } else {
                            locationDetail = timecardPunch.getUnitId()
                                    + " - "
                                    + AppState.jsonCache.getJSONObject("unitBasicDetailsBO")
                                            .getString("unitName");
                        }
                    } else {
                        locationDetail = timecardPunch.getUnitId()
                                + " - "
                                + AppState.jsonCache.getJSONObject("unitBasicDetailsBO")
                                        .getString("unitName");
                    }
                    String departmentDetail = timecardPunch.getDeptId();
                    String activityDetail = "";
                    // A blank activity code leaves the activity empty. Otherwise activityCodes is
                    // scanned in order: entries without an activityCode key are skipped, and the
                    // first equal code supplies its description.
                    if (!ViewUtils.isBlank(timecardPunch.getActivityCode())) {
                        JSONArray jsonArray = AppState.jsonCache.getJSONArray("activityCodes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject sourceObject = jsonArray.getJSONObject(i);
                            if (sourceObject.has("activityCode")
                                    && timecardPunch.getActivityCode().equals(sourceObject.getString("activityCode"))) {
                                activityDetail = sourceObject.getString("description");
                                break;
                            }
                        }
                    }

                    locationDetailsDescription.setText(locationDetail);
                    departmentDetailsDescription.setText(departmentDetail);
                    activityDetailsDescription.setText(activityDetail);

                } catch (JSONException je) {
                    EssLog.warnException(LOG_TAG, je);
                }

                try {
                    // The pay code comes from the audit and not from the matched punch. A blank
                    // code leaves the view unchanged, and an unknown code only logs a warning, so
                    // the fields already set stay.
                    if (!ViewUtils.isBlank(auditData.getPayCodeN())) {
                        String earnCode = AppState.jsonCache
                                .getJSONObject("earnCodeDescriptionMap").getString(auditData.getPayCodeN());
                        payCodeDetailsDescription.setText(earnCode);

                    }
                } catch (JSONException je) {
                    EssLog.warnException(LOG_TAG, je);
                }

            }

        } catch (Exception e) {
            // Catches failures outside the inner catches, such as a null timecardData or auditData
            // during the punch search, so the screen stays open with whatever was already filled.
            EssLog.infoException(LOG_TAG, e);
        }
    }
}
