/*
 * Plays the slide_out_up animation resource on a view. The second constructor sets the visibility
 * applied when the animation ends, for example View.GONE to remove the view from layout
 * afterwards.
 */
package com.valmeza.android.storepulse.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class ButtonAnimator extends RecyclerViewUtils {

    public ButtonAnimator(Context context, View view){
        super(view, AnimationUtils.loadAnimation(context, R.anim.slide_out_up));
    }

    public ButtonAnimator(Context context, View view, int endVisibility) {
        this(context, view);
        this.endVisibility = endVisibility;
    }
}
