/*
 * Tells RecyclerView's DiffUtil how an old and a new list of pulse feeds differ, so only changed
 * rows are moved or rebound.
 */
package com.valmeza.android.storepulse.project.pulse.feed;

import android.support.v7.util.DiffUtil;

import com.valmeza.android.storepulse.model2.PulseFeed;

import java.util.List;

public class FeedDiffCallback extends DiffUtil.Callback {

    private List<PulseFeed> oldItems;
    private List<PulseFeed> newItems;

    public FeedDiffCallback(List<PulseFeed> oldItems,
                            List<PulseFeed> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, giving a diff of all insertions or all removals.
        return oldItems != null ? oldItems.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity rests on PulseFeed.equals. DiffUtil asks only for positions below the reported
        // sizes, so a null list is never indexed.
        return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Any failure while comparing is treated as changed, so the row is rebound instead of the
        // diff aborting.
        try {
            return !oldItems.get(oldItemPosition).isDifferentFrom(newItems.get(newItemPosition));
        } catch (Exception e) {
            return false;
        }
    }
}
