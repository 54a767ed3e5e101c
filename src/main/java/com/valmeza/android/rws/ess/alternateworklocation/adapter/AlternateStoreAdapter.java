/*
 * Shows a list of ProfileRecord entries as store rows, each with a name and one or two status
 * labels. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to
 * createStoreHolder and bindStore. bindStore reads the record at the given position from the
 * shared items list and turns its single-letter codes into localized status text. Whether the
 * second status row appears depends on the global AppState.sharedStoreEnabled flag at the moment
 * each row is bound.
 */
package com.valmeza.android.rws.ess.alternateworklocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ProfileRecord;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.List;

public class AlternateStoreAdapter extends RecyclerView.Adapter {

    private static final String logTag = "$" + AlternateStoreAdapter.class.getSimpleName() + "$";

    /**
     * Public and held by reference, not copied, so changes the caller makes to this list appear
     * only once the adapter is told to redraw.
     */
    public List<ProfileRecord> items;
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createStoreHolder is the only factory here and it always returns
        // a StoreViewHolder.
        bindStore((StoreViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStoreHolder(parent, viewType);
    }

    public AlternateStoreAdapter(List<ProfileRecord> items, Context context){
        this.items=items;
        this.context=context;
    }

    @NonNull
    public StoreViewHolder createStoreHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ess_alternate_work_location_store_item, parent, false);

        return new StoreViewHolder(itemView);
    }

    /**
     * Home status comes from getCode and shared status from getStatus, with the same mapping: N is
     * not approved, W withdrawn, A approved, D declined. Any other code, or null, keeps the
     * not-approved default set first. An exception is logged and leaves the row partly filled.
     */
    public void bindStore(@NonNull StoreViewHolder holder, int position) {
        try {
            holder.store = items.get(position);
            holder.nameView.setText(holder.store.getSubtitle());

            String home_status = context.getString(R.string.ess_not_approved_status);
            if ("N".equals(holder.store.getCode())) {
                home_status = context.getString(R.string.ess_not_approved_status);
            } else if ("W".equals(holder.store.getCode())) {
                home_status = context.getString(R.string.ess_withdrawn_status);
            } else if ("A".equals(holder.store.getCode())) {
                home_status = context.getString(R.string.ess_approved);
            } else if ("D".equals(holder.store.getCode())) {
                home_status = context.getString(R.string.ess_declined);
            }

            holder.homeStatusView.setText(home_status);
            // The flag is read on every bind, and both branches set visibility because a recycled
            // row keeps whatever visibility an earlier bind left on it.
            if (AppState.sharedStoreEnabled) {
                holder.sharedStatusLayout.setVisibility(View.VISIBLE);
                String shared_status = context.getString(R.string.ess_not_approved_status);

                if("N".equals(holder.store.getStatus())){
                    shared_status=context.getString(R.string.ess_not_approved_status);
                }else if("W".equals(holder.store.getStatus())){
                    shared_status=context.getString(R.string.ess_withdrawn_status);
                }else if("A".equals(holder.store.getStatus())){
                    shared_status=context.getString(R.string.ess_approved);
                }else if("D".equals(holder.store.getStatus())){
                    shared_status=context.getString(R.string.ess_declined);
                }

                holder.sharedStatusView.setText(shared_status);
            } else {
                holder.sharedStatusLayout.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // If items is null, the exception is logged and -1 is returned instead of a size.
            return items.size();
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
            return -1;
        }
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind, so the holder always refers to the record it currently displays.
         */
        private ProfileRecord store;
        private TextView nameView,homeStatusView,sharedStatusView;
        private LinearLayout sharedStatusLayout;


        public StoreViewHolder(View view) {
            super(view);

            nameView = (TextView)view.findViewById(R.id.tv_store_name);
            homeStatusView=(TextView)view.findViewById(R.id.tv_home_store_status);
            sharedStatusView=(TextView)view.findViewById(R.id.tv_shared_store_status);
            sharedStatusLayout=(LinearLayout)view.findViewById(R.id.ll_shared_store_status);
        }
    }
}
