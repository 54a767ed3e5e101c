/*
 * Declares an empty ViewModel with no state or behaviour.
 */
package com.valmeza.android.storepulse.project.pulse.viewmodels;

import android.arch.lifecycle.ViewModel;

public class RSPIncomingFeedsViewModel extends ViewModel {

}
