/*
 * Lets a page ask its host to handle a back press.
 */
package com.valmeza.android.rws.ess.settings;

public interface BackPressListener {
    void onBack();
}
