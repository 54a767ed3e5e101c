package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scroll view that notifies a listener when it is scrolled to the bottom.
 */
public class InteractiveScrollView extends NestedScrollView {

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveScrollView(Context context) {
        super(context);
    }

    OnBottomReachedListener bottomListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // grab the last child placed in the ScrollView, we need it to determinate the bottom position.
        View view = getChildAt(getChildCount() - 1);

        // calculate the scrolldiff
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        if (diff <= 0) {
            if(bottomListener != null){
                bottomListener.onReached();
            }
            // if diff is zero or less, then the bottom has been reached
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return bottomListener;
    }

    public void setOnBottomReachedListener(
            OnBottomReachedListener onBottomReachedListener) {
        bottomListener = onBottomReachedListener;
    }

    public interface OnBottomReachedListener {
        void onReached();
    }
}
