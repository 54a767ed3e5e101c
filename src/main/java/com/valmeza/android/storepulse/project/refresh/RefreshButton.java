/*
 * Wraps the header's refresh view: a click posts an EmptyOne event on the default EventBus, and
 * show, hide and updateVisibility drive the view from the visible flag. That flag is the only
 * state. setVisible changes it without touching the view, so updateVisibility must be called
 * afterwards to apply it and to reapply the translucent header color.
 */
package com.valmeza.android.storepulse.project.refresh;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.animation.ButtonAnimator;
import com.valmeza.android.storepulse.animation.ButtonStyler;
import com.valmeza.android.storepulse.events.EmptyOne;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.theme.StyleHelper;

import org.greenrobot.eventbus.EventBus;

public class RefreshButton implements View.OnClickListener {

    /**
     * UI Button (Main Button)
     */
    private View button;

    /**
     * Context
     */
    private Context context;


    /**
     * Current button view status.
     */
    private boolean visible;

    /**
     * The button applies only when the filter has sorting active; a null filter throws.
     */
    public static boolean isEnabledFor(FeedFilter filter) {
        return filter.sortActive;
    }

    public RefreshButton(Context context, View header) {
        this.context = context;
        // The header must contain a view with id btnRefresh, or the listener call below throws.
        this.button = header.findViewById(R.id.btnRefresh);
        this.button.setOnClickListener(this);
    }

    public void updateVisibility() {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        int color = StyleHelper.getInstance().getColor("HEADER_COLOR");
        // An alpha of 200 out of 255 keeps the header color's red, green and blue but makes the
        // background slightly translucent.
        button.setBackgroundColor(Color.argb(200, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public void show() {
        this.visible = true;
        button.setVisibility(View.VISIBLE);
        ButtonStyler animator = new ButtonStyler(context, button);
        animator.start();
    }

    public void hide() {
        this.visible = false;
        ButtonAnimator animator = new ButtonAnimator(context, button, View.INVISIBLE);
        animator.start();
        button.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The post is skipped when nothing subscribes to EmptyOne, so a click with no listener
        // does nothing.
        if (EventBus.getDefault().hasSubscriberForEvent(EmptyOne.class)) {
            EventBus.getDefault().post(new EmptyOne());
        }
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
