/*
 * Row holder that the touch callbacks cast to, so each row can react to ItemTouchHelper
 * action-state changes.
 */
package com.valmeza.android.reflexisui.touch;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setDragState(int newState);
}
