/*
 * Shows a flat list of maps as a RecyclerView with two kinds of rows: day headers and special-pay
 * rows. Each map's "isHeader" flag picks view type 0 or 1. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Header rows show only the day text. Pay rows
 * take a TimecardTotals, swap its pay code for a description from the shared AppState.jsonCache,
 * and format the amount and unit into a duration string.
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
import com.valmeza.android.rws.ess.timecard.model.TimecardTotals;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class SpecialPayAdapter extends
        RecyclerView.Adapter<SpecialPayAdapter.SpecialPayViewHolder> {

    /**
     * Wraps the simple class name in dollar signs, giving "$SpecialPayAdapter$".
     */
    private static final String logTag = "$" + SpecialPayAdapter.class.getSimpleName() + "$";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as passed in, not copied. Every map needs a Boolean "isHeader". Header maps also carry
     * a String "schDayText", and pay maps carry a TimecardTotals under "specialPayData".
     */
    private List<Map<String, Object>> items;


    public SpecialPayAdapter(Context context, List<Map<String, Object>> records){
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = records;
    }

    @Override
    public int getItemViewType(int position) {

        // Unboxing means a missing or null "isHeader" throws NullPointerException, and a
        // non-Boolean value throws ClassCastException.
        if ( ((Boolean) items.get(position).get("isHeader")) ||
                ((Boolean) items.get(position).get("isHeader")))
            return 0; // header
        else
            return 1; // child

    }

    @Override
    @NonNull
    public SpecialPayViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = null;
        // i is the type from getItemViewType, which only ever returns 0 or 1.
        switch (i) {
            case 0: // header
                v = inflater.inflate(R.layout.ess_pay_result_hdr, null);
                break;
            case 1: // child
                v = inflater.inflate(R.layout.ess_special_pay_list_item, null);
                break;
        }
        return new SpecialPayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SpecialPayViewHolder viewHolder, int position) {
        // Any exception in here, such as a bad cast or a missing map key, is logged at info level
        // and leaves that row's views as inflated instead of crashing the list.
        try {
            int type = getItemViewType(position);
            Map<String, Object> itemAtPos = items.get(position);
            // Read for both row types; header maps may lack the key and get null, which is
            // harmless because only the pay branch uses it.
            TimecardTotals specialPayData = (TimecardTotals) itemAtPos.get("specialPayData");
            switch (type) {
                case 0: // header
                    viewHolder.dayView.setText((String) itemAtPos.get("schDayText"));
                    break;
                case 1: // child
                    // A blank pay code skips the whole row, so neither the description nor the
                    // duration is set.
                    if (!ViewUtils.isBlank(specialPayData.getPayCode())) {
                        try {
                            //get the pay code description
                            String code = specialPayData.getPayCode();
                            // This swaps the pay code for its description from the cached
                            // "payCodes" list. With no match, the raw code is shown. If "payCodes"
                            // is missing, the JSONException skips the rest of the row, so nothing
                            // is set.
                            if (AppState.jsonCache.getJSONArray("payCodes").length() != 0) {
                                // The first entry whose "payCode" matches wins.
                                for (int i = 0; i < AppState.jsonCache.getJSONArray("payCodes").length(); i++) {
                                    if (specialPayData.getPayCode().equals(AppState.jsonCache.getJSONArray("payCodes").getJSONObject(i).getString("payCode"))) {
                                        code = AppState.jsonCache.getJSONArray("payCodes").getJSONObject(i).getString("description");
                                        break;
                                    }
                                }
                            }
                            viewHolder.descriptionView.setText(code);

                            // The duration is shown only when the unit is non-blank and the amount
                            // is non-zero; otherwise durationView keeps its layout text.
                            if (!ViewUtils.isBlank(specialPayData.getUnit())) {
                                if (specialPayData.getAmount() != 0) {
                                    String amtStr = "";
                                    // Whole amounts get two decimals (8.0 gives "8.00");
                                    // fractional amounts use their plain string form (7.5 gives
                                    // "7.5").
                                    if (specialPayData.getAmount() % 1 == 0) {
                                        amtStr = String.format(Locale.US, "%.2f", specialPayData.getAmount());
                                    } else {
                                        amtStr = String.valueOf(specialPayData.getAmount());
                                    }
                                    //check for empty string
                                    if (!ViewUtils.isBlank(amtStr)) {
                                        //pad the text with leading 0 when value falls below 10
                                        String paddedAmtStr = specialPayData.getAmount() < 10 ? "0" + amtStr : amtStr;
                                        //convert the data in readable text to display hours & minutes on the ui
                                        String amtStrNew = paddedAmtStr.replace('.', ':');

                                        // Trace: amount 8.0 with unit "HOURS" gives "8.00", then
                                        // "08.00", then "08:00 hours". Amount 7.5 gives "07:5
                                        // hours".
                                        viewHolder.durationView.setText(amtStrNew + " " + specialPayData.getUnit().toLowerCase());
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            EssLog.warnException(logTag, e);
                        }
                    }

                break;
                default:
                    break;

            }
            // Keeps this holder out of the recycle pool. The binder only sets views when data is
            // present and never clears them, so a reused holder could otherwise show text from an
            // earlier row.
            viewHolder.setIsRecyclable(false);
        } catch (Exception e) {
           EssLog.infoException(logTag ,e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One holder type serves both layouts; views not in the inflated layout come back from
     * findViewById as null and are only touched by the matching row type.
     */
    public class SpecialPayViewHolder extends RecyclerView.ViewHolder {
        TextView durationView;
        TextView descriptionView;
        TextView dayView;

        public SpecialPayViewHolder(View itemView) {
            super(itemView);
            durationView = (TextView) itemView.findViewById(R.id.TV_Special_Pay_Duration);
            descriptionView = (TextView)itemView.findViewById(R.id.TV_Special_Pay_Description);
            dayView = (TextView) itemView.findViewById(R.id.TV_sch_day);
        }
    }
}
