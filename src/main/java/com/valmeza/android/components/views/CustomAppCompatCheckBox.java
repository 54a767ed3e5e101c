/*
 * Plain AppCompatCheckBox subclass that adds no behaviour. Each constructor passes its arguments
 * straight to the superclass, so unlike CustomButton it applies no StyleHelper styling.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class CustomAppCompatCheckBox extends AppCompatCheckBox {
    public CustomAppCompatCheckBox(Context context) {
        super(context);
    }

    public CustomAppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppCompatCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
