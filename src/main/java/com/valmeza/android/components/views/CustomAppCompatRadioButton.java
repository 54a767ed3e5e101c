/*
 * Plain AppCompatRadioButton subclass that adds no behaviour. Each constructor passes its
 * arguments straight to the superclass, so unlike CustomButton it applies no StyleHelper styling.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class CustomAppCompatRadioButton extends AppCompatRadioButton {
    public CustomAppCompatRadioButton(Context context) {
        super(context);
    }

    public CustomAppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppCompatRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
