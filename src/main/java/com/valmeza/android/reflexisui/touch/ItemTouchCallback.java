/*
 * Connects ItemTouchHelper gestures to a list that an adapter displays. A vertical drag reorders
 * the list by adjacent swaps, a swipe removes the swiped entry, and each change is then reported
 * to the adapter so the rows animate. The list passed in must be the very list the adapter reads.
 * Selection and clear events pass the helper's action state to the row's ItemViewHolder so the row
 * can restyle itself while it is held.
 */
package com.valmeza.android.reflexisui.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private RecyclerView.Adapter adapter;
    private List items;
    private boolean dragEnabled;


    /**
     * Unboxing dragEnabled means a null argument throws NullPointerException.
     */
    public ItemTouchCallback(ItemListAdapter adapter, List items, Boolean dragEnabled) {
        this.adapter = adapter;
        this.items = items;
        this.dragEnabled=dragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press never starts a drag, so a drag has to be started through the helper
        // directly.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag vertically; swipe sideways only when enabled
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                dragEnabled ? (ItemTouchHelper.START | ItemTouchHelper.END) : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Adjacent swaps keep the other entries in order: moving 1 to 4 swaps (1,2), (2,3) and
        // (3,4), which shifts entries 2 to 4 up by one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        items.remove(viewHolder.getAdapterPosition());
        adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the gesture ends and resets the holder to idle; the cast requires every holder
        // to extend ItemViewHolder.
        if (viewHolder != null) {
            ((ItemViewHolder) viewHolder).setDragState(ItemTouchHelper.ACTION_STATE_IDLE);
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            ((ItemViewHolder) viewHolder).setDragState(actionState);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

}
