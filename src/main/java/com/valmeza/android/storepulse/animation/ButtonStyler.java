/*
 * Plays the slide_down_in animation resource on a view, using the shared start and visibility
 * handling of RecyclerViewUtils.
 */
package com.valmeza.android.storepulse.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class ButtonStyler extends RecyclerViewUtils {

    public ButtonStyler(Context context, View view){
        super(view, AnimationUtils.loadAnimation(context, R.anim.slide_down_in));
    }
}
