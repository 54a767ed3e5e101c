package com.valmeza.android.storepulse.project.storework;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit unless the number it produces lies between min and max.
 */
public class InputRangeFilter implements InputFilter {

    private int min;
    private int max;

    public InputRangeFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            //check for input range. Subject to be accepted
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));

            //check whether the typed input is within the range. If it is, let it be typed. If not, return an empty string (nothing typed).
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // An empty result discards the typed text. Non-numeric text and values too large for an
        // int also end here, because parseInt throws.
        return "";
    }

    private boolean isInRange(int first, int second, int value) {
        // Bounds are inclusive and may be given in either order: (10, 1) accepts the same values
        // as (1, 10).
        return second > first ? value >= first && value <= second : value >= second && value <= first;
    }
}
