/*
 * Dialog button listener that closes the dialog it was clicked in, whichever button was pressed.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
