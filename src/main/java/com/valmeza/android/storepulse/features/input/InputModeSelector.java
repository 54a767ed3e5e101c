package com.valmeza.android.storepulse.features.input;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.valmeza.android.components.activities.ExternalFieldSelectorActivity;
import com.valmeza.android.components.activities.ReadTemperatureActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;

/**
 * Chooses how a numeric field is filled: the keyboard, or a reading from an external device. The
 * device is picked on ExternalFieldSelectorActivity (result 4444, extra "INPUT_MODE" = the
 * device's icon) unless the user chose one "always" ("77", with the mode in "78"); a thermometer
 * reading comes back from ReadTemperatureActivity as result 2222. The fragment must be an
 * ActionListener.
 */
public final class InputModeSelector {

    public static final int REQUEST_INPUT_MODE = 4444;
    public static final int REQUEST_READING = 2222;

    private InputModeSelector() {
    }

    public static void select(Fragment fragment) {
        showInputModes(fragment);
    }

    public static void select(Fragment fragment, int inputMode) {
        applyInputMode(fragment, inputMode);
    }

    public static void showInputModes(Fragment fragment) {
        if (AppPreferences.getInstance().getBoolean("77")) {
            applyInputMode(fragment, AppPreferences.getInstance().getInt("78"));
        } else if (fragment instanceof ActionListener && fragment.getContext() != null) {
            ((ActionListener) fragment).startActivityDelayed(
                    new Intent(fragment.getContext(), ExternalFieldSelectorActivity.class), REQUEST_INPUT_MODE);
        }
    }

    /**
     * Opens the device reading for a device mode; the keyboard needs nothing more.
     */
    public static void applyInputMode(Fragment fragment, int inputMode) {
        if (inputMode == R.drawable.ic_keyboard || inputMode == 0) {
            return;
        }
        if (fragment instanceof ActionListener && fragment.getContext() != null) {
            ((ActionListener) fragment).startActivityDelayed(
                    new Intent(fragment.getContext(), ReadTemperatureActivity.class), REQUEST_READING);
        }
    }
}
