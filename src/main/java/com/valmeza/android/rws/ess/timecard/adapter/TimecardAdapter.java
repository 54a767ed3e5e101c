/*
 * Shows a weekly timecard as a RecyclerView of day header rows and punch rows, built from a flat
 * list of maps. Each map's "isHeader" flag picks view type 0 or 1, which selects the inflated
 * layout and the bind branch. Header rows show scheduled and actual durations and the day text.
 * Punch rows format the scheduled and actual times as 12- or 24-hour text, based on the
 * USE_24HR_FMT property in AppState. They then look up the transaction description in the shared
 * AppState.jsonCache and use that text to pick the status icon. They also mark missed punches,
 * warning review status and audits.
 */
package com.valmeza.android.rws.ess.timecard.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter listing time-card punches grouped under day headers.
 *
 */
public class TimecardAdapter extends
        RecyclerView.Adapter<TimecardAdapter.TimecardViewHolder> {

    /**
     * Wraps the simple class name in dollar signs, giving "$TimecardAdapter$".
     */
    private static final String logTag = "$" + TimecardAdapter.class.getSimpleName() + "$";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as passed in. Every map needs a Boolean "isHeader". Header maps also need Long
     * "actualDuration" and "scheduleDuration" values and a String "schDayText". Punch maps carry a
     * TimecardPunch under "timecardData".
     */
    private List<Map<String, Object>> items;

    public TimecardAdapter(Context context, List<Map<String, Object>> data) {

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = data;
    }


    @NonNull
    @Override
    public TimecardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = null;
        // i comes from getItemViewType, which only returns 0 or 1.
        switch (i) {
            case 0: // header
                v = inflater.inflate(R.layout.ess_timecard_hdr, null);
                break;
            case 1: // child
                v = inflater.inflate(R.layout.ess_timecard_list_item, null);
                break;
        }
        return new TimecardViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxing means a missing or null "isHeader" throws NullPointerException, which fails the
        // layout pass rather than being caught.
        if ( ((Boolean) items.get(position).get("isHeader")) ||
                ((Boolean) items.get(position).get("isHeader")))
            return 0; // header
        else
            return 1; // child
    }

    @Override
    public void onBindViewHolder(@NonNull TimecardViewHolder viewHolder, int position) {

        // Exceptions from casts, unboxing or missing keys anywhere in binding are logged at info
        // level, leaving the row partly filled instead of crashing.
        try {
            int type = getItemViewType(position);

            Map<String, Object> itemAtPos = items.get(position);

            // Maps without "timecardData" keep this empty punch. A key present with a null value
            // yields null, which the check before the punch branch guards against.
            TimecardPunch timePunch = new TimecardPunch();
            List<TimecardPunch> timeCardPunches = new ArrayList<>();
            if (itemAtPos.containsKey("timecardData")) {
                timePunch = (TimecardPunch) itemAtPos.get("timecardData");
            }
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> ob = items.get(i);
                if (ob.containsKey("timecardData")) {
                    timeCardPunches.add((TimecardPunch) ob.get("timecardData"));
                }
            }

            // Only the exact value "Y" selects 24-hour output; any other value, or no property,
            // gives 12-hour times.
            boolean is24hrFmt = "Y".equals(AppState.properties.getProperty(context.getString(R.string.USE_24HR_FMT)));

            switch (type) {
                case 0: // header
                    // Despite the names, these hold durations. A missing key fails the unboxing
                    // and falls to the outer catch.
                    long lActualStartTime = (Long) itemAtPos.get("actualDuration");
                    long lScheduledStartTime = (Long) itemAtPos.get("scheduleDuration");
                    //format scheduled and actual durations
                    if (lScheduledStartTime > 0)
                        viewHolder.startTimeView.setText(TimeUtils.formatHoursMinutes(lScheduledStartTime));
                    // Zero or negative durations leave the layout's text in place.
                    if (lActualStartTime > 0)
                        viewHolder.actualStartTimeView.setText(TimeUtils.formatHoursMinutes(lActualStartTime));
                    viewHolder.dayView.setText((String) itemAtPos.get("schDayText"));

                break;
                case 1: // child
                    String strTimeStamp = "";
                    String txnDescription = "";
                    String actTxnStrTimeStamp = "";

                    if (timePunch != null) {
                        try {
                            // Times are stored as numbers whose digits read as yyyyMMddHHmmss. A
                            // time of day of 13:05:00 becomes "13:05" in 24-hour form, or "01:05
                            // pm" after lower-casing the 12-hour form. A null or zero time leaves
                            // the string empty.
                            if (timePunch.getScheduleTime() != null && timePunch.getScheduleTime() != 0L) {
                                if (is24hrFmt) {
                                    strTimeStamp = String.valueOf(TimeUtils.reformatDate(String.valueOf(timePunch.getScheduleTime()), "yyyyMMddHHmmss", "HH:mm", context).toLowerCase());
                                } else {
                                    strTimeStamp = String.valueOf(TimeUtils.reformatDate(String.valueOf(timePunch.getScheduleTime()), "yyyyMMddHHmmss", "hh:mm a", context).toLowerCase());
                                }
                            }
                            if (timePunch.getActualTime() != null && timePunch.getActualTime() != 0L) {
                                if (is24hrFmt) {
                                    actTxnStrTimeStamp = String.valueOf(TimeUtils.reformatDate(String.valueOf(timePunch.getActualTime()), "yyyyMMddHHmmss", "HH:mm", context).toLowerCase());
                                } else {
                                    actTxnStrTimeStamp = String.valueOf(TimeUtils.reformatDate(String.valueOf(timePunch.getActualTime()), "yyyyMMddHHmmss", "hh:mm a", context).toLowerCase());
                                }
                            }
                            //determine transaction descriptions and transaction status icons
                            JSONObject txnTypeDescMap = AppState.jsonCache.getJSONObject("transactionTypeDescriptionMap");
                            // The map is keyed by the transaction type's string form. An unknown
                            // type leaves the description empty, so no icon or text is set. If the
                            // map itself is missing, getJSONObject throws JSONException and the
                            // rest of the row is skipped.
                            if (txnTypeDescMap.has(String.valueOf(timePunch.getTransactionType()))) {
                                txnDescription = txnTypeDescMap.getString(String.valueOf(timePunch.getTransactionType()));
                            }

                            //set scheduled and actual start time
                            viewHolder.timecardStartView.setText(strTimeStamp);
                            viewHolder.timecardActStartView.setText(actTxnStrTimeStamp);

                            //set the status icon for the transaction type
                            if (txnDescription.equals("Break Start")) {
                                // Icons are chosen by the exact English description text from the
                                // cache. "On Schedule" reuses the meal-end icon, and any other
                                // text leaves the layout's default icon.
                                viewHolder.statusIcon.setImageResource(R.drawable.ess_break_start);
                            } else if (txnDescription.equals("Break End")) {
                                viewHolder.statusIcon.setImageResource(R.drawable.ess_break_end);
                            } else if (txnDescription.equals("Clock In")) {
                                viewHolder.statusIcon.setImageResource(R.drawable.ess_start_white);
                            } else if (txnDescription.equals("Clock Out")) {
                                viewHolder.statusIcon.setImageResource(R.drawable.ess_stop_white);
                            } else if (txnDescription.equals("Meal Start")) {
                                viewHolder.statusIcon.setImageResource(R.drawable.ess_meal_start);
                            } else if (txnDescription.equals("Meal End")) {
                                viewHolder.statusIcon.setImageResource(R.drawable.ess_meal_end);
                            } else if (txnDescription.equals("Labor Transfer")) {
                                viewHolder.statusIcon.setImageResource(R.drawable.ess_borrowed_employee);
                            } else if (txnDescription.equals("On Schedule")) {
                                viewHolder.statusIcon.setImageResource(R.drawable.ess_meal_end);
                            }

                            // This swap to localized shift strings must come after icon selection,
                            // since the icon chain matches the raw "Clock In" and "Clock Out"
                            // text.
                            if (txnDescription.equals("Clock In")) {
                                txnDescription = context.getResources().getString(R.string.ess_shift_start);
                            } else if (txnDescription.equals("Clock Out")) {
                                txnDescription = context.getResources().getString(R.string.ess_shift_end);
                            }
                            //set the transaction type
                            viewHolder.txnDescriptionView.setText(txnDescription);

                            //check if missed punch to set border red
                            if (timePunch.isMissedPunch()) {
                                // The red border is only ever added here, never reset. That relies
                                // on the holder not being recycled.
                                viewHolder.borderLayout.setBackgroundResource(R.drawable.ess_red_border);
                            }
                            //set alert icon
                            if (timePunch.getWarnings() != null && timePunch.getWarnings().size() > 0 &&
                                    ((!ViewUtils.isBlank(timePunch.getWarningReviewStatus())) &&
                                            !"null".equals(timePunch.getWarningReviewStatus()))) {
                                // An icon appears only when there is at least one warning and the
                                // review status is neither blank nor the literal text "null". "R"
                                // shows awaiting-approval, "N" shows the red alert, and any other
                                // status shows nothing.
                                if ("R".equals(timePunch.getWarningReviewStatus())) {
                                    viewHolder.warningIcon.setImageResource(R.drawable.ess_awaiting_approval);
                                } else if ("N".equals(timePunch.getWarningReviewStatus())) {
                                    viewHolder.warningIcon.setImageResource(R.drawable.ess_alert_red);
                                }
                            }

                            //check for audits
                            if (timePunch.getAudits() != null && timePunch.getAudits().size() > 0) {
                                // Any non-empty audit list shows the single audit marker string.
                                viewHolder.auditView.setText(context.getString(R.string.ess_a));
                            }
                        } catch (JSONException e) {
                            EssLog.warnException(logTag, e);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Keeps this holder out of the recycle pool. The icons, border and texts set above are
            // never cleared, so reuse could carry them onto another row.
            viewHolder.setIsRecyclable(false);

        }catch (Exception e){
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One holder type serves both layouts. findViewById returns null for views absent from the
     * inflated layout, and each bind branch touches only its own layout's views.
     */
    public class TimecardViewHolder extends RecyclerView.ViewHolder {

        TextView dayView;
        TextView startTimeView;
        TextView actualStartTimeView;
        ImageView statusIcon;
        TextView txnDescriptionView;
        TextView timecardStartView;
        TextView timecardActStartView;
        TextView auditView;
        ImageView warningIcon;
        RelativeLayout borderLayout;
        public boolean flag = false;

        public TimecardViewHolder(View itemView) {
            super(itemView);

            dayView = (TextView) itemView.findViewById(R.id.TV_sch_day);
            startTimeView = (TextView) itemView.findViewById(R.id.TV_start_time);
            actualStartTimeView = (TextView) itemView.findViewById(R.id.TV_act_start_time);
            statusIcon = (ImageView) itemView.findViewById(R.id.IV_tc_weekly_status);
            txnDescriptionView = (TextView) itemView.findViewById(R.id.TV_timecard_txnDescription);
            timecardStartView = (TextView) itemView.findViewById(R.id.TV_timecard_startTime);
            timecardActStartView = (TextView) itemView.findViewById(R.id.TV_timecard_act_startTime);
            auditView = (TextView) itemView.findViewById(R.id.TV_timecard_hasAudit);
            warningIcon = (ImageView) itemView.findViewById(R.id.IV_tc_weekly_warning);
            borderLayout = (RelativeLayout) itemView.findViewById(R.id.rl_timecard_border);
        }
    }
}
