/*
 * Maps a stepped integer range onto the seek bar's 0-based progress. setMin, setMax and setStep
 * store the bounds in user units and recompute the bar's own max as a count of steps, and the
 * single Thumb converts between progress and value. A listener installed at construction forwards
 * only user-made changes, always as thumb index 0.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stepped slider between a minimum and a maximum value with one thumb. Values are min + n * step;
 * the listener hears the changes the user makes.
 */
public class Slider extends AppCompatSeekBar {

    public interface OnThumbValueChangeListener {
        void onValueChanged(Slider slider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        /**
         * Value is min + progress * step: min 10, step 5 and progress 3 give 25.
         */
        public int getValue() {
            return minValue + getProgress() * stepSize();
        }

        /**
         * Integer division truncates, so off-step values snap down: min 10, step 5 and value 27
         * give progress 3, which reads back as 25.
         */
        public void setValue(int value) {
            setProgress((value - minValue) / stepSize());
        }
    }

    private int minValue;
    private int maxValue;
    /**
     * Kept as set; zero or negative steps count as 1 through stepSize.
     */
    private int step;
    private Thumb thumb;
    private OnThumbValueChangeListener valueListener;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb = new Thumb();
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code, such as Thumb.setValue, arrive with fromUser false and are
                // not reported.
                if (fromUser && valueListener != null) {
                    valueListener.onValueChanged(Slider.this, thumb, 0, thumb.getValue());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private int stepSize() {
        return step > 0 ? step : 1;
    }

    private void updateRange() {
        // Clamped at 0 when max is below min. Min 0, max 100 and step 30 give 3 steps, so 90 is
        // the highest value reachable.
        super.setMax(Math.max(0, (maxValue - minValue) / stepSize()));
    }

    @Override
    public synchronized void setMax(int max) {
        // max is taken in user units; the bar's real max is derived by updateRange.
        maxValue = max;
        updateRange();
    }

    @Override
    public synchronized void setMin(int min) {
        minValue = min;
        updateRange();
    }

    public void setStep(int step) {
        this.step = step;
        updateRange();
    }

    public Thumb getThumb(int index) {
        return thumb;
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        valueListener = listener;
    }
}
