/*
 * Plays the shake animation resource on a view. The view is hidden at construction and reappears
 * when the animation starts.
 */
package com.valmeza.android.storepulse.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class ShakeAnimator extends RecyclerViewUtils implements Animation.AnimationListener {

    public ShakeAnimator(Context context, View view){
        super(view, AnimationUtils.loadAnimation(context, R.anim.shake));
    }

}
