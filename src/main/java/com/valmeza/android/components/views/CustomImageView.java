/*
 * AppCompatImageView whose XML constructors hand this view and its attributes to the shared
 * StyleHelper, which applies the themed style. A view built with only a Context receives no
 * styling, because there are no attributes to read.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.valmeza.android.storepulse.theme.StyleHelper;

public class CustomImageView extends AppCompatImageView {
    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }
}
