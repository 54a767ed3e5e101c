/*
 * Shows a timecard's audit trail as a RecyclerView list that mixes day header rows with audit
 * rows, all driven by a caller-supplied list of maps. Each map's "isHeader" flag sets the view
 * type. That type decides the layout in onCreateViewHolder and which fields onBindViewHolder
 * fills. Audit rows turn a TimecardEntry into text in three ways: descriptions come from lookups
 * in AppState.jsonCache, times are formatted by the 24-hour setting in AppState.properties, and
 * special-pay units come from TimecardFragment2.TimecardCache. Bind failures are logged and the
 * row is left partly filled.
 */
package com.valmeza.android.rws.ess.timecard.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.TimecardFragment2;
import com.valmeza.android.rws.ess.timecard.model.TimecardEntry;
import com.valmeza.android.rws.ess.timecard.model.TimecardTotals;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each item map must hold a Boolean under "isHeader". Header maps also carry "schDayText", and
 * audit maps carry a TimecardEntry under "auditsData".
 */
public class AuditAdapter extends RecyclerView.Adapter<AuditAdapter.AuditViewHolder> {

    /**
     * Tag passed to EssLog: the simple class name wrapped in dollar signs, e.g. "$AuditAdapter$".
     */
    private static final String logTag = "$" + AuditAdapter.class.getSimpleName() + "$";
    private LayoutInflater inflater;
    private Context context;
    private List<Map<String, Object>> items;


