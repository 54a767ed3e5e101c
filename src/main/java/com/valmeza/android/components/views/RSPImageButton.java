/*
 * Image button that applies StyleHelper styling from its XML attributes when it is inflated from a
 * layout.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.valmeza.android.storepulse.theme.StyleHelper;

public class RSPImageButton extends AppCompatImageButton {

    /**
     * Code construction has no attributes, so no style is applied here.
     */
    public RSPImageButton(Context context) {
        super(context);
    }

    public RSPImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        StyleHelper.getInstance().applyStyle(context, this, attrs);

    }

    public RSPImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StyleHelper.getInstance().applyStyle(context, this, attrs);

    }
}
