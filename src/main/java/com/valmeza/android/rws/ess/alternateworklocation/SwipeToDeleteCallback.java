/*
 * Handles left swipes on a RecyclerView by leaving the row open over a delete area, and reports a
 * tap inside that area to a SwipeDeleteListener instead of removing the row itself. While no row
 * is open, onChildDraw installs a touch listener. When the finger lifts beyond 250 pixels, that
 * listener marks the row open, disables child clicks and chains to a touch-down listener, then a
 * touch-up listener. On that final touch-up the row is redrawn at rest, clicks are restored, the
 * listener fires if the touch lies in deleteRect, and all state resets. deleteRect is set only in
 * drawDeleteButton, reached through drawOverlay, so a delete tap registers only after drawOverlay
 * has painted the open row.
 */
package com.valmeza.android.rws.ess.alternateworklocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.valmeza.android.rws.ess.alternateworklocation.adapter.AlternateStoreAdapter;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

//This class handles swipe delete in recyclerview.
public class SwipeToDeleteCallback extends ItemTouchHelper.Callback {
    private static final String logTag = "$" + SwipeToDeleteCallback.class.getSimpleName() + "$";
    private AlternateStoreAdapter adapter;
    private SwipeDeleteListener listener;
    private Context context;

    /**
     * Set true by the first touch listener on lift or cancel. While it stays true,
     * convertToAbsoluteDirection reports no swipe direction.
     */
    private boolean isSwiping = false;

    /**
     * GONE means no row is open. RIGHT_VISIBLE means a row was lifted beyond the threshold and
     * stays open until the next completed tap.
     */
    private VisibilityMode swipeState = VisibilityMode.GONE;

    /**
     * Hit area from the last drawDeleteButton call. It stays null unless the row was open when
     * drawn.
     */
    private RectF deleteRect = null;

    /**
     * The row drawn most recently, which drawOverlay paints the button over. It is cleared on the
     * final touch-up.
     */
    private RecyclerView.ViewHolder currentViewHolder = null;

