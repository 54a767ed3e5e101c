/*
 * Draws section headers over a RecyclerView using a single header view that is inflated, measured
 * and rebound for each visible child on every draw pass. A HeaderCallback supplies the layout, the
 * text and binding for each adapter position, and which positions start a section. Items at header
 * positions get topOffset pixels of space above them. Each header is drawn just above its item,
 * and pinned stops it from rising past the top edge.
 */
package com.valmeza.android.common;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final HeaderCallback callback;

    private final boolean pinned;

    private final int topOffset;

    public StickyHeaderDecoration(int topOffset, boolean pinned, @NonNull HeaderCallback callback) {
        this.pinned = pinned;
        this.callback = callback;
        this.topOffset = topOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view being removed can report NO_POSITION (-1), and that value is passed to the
        // callback as it is.
        int pos = parent.getChildAdapterPosition(view);
        if (callback.isHeaderPosition(pos)) {
            outRect.top = topOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // A fresh header view is inflated and measured on every draw pass and is never kept
        // between passes.
        View sticky = inflateHeader(parent);
        measureHeader(sticky, parent);

        CharSequence prevHeader = "";
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(view);
            CharSequence currentHeader = callback.getHeaderText(pos);
            // The header is rebound for every child before the check, so a drawn header shows the
            // data of the child it sits above.
            callback.bindHeader(sticky, pos);

            // A header is drawn above the first visible child, then whenever the text differs from
            // the last drawn one or the position starts a section; e.g. texts A, A, B draw above
            // the first and third children.
            if (!prevHeader.equals(currentHeader) || callback.isHeaderPosition(pos)) {
                drawHeader(c, view, sticky);
                prevHeader = currentHeader;
            }
        }
    }

    private void drawHeader(Canvas canvas, View view, View sticky) {
        canvas.save();

        // Pinned clamps the offset at 0, e.g. an item top of 30 with a header height of 50 draws
        // at 0, not at -20. Unpinned, the header scrolls off with its item.
        if (pinned) {
            canvas.translate(0, Math.max(0, view.getTop() - sticky.getHeight()));
        } else {
            canvas.translate(0, view.getTop() - sticky.getHeight());
        }
        sticky.draw(canvas);
        canvas.restore();
    }

    private View inflateHeader(RecyclerView parent) {
        return LayoutInflater.from(parent.getContext()).inflate(callback.getLayoutId(), parent, false);
    }

    private void measureHeader(View sticky, ViewGroup parent) {
        // Width is exactly the parent's and height is unbounded, minus the parent padding, so the
        // header's layout params decide its size. It is laid out at 0,0 and placed by translation
        // when drawn.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                sticky.getLayoutParams().width);

        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                sticky.getLayoutParams().height);

        sticky.measure(childWidth, childHeight);
        sticky.layout(0, 0, sticky.getMeasuredWidth(), sticky.getMeasuredHeight());
    }

    public interface HeaderCallback {

        int getLayoutId();

        CharSequence getHeaderText(int pos);

        void bindHeader(View header, int pos);

        boolean isHeaderPosition(int pos);
    }
}
