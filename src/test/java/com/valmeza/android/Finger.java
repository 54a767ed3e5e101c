package com.valmeza.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ScrollView;

import java.time.Duration;

/**
 * A user's finger: touch events dispatched to the window at a view's place on the screen, as a device
 * does, so a view that is hidden, disabled, 0 px or below the screen can't be tapped, unlike performClick.
 */
public final class Finger {

    private Finger() {
    }

    /** A tap on the view's centre; fails when no finger could reach it there. */
    public static void tap(View view) {
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        assertTrue(view + " is not shown, enabled and on screen",
                view.isShown() && view.isEnabled() && view.getWidth() > 0 && view.getHeight() > 0
                        && x > 0 && y > 0 && x < root.getWidth() && y < root.getHeight());
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A finger put on the view's centre and moved up by dy px (down for a negative dy), then lifted. */
    public static void drag(View on, float dy) {
        move(on, 0, dy);
    }

    /** A finger put on the view's centre and moved left by dx px (right for a negative dx), then lifted: a swipe along a strip of tabs. */
    public static void swipe(View on, float dx) {
        move(on, dx, 0);
    }

    private static void move(View on, float dx, float dy) {
        idle();
        int[] at = new int[2];
        on.getLocationInWindow(at);
        View root = on.getRootView();
        float x = at[0] + on.getWidth() / 2f;
        float y = Math.min(at[1] + on.getHeight() / 2f, root.getHeight() - 1f);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x - dx * step / 10, y - dy * step / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x - dx, y - dy, 0));
        idle();
    }

    /** Drags the scrolling parent of the view, as a user would, until the view stands whole on the screen. */
    public static void reach(View view) {
        View scroller = view;
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof AbsListView || p.getClass().getSimpleName().matches("NestedScrollView|RecyclerView")) {
                scroller = (View) p;
                break;
            }
        }
        for (int tries = 0; tries < 30; tries++) {
            int[] at = new int[2];
            int[] top = new int[2];
            view.getLocationInWindow(at);
            scroller.getLocationInWindow(top);
            int bottom = Math.min(top[1] + scroller.getHeight(), view.getRootView().getHeight());
            if (at[1] >= Math.max(top[1], 0) && at[1] + view.getHeight() <= bottom) {
                return;
            }
            drag(scroller, at[1] > top[1] ? scroller.getHeight() / 3f : -scroller.getHeight() / 3f);
        }
        assertTrue(view + " can't be reached by a drag", false);
    }

    /** Drags the view whole onto the screen, as a user scrolls to a control, then taps it. */
    public static void reachAndTap(View view) {
        reach(view);
        tap(view);
    }

    /** Draws the window for two seconds, as a device's frames do: a pager's page change or scroll ends only when drawn. */
    public static void frames(View on) {
        View root = on.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
            root.draw(canvas);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
