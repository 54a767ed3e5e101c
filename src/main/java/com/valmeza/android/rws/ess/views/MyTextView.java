/*
 * TextView that takes its typeface from the shared faces held by ESSApplication. Built without
 * attributes, it uses the regular face. Built from XML, it reads the android textStyle attribute
 * and uses the bold face only when the style is exactly bold, so bold-italic also gets the regular
 * face. Failures while setting the font are logged, and the view keeps its previous typeface.
 */
package com.valmeza.android.rws.ess.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.AppConstants;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.core.ESSApplication;

/**
 * Extended TextView class
 */
public class MyTextView extends TextView {

    private static final String TAG = "$" + MyTextView.class.getSimpleName() + "$";

    public MyTextView(Context context) {
        super(context);
        applyDefaultFont();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If measuring throws ArrayIndexOutOfBoundsException, the text is reset to its plain
        // string form, which drops any spans. Measuring is then retried once, and a second failure
        // propagates.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void applyDefaultFont() {
        try {
            setTypeface(ESSApplication.regularTypeface);
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    public void setCustomFont(AttributeSet attrs) {
        try {
            int displayStyle =
                    attrs.getAttributeIntValue(AppConstants.ANDROID_NAMESPACE, "textStyle",Typeface.NORMAL);
            setTypeface(getTypeface(displayStyle));
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    public Typeface getTypeface(int displayStyle) {
        Typeface typefaceUsed = ESSApplication.regularTypeface;
        if (displayStyle == Typeface.BOLD) {
            typefaceUsed = ESSApplication.boldTypeface;
        }
        return typefaceUsed;
    }
}
