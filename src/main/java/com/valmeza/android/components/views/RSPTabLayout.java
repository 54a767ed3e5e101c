/*
 * TabLayout that applies StyleHelper styling from its XML attributes when it is inflated from a
 * layout.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.valmeza.android.storepulse.theme.StyleHelper;

public class RSPTabLayout extends TabLayout {

    /**
     * Code construction has no attributes, so no style is applied here.
     */
    public RSPTabLayout(Context context) {
        super(context);
    }

    public RSPTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        StyleHelper.getInstance().applyStyle(context, this, attrs);

    }

    public RSPTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StyleHelper.getInstance().applyStyle(context, this, attrs);

    }
}
