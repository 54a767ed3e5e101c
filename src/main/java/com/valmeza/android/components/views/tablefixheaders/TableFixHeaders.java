/*
 * Lays the adapter's cells out as a fixed corner cell, a header row, a fixed first column and a
 * body grid, and rebuilds every child view whenever an adapter is set or notifies a change. The
 * header row and the grid sit in two LinkedScrollViews that copy each other's horizontal offset,
 * while one outer ScrollView moves the first column and the grid together vertically. build keeps
 * the body's horizontal offset across rebuilds; the vertical offset starts again at the top.
 */
package com.valmeza.android.components.views.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A table whose header row and first column stay in place while the body scrolls in both
 * directions. The header row scrolls horizontally together with the body.
 */
public class TableFixHeaders extends LinearLayout {

    private BaseTableAdapter adapter;
    private LinkedScrollView headerScroll;
    private LinkedScrollView bodyScroll;

    /**
     * Both change and invalidation rebuild the whole table, so every notification re-creates every
     * cell.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }

        @Override
        public void onInvalidated() {
            build();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BaseTableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseTableAdapter adapter) {
        // Unregisters from the old adapter first, so its later notifications no longer rebuild
        // this table.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Also runs for a null adapter, which leaves the table empty.
        build();
    }

    private void build() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        int rows = adapter.getRowCount();
        int columns = adapter.getColumnCount();
        // removeAllViews has already detached the old body scroller, but the field still points at
        // it and it keeps its offset, which is read here before the field is replaced.
        int scrollX = bodyScroll != null ? bodyScroll.getScrollX() : 0;

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        // The corner cell stays outside both scrollers. It and every first-column cell take
        // getColumnWidth(-1), so the header and body scrollers start at the same x and their
        // columns line up.
        addCell(header, -1, -1);
        LinearLayout headerCells = new LinearLayout(context);
        headerCells.setOrientation(HORIZONTAL);
        for (int column = 0; column < columns; column++) {
            addCell(headerCells, -1, column);
        }
        headerScroll = new LinkedScrollView(context);
        headerScroll.addView(headerCells);
        // Zero width with weight 1 gives the header scroller all the width left after the corner
        // cell; the body row below uses the same split.
        header.addView(headerScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout firstColumn = new LinearLayout(context);
        firstColumn.setOrientation(VERTICAL);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        // Each row adds its first-column cell and its grid row together, so row r of the fixed
        // column and of the grid both take getRowHeight(r).
        for (int row = 0; row < rows; row++) {
            addCell(firstColumn, row, -1);
            LinearLayout rowCells = new LinearLayout(context);
            rowCells.setOrientation(HORIZONTAL);
            for (int column = 0; column < columns; column++) {
                addCell(rowCells, row, column);
            }
            grid.addView(rowCells);
        }
        bodyScroll = new LinkedScrollView(context);
        bodyScroll.addView(grid);
        // Linking both ways lets a drag on either scroller move the other.
        headerScroll.linked = bodyScroll;
        bodyScroll.linked = headerScroll;

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(HORIZONTAL);
        body.addView(firstColumn);
        body.addView(bodyScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ScrollView verticalScroll = new ScrollView(context);
        verticalScroll.addView(body);
        // Zero height with weight 1 makes the vertical scroller fill the height left under the
        // header row.
        addView(verticalScroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // Posted rather than applied now, because before the new grid is measured a horizontal
        // scroller clamps any offset to zero; the header follows through onScrollChanged.
        if (scrollX > 0) {
            final int restoreX = scrollX;
            bodyScroll.post(new Runnable() {
                @Override
                public void run() {
                    bodyScroll.scrollTo(restoreX, 0);
                }
            });
        }
    }

    private void addCell(LinearLayout parent, int row, int column) {
        // Passes null as convertView, so the adapter creates every cell anew; rows and columns of
        // -1 go through the same width and height calls as body cells.
        View cell = adapter.createCellView(row, column, null, parent);
        parent.addView(cell, new LayoutParams(adapter.getColumnWidth(column), adapter.getRowHeight(row)));
    }

    /**
     * A horizontal scroller that moves its partner to the same position.
     */
    private static class LinkedScrollView extends HorizontalScrollView {

        LinkedScrollView linked;

        LinkedScrollView(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // The equality check stops the echo: when the partner's own onScrollChanged calls
            // back, the offsets already match, so the pair does not loop.
            if (linked != null && linked.getScrollX() != l) {
                linked.scrollTo(l, 0);
            }
        }
    }
}
