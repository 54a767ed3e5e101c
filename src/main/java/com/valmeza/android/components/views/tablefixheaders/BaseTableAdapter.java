package com.valmeza.android.components.views.tablefixheaders;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the cells of a {@link TableFixHeaders}. Row -1 is the fixed header row and column -1
 * the fixed first column; body cells run from row 0 and column 0.
 */
public abstract class BaseTableAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getRowCount();

    public abstract int getColumnCount();

    /**
     * Returns the view of one cell. convertView is a cell of the same view type that may be
     * reused, or null.
     */
    public abstract View createCellView(int row, int column, View convertView, ViewGroup parent);

    public abstract int getColumnWidth(int column);

    public abstract int getRowHeight(int row);

    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
