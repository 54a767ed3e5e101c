/*
 * Lets a WebView report its content height: each invalidate passes computeVerticalScrollRange() to
 * the registered listener.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MeasuredHeightWebView extends WebView {
    OnHeightChangeListener  heightListener;

    public MeasuredHeightWebView(Context context) {
        super(context);
    }

    public MeasuredHeightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasuredHeightWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void invalidate() {
        super.invalidate();
        // No report is sent while the range is still 0; otherwise it fires on every redraw
        // request, so listeners may get the same height many times.
        if(computeVerticalScrollRange()>0 && heightListener != null)
        heightListener.onHeightChanged(computeVerticalScrollRange());
    }

    public void setChangeContentListener(OnHeightChangeListener  heightListener){
        this.heightListener = heightListener;
    }

    public interface OnHeightChangeListener{
        void onHeightChanged(int newHeight);
    }
}
