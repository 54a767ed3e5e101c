/*
 * Shows a bottom-sheet strip in one of two modes. By default it lists a copy of the org levels
 * held in AddTaskActivity.selectedUnits and, when clickable, reports taps through onItemClick. In
 * distribution mode it lists the stores from StoreRepository.loadStores(true) and reports taps
 * through onDistributionClick. Both hooks are empty, so a subclass overrides the ones it needs.
 * Every row is sized to half the screen width, which is why an Activity is required.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.components.activities.AddTaskActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model2.StoreDetail;
import com.valmeza.android.storepulse.project.search2.StoreRepository;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

abstract public class BottomSheetAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Snapshot of the selected units taken at construction; later changes to the shared set do not
     * appear here, and the order follows HashSet iteration.
     */
    ArrayList<OrgLevel> items;
    List<StoreDetail> distributions;
    private boolean distributionMode;

    /**
     * When false, rows get no click listener and are dimmed to 0.8 alpha.
     */
    boolean clickable = true;
    /**
     * Field initializers run before the constructor body, so both org-level constructors copy the
     * set as it is at that moment.
     */
    private HashSet<OrgLevel> initialItems = AddTaskActivity.selectedUnits;

    public BottomSheetAdapter(Activity activity) {
        this.items = new ArrayList<>(initialItems);
        this.activity = activity;
    }

    public BottomSheetAdapter(Activity activity, boolean clickable) {
        this.items = new ArrayList<>(initialItems);
        this.activity = activity;
        this.clickable = clickable;
    }

    /**
     * Leaves items unset, so getItemCount and binding depend on distributionMode being true when
     * this constructor is used.
     */
    public BottomSheetAdapter(Context context, boolean distributionMode) {
        this.distributionMode = distributionMode;
        this.activity = (Activity) context;
        distributions = StoreRepository.loadStores(true);
        // An empty result is replaced with a fresh empty list so getItemCount can call size().
        if (StorePulseUtils.isEmptyList(distributions)) {
            distributions = new ArrayList<>(0);
        }
    }


    @Override
    public BottomSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BottomSheetViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottomsheet_view_item_layout, parent, false);
        return new BottomSheetViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rHolder, int position) {
        BottomSheetViewHolder holder = (BottomSheetViewHolder) rHolder;
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(final BottomSheetViewHolder holder, final int position) {
        // Alpha is reset on every bind because a recycled holder may still carry the 0.8 dimming
        // from a non-clickable row.
        holder.removeLayout.setAlpha(1f);
        if (distributionMode) {
            StoreDetail distribution = distributions.get(position);
            holder.title.setText(distribution.getUnitName());
            holder.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Uses the adapter position at tap time so the reported store matches the
                        // row's current place in the list.
                        onDistributionClick(holder.getAdapterPosition(), distributions.get(holder.getAdapterPosition()));
                }
            });
        } else {
            OrgLevel level = items.get(position);
            holder.title.setText(level.getDistributionTitle());
            if (clickable) {
                holder.removeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick(holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                    }
                });
            } else {
                holder.removeLayout.setAlpha(0.8f);
            }
        }

    }
    /**
     * Both getters return the live lists, not copies.
     */
    public ArrayList<OrgLevel> getItems() {
        return items;
    }
    public List<StoreDetail> getDistributions() {
        return distributions;
    }

    /**
     * Empty hooks; subclasses override them to react to taps.
     */
    public void onItemClick(int position, OrgLevel level) {}

    public void onDistributionClick(int position, StoreDetail d) {}

    @Override
    public int getItemCount() {
        // Row count comes from whichever list the current mode uses.
        return distributionMode ? distributions.size() : items.size();
    }

    class BottomSheetViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        ImageView removeIcon;
        RelativeLayout removeLayout;


        /**
         * The width is read from the activity's default display each time a holder is created, and
         * the row is fixed at half of it; for example, a 1080-pixel screen gives 540-pixel rows.
         */
        BottomSheetViewHolder(View itemView) {
            super(itemView);
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            int width = size.x;
            itemView.setLayoutParams(new LinearLayoutCompat.LayoutParams(width/2, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
            this.title = (TextView) itemView.findViewById(R.id.store_distribution_title_tv);
            this.removeIcon = (ImageView) itemView.findViewById(R.id.remove_selected);
            this.removeLayout = (RelativeLayout) itemView.findViewById(R.id.remove_selected_layout);
        }

    }

}
