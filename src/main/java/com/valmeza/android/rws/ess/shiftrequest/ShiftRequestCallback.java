/*
 * Callback interface whose implementer handles a back action through onBack.
 */
package com.valmeza.android.rws.ess.shiftrequest;

public interface ShiftRequestCallback {

    void onBack();
}
