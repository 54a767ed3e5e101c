/*
 * Plain AppCompatEditText subclass that adds no behaviour. Each constructor only calls the
 * superclass, so unlike CustomEditText no StyleHelper styling or text watcher is involved.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomAppCompatEditText extends AppCompatEditText {
    public CustomAppCompatEditText(Context context) {
        super(context);
    }

    public CustomAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
