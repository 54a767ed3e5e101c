/*
 * Common base for the task form rows. bind records the item's type, which subclasses read through
 * getViewType, and toggles the mandatory marker. Each subclass shown calls super.bind first and
 * then fills its own views.
 */
package com.valmeza.android.storepulse.project.task.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.schedule2.ScheduleItem;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private int viewType;
    private View mandatoryView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mandatoryView = itemView.findViewById(R.id.mandatoryView);
    }

    public void bind(ScheduleItem item) {
        viewType = item.getType();
        // Not every row layout contains the marker, so a missing view is skipped.
        if (mandatoryView != null) {
            // INVISIBLE rather than GONE keeps the marker's space in the layout for items that do
            // not recur.
            mandatoryView.setVisibility(item.isRecurring() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public int getViewType() {
        return viewType;
    }
}
