/*
 * Toolbar that applies StyleHelper styling from its XML attributes when it is inflated from a
 * layout.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.valmeza.android.storepulse.theme.StyleHelper;

public class RSPToolbar extends Toolbar {
    /**
     * Code construction has no attributes, so no style is applied here.
     */
    public RSPToolbar(Context context) {
        super(context);
    }

    public RSPToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

    public RSPToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

}
