/*
 * Turns flings on a view into up, down, left or right swipe callbacks, which subclasses override
 * because the base methods do nothing. A GestureDetector with FlingListener sees every touch
 * event, and whichever of the horizontal or vertical movement is larger picks the axis.
 */
package com.valmeza.android.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valmeza.android.rws.ess.helpers.EssLog;

public class SwipeListener implements View.OnTouchListener {

    private static final String TAG = "$" + SwipeListener.class.getSimpleName() + "$";

    Context context;

    private final GestureDetector detector;

    public SwipeListener(Context context) {
        this.context = context;
        detector = new GestureDetector(context, new FlingListener());
    }

    public void onSwipeUp() {

    }

    public void onSwipeDown() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeRight() {

    }

    /**
     * The non-short-circuit | runs both calls even when the detector already handled the event,
     * and the result is true if either one did.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
            throws IllegalArgumentException {
        // The view gets every event too, so lists and grids keep their taps and scrolling.
        return detector.onTouchEvent(motionEvent) | view.onTouchEvent(motionEvent);
    }


    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // A swipe needs more than 100 pixels of travel and more than 100 pixels per
                    // second along the chosen axis; e.g. dx -150, dy 40 at velocityX -300 calls
                    // onSwipeLeft.
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            // The fling is never reported as consumed, so the touch result depends on the view.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to report the fling for this
            // gesture.
            return true;
        }
    }
}
