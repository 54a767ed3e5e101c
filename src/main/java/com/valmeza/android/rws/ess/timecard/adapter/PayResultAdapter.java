/*
 * Shows pay results as a RecyclerView list of day header rows and pay rows, built from a list of
 * maps whose "isHeader" flag picks the view type. Each bind first gathers every TimecardSummary in
 * the list, so that a header can total the durations of the results whose date matches its
 * "defaultDate". Pay rows turn pay and job codes into descriptions through AppState.jsonCache.
 * They show the duration with a unit taken from the summary itself or from the cached pay code
 * list.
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
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardSummary;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultAdapter extends RecyclerView.Adapter<PayResultAdapter.PayResultViewHolder> {

    private static final String logTag = "$" + PayResultAdapter.class.getSimpleName() + "$";
    private LayoutInflater inflater;
    private Context context;
    /**
     * Maps hold "isHeader". Headers also hold "schDayText" and "defaultDate", and pay rows hold a
     * TimecardSummary under "payResultData".
     */
    private List<Map<String, Object>> items;


    public PayResultAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;

    }

    @Override
    public int getItemViewType(int position) {
        // Gives 1 for a pay row and 0 for a header. A map without "isHeader" throws
        // NullPointerException on unboxing.
        return !((Boolean) items.get(position).get("isHeader")) &&
                !(Boolean) items.get(position).get("isHeader") ? 1 : 0;
    }

    @NonNull
    @Override
    public PayResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = null;

        switch (viewType) {
            // header
            case 0:
                view = inflater.inflate(R.layout.ess_pay_result_hdr, null);
                break;
            case 1:
                view = inflater.inflate(R.layout.ess_pay_result_list_item, null);
                break;
        }

        return new PayResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PayResultViewHolder holder, final int position) {
        try {
            int viewType = getItemViewType(position);
            Map<String, Object> rowData = items.get(position);
            List<TimecardSummary> payResultLst = new ArrayList<>();

            // Rebuilt on every bind by scanning the whole list, so each bind costs time in
            // proportion to the list size.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).containsKey("payResultData")) {
                    payResultLst.add((TimecardSummary) items.get(i).get("payResultData"));
                }
            }
            //setting default fields data

            TimecardSummary payResult = (TimecardSummary) rowData.get("payResultData");

            switch (viewType) {
                case 0:
                    holder.schDay.setText((String) rowData.get("schDayText"));
                    double headerDuration = 0;
                    String tmpUnit = "";
                    for (int i = 0; i < payResultLst.size(); i++) {
                        TimecardSummary payRes = payResultLst.get(i);

                        // Dates are compared as text: String.valueOf(getDate()) must equal the
                        // header's "defaultDate", which matches only when that value is a String.
                        // Among matching results, the last non-blank unit wins, lowercased.
                        if (String.valueOf(payRes.getDate()).equals(rowData.get("defaultDate"))) {
                            headerDuration += payRes.getDuration();
                            if (!ViewUtils.isBlank(payRes.getUnit())) {
                                tmpUnit = payRes.getUnit().toLowerCase();
                            }
                        }
                    }
                    // A zero total leaves totalDuration unset. Otherwise 7.5 formats as "7.50",
                    // gains a leading "0" because it is under 10, and becomes "07:50"; 12.25
                    // becomes "12:25".
                    if (headerDuration > 0) {
                        String totalDurationString = String.format("%.2f", headerDuration);
                        if (headerDuration < 10) {
                            totalDurationString = "0" + totalDurationString;
                        }
                        totalDurationString = totalDurationString.replace('.', ':');
                        holder.totalDuration.setText(totalDurationString + " " + tmpUnit);
                    }
                    break;
                case 1:
                    try {
                        // A missing description key makes getString throw JSONException. The catch
                        // below then leaves description, department or duration unset from that
                        // point on.
                        JSONObject payCategoryDescriptionMap = AppState.jsonCache.getJSONObject("payCategoryDescriptionMap");
                        String payCategoryDescString = payCategoryDescriptionMap.getString(payResult.getPayCode());
                        holder.description.setText(payCategoryDescString);

                        JSONObject jobCodesDescriptionMap = AppState.jsonCache.getJSONObject("jobCodesDescriptionMap");
                        String jobCodesDescriptionString = jobCodesDescriptionMap.getString(payResult.getJobCode());

                        holder.department.setText(payResult.getJobCode() + " - " + jobCodesDescriptionString);

                        // Same zero padding as the header, but the dot is kept, so 7.5 shows as
                        // "07.50".
                        String duration = String.format("%.2f", payResult.getDuration());
                        if (payResult.getDuration() < 10) {
                            duration = "0" + duration;
                        }
                        String unit = "";
                        // The summary's own unit wins. Otherwise the first payCodes entry with the
                        // same payCode supplies unitUsage, lowercased. An empty payCodes array
                        // leaves the unit empty, and a missing one throws and leaves duration
                        // unset.
                        if(!ViewUtils.isBlank(payResult.getUnit())) {
                            unit = payResult.getUnit().toLowerCase();
                        } else if(AppState.jsonCache.getJSONArray("payCodes").length() != 0) {
                            for (int i =0; i<AppState.jsonCache.getJSONArray("payCodes").length(); i++) {
                                if(payResult.getPayCode().equals(AppState.jsonCache.getJSONArray("payCodes").getJSONObject(i).getString("payCode"))) {
                                    unit = AppState.jsonCache.getJSONArray("payCodes").getJSONObject(i).getString("unitUsage");
                                    unit = unit.toLowerCase();
                                    break;
                                }
                            }
                        }

                        holder.duration.setText(duration + " " + unit);

                    } catch (JSONException e) {
                        EssLog.warnException(logTag, e);
                    }
                    break;
            }
            // Keeps the holder out of recycling. This is skipped when an exception other than
            // JSONException reaches the outer catch, such as a NullPointerException from a pay row
            // without "payResultData".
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
    public class PayResultViewHolder extends RecyclerView.ViewHolder {

        TextView duration, description, department, schDay, totalDuration;

        public PayResultViewHolder(View itemView) {
            super(itemView);

            this.duration = (TextView) itemView.findViewById(R.id.TV_Pay_Result_Duration);
            this.description = (TextView) itemView.findViewById(R.id.TV_Pay_Result_Description);
            this.department = (TextView) itemView.findViewById(R.id.TV_Pay_Result_Department);
            this.schDay = (TextView) itemView.findViewById(R.id.TV_sch_day);
            this.totalDuration = (TextView) itemView.findViewById(R.id.TV_duration);

        }


    }
}
