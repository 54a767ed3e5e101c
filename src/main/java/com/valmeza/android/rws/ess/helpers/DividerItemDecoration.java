/*
 * Draws a one-pixel light grey line after each RecyclerView child, below it for a vertical list
 * and to its right for a horizontal one. getItemOffsets reserves that pixel beside each item so
 * the line does not cover the neighbouring item. onDrawOver paints the lines on top of the
 * children after they are drawn. The orientation field picks both the side that is reserved and
 * the drawing path.
 */
package com.valmeza.android.rws.ess.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

/**
 * Divider for the Recycler view
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final String logTag = "$" + DividerItemDecoration.class.getSimpleName() + "$";
    private Drawable divider;
    /**
     * Defaults to 0, which is LinearLayoutManager.HORIZONTAL, and keeps its last valid value when
     * setOrientation rejects an input.
     */
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        try {
            divider = createDivider(context);
            if (divider != null) setOrientation(orientation);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
            // A failure in the first attempt is logged and the same steps run once more; a second
            // failure propagates to the caller.
            divider = createDivider(context);
            if (divider != null) setOrientation(orientation);
        }
    }

    private static Drawable createDivider(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(R.color.ess_light_grey));
        // The 1 by 1 size gives the drawable an intrinsic width and height of one pixel, which set
        // both the reserved space and the drawn thickness.
        drawable.setSize(1, 1);
        return drawable;
    }

    /**
     * @param orientation Pass LinearLayoutManager.HORIZONTAL / LinearLayoutManager.VERTICAL
     *                    according to your RecyclerView layoutManager
     */
    public void setOrientation(int orientation) {
        try {
            // The exception is caught just below and only logged, so an invalid value leaves
            // orientation unchanged.
            if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
                throw new IllegalArgumentException("invalid orientation");
            }
            this.orientation = orientation;
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        try {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // The line spans the list's padded width and starts just past the child's bottom
                // margin, inside the gap that getItemOffsets reserved.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        try {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                // The width comes from getIntrinsicHeight; for this 1 by 1 drawable that equals
                // the intrinsic width, so the line is one pixel wide.
                final int right = left + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        try {
            // Without a divider, no space is reserved around items.
            if (divider != null) {
                if (orientation == LinearLayoutManager.VERTICAL) {
                    outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                } else {
                    outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }
}
