/*
 * Plays the unwrap animation resource on a view, with the base class handling visibility and the
 * hardware layer.
 */
package com.valmeza.android.storepulse.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class UnwrapAnimator extends RecyclerViewUtils {

    public UnwrapAnimator(Context context, View view){
        super(view, AnimationUtils.loadAnimation(context, R.anim.unwrap));
    }

}
