/*
 * LinearLayout that reports horizontal flings to an OnSwipeListener. onInterceptTouchEvent records
 * the down position and takes the gesture from child views once a move runs mostly sideways beyond
 * the touch slop. The layout's own onTouchEvent then feeds events to a GestureDetector. Its fling
 * callback compares the end point with that recorded down position.
 */
package com.valmeza.android.rws.ess.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Extended LinearLayout class
 */

public class MySwipeLinearLayout extends LinearLayout {

    /**
     * The field initializer runs after the superclass constructor, so getContext is already usable
     * here.
     */
    private GestureDetector gestureDetector =
            new GestureDetector(getContext(), new SwipeGestureListener());
    private int downX, downY;
    private OnSwipeListener listener;

    public MySwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Down coordinates are stored only on ACTION_DOWN, and every later event measures its
        // offset from them.
        if (action == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
        }

        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        final int xDiff = (int) ev.getX() - downX;
        final int yDiff = (int) ev.getY() - downY;
        final int absDeltaX = Math.abs(xDiff);
        final int absDeltaY = Math.abs(yDiff);

        // Intercept only horizontal moves beyond the touch slop
        return action == MotionEvent.ACTION_MOVE &&
                (absDeltaX > touchSlop && absDeltaX > absDeltaY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public interface OnSwipeListener {
        void onSwipeLeft();
        void onSwipeRight();
    }

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final int FLING_HORIZONTAL_MIN_DISTANCE = 100;
            final int FLING_HORIZONTAL_MIN_SPEED = 1000;

            // A left swipe needs the finger to end more than 100 pixels left of its down point and
            // a horizontal speed above 1000 pixels per second. For example, a finger that goes
            // down at 400 and lifts at 250 with velocityX -1500 reports a left swipe. Without a
            // listener neither branch fires and false is returned.
            if ((downX - e2.getX()) > FLING_HORIZONTAL_MIN_DISTANCE &&
                    Math.abs(velocityX) > FLING_HORIZONTAL_MIN_SPEED && listener != null) {
                listener.onSwipeLeft();
                return true;
            }
            if ((e2.getX() - downX) > FLING_HORIZONTAL_MIN_DISTANCE &&
                    Math.abs(velocityX) > FLING_HORIZONTAL_MIN_SPEED && listener != null) {
                listener.onSwipeRight();
                return true;
            }
            return false;
        }
    }
}
