/*
 * Text view that takes StyleHelper styling from its XML attributes and, once added as its own
 * TextWatcher, calls StyleHelper.refresh after each text change. onMeasure retries once with plain
 * text when measuring throws ArrayIndexOutOfBoundsException.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.theme.highlight.HighlightListener;

public class CustomTextView extends AppCompatTextView implements TextWatcher, HighlightListener {
    private static final String TAG = "CustomTextView";

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Retry with the text as a plain string
            setText(getText().toString());
            // setText with a String drops any spans from the text. If this second measure also
            // throws, the exception propagates to the caller.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removing the watcher first keeps text changes made by refresh from re-entering this
        // method.
        removeTextChangedListener(this);
        StyleHelper.getInstance().refresh(this);
        restoreWatcher();
    }

    @Override
    public void restoreWatcher() {
        // Called from afterTextChanged to re-register the watcher that was removed there.
        addTextChangedListener(this);
    }
}
