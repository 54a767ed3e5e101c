/*
 * Turns a ListView into a drag-and-drop list. On touch-down, a row is copied into a bitmap and the
 * row is hidden. The bitmap floats in its own WindowManager window and follows the finger up and
 * down. onTouchEvent runs the gesture: startDrag on down, updateDragImage on move and stopDrag on
 * any other action, then it reports the start and end adapter positions to the drop listener. The
 * dragging flag, overlay image, hidden row and touch offset are shared across one gesture, so
 * stopDrag must remove an overlay before a new one is added.
 */
package com.valmeza.android.components.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Marker;
import com.valmeza.android.storepulse.util.ListEventListener;
import com.valmeza.android.storepulse.util.ProgressListener;

public class DragdropListView extends ListView {
    /**
     * Read only on ACTION_DOWN, so turning it off mid-gesture does not end a drag already under
     * way.
     */
    boolean dragEnabled = true;
    private boolean dragging;
    private ImageView dragImage;
    /**
     * Adapter position under the finger at touch-down, or INVALID_POSITION when the touch hit no
     * row; child indexes come from it by subtracting getFirstVisiblePosition().
     */
    private int dragFromPosition;
    private int dropPosition;
    private int touchOffset;

    private ProgressListener dropListener;
    private Marker removeListener;
    private ListEventListener dragListener;
    private View draggedView;

    public DragdropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; the view must already be
     * laid out with nonzero width and height, since Bitmap.createBitmap rejects zero sizes.
     */
    public static Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);
        return b;
    }


    private int getScreenPoint() {
        int screenPoint = 0;
        try {
            final WindowManager.LayoutParams attrs = ((Activity) getContext()).
                    getWindow().getAttributes();
            screenPoint = attrs.width;
        } catch (NullPointerException e) {
            AppLogger.logError("DragdropListView", e);
        }
        return screenPoint;
    }


    public void setDropListener(final ProgressListener listener) {
        this.dropListener = listener;
    }

    public void setDragEnabled(final boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setRemoveListener(final Marker listener) {
        this.removeListener = listener;
    }

    public void setDragListener(final ListEventListener listener) {
        this.dragListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        // While drag is enabled, every gesture that starts with a down is handled as a drag and
        // the method returns true without calling super, so the ListView's own scrolling and item
        // clicks do not run for it.
        if (this.dragEnabled && action == MotionEvent.ACTION_DOWN) {
            this.dragging = true;
        }

        if (!this.dragging) {
            return super.onTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.dragFromPosition = pointToPosition(x, y);
                if (this.dragFromPosition != INVALID_POSITION) {
                    final int dragPoint = y - getChildAt(
                            this.dragFromPosition - getFirstVisiblePosition()).getTop();
                    final int coords = (int) ev.getRawY();
                    // Example: row top 100 and touch y 130 give dragPoint 30; with the list 200 px
                    // below the screen top, rawY is 330, so touchOffset is 30 − 200 = −170 and the
                    // overlay y, y − touchOffset, is 300, keeping the finger 30 px below the image
                    // top; it must be set before startDrag, which uses it for the first position.
                    this.touchOffset = dragPoint - (coords - y);
                    // startDrag takes a child index, not an adapter position, hence the
                    // subtraction; the updateDragImage call that follows notifies the drag
                    // listener once before any move arrives.
                    this.startDrag(this.dragFromPosition - getFirstVisiblePosition(), y);
                    this.updateDragImage(0, y);
                }
                break;

            default:
                // any action other than down or move ends the drag
                this.dragging = false;
                dropPosition = pointToPosition(x, y);
                this.stopDrag(this.dragFromPosition - getFirstVisiblePosition());
                if (this.dropListener != null && this.dragFromPosition != INVALID_POSITION &&
                        this.dropPosition != INVALID_POSITION) {
                    this.dropListener.onProgress(this.dragFromPosition, this.dropPosition);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                this.updateDragImage(0, y);
                break;
        }

        return true;
    }

    /**
     * Moves the overlay window to y minus touchOffset and passes the list-local coordinates to the
     * drag listener; callers always pass x 0, so the image stays pinned horizontally. Does nothing
     * when no overlay exists, e.g. when the touched row had no child view.
     */
    private void updateDragImage(final int x, final int y) {
        if (this.dragImage != null) {
            final WindowManager.LayoutParams layoutParams =
                    (WindowManager.LayoutParams) this.dragImage.getLayoutParams();
            layoutParams.x = x;
            layoutParams.y = y - this.touchOffset;

            final WindowManager manager = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            manager.updateViewLayout(this.dragImage, layoutParams);
            if (this.dragListener != null) {
                this.dragListener.onListChanged(x, y, null);
            }
        }
    }


    private void startDrag(final int position, final int y) {
        // Clears any overlay left from an earlier gesture first, which also makes
        // dropListener.onComplete fire before onStart on every drag start.
        this.stopDrag(position);

        if (this.dropListener != null) {
            this.dropListener.onStart();
        }
        this.draggedView = getChildAt(position);
        if (this.draggedView == null) {
            return;
        }
        if (this.dragListener != null) {
            this.dragListener.onViewShown(draggedView);
        }

        // The snapshot is taken before the row is hidden so the bitmap shows its content;
        // INVISIBLE keeps the row's space until stopDrag restores it.
        final Bitmap snapshot = captureView(this.draggedView);
        this.draggedView.setVisibility(INVISIBLE);

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = y - this.touchOffset;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE lets touches fall through to the list so it keeps receiving move and up
        // events, and NOT_FOCUSABLE keeps the overlay from taking key focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;


        final Context context = getContext();
        final ImageView view = new ImageView(context);
        view.setImageBitmap(snapshot);


        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(view, layoutParams);
        this.dragImage = view;
    }


    /**
     * Fires onComplete on every call, even with no overlay; only when an overlay exists does it
     * report onViewHidden, remove the window, drop the bitmap and make the dragged row visible
     * again.
     */
    private void stopDrag(final int position) {
        if (this.dropListener != null) {
            this.dropListener.onComplete();
        }
        if (this.dragImage != null) {
            if (this.dragListener != null) {
                this.dragListener.onViewHidden(this.getChildAt(position));
            }
            this.dragImage.setVisibility(GONE);

            final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this.dragImage);
            this.dragImage.setImageDrawable(null);
            this.draggedView.setVisibility(VISIBLE);
            this.dragImage = null;
        }
    }
}
