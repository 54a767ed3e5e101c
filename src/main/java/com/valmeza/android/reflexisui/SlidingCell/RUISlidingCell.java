/*
 * A RelativeLayout row that slides its main view sideways to reveal action views, driven by
 * SlidingTouchView through the SlidingListener callbacks. onDrag positions the views through
 * layout margins for a finger displacement measured against the stored offset. onRelease snaps the
 * row closed, open, or fires the last left view's click. A static field remembers the one open
 * cell, so touching or dragging any other cell first closes it.
 */
package com.valmeza.android.reflexisui.SlidingCell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class RUISlidingCell extends RelativeLayout implements SlidingTouchView.SlidingListener {

    private static final String logTag = "$" + RUISlidingCell.class.getSimpleName() + "$";

    /**
     * Holds a View statically, so it keeps that view and its context alive until closeOpenedCell
     * clears it; the annotation silences the lint warning about this.
     */
    @SuppressLint("StaticFieldLeak")
    private static RUISlidingCell openedCell;

    /**
     * Both start at 0. onRelease sets offset to openOffset when opening and to 0 when closing, and
     * onDrag measures the drag as x minus offset.
     */
    private int offset, openOffset = 0;

    private List<View> rightViews, leftViews;
    private List<Integer> rightWidths, leftWidths;
    private List<Boolean> booleanFlags;

    /**
     * True while the main view is pushed a full width to the left and the left views fill the row.
     */
    private boolean leftRevealed;

    private com.valmeza.android.reflexisui.SlidingCell.SlidingTouchView touchView;
    private SlideCallback callback;
    private View mainView;

    public RUISlidingCell(Context context) {
        super(context);
        initLists();
    }

    public RUISlidingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLists();
    }

    /**
     * Both constructors create the lists, so onDrag can read them before any views are added.
     */
    private void initLists() {
        rightViews = new ArrayList<>();
        leftViews = new ArrayList<>();
        booleanFlags = new ArrayList<>();
        rightWidths = new ArrayList<>();
        leftWidths = new ArrayList<>();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        try {

            super.onSizeChanged(w, h, oldw, oldh);
            // On a height change, the touch overlay and the right views take the new height.
            // onDrag(500) is posted so it runs after this layout pass; with offset 0, 500 is not
            // below offset, so it takes the reset branch that re-parks the views.
            if (h != oldh) {

                if (touchView != null)
                    touchView.getLayoutParams().height = h;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDrag(500);
                    }
                }, 0);

                for (View view : rightViews) {
                    view.getLayoutParams().height = h;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrag(int x) {
        // The final else pairs with "x < offset", so when leftViews is empty this method does
        // nothing at all.
        if (leftViews.size() > 0)
            if (x < offset) {
                // Partial reveal: with width 1000, offset 0 and x -300, the drag is 300, below
                // 750. The main view shifts 300 left. With two left views, their left margins
                // become 700 and 850, and each width is max(150, its recorded width) + 1.
                if (x == 0 || -(x - offset) < 0.75 * getWidth()) {
                    if (leftRevealed) {
                        // Dropping back from full reveal is animated instead of jumping.
                        TransitionManager.beginDelayedTransition(RUISlidingCell.this);
                        leftRevealed = false;
                    }
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
                    lp.setMargins(x - offset, 0, offset - x, 0);
                    mainView.setLayoutParams(lp);

                    for (int v = 0; v < leftViews.size(); v++) {
                        leftViews.get(v).setVisibility(VISIBLE);
                        lp = (RelativeLayout.LayoutParams) leftViews.get(v).getLayoutParams();
                        lp.setMargins(getWidth() + (int) ((x - offset) * (1 - (float) v / leftViews.size())), 0, -getWidth(), 0);
                        lp.width = (-(x - offset) / leftViews.size() > leftWidths.get(v) ? -(x - offset) / leftViews.size() : leftWidths.get(v)) + 1;
                        leftViews.get(v).setLayoutParams(lp);
                    }
                } else {
                    // Past 75% of the width, the row switches once to full reveal. The main view
                    // moves a whole width left, and the last left view stretches to the full
                    // width. Later drags in this zone skip the layout because leftRevealed is
                    // already true.
                    if (!leftRevealed) {
                        leftRevealed = true;
                        TransitionManager.beginDelayedTransition(RUISlidingCell.this);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
                        lp.setMargins(-getWidth(), 0, getWidth(), 0);
                        mainView.setLayoutParams(lp);

                        for (int v = 0; v < leftViews.size(); v++) {
                            leftViews.get(v).setVisibility(VISIBLE);
                            lp = (RelativeLayout.LayoutParams) leftViews.get(v).getLayoutParams();
                            lp.setMargins(0, 0, 0, 0);
                            lp.width = (v == leftViews.size() - 1 ? getWidth() : leftWidths.get(v) + 1);
                            leftViews.get(v).setLayoutParams(lp);
                        }
                    }
                }
            } else {
                // At or right of the offset, the row resets: the main view sits at zero margins,
                // and the right views are parked just past the right edge at their recorded
                // widths.
                leftRevealed = false;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                mainView.setLayoutParams(lp);

                for (int v = 0; v < rightViews.size(); v++) {
                    rightViews.get(v).setVisibility(VISIBLE);
                    lp = (RelativeLayout.LayoutParams) rightViews.get(v).getLayoutParams();
                    lp.setMargins(getWidth(), 0, -getWidth(), 0);
                    lp.width = rightWidths.get(v);
                    rightViews.get(v).setLayoutParams(lp);
                }
            }
    }

    @Override
    public void onRelease(int x) {
        // Integer threshold of a quarter width: with width 1000 and offset 0, a release at x -300
        // (drag 300 > 250) opens the row, while x -200 closes it.
        if (-(x - offset) > getWidth() / 4) {
            if (!leftRevealed) {
                TransitionManager.beginDelayedTransition(RUISlidingCell.this);
                offset = openOffset;
                openedCell = this;
                onDrag(0);
            } else {
                // Releasing while fully revealed fires the last left view's click, then closes the
                // row with an animation after 500 ms.
                leftViews.get(leftViews.size() - 1).performClick();
                openedCell = this;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TransitionManager.beginDelayedTransition(RUISlidingCell.this);
                            offset = 0;
                            onDrag(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        } else {
            TransitionManager.beginDelayedTransition(RUISlidingCell.this);
            offset = 0;
            onDrag(0);
        }
        // Called on every release path, after the snap has begun.
        if (callback != null)
            callback.onSlideEnd();
    }

    @Override
    public void onDragged() {
        // onDragged is called on every move past the threshold, so any other open cell is closed
        // as soon as this one starts to slide.
        if (openedCell != this)
            closeOpenedCell();
        if (callback != null)
            callback.onSlideStart();
    }

    @Override
    public void onTap() {
        // A tap closes whichever cell is open, including this one.
        closeOpenedCell();
    }

    @Override
    public int getOffset() {
        return offset;
    }

    public void close() {
        TransitionManager.beginDelayedTransition(RUISlidingCell.this);
        offset = 0;
        onDrag(0);
    }

    /**
     * The finally block clears the static even if close throws, so a failing cell does not stay
     * recorded as open.
     */
    public static void closeOpenedCell() {
        try {
            if (openedCell != null)
                openedCell.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            openedCell = null;
        }
    }

    public void setSlideListener(SlideCallback callback) {
        this.callback = callback;
    }

    /**
     * onSlideStart fires on every reported drag move, not just the first one. onSlideEnd fires
     * once per release.
     */
    public interface SlideCallback {
        void onSlideStart();

        void onSlideEnd();
    }
}