    SwipeToDeleteCallback(Context context, AlternateStoreAdapter adapter, boolean viewMode, SwipeDeleteListener listener) {
        this.listener = listener;
        this.adapter = adapter;
        this.context = context;

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // No drag directions and left-only swipes.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Left empty, so a swipe never removes an item. Deletion happens only through
     * listener.onDeleteRequested.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction){
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Returning 0 tells ItemTouchHelper that no swipe direction is allowed, so a lifted row is
        // not completed or flung away. Once swipeState is back to GONE, the flag is cleared and
        // the next call falls through to the default.
        if (isSwiping) {
            if (swipeState == VisibilityMode.GONE) {
                isSwiping = false;
            }
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        try {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                if(swipeState != VisibilityMode.GONE){ //Set sticky delete view
                    if(swipeState == VisibilityMode.RIGHT_VISIBLE){
                        // Clamps the offset to at least 250 px left. A settling dX of -100 is
                        // drawn at -250, while -400 is drawn as is.
                        dX = Math.min(dX, -250); //Maintain delete view constant
                    }
                    super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
                else
                    attachTouchHandlers(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
            // Also runs right after attachTouchHandlers in the swipe state, so a closed row still
            // follows the finger.
            if(swipeState == VisibilityMode.GONE) {
                //Show default action while dragging the view horizontally
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
            currentViewHolder = viewHolder;
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachTouchHandlers(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive){
        // setOnTouchListener replaces the previous listener. Because this runs on every frame
        // while closed, the captured dX is always the latest drawn offset.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Any down or move event resets this to false. Only an up or cancel sets it.
                    isSwiping  = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP; // Handle horizontal/vertical scroll
                    if (isSwiping) {
                        // Example: lifting at dX -260 opens the row. At -200 it stays closed, and
                        // convertToAbsoluteDirection clears isSwiping on its next call.
                        if (dX < -250) { //Set delete view as sticky if beyond threshold
                            swipeState = VisibilityMode.RIGHT_VISIBLE;
                        }
                        if (swipeState != VisibilityMode.GONE){
                            attachActionDownHandler(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                            // Disabling children keeps the tap aimed at the delete area from also
                            // triggering that row's own click handler.
                            setChildrenClickable(recyclerView, false);
                        }
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }

                // Returning false leaves the event to RecyclerView and ItemTouchHelper.
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachActionDownHandler(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float  dX,final float dY, final int actionState, final boolean isCurrentlyActive){
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Waiting for a new touch-down means the up that opened the row cannot itself
                    // count as the delete tap.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        attachActionUpHandler(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachActionUpHandler(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float  dX,final float dY, final int actionState, final boolean isCurrentlyActive){
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // SwipeToDeleteCallback.super reaches the base draw from inside the
                        // anonymous class, bypassing the -250 clamp in onChildDraw.
                        SwipeToDeleteCallback.super.onChildDraw(canvas, recyclerView, viewHolder, 0, dY, actionState, isCurrentlyActive); // Execute Fling gesture
                        // A do-nothing listener ends the chain. The next closed-row draw installs
                        // a fresh first-stage listener.
                        recyclerView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return false;
                            }
                        }); //Remove listeners
                        setChildrenClickable(recyclerView, true); //Retain children clickable
                        isSwiping = false;
                        // A delete is reported only with a listener set, a button drawn while
                        // open, and an up position inside it. The event coordinates and the rect
                        // both use the RecyclerView's own coordinate space.
                        if (listener != null && deleteRect != null && deleteRect.contains(event.getX(), event.getY()) && swipeState == VisibilityMode.RIGHT_VISIBLE) {
                            listener.onDeleteRequested(viewHolder.getAdapterPosition()); // Call delete listener
                        }
                        swipeState = VisibilityMode.GONE; //reset swipe state
                        currentViewHolder = null;
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
                return false;
            }
        });
    }

    /**
     * Affects only the rows currently attached. Rows bound later keep whatever clickable state
     * their views already had.
     */
    private void setChildrenClickable(RecyclerView recyclerView, boolean clickable){
        try {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                child.setClickable(clickable);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }


    /**
     * Paints a 240 px gray rectangle at the row's right edge with a centered label. The rectangle
     * is published to deleteRect only when swipeState is RIGHT_VISIBLE.
     */
    private void drawDeleteButton(Canvas canvas, final RecyclerView.ViewHolder viewHolder){
        try {
            View itemView = viewHolder.itemView;
            Paint paint = new Paint();
            if(viewHolder.getAdapterPosition() != -1){ //If index not equal -1
                adapter.items.get(viewHolder.getAdapterPosition());
            }
            RectF deleteRect = new RectF(itemView.getRight() - 240, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            paint.setColor(Color.GRAY);
            canvas.drawRoundRect(deleteRect, 0, 0, paint);
            drawButtonLabel(context.getString(R.string.ess_delete), canvas, deleteRect, paint);
            this.deleteRect = null;
            if(swipeState == VisibilityMode.RIGHT_VISIBLE)
                this.deleteRect = deleteRect;

        } catch (Exception e){
            EssLog.infoException(logTag, e);
        }
    }

    private void drawButtonLabel(String text, Canvas canvas, RectF deleteRect, Paint paint){
        try {
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(40);

            float width = paint.measureText(text);
            // Adding 20, half the 40 px text size, lowers the baseline so the label sits near the
            // vertical center.
            canvas.drawText(text, deleteRect.centerX() - width / 2, deleteRect.centerY() + 20, paint);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Draws nothing until onChildDraw has recorded a row, and nothing again after the final
     * touch-up clears it.
     */
    public void drawOverlay(Canvas canvas){
        try{
            if(currentViewHolder != null)
                drawDeleteButton(canvas, currentViewHolder);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }
}
