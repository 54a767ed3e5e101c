/*
 * Adapts a database Cursor to a RecyclerView: row count, stable ids and binding all read the
 * current cursor, and subclasses implement only bindCursor for a row already moved to. swapCursor
 * moves a data-set observer from the old cursor to the new one, and that observer sets cursorValid
 * and refreshes the list when the cursor reports a change or invalidation. The cursor must have an
 * _id column.
 */
package com.valmeza.android.components.views;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private Cursor cursor;
    /**
     * False while no cursor is set or after the cursor reports invalidation; the item count is 0
     * then.
     */
    private boolean cursorValid;
    private int idColumnIndex;
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            cursorValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            cursorValid = false;
            notifyDataSetChanged();
        }
    };

    public CursorRecyclerAdapter(Cursor cursor) {
        // Ids come from the _id column, so RecyclerView can keep views matched to rows across
        // refreshes.
        setHasStableIds(true);
        swapCursor(cursor);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        if (!cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // A failed move is raised as an error rather than binding whatever row the cursor was left
        // on.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindCursor(holder, cursor);
    }

    @Override
    public long getItemId(int position) {
        if (!cursorValid || cursor == null) {
            // -1 equals RecyclerView.NO_ID.
            return -1;
        }
        if (cursor.moveToPosition(position)) {
            return cursor.getLong(idColumnIndex);
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        if (!cursorValid || cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    protected Cursor getCursor() {
        return cursor;
    }

    /**
     * Change the underlying cursor to a new cursor. Returns the previous cursor without
     * closing it, or null if the cursor is unchanged.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the same cursor does nothing and returns null; otherwise the previous cursor
        // is returned still open, and the caller must close it.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null && dataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(dataSetObserver);
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (dataSetObserver != null) {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            // Throws IllegalArgumentException when the cursor has no _id column, after the cursor
            // has already been stored and observed.
            int columnIndex = newCursor.getColumnIndexOrThrow("_id");
            idColumnIndex = columnIndex;
            cursorValid = true;
            notifyDataSetChanged();
        } else {
            idColumnIndex = -1;
            cursorValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    protected abstract void bindCursor(VH holder, Cursor cursor);
}
