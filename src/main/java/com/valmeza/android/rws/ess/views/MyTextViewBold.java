/*
 * TextView that loads the bold Arial asset in each constructor and applies it. In the layout
 * editor the asset load is skipped, so the preview shows the default font instead of the bold
 * face.
 */
package com.valmeza.android.rws.ess.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Extended TextView class with bold arial font.
 */
public class MyTextViewBold extends TextView {

    public MyTextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public MyTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyTextViewBold(Context context) {
        super(context);
        applyFont();
    }

    private void applyFont() {
        if (!isInEditMode()) {
            Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/arialbd.ttf");
            setTypeface(typeFace);
        }
    }
}
