/*
 * Shrinks a TextView's font so its text fits the view's width within a line limit, and restores a
 * fixed baseline size when turned off. create builds the helper from XML attributes and enables
 * it. Enabling hooks a text watcher and a layout listener onto the view, and each text edit,
 * layout pass or changed setting runs autoSize. autoSize calls the static autoSizeText, which
 * binary-searches between zero and maxTextSize for the largest size whose lines fit, clamps it to
 * minTextSize and applies it. Listeners hear about a size only when the applied value changes, and
 * all sizes held here are in pixels.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;

public class AutoSizeTextHelper {

    private TextView textView;
    private TextPaint textPaint;

    private int maxLines;
    private float initialTextSize;
    private float minTextSize;
    private float maxTextSize;
    private float precision;
    private boolean enabled;
    /**
     * True only while autoSize is applying a size; setInitialTextSize ignores any call arriving in
     * that window, so a fitted size is not taken as the baseline restored on disable.
     */
    private boolean updating;

    private TextWatcher textWatcher = new TextChangeWatcher();
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();
    private ArrayList<OnTextSizeChangeListener> listeners;

    /**
     * Reads the minimum size, precision and enabled flag from the AutoSizeTextView styleable,
     * falling back to the constructor defaults when there is no attribute set or an attribute is
     * absent. The helper starts disabled, so the final setEnabled(true) is what attaches the
     * listeners and runs the first fit, while setEnabled(false) leaves it detached.
     */
    public static AutoSizeTextHelper create(TextView textView, AttributeSet attrs, int defStyleAttr) {
        AutoSizeTextHelper helper = new AutoSizeTextHelper(textView);
        boolean enabled = true;
        if (attrs != null) {
            final Context context = textView.getContext();
            // Truncated to whole pixels because getDimensionPixelSize takes an int default, e.g.
            // 8sp at scaledDensity 1.33 is 10.64px, which becomes 10.
            final int minTextSize = (int) helper.getMinTextSize();
            final float precision = helper.getPrecision();

            final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.AutoSizeTextView, defStyleAttr, 0);
            enabled = typedArray.getBoolean(2, true);
            int minTextSizeValue = typedArray.getDimensionPixelSize(0, minTextSize);
            float precisionValue = typedArray.getFloat(1, precision);
            typedArray.recycle();
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSizeValue)
                  .setPrecision(precisionValue);
        }
        return helper.setEnabled(enabled);
    }

    /**
     * Measures at maxTextSize and searches for a smaller size only when that overflows; otherwise
     * maxTextSize is applied as is. The paint passed in is scratch space, recopied from the view's
     * paint on each call, so its size can be changed freely.
     */
    private static void autoSizeText(TextView textView, TextPaint tempTextPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {
        // Zero or less (getMaxLines yields -1 before API 16) or Integer.MAX_VALUE means no usable
        // line limit, so the size is left untouched.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;
        }

        int textWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        // Before the first layout, or when padding takes the whole width, there is nothing to fit
        // against; the layout listener triggers another attempt after layout.
        if (textWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        // Measures the text as displayed, e.g. after a single-line transformation, not the raw
        // buffer.
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        final Context context = textView.getContext();
        final Resources res;
        if (context == null) {
            res = Resources.getSystem();
        } else {
            res = context.getResources();
        }
        DisplayMetrics metrics = res.getDisplayMetrics();

        // Copies typeface and other paint settings so measurements match what the view draws.
        tempTextPaint.set(textView.getPaint());
        tempTextPaint.setTextSize(maxTextSize);
        // For a single line a plain width measure detects overflow; otherwise the wrapped line
        // count at maxTextSize is compared with the limit. The search then starts from the range 0
        // to maxTextSize.
        if ((maxLines == 1 && tempTextPaint.measureText(text, 0, text.length()) > textWidth)
                || countLines(text, tempTextPaint, maxTextSize, textWidth, metrics) > maxLines) {
            maxTextSize = findTextSizeForLines(text, tempTextPaint, textWidth, maxLines, 0f, maxTextSize, precision, metrics);
        }

        // The clamp applies even if the text then overflows, e.g. a search result of 10px with a
        // 16px minimum applies 16px.
        if (maxTextSize < minTextSize) {
            maxTextSize = minTextSize;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    // Binary search for a text size that fits the target width within the given number of lines.
    private static float findTextSizeForLines(CharSequence text, TextPaint textPaint, float targetWidth, int maxLines, float lowTextSize, float highTextSize, float precision, DisplayMetrics metrics) {
        // Each call tries the midpoint, e.g. bounds 0 and 40 give 20. Too many lines narrow the
        // range to [low, 20]; too few move it to [20, high]; exactly maxLines compares the widest
        // line with the target width. Once the range is narrower than precision, low is returned,
        // a size already found to fit or the starting 0. With precision 0.5 and a range of 40 the
        // range halves down to 0.3125 before stopping. applyDimension in pixel units returns the
        // value unchanged.
        float textSize = (lowTextSize + highTextSize) / 2f;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));
        StaticLayout layout = null;
        // With a single line no layout is built, so lineCount stays 1 and only the measured width
        // steers the search.
        int lineCount = 1;
        if (maxLines != 1) {
            layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            if ((highTextSize - lowTextSize) < precision) {
                return lowTextSize;
            }
            return findTextSizeForLines(text, textPaint, targetWidth, maxLines, lowTextSize, textSize, precision, metrics);
        } else if (lineCount < maxLines) {
            return findTextSizeForLines(text, textPaint, targetWidth, maxLines, textSize, highTextSize, precision, metrics);
        } else {
            float maxWidth = 0f;
            if (maxLines == 1) {
                maxWidth = textPaint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxWidth) {
                        maxWidth = layout.getLineWidth(i);
                    }
                }
            }
            if ((highTextSize - lowTextSize) < precision) {
                return lowTextSize;
            } else if (maxWidth > targetWidth) {
                return findTextSizeForLines(text, textPaint, targetWidth, maxLines, lowTextSize, textSize, precision, metrics);
            } else if (maxWidth < targetWidth) {
                return findTextSizeForLines(text, textPaint, targetWidth, maxLines, textSize, highTextSize, precision, metrics);
            } else {
                return textSize;
            }
        }
    }

    /**
     * Uses the same wrapping settings as findTextSizeForLines, so both agree on where lines break.
     */
    private static int countLines(CharSequence text, TextPaint tempTextPaint, float textSize, float textWidth, DisplayMetrics metrics) {
        tempTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));
        StaticLayout layout = new StaticLayout(text, tempTextPaint, (int) textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    /**
     * A SingleLineTransformationMethod forces 1 regardless of the maxLines attribute; below API 16
     * -1 is returned and sizing is skipped until setMaxLines supplies a limit.
     */
    private static int getMaxLines(TextView view) {
        int maxLines = -1;
        TransformationMethod method = view.getTransformationMethod();
        if (method != null && method instanceof SingleLineTransformationMethod) {
            maxLines = 1;
        } else if (Build.VERSION.SDK_INT >= 16) {
            maxLines = view.getMaxLines();
        }
        return maxLines;
    }

    /**
     * Defaults: baseline and maximum come from the view's current text size, the minimum is 8sp in
     * pixels (16px at scaledDensity 2), and precision is half a pixel.
     */
    private AutoSizeTextHelper(TextView view) {
        final float scaledDensity = view.getContext().getResources().getDisplayMetrics()
                .scaledDensity;
        this.textView = view;
        this.textPaint = new TextPaint();
        applyInitialTextSize(view.getTextSize());
        this.maxLines = getMaxLines(view);
        this.minTextSize = scaledDensity * 8f;
        this.maxTextSize = initialTextSize;
        this.precision = 0.5f;
    }

    public AutoSizeTextHelper addListener(OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        return this;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * Like the min, max and line setters, runs a fit immediately when the value changes, whether
     * or not the helper is enabled.
     */
    public AutoSizeTextHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            autoSize();
        }
        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public AutoSizeTextHelper setMinTextSize(int unit, float minTextSize) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }
        applyMinTextSize(TypedValue.applyDimension(unit, minTextSize, r.getDisplayMetrics()));
        return this;
    }

    private void applyMinTextSize(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            autoSize();
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Without a unit the value is taken as sp.
     */
    public AutoSizeTextHelper setMaxTextSize(float maxTextSize) {
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
    }

    public AutoSizeTextHelper setMaxTextSize(int unit, float maxTextSize) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }
        applyMaxTextSize(TypedValue.applyDimension(unit, maxTextSize, r.getDisplayMetrics()));
        return this;
    }

    private void applyMaxTextSize(float maxTextSize) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize;
            autoSize();
        }
    }

    public AutoSizeTextHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            autoSize();
        }
        return this;
    }

    /**
     * A repeated value does nothing, so listeners are never added twice. Disabling detaches both
     * listeners and restores the baseline size in pixels.
     */
    public AutoSizeTextHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);
                autoSize();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextSize);
            }
        }
        return this;
    }

    /**
     * Records a new baseline only; it neither triggers fitting nor changes the current size.
     */
    public void setInitialTextSize(int unit, float textSize) {
        if (updating) {
            return;
        }
        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }
        applyInitialTextSize(TypedValue.applyDimension(unit, textSize, r.getDisplayMetrics()));
    }

    private void applyInitialTextSize(float textSize) {
        if (this.initialTextSize != textSize) {
            this.initialTextSize = textSize;
        }
    }

    /**
     * Captures the size before fitting so listeners receive old and new pixel values, and only
     * when they differ.
     */
    private void autoSize() {
        float originalTextSize = textView.getTextSize();

        updating = true;
        autoSizeText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        updating = false;

        float newTextSize = textView.getTextSize();
        if (newTextSize != originalTextSize) {
            notifyListeners(newTextSize, originalTextSize);
        }
    }

    private void notifyListeners(float newSize, float oldSize) {
        if (listeners == null) {
            return;
        }
        for (OnTextSizeChangeListener listener : listeners) {
            listener.onTextSizeChanged(newSize, oldSize);
        }
    }

    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Refits on every text change, before afterTextChanged runs.
            autoSize();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // no op
        }
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Refits after each layout pass, covering width and padding changes.
            autoSize();
        }
    }

    public interface OnTextSizeChangeListener {

        void onTextSizeChanged(float newSize, float oldSize);
    }
}
