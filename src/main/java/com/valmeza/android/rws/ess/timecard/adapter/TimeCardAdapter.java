/*
 * Shows a mixed list of timecard punches, audit entries and warnings, where each row is a map of
 * Boolean flags plus one model object. getItemViewType reads the flags to pick one of five view
 * types, onCreateViewHolder inflates the matching layout, and onBindViewHolder calls
 * getItemViewType again before filling the views for that type. Audit and warning text is looked
 * up in description maps held in AppState.jsonCache, and times are reformatted per the 24-hour
 * setting, which is read again on each bind. getItemViewType writes the multipleWarning field that
 * the warning bind reads, so the two share state through the last warning row typed. A holder
 * whose bind finishes without reaching the outer catch is marked not recyclable.
 */
package com.valmeza.android.rws.ess.timecard.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardDetails;
import com.valmeza.android.rws.ess.timecard.model.TimecardEntry;
import com.valmeza.android.rws.ess.timecard.model.TimecardWarning;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.List;
import java.util.Map;

public class TimeCardAdapter extends RecyclerView.Adapter<TimeCardAdapter.TimeCardViewHolder> {
    private static final String TAG = "$" + TimeCardAdapter.class.getSimpleName() + "$";
    private LayoutInflater inflater;
    /**
     * Each map needs Boolean values under isTimeCardData, isAuditData and isWarningData; audit
     * rows also need audit_no_info and warning rows warning_no_info and isMultipleWarning. A
     * missing key unboxes null and throws NullPointerException.
     */
    private List<Map<String, Object>> data;
    private Context context;
    /**
     * Written by getItemViewType for warning rows only and read by the type 2 bind; because the
     * bind calls getItemViewType for its own position first, the value seen there belongs to that
     * row.
     */
    private boolean multipleWarning = false;

