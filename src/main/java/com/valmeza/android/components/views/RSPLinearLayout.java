/*
 * LinearLayout that applies StyleHelper styling from its XML attributes when it is inflated from a
 * layout.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valmeza.android.storepulse.theme.StyleHelper;

public class RSPLinearLayout extends LinearLayout {
    /**
     * Code construction has no attributes, so no style is applied here.
     */
    public RSPLinearLayout(Context context) {
        super(context);
    }

    public RSPLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

    public RSPLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

}
