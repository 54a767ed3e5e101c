/*
 * Turns raw touch events into slide gestures for a SlidingListener. Movement beyond 10 px becomes
 * drag updates, a quick touch without movement becomes a tap that is replayed on the main view,
 * and a lift or cancel ends the slide. setMainView and setOnSlideListener must be called before
 * touches arrive, because both are dereferenced without checks.
 */
package com.valmeza.android.reflexisui.SlidingCell;

import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class SlidingTouchView extends View {

    private View mainView;
    private SlidingListener listener;

    /**
     * Wall-clock milliseconds at ACTION_DOWN, used both for tap timing and as the time base of the
     * replayed events.
     */
    long downTime;
    boolean moved;
    private int downX;

    protected SlidingTouchView() {
        super(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning true on down claims the gesture, so the move and up events that follow are
        // delivered here.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) e.getX();
            downTime = Calendar.getInstance().getTimeInMillis();
            moved = false;
            return true;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Once moved is set, every later move is reported even if the finger comes back within
            // 10 px. The value passed is the displacement from the down point, negative to the
            // left.
            if (Math.abs(downX - e.getX()) > 10 || moved) {
                listener.onDrag((int) e.getX() - downX);
                moved = true;
                listener.onDragged();
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            // A tap must lift within 250 ms and never cross the move threshold: a down at 1000 and
            // an up at 1200 with no movement counts as one.
            if (Calendar.getInstance().getTimeInMillis() - downTime < 250 && !moved) {
                // The offset is read before onTap, because onTap can close the cell and reset its
                // offset to 0.
                int offset = listener.getOffset();

                listener.onTap();

                // Replay the tap on the main view, shifted by the current slide offset
                MotionEvent event = MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_DOWN, e.getX() + offset, e.getY(), 0);
                mainView.dispatchTouchEvent(event);
                event.recycle();

                // The up event is stamped 100 ms after the replayed down, so the pair reaches the
                // main view as a short click at the shifted position.
                event = MotionEvent.obtain(downTime + 100, downTime + 200, MotionEvent.ACTION_UP, e.getX() + offset, e.getY(), 0);
                mainView.dispatchTouchEvent(event);
                event.recycle();

                performClick();
            } else {
                // Any other lift passes its final displacement to onRelease, which decides whether
                // the row snaps open or closed.
                listener.onRelease((int) e.getX() - downX);
            }
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancel also ends the slide, so the row is never left half dragged.
            listener.onRelease((int) e.getX() - downX);
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    public void setOnSlideListener(SlidingListener listener) {
        this.listener = listener;
    }

    public interface SlidingListener {
        void onDragged();

        void onDrag(int x);

        void onTap();

        void onRelease(int x);

        int getOffset();
    }
}