    public TimeCardAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is also the fallback: any flag mix other than exactly one true, such as all three
        // false or two true, matches no branch and gets the punch layout.
        int typeOfView = 0;
        if ((Boolean) data.get(position).get("isTimeCardData") && !(Boolean) data.get(position).get("isAuditData") &&
                !(Boolean) data.get(position).get("isWarningData")) {
            typeOfView = 0;
        } else if (!(Boolean) data.get(position).get("isTimeCardData") && (Boolean) data.get(position).get("isAuditData") &&
                !(Boolean) data.get(position).get("isWarningData")) {
            // An audit row with audit_no_info true becomes type 3, the no-info layout; otherwise
            // type 1 with full details.
            typeOfView = ((Boolean) data.get(position).get("audit_no_info")) ? 3 : 1;
        } else if (!(Boolean) data.get(position).get("isTimeCardData") && !(Boolean) data.get(position).get("isAuditData") &&
                (Boolean) data.get(position).get("isWarningData")) {
            // Side effect kept for the bind: the flag from this warning row overwrites the shared
            // field.
            multipleWarning = (Boolean) data.get(position).get("isMultipleWarning");
            // A warning row with warning_no_info true becomes type 4; otherwise type 2.
            typeOfView = ((Boolean) data.get(position).get("warning_no_info")) ? 4 : 2;
        }
        return typeOfView;
    }

    @NonNull
    @Override
    public TimeCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // These cases must match the numbers from getItemViewType. An unknown type leaves view
        // null, and setting its layout params below throws NullPointerException.
        switch (viewType) {
            case 0:
                // With a null root the layout's own root layout attributes are not applied, which
                // is why fixed params are set after the switch.
                view = inflater.inflate(R.layout.ess_timecard_details_timecard, null);
                break;
            case 1:
                view = inflater.inflate(R.layout.ess_timeard_details_audit, null);
                break;
            case 2:
                view = inflater.inflate(R.layout.ess_timecard_details_warnings_list, null);
                break;
            case 3:
                view = inflater.inflate(R.layout.ess_timecard_audit_no_info, null);
                break;
            case 4:
                view = inflater.inflate(R.layout.ess_timecard_warning_no_info, null);
                break;
        }
        // Inflated without the list as parent, the row takes the list's width here.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TimeCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeCardViewHolder holder, int position) {
        try {
            // Called again here rather than trusting the holder's type so that multipleWarning is
            // refreshed for this exact position before case 2 reads it.
            int type = getItemViewType(position);
            Map<String, Object> row = data.get(position);
            // Read on every bind, so a changed setting applies to rows bound afterwards; only "Y"
            // means 24-hour.
            boolean use24hrFormat = "Y".equals(AppState.properties.getProperty(context.getString(R.string.USE_24HR_FMT)));
            // Types 3 and 4 have no case: their no-info layouts need no data, and they only reach
            // setIsRecyclable below.
            switch (type) {
                case 0:
                    // A value of another type throws ClassCastException, which the outer catch
                    // logs without marking the holder.
                    TimecardDetails timecardDetails = (TimecardDetails) row.get("timecardData");
                    // A null details object leaves every view with its inflated text.
                    if (timecardDetails != null) {
                        holder.timecardDateView.setText(timecardDetails.getDate());
                        holder.actualTimeView.setText(timecardDetails.getActualTime());
                        holder.scheduledTimeView.setText(timecardDetails.getScheduledTime());
                        holder.locationView.setText(timecardDetails.getLocation());
                        holder.departmentView.setText(timecardDetails.getDepartment());
                        holder.activityView.setText(timecardDetails.getActivity());
                        holder.reasonView.setText(timecardDetails.getReason());
                        holder.durationTimeView.setText(timecardDetails.getDuration());

                        // The transaction text picks the icon, and an unmatched value keeps the
                        // layout's default image. A null one throws here; the outer catch then
                        // skips the rest of the bind, including setIsRecyclable.
                        if (timecardDetails.getTransaction().equals("Break Start")) {
                            holder.weeklyStatusIcon.setImageResource(R.drawable.ess_break_start);
                        } else if (timecardDetails.getTransaction().equals("Break End")) {
                            holder.weeklyStatusIcon.setImageResource(R.drawable.ess_break_end);
                        } else if (timecardDetails.getTransaction().equals("Clock In")) {
                            holder.weeklyStatusIcon.setImageResource(R.drawable.ess_start_white);
                        } else if (timecardDetails.getTransaction().equals("Clock Out")) {
                            holder.weeklyStatusIcon.setImageResource(R.drawable.ess_stop_white);
                        } else if (timecardDetails.getTransaction().equals("Meal Start")) {
                            holder.weeklyStatusIcon.setImageResource(R.drawable.ess_meal_start);
                        } else if (timecardDetails.getTransaction().equals("Meal End")) {
                            holder.weeklyStatusIcon.setImageResource(R.drawable.ess_meal_end);
                        } else if (timecardDetails.getTransaction().equals("Labor Transfer")) {
                            holder.weeklyStatusIcon.setImageResource(R.drawable.ess_borrowed_employee);
                        } else if (timecardDetails.getTransaction().equals("On Schedule")) {
                            holder.weeklyStatusIcon.setImageResource(R.drawable.ess_meal_end);
                        }

                        // Clock In and Clock Out are relabelled from string resources; every other
                        // transaction, including an unmatched one, is shown as its raw text.
                        if (timecardDetails.getTransaction().equals("Clock In")) {
                            holder.timecardTxnDescriptionView.setText(context.getString(R.string.ess_shift_start));
                        } else if (timecardDetails.getTransaction().equals("Clock Out")) {
                            holder.timecardTxnDescriptionView.setText(context.getString(R.string.ess_shift_end));
                        } else {
                            holder.timecardTxnDescriptionView.setText(timecardDetails.getTransaction());
                        }
                    }


                    break;
                case 1:
                    TimecardEntry timeCardEntryData = (TimecardEntry) row.get("auditsData");
                    // Unboxed before the null check on the entry, so a row without this key throws
                    // into the outer catch.
                    boolean auditHeader = (boolean) row.get("auditHeaderVisibility");
                    if (timeCardEntryData != null) {
                        if (auditHeader) {
                            // Hidden only, never made visible again here; this relies on the
                            // holder not being reused for another position.
                            holder.auditLayout.setVisibility(View.GONE);
                        }
                        try {
                            // optString returns an empty string for an unknown change type, so the
                            // type shows blank while the remaining fields still bind.
                            String auditType = AppState.jsonCache.getJSONObject("timecardAuditTypeDescMap").optString(timeCardEntryData.getChangeType());
                            holder.typeDescriptionView.setText(auditType);

                            if (use24hrFormat) {
                                holder.onDescriptionView.setText(TimeUtils.reformatDate(String.valueOf(timeCardEntryData.getAuditTime()),
                                        "yyyyMMddHHmmss", AppState.dateTimeFormat24, context).toLowerCase());
                                // The audit time keeps full date and time, while the new and old
                                // values use only a time-of-day pattern, HH:mm here and hh:mm a in
                                // the 12-hour branch, lowercased so PM shows as pm.
                                holder.newValueDescriptionView.setText(TimeUtils.reformatDate(String.valueOf(timeCardEntryData.getAdjStartTimeN()),
                                        "yyyyMMddHHmmss", "HH:mm", context).toLowerCase());
                                holder.oldValueDescriptionView.setText(TimeUtils.reformatDate(String.valueOf(timeCardEntryData.getAdjStartTimeP()),
                                        "yyyyMMddHHmmss", "HH:mm", context).toLowerCase());
                            } else {
                                holder.onDescriptionView.setText(TimeUtils.reformatDate(String.valueOf(timeCardEntryData.getAuditTime()),
                                        "yyyyMMddHHmmss", AppState.dateTimeFormat12, context).toLowerCase());
                                holder.newValueDescriptionView.setText(TimeUtils.reformatDate(String.valueOf(timeCardEntryData.getAdjStartTimeN()),
                                        "yyyyMMddHHmmss", "hh:mm a", context).toLowerCase());
                                holder.oldValueDescriptionView.setText(TimeUtils.reformatDate(String.valueOf(timeCardEntryData.getAdjStartTimeP()),
                                        "yyyyMMddHHmmss", "hh:mm a", context).toLowerCase());
                            }

                            // Unlike the type lookup, getString throws JSONException for an
                            // unknown source, which skips the by, action and reason fields for
                            // this row.
                            String auditSource = AppState.jsonCache.getJSONObject("timecardAuditSourceDescMap").getString(timeCardEntryData.getAuditSource());
                            holder.sourceDescriptionView.setText(auditSource);
                            holder.byDescriptionView.setText(timeCardEntryData.getAuditUserName());

                            String auditAction = AppState.jsonCache.getJSONObject("timecardAuditActionDescMap").getString(timeCardEntryData.getActionType());
                            holder.actionDescriptionView.setText(auditAction);

                            // A null or empty reason code leaves the reason view with its inflated
                            // text instead of looking it up.
                            if (timeCardEntryData.getReasonCodeN() != null && timeCardEntryData.getReasonCodeN().length() > 0) {
                                String auditReason = AppState.jsonCache.getJSONObject("punchReasonCodeDescriptionMap").getString(timeCardEntryData.getReasonCodeN());
                                holder.reasonDescriptionView.setText(auditReason);
                            }
                        } catch (Exception e) {
                            // Any lookup or format failure leaves the remaining audit fields as
                            // they were, while the row is still marked not recyclable below.
                            EssLog.warnException(TAG, e);
                        }
                    }
                    break;
                case 2:
                    TimecardWarning warningData = (TimecardWarning) row.get("warningData");

                    // Hides the per-warning details when the row is flagged as one of multiple
                    // warnings; it is never shown again in this bind.
                    if(multipleWarning) {
                        holder.warningsDetailsLayout.setVisibility(View.GONE);
                    }

                    if (warningData != null) {
                        try {
                            // An error code missing from the map throws here and skips the time
                            // and review fields.
                            holder.warningDescriptionView.setText(AppState.jsonCache.getJSONObject("errorCodeDescriptionMap").getString(warningData.getErrorCode()));

                            if (use24hrFormat) {
                                // Concatenating with an empty string turns the numeric time into
                                // its digit string before it is parsed as yyyyMMddHHmmss.
                                holder.warningTimeView.setText(TimeUtils.reformatDate("" + warningData.getErrorTime(), "yyyyMMddHHmmss", AppState.dateTimeFormat24, context));
                            } else {
                                holder.warningTimeView.setText(TimeUtils.reformatDate("" + warningData.getErrorTime(), "yyyyMMddHHmmss", AppState.dateTimeFormat12, context));
                            }

                            if (warningData.getReviewReason() != null && warningData.getReviewReason().length() > 0) {
                                // Looked up only for a non-empty reason; an unknown reason throws
                                // and also skips the reviewer and review time.
                                holder.warningReasonView.setText(AppState.jsonCache.getJSONObject("reviewWarningReasonCodeDescriptionMap").getString(warningData.getReviewReason()));
                            }
                            if (warningData.getReviewerName() != null && warningData.getReviewerName().length() > 0) {
                                holder.warningReviewedByView.setText(warningData.getReviewerName());
                            }
                            // A review time of zero or less leaves the reviewed-on field as
                            // inflated.
                            if (warningData.getReviewTime() > 0) {
                                if (use24hrFormat) {
                                    holder.warningReviewedOnView.setText(TimeUtils.reformatDate("" + warningData.getReviewTime(), "yyyyMMddHHmmss", AppState.dateTimeFormat24, context));
                                } else {
                                    holder.warningReviewedOnView.setText(TimeUtils.reformatDate("" + warningData.getReviewTime(), "yyyyMMddHHmmss", AppState.dateTimeFormat12, context));
                                }
                            }

                        } catch (Exception e) {
                            EssLog.infoException(TAG, e);
                        }
                    }
                    break;
            }
            // Holders are not reused, so fields that a bind sets only conditionally, such as
            // hidden layouts and optional reason texts, never carry over to another position.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            // Failures that escape the inner catches land here and skip setIsRecyclable, so such a
            // holder can be reused with its earlier values.
            EssLog.infoException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every row in the data list, whatever its type.
        return data.size();
    }

    /**
     * Looks up the ids of all five layouts in whichever one was inflated; ids absent from that
     * layout give null fields, and each bind case reads only the views of its own type.
     */
    public class TimeCardViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout warningsDetailsLayout;
        private RelativeLayout warningDetailsLayout;
        private TextView warningDescriptionView;
        private TextView warningTimeView;
        private TextView warningReasonView;
        private TextView warningReviewedByView;
        private TextView warningReviewedOnView;
        private TextView warningDescriptionLabel;
        private TextView warningTimeLabel;
        private TextView warningReasonLabel;
        private TextView warningReviewedByLabel;
        private TextView warningReviewedOnLabel;
        private TextView timecardDateView;
        private ImageView weeklyStatusIcon;
        private TextView timecardTxnDescriptionView;
        private TextView actualTimeView, scheduledTimeView, locationView, departmentView, activityView, reasonView, durationTimeView;
        private TextView actualTimeLabel, scheduledTimeLabel, locationLabel, departmentLabel, activityLabel, reasonLabel, durationTimeLabel;
        private RelativeLayout auditDetailsLayout;
        private TextView typeDescriptionView, sourceDescriptionView, byDescriptionView, onDescriptionView, actionDescriptionView;
        private TextView reasonDescriptionView, newValueDescriptionView, oldValueDescriptionView;
        private LinearLayout auditLayout;
        private TextView typeLabel, sourceLabel, byLabel, onSourceLabel, actionLabel, auditReasonLabel, newValueLabel, oldValueLabel;

        public TimeCardViewHolder(View itemView) {
            super(itemView);
            warningsDetailsLayout = (LinearLayout) itemView.findViewById(R.id.warningsDetailsLayout);
            warningDetailsLayout = (RelativeLayout) itemView.findViewById(R.id.warningDetailsLayout);
            warningDescriptionView = (TextView) itemView.findViewById(R.id.TV_warning_Description);
            warningTimeView = (TextView) itemView.findViewById(R.id.TV_warning_Time);
            warningReasonView = (TextView) itemView.findViewById(R.id.TV_warning_Reason);
            warningReviewedByView = (TextView) itemView.findViewById(R.id.TV_warning_ReviewedBy);
            warningReviewedOnView = (TextView) itemView.findViewById(R.id.TV_warning_ReviewedOn);
            warningDescriptionLabel = (TextView) itemView.findViewById(R.id.warningDescription);
            warningTimeLabel = (TextView) itemView.findViewById(R.id.warning_Time);
            warningReasonLabel = (TextView) itemView.findViewById(R.id.warning_Reason);
            warningReviewedByLabel = (TextView) itemView.findViewById(R.id.warning_ReviewedBy);
            warningReviewedOnLabel = (TextView) itemView.findViewById(R.id.warning_ReviewedOn);
            timecardDateView = (TextView) itemView.findViewById(R.id.TV_timecard_date);
            weeklyStatusIcon = (ImageView) itemView.findViewById(R.id.IV_tc_weekly_status);
            timecardTxnDescriptionView = (TextView) itemView.findViewById(R.id.TV_timecard_txnDescription);
            actualTimeView = (TextView) itemView.findViewById(R.id.TV_actualTime);
            scheduledTimeView = (TextView) itemView.findViewById(R.id.TV_scheduledTime);
            locationView = (TextView) itemView.findViewById(R.id.TV_location);
            departmentView = (TextView) itemView.findViewById(R.id.TV_department);
            activityView = (TextView) itemView.findViewById(R.id.TV_activity);
            reasonView = (TextView) itemView.findViewById(R.id.TV_reason);
            durationTimeView = (TextView) itemView.findViewById(R.id.TV_durationTime);
            actualTimeLabel = (TextView) itemView.findViewById(R.id.actualTime);
            scheduledTimeLabel = (TextView) itemView.findViewById(R.id.scheduledTime);
            locationLabel = (TextView) itemView.findViewById(R.id.location);
            departmentLabel = (TextView) itemView.findViewById(R.id.department);
            activityLabel = (TextView) itemView.findViewById(R.id.activity);
            reasonLabel = (TextView) itemView.findViewById(R.id.reason);
            durationTimeLabel = (TextView) itemView.findViewById(R.id.durationTime);
            auditDetailsLayout = (RelativeLayout) itemView.findViewById(R.id.auditDetailsLayout);
            typeDescriptionView = (TextView) itemView.findViewById(R.id.TV_Type_Description);
            sourceDescriptionView = (TextView) itemView.findViewById(R.id.TV_Source_Description);
            byDescriptionView = (TextView) itemView.findViewById(R.id.TV_By_Description);
            onDescriptionView = (TextView) itemView.findViewById(R.id.TV_On_Description);
            actionDescriptionView = (TextView) itemView.findViewById(R.id.TV_Action_Description);
            reasonDescriptionView = (TextView) itemView.findViewById(R.id.TV_Reason_Description);
            newValueDescriptionView = (TextView) itemView.findViewById(R.id.TV_New_value_Description);
            oldValueDescriptionView = (TextView) itemView.findViewById(R.id.TV_Old_value_Description);
            auditLayout = (LinearLayout) itemView.findViewById(R.id.auditLayout);
            typeLabel = (TextView) itemView.findViewById(R.id.TV_Type);
            sourceLabel = (TextView) itemView.findViewById(R.id.TV_Source);
            byLabel = (TextView) itemView.findViewById(R.id.TV_By);
            onSourceLabel = (TextView) itemView.findViewById(R.id.On_Source);
            actionLabel = (TextView) itemView.findViewById(R.id.TV_Action);
            auditReasonLabel = (TextView) itemView.findViewById(R.id.TV_Reason);
            newValueLabel = (TextView) itemView.findViewById(R.id.TV_New_value);
            oldValueLabel = (TextView) itemView.findViewById(R.id.TV_Old_value);
        }
    }
}
