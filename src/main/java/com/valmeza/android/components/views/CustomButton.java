/*
 * AppCompatButton whose XML constructors pass the inflated attributes to the shared StyleHelper so
 * that the button takes its themed style. The Context-only constructor has no attributes and
 * applies no styling.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.valmeza.android.storepulse.theme.StyleHelper;

public class CustomButton extends AppCompatButton {
    private final String TAG = "CustomButton";

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        StyleHelper.getInstance().applyStyle(context,this,attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StyleHelper.getInstance().applyStyle(context,this,attrs);
    }
}
