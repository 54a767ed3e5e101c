/*
 * Turns touches on a RecyclerView into item click callbacks. Added as an item touch listener, it
 * feeds every intercepted event over a child to a GestureDetector. When the detector reports a
 * completed single tap, the child view and its adapter position go to whichever listener the
 * constructor was given. The listener never claims the touch, so scrolling and the child's own
 * touch handling go on as usual.
 */
package com.valmeza.android.rws.ess.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView item with the item's view and adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Callback for a tapped item, with its view and adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * A second callback form for the same tap; the constructor used decides which of the two is
     * called.
     */
    public interface SwipeState {
        void onItemClicked(View view, int position);
    }

    private OnItemClickListener clickListener;
    private SwipeState swipeState;
    private final GestureDetector gestureDetector;

    /**
     * Each public constructor sets one listener and leaves the other null.
     */
    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this(context);
        clickListener = listener;
    }

    public RecyclerItemClickListener(Context context, SwipeState listener) {
        this(context);
        swipeState = listener;
    }

    /**
     * onSingleTapUp returning true makes GestureDetector.onTouchEvent return true on the up event
     * of a single tap, which is the signal onInterceptTouchEvent checks.
     */
    private RecyclerItemClickListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // Can be RecyclerView.NO_POSITION when the child has no adapter position, such as
            // during a layout change; it is passed on as is.
            int position = view.getChildAdapterPosition(child);
            if (clickListener != null) {
                clickListener.onItemClick(child, position);
            }
            if (swipeState != null) {
                swipeState.onItemClicked(child, position);
            }
        }
        // Returning false leaves the event to the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