    /**
     * The list is kept as given, not copied, so later changes to it reach the screen only after
     * the caller notifies the adapter.
     */
    public AuditAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;

    }

    @Override
    public int getItemViewType(int position) {
        // Gives 1 for an audit row when "isHeader" is false and 0 for a header when it is true. A
        // map without that key makes the Boolean unboxing throw NullPointerException.
        return !((Boolean) items.get(position).get("isHeader")) &&
                !(Boolean) items.get(position).get("isHeader") ? 1 : 0;
    }

    @NonNull
    @Override
    public AuditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = null;

        // view stays null only for a type other than 0 or 1, which getItemViewType never returns.
        switch (viewType) {
            // header
            case 0:
                view = inflater.inflate(R.layout.ess_pay_result_hdr, null);
                break;
            case 1:
                view = inflater.inflate(R.layout.ess_timecard_audit_list_item, null);
                break;
        }

        return new AuditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AuditViewHolder holder, final int position) {
        try {
            int viewType = getItemViewType(position);
            Map<String, Object> rowData = items.get(position);
            //setting default fields data
            TimecardEntry auditData = (TimecardEntry) rowData.get("auditsData");
            // Header rows set only schDay, and a header map without "schDayText" sets null text.
            // Audit rows fill every other field.
            switch (viewType) {
                case 0:
                    holder.schDay.setText((String) rowData.get("schDayText"));
                    break;
                case 1:
                    // Read again on every bind, so a changed property shows the next time each row
                    // is bound.
                    boolean use24hrFmt = "Y".equals(AppState.properties.getProperty(context.getString(R.string.USE_24HR_FMT)));
                    try {
                        JSONObject timecardAuditTypeDescMap = AppState.jsonCache.getJSONObject("timecardAuditTypeDescMap");
                        // A change type with no key gives an empty description. The other
                        // lookups use getString, which throws JSONException when a key is missing.
                        // The inner catch then ends this row, so every field set after the failing
                        // lookup keeps whatever text it already had.
                        String timecardDescriptionString = timecardAuditTypeDescMap.optString(auditData.
                                getChangeType());
                        holder.txnDescription.setText(timecardDescriptionString);

                        JSONObject timecardAuditActionDescMap = AppState.jsonCache.getJSONObject("timecardAuditActionDescMap");
                        String timecardAuditActionDescString = timecardAuditActionDescMap.
                                getString(auditData.getActionType());

                        // Only action type "X" with a non-blank audit user profile id has each
                        // "{profileName}" in the description replaced by the name found in
                        // profileIdVsProfileNameMap. Every other row shows the action description
                        // unchanged.
                        if ("X".equals(auditData.getActionType())) {
                            if (!ViewUtils.isBlank(auditData.getAuditUserProfileId())) {
                                JSONObject profileIdVsProfileNameMap = AppState.jsonCache.
                                        getJSONObject("profileIdVsProfileNameMap");
                                String profileName = profileIdVsProfileNameMap.
                                        getString(auditData.getAuditUserProfileId());
                                holder.status.setText(timecardAuditActionDescString.replace("{profileName}", profileName));
                            } else {
                                holder.status.setText(timecardAuditActionDescString);
                            }
                        } else {
                            holder.status.setText(timecardAuditActionDescString);
                        }

                        holder.user.setText(auditData.getAuditUserName());

                        // All three values arrive as yyyyMMddHHmmss numbers turned to text with
                        // String.valueOf. The audit time uses the app's date-time pattern, while
                        // old and new values show only the clock time of the previous and new
                        // adjusted start times. Lowercasing turns AM/PM markers into am/pm.
                        if (use24hrFmt) {
                            holder.time.setText(TimeUtils.reformatJsonDate(String.valueOf(
                                    auditData.getAuditTime()), "yyyyMMddHHmmss", AppState.dateTimeFormat24, context).toLowerCase());
                            holder.oldValue.setText(TimeUtils.reformatJsonDate(String.valueOf(
                                    auditData.getAdjStartTimeP()), "yyyyMMddHHmmss", "HH:mm", context).toLowerCase());
                            holder.newValue.setText(TimeUtils.reformatJsonDate(String.valueOf(
                                    auditData.getAdjStartTimeN()), "yyyyMMddHHmmss", "HH:mm", context).toLowerCase());
                        } else {
                            holder.time.setText(TimeUtils.reformatJsonDate(String.valueOf(
                                    auditData.getAuditTime()), "yyyyMMddHHmmss", AppState.dateTimeFormat12, context).toLowerCase());
                            holder.oldValue.setText(TimeUtils.reformatJsonDate(String.valueOf(
                                    auditData.getAdjStartTimeP()), "yyyyMMddHHmmss", "hh:mm a", context).toLowerCase());
                            holder.newValue.setText(TimeUtils.reformatJsonDate(String.valueOf(
                                    auditData.getAdjStartTimeN()), "yyyyMMddHHmmss", "hh:mm a", context).toLowerCase());
                        }
                        // Special-pay changes ("S") can overwrite the start-time text set just
                        // above. The unit comes from the first special pay whose id matches the
                        // entry's time segment id. It stays empty when nothing matches or the
                        // cache list is empty. A zero amount leaves that field's time text in
                        // place. A non-zero amount shows the amount, followed by a space and the
                        // unit when the unit is not blank.
                        if (auditData.getChangeType().equals("S")) {
                            String unit = "";
                            ArrayList<TimecardTotals> timecardTotalsList = TimecardFragment2.TimecardCache.getSpecialPays();
                            if (!ViewUtils.isEmptyList(timecardTotalsList)) {
                                for (int i = 0; i < timecardTotalsList.size(); i++) {
                                    TimecardTotals totals = timecardTotalsList.get(i);
                                    if (auditData.getTimeSegmentId() == totals.getId()) {
                                        unit = totals.getUnit();
                                        break;
                                    }
                                }
                            }

                            if (auditData.getAmountN() != 0) {

                                if (!ViewUtils.isBlank(unit)) {
                                    holder.newValue.setText(String.valueOf(auditData.getAmountN()) + " " + unit);
                                } else {
                                    holder.newValue.setText(String.valueOf(auditData.getAmountN()));
                                }
                            }

                            if (auditData.getAmountP() != 0) {
                                if (!ViewUtils.isBlank(unit)) {
                                    holder.oldValue.setText(String.valueOf(auditData.getAmountP()) + " " + unit);
                                } else {
                                    holder.oldValue.setText(String.valueOf(auditData.getAmountP()));
                                }
                            }
                        }

                    } catch (Exception ex) {
                        // Any exception from the lookups or formatting stops here, not only
                        // JSONException, so the outer catch is skipped and setIsRecyclable still
                        // runs.
                        EssLog.warnException(logTag, ex);
                    }

                    break;
            }
            // Keeps RecyclerView from reusing this holder's view for another position. It runs
            // only when the bind has not thrown to the outer catch.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One holder type serves both layouts. findViewById gives null for ids absent from the
     * inflated layout, so some fields may be null depending on the row type.
     */
    public class AuditViewHolder extends RecyclerView.ViewHolder {

        TextView schDay, txnDescription, oldValue, status, time, newValue, user;

        public AuditViewHolder(View itemView) {
            super(itemView);

            this.txnDescription = (TextView) itemView.findViewById(R.id.TV_audit_txnDescription);
            this.status = (TextView) itemView.findViewById(R.id.TV_audit_status);
            this.oldValue = (TextView) itemView.findViewById(R.id.TV_audit_old_Value);
            this.newValue = (TextView) itemView.findViewById(R.id.TV_audit_New_Value);
            this.user = (TextView) itemView.findViewById(R.id.TV_audit_User);
            this.time = (TextView) itemView.findViewById(R.id.TV_audit_time);
            this.schDay = (TextView) itemView.findViewById(R.id.TV_sch_day);

        }


    }
}
