package com.valmeza.android.storepulse.features.input;

import android.content.Intent;

/**
 * A screen that opens the input device screens for a result.
 */
public interface ActionListener {
    void startActivityDelayed(Intent intent, int requestCode);
}
