/*
 * Turns a list of row maps into RecyclerView rows of two kinds: header rows that show a day label
 * and warning rows that show a TimecardWarning. getItemViewType reads each map's "isHeader" flag,
 * onCreateViewHolder inflates the matching layout through createItemViewHolder, and
 * onBindViewHolder hands off to bindViewHolder, which fills the shared ViewHolder. Warning rows
 * take their text from two maps in AppState.jsonCache, looked up by the warning's error code and
 * transaction type id. Failed lookups and bad row data are logged and leave the row partly filled
 * rather than stopping the list.
 */
package com.valmeza.android.rws.ess.timecard.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardWarning;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TimecardAdapter2 extends RecyclerView.Adapter {
    /**
     * Log tag wrapped in dollar signs, for example "$TimecardAdapter2$".
     */
    final private static String TAG = "$" + TimecardAdapter2.class.getSimpleName() + "$";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each map is one row, read for "isHeader", "schDayText" or "warningData". The adapter keeps
     * the caller's list rather than a copy, so changes to it show only after a RecyclerView notify
     * call.
     */
    private List<Map<String, Object>> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createItemViewHolder is the only place holders are made, and it
        // always returns this ViewHolder type.
        bindViewHolder((ViewHolder)viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public TimecardAdapter2(Context context, List<Map<String, Object>> items) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * One holder type serves both layouts. findViewById returns null for an id the inflated layout
     * lacks, so bindViewHolder only touches the views that belong to the row's type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        ImageView txnStatusIcon;
        TextView errorDescription;
        TextView txnDescription;
        TextView schDay;
        ImageView reviewStatusIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            txnStatusIcon = itemView.findViewById(R.id.IV_tc_warning_txnstatus);

            errorDescription = itemView.findViewById(R.id.TV_warning_error_description);

            txnDescription = itemView.findViewById(R.id.TV_warning_txnDescription);

            schDay = itemView.findViewById(R.id.TV_sch_day);

            reviewStatusIcon = itemView.findViewById(R.id.IV_warning_review_status);

        }
    }

    // 0 for header rows, 1 for warning rows
    @Override
    public int getItemViewType(int index) {
        int Type = 0;

        // Unboxing throws NullPointerException when a row has no "isHeader" entry. A true flag
        // gives 0 and a false flag gives 1.
        if (!(Boolean) items.get(index).get("isHeader")) {
            Type = !(((Boolean) items.get(index).get("isHeader")).booleanValue()) ? 1 : 0;
        }
        return Type;
    }

    @NonNull
    public ViewHolder createItemViewHolder (@NonNull ViewGroup parent, int viewType) {
        View rowView = null;
        // getItemViewType only returns 0 or 1, so one of these two cases always sets rowView.
        switch (viewType) {
            case 0:
                // Inflating with a null parent means the layout_ attributes on the XML root view
                // are not applied.
                rowView = inflater.inflate(R.layout.ess_timecard_hdr, null);
                break;
            case 1:
                rowView = inflater.inflate(R.layout.ess_warning_list_item, null);
                break;
        }
        return new ViewHolder(rowView);
    }


    public void bindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            int type=getItemViewType(position);
            Map<String, Object> data = items.get(position);
            // Header maps may lack "warningData". The cast then yields null, which does no harm
            // because only warning rows read it.
            TimecardWarning warningData = (TimecardWarning) data.get("warningData");
            switch (type){
                case 0:

                    holder.schDay.setText((String) data.get("schDayText"));

                    break;
                case 1:
                    try {
                        // The error code is used as a key into the cached map. A missing key
                        // throws JSONException and skips the icon, description and review status
                        // for this row.
                        holder.errorDescription.setText(AppState.jsonCache.getJSONObject(
                                "errorCodeDescriptionMap").getString(warningData.getErrorCode()));

                        String txnDesc=null;

                        // A txnTypeId of 0 skips the transaction lookup. Otherwise the id, as a
                        // string, is the key into transactionTypeDescriptionMap; for example,
                        // txnTypeId 3 looks up key "3".
                        if(warningData.getTxnTypeId()!=0){

                             txnDesc = AppState.jsonCache.getJSONObject("transactionTypeDescriptionMap")
                                    .getString(String.valueOf(warningData.getTxnTypeId()));
                            // A description that matches none of these cases leaves the icon
                            // unchanged.
                            if (txnDesc.equals("Break Start")) {
                                holder.txnStatusIcon.setImageResource(R.drawable.ess_break_start);

                            }else if (txnDesc.equals("Break End")) {
                                holder.txnStatusIcon.setImageResource(R.drawable.ess_break_end);

                            } else if (txnDesc.equals("Clock In")) {
                                holder.txnStatusIcon.setImageResource(R.drawable.ess_start_white);

                            } else if (txnDesc.equals("Clock Out")) {
                                holder.txnStatusIcon.setImageResource(R.drawable.ess_stop_white);

                            } else if( txnDesc.equals("Meal Start")){
                                holder.txnStatusIcon.setImageResource(R.drawable.ess_meal_start);

                            }else if(txnDesc.equals("Meal End")) {
                                holder.txnStatusIcon.setImageResource(R.drawable.ess_meal_end);

                            }else if(txnDesc.equals("Labor Transfer")) {
                                holder.txnStatusIcon.setImageResource(R.drawable.ess_borrowed_employee);

                            }else if(txnDesc.equals("On Schedule")) {
                                holder.txnStatusIcon.setImageResource(R.drawable.ess_meal_end);

                            }


                            // The label is chosen apart from the icon: Clock In and Clock Out show
                            // string resources, and any other description is shown as the map
                            // returned it.
                            if(txnDesc.equals("Clock In")){
                                holder.txnDescription.setText(context.getString(R.string.ess_shift_start));
                            }else if (txnDesc.equals("Clock Out")) {
                                holder.txnDescription.setText(context.getString(R.string.ess_shift_end));
                            }else{
                                holder.txnDescription.setText(txnDesc);
                            }
                        }else if("1015".equals(warningData.getErrorCode())){
                            holder.txnStatusIcon.setImageResource(R.drawable.ess_start_white);
                            holder.txnDescription.setText(context.getString(R.string.ess_shift_start));
                        }

                        // Only a review status of exactly "N" shows the red alert. Null or any
                        // other value shows awaiting approval.
                        if("N".equals((warningData).getReviewStatus())){
                            holder.reviewStatusIcon.setImageResource(R.drawable.ess_alert_red);
                        }else{
                            holder.reviewStatusIcon.setImageResource(R.drawable.ess_awaiting_approval);
                        }

                    } catch (JSONException e) {
                        // Only lookup misses land here, logged as warnings, and the row keeps
                        // whatever was set before the miss.
                        EssLog.warnException(TAG, e);
                    }




                    break;
            }

            // Marking the holder not recyclable keeps RecyclerView from reusing it for another
            // position. This matters because binding never resets txnStatusIcon or txnDescription,
            // so a reused holder would keep the previous row's icon when a description matches no
            // case. The outer catch skips this step.
            holder.setIsRecyclable(false);
        } catch(Exception e){
            // Any other failure, such as a missing or mistyped map value, is logged at info level
            // and leaves the row partly bound.
            EssLog.infoException(TAG, e);}

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
