/*
 * Base for single-view animators, plus a static helper for RecyclerView layout animation. The
 * constructor hides the view and registers itself as listener, so the view becomes visible only
 * when the animation starts and takes endVisibility when it ends. Callers construct it, optionally
 * set a duration, then call start, apply or animate, which all do the same. A hardware layer is
 * used during the run and dropped at the end.
 */
package com.valmeza.android.storepulse.animation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class RecyclerViewUtils implements Animation.AnimationListener {

    protected View view;
    protected Animation animation;
    /**
     * Package-private so that subclasses in this package can change it. It defaults to visible.
     */
    int endVisibility = View.VISIBLE;

    RecyclerViewUtils(View view, Animation animation){
        this.view = view;
        this.animation = animation;
        this.view.setVisibility(View.INVISIBLE);
        this.animation.setAnimationListener(this);
    }

    public RecyclerViewUtils setDuration(long duration){
        animation.setDuration(duration);
        return this;
    }

    public void start(){
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        view.setAnimation(animation);
        view.animate()
                .withLayer()
                .start();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        view.setVisibility(endVisibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    public static void runLayoutAnimation(RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // Notifying the adapter rebinds the items, so the newly set layout animation plays on the
        // next layout. The RecyclerView must already have an adapter.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    public void apply() {
        start();
    }

    public void animate() {
        start();
    }

    public static void setupAnimations(RecyclerView recyclerView) {
        runLayoutAnimation(recyclerView);
    }
}
