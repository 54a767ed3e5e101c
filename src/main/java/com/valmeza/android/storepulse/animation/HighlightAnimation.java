package com.valmeza.android.storepulse.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Draws attention to a view by fading it half out over the duration; subclasses color the view
 * in onAnimationStart and restore it in onAnimationEnd.
 */
public class HighlightAnimation extends RecyclerViewUtils {

    public HighlightAnimation(Context context, View view) {
        super(view, new AlphaAnimation(1f, 0.5f));
        animation.setRepeatMode(Animation.REVERSE);
    }
}
