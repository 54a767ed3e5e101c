/*
 * RadioButton that replaces its typeface with the Arial font asset in each constructor. It does
 * nothing in the layout editor, so the preview keeps the platform's default font.
 */
package com.valmeza.android.rws.ess.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Extended RadioButton class
 */
public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyRadioButton(Context context) {
        super(context);
        applyFont();
    }

    private void applyFont() {
        if(!isInEditMode()){
            Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/arial.ttf");
            setTypeface(typeFace);
        }
    }
}
