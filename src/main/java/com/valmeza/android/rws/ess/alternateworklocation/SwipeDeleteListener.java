/*
 * Receives delete taps by adapter position; does nothing unless overridden.
 */
package com.valmeza.android.rws.ess.alternateworklocation;

public class SwipeDeleteListener {
    public void onDeleteRequested(int  position){
        /* Override */
    }
}
