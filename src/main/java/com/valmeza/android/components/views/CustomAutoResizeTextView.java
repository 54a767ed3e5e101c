package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that auto adjusts text size to fit within the view. If the text
 * size equals the minimum text size and still does not fit, append with an
 * ellipsis.
 */
public class CustomAutoResizeTextView extends AppCompatTextView {

    private static final String TAG = "CustomAutoResizeTextView";

    // Listener notified after the text has been resized
    public interface OnResizeListener {
        /**
         * Both sizes are in pixels: oldSize is the paint size before the pass, newSize is the size
         * that was applied.
         */
        void onResize(TextView textView, float oldSize, float newSize);
    }

    // Text size the resizing starts from
    private float initialTextSize;

    // Interface for resize notifications
    private OnResizeListener resizeListener;

    // Whether the text must be resized on the next layout
    private boolean needsResize = false;

    // Upper bound for the text size, 0 for none
    private float maxTextSize = 0;

    // Lower bound for the text size
    private float minTextSize = 20;

    // Various text view properties
    private float spacingMultiplier = 1.0f;
    private float spacingAdd = 0.0f;
    private boolean addEllipsis = true;

    public CustomAutoResizeTextView(Context context) {
        super(context);
    }

    /**
     * The two- and three-argument constructors seed initialTextSize directly. Otherwise it stays 0
     * until setTextSize runs, and at 0 resizeText does nothing.
     */
    public CustomAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialTextSize = getTextSize();
    }

    public CustomAutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Every text change, including the setText calls inside resizeText, restores the initial
        // size and forces a resize on the next layout.
        needsResize = true;
        // Reset the text size before the next resize
        resetTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A layout pass without a real size change does not set needsResize.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    /**
     * Set the listener for text view resize notifications.
     *
     * @param onResizeListener The listener, or null for none.
     */
    public void setOnResizeListener(OnResizeListener onResizeListener) {
        resizeListener = onResizeListener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        initialTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // resizeText applies its fitted size through the superclass, so initialTextSize keeps
        // the size set here and later resizes start from it.
        initialTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);

        // Kept so the off-screen StaticLayout measurements use the same spacing as the displayed
        // text.
        spacingMultiplier = mult;
        spacingAdd = add;
    }

    /**
     * Sets the maximum text size.
     *
     * @param maxTextSize maximum text size.
     */
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Returns the maximum text size.
     *
     * @return the maximum text size.
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Sets the minimum text size.
     *
     * @param minTextSize minimum text size.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Returns the minimum text size.
     *
     * @return the minimum text size.
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Set the flag to decide whether to add ellipsis to text
     */
    public void setAddEllipsis(boolean flag) {
        addEllipsis = flag;
    }

    /**
     * Get the flag value to check if ellipsis is applied to text
     */
    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    /**
     * Restores the initial text size and uses it as the maximum text size.
     */
    public void resetTextSize() {
        // This also replaces any value set through setMaxTextSize with the initial size.
        if (initialTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextSize);
            maxTextSize = initialTextSize;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // Compound padding includes any drawables, so the limits are the area left for text
            // alone.
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        // The superclass runs after resizing, so its layout sees the new text size.
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Resize the text size with specified width and height
     *
     * @param width
     * @param height
     */
    public void resizeText(int width, int height) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no text
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || initialTextSize == 0) {
            return;
        }

        // Measure the text as it is displayed
        CharSequence source = getTransformationMethod() != null
                ? getTransformationMethod().getTransformation(text, this) : text;

        // Get the text view's paint object
        TextPaint textPaint = getPaint();
        // Store the current text size
        float oldTextSize = textPaint.getTextSize();

        // If there is a max text size set, use the lesser of that and the default text size
        float targetTextSize = maxTextSize > 0 ? Math.min(initialTextSize, maxTextSize) : initialTextSize;

        // Get the required text height
        int textHeight = getTextHeight(source, textPaint, width, targetTextSize);
        // Until we either fit within our text view or we had reached our min text size, incrementally try smaller sizes
        while (((textHeight>height) && (targetTextSize > minTextSize))) {
            // The size shrinks 2px per step and is clamped at minTextSize. With initial 30 and min
            // 20 it tries 30, 28, ..., 20, at most 6 measurements.
            targetTextSize = Math.max(targetTextSize - 2, minTextSize);
            textHeight = getTextHeight(source, textPaint, width, targetTextSize);
        }

        // If we had reached our minimum text size and still don't fit, append with ellipsis
        if (addEllipsis && targetTextSize == minTextSize && textHeight > height) {
            // Draw using a static layout
            TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(targetTextSize);
            // This layout uses targetTextSize and excludes font padding, unlike getTextHeight.
            StaticLayout staticLayout = new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, false);
            // Check that we have a least one line of rendered text
            if (staticLayout.getLineCount() > 0) {
                // Since the line at the specific vertical position would be cut off, we must trim up to the previous line
                int lastLine = staticLayout.getLineForVertical(height) - 1;
                // If the text would not even fit on a single line, clear it
                if (lastLine < 0) {
                    setText("");
                }
                // Otherwise, trim to the previous line and add an ellipsis
                else {
                    int start = staticLayout.getLineStart(lastLine);
                    int end = staticLayout.getLineEnd(lastLine);
                    float lineWidth = staticLayout.getLineWidth(lastLine);
                    float ellipseWidth = paint.measureText("...");

                    // Trim characters off until we have enough room to draw the ellipsis
                    while (width < lineWidth + ellipseWidth) {
                        // Drops one character at a time and remeasures the chars from start
                        // through end until "..." fits within width.
                        end--;
                        lineWidth = paint.measureText(source.subSequence(start, end + 1).toString());
                    }
                    // setText here triggers onTextChanged, which resets the size; setTextSize
                    // below then reapplies the target size.
                    setText(source.subSequence(0, end) + "...");
                }
            }
        }

        // Apply the new text size and the stored line spacing
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        // Reapplies the stored spacing, which also passes through the setLineSpacing override.
        setLineSpacing(spacingAdd, spacingMultiplier);

        // Notify the listener if registered
        if (resizeListener != null) {
            resizeListener.onResize(this, oldTextSize, targetTextSize);
        }

        // Reset force resize flag
        needsResize = false;
    }

    // Set the text size of the text paint object and use a static layout to render text off screen before measuring
    private int getTextHeight(CharSequence source, TextPaint paint, int width, float textSize) {
        // Update the text paint object
        TextPaint paintCopy = new TextPaint(paint);
        // A copy is used so measuring never changes the size of the view's own paint.
        paintCopy.setTextSize(textSize);

        // Draw using a static layout
        StaticLayout staticLayout = new StaticLayout(source, paintCopy, width, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, true);

        return staticLayout.getHeight();
    }
}
