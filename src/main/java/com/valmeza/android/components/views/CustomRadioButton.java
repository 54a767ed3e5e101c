/*
 * AppCompatRadioButton subclass with no added behaviour. All three constructors only call the
 * superclass, so no StyleHelper styling is applied, and TAG is not read anywhere in this class.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class CustomRadioButton extends AppCompatRadioButton {
    private static final String TAG = "CustomRadioButton";

    public CustomRadioButton(Context context) {
        super(context);

    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
