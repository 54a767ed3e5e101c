/*
 * Plays the wrap animation resource on a view. The extra constructor chooses the visibility left
 * after the animation ends, such as GONE to collapse the view.
 */
package com.valmeza.android.storepulse.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class WrapAnimator extends RecyclerViewUtils {

    public WrapAnimator(Context context, View view){
        super(view, AnimationUtils.loadAnimation(context, R.anim.wrap));
    }

    public WrapAnimator(Context context, View view, int endVisibility) {
        this(context, view);
        this.endVisibility = endVisibility;
    }

}
