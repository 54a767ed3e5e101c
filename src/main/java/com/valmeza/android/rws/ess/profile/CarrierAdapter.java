/*
 * Lists selectable carrier names in a RecyclerView, marks the row whose name equals the current
 * selection with a check icon, and hands a tapped row's CarrierItem to a listener. Two lists share
 * state. filteredCarriers keeps a copy of the constructor's list and is what every filter pass
 * searches. carriers holds what is displayed, and binding, counting and clicks all index into it.
 * Publishing a filter result swaps carriers for the matching subset and refreshes every row.
 */
package com.valmeza.android.rws.ess.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.CarrierItem;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.List;

public class CarrierAdapter extends RecyclerView.Adapter implements Filterable {
    private final static String TAG = "$" + CarrierAdapter.class.getSimpleName() + "$";
    /**
     * Rows currently shown. It starts as the constructor's list and is replaced by each published
     * filter result, so adapter positions refer to this list.
     */
    private List<CarrierItem> carriers;
    /**
     * Copy taken once in the constructor, so later changes to the caller's list do not reach it;
     * filtering only reads it.
     */
    private List<CarrierItem> filteredCarriers;
    /**
     * Matched against each item's name with exact, case-sensitive equals to decide which row shows
     * the check.
     */
    private String selectedCarrier;
    private final Context context;
    private final OnCarrierSelectedListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((CarrierViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Receives the item at the tapped row's current adapter position.
     */
    public interface OnCarrierSelectedListener {
        void onCarrierSelected(CarrierItem carrier);
    }

    public CarrierAdapter(List<CarrierItem> carriers, String selectedCarrier, Context context, OnCarrierSelectedListener listener) {
        this.carriers = carriers;
        this.filteredCarriers = new ArrayList<>(carriers);
        this.selectedCarrier = selectedCarrier;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    public CarrierViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ess_select_mobile_carrier_item, parent, false);
        return new CarrierViewHolder(view);
    }

    public void bindItemHolder(@NonNull CarrierViewHolder holder, int position) {
        try {
            CarrierItem item = carriers.get(position);
            holder.carrierName.setText(item.getName());
            // Both branches set visibility because holders are recycled, and a row reused from a
            // checked position would otherwise keep its check; INVISIBLE keeps the icon's space so
            // names stay aligned.
            if (selectedCarrier.equals(item.getName())) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return carriers.size();
    }

    class CarrierViewHolder extends RecyclerView.ViewHolder {
         TextView carrierName;
         ImageView checkIcon;

        public CarrierViewHolder(View itemView) {
            super(itemView);
            carrierName = itemView.findViewById(R.id.TV_associate);
            checkIcon = itemView.findViewById(R.id.im_check);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // During a data change this can be NO_POSITION (-1); get then throws, the
                        // catch logs it and the listener is not called.
                        int position = getAdapterPosition();
                        CarrierItem carrier = carriers.get(position);
                            listener.onCarrierSelected(carrier);
                    } catch (Exception e) {
                        EssLog.infoException(TAG, e);
                    }
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                try {
                    List<CarrierItem> results = new ArrayList<>(0);
                    // A null or empty constraint returns the full copy itself, not a new list, so
                    // after publishing, carriers and filteredCarriers refer to the same object.
                    if (constraint == null || (constraint != null && constraint.length() == 0)) {
                        oReturn.count = filteredCarriers.size();
                        oReturn.values = filteredCarriers;
                    } else {
                        // Runs on the Filter's worker thread and always searches the full copy, so
                        // both narrowing and widening the text start from all carriers.
                        for (CarrierItem item : filteredCarriers) {
                            // Case-insensitive substring match: constraint "NET" and name "Blue
                            // Net" lower-case to "net" and "blue net", so the item is kept.
                            if (item.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                results.add(item);
                            }
                        }
                        oReturn.count = results.size();
                        oReturn.values = results;
                    }
                } catch (Exception oException) {
                    EssLog.infoException(TAG, oException);
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    // Runs on the main thread after filtering; an empty result is replaced with a
                    // fresh empty list before every row is rebound.
                    carriers = (ArrayList<CarrierItem>) results.values;
                    if (ViewUtils.isEmptyList(carriers)) {
                        carriers = new ArrayList<>(0);
                    }
                    notifyDataSetChanged();
                } catch (Exception oException) {
                    EssLog.infoException(TAG, oException);
                }
            }
        };
    }
}
